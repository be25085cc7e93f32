/*
 * Supplies the pages of the onboarding pager: getCount returns mNumOfTabs, which is 1, and every
 * position yields a new Dark_ScanDeviceOnboarding. The constructor stores the pager in a static
 * field so selectPage can move it without an adapter instance; the pager from the most recent
 * construction is the one moved, and selectPage needs a constructor call first because vp starts
 * null.
 */
package dravoria.polytron.com.polytronaudioconnect.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import dravoria.polytron.com.polytronaudioconnect.fragments.DeviceList.Dark_ScanDeviceOnboarding;
import dravoria.polytron.com.polytronaudioconnect.utils.VerticalViewPager;

public class OnBoardingAdapter extends FragmentStatePagerAdapter {
    private static VerticalViewPager vp;
    int mNumOfTabs = 1;

    public OnBoardingAdapter(FragmentManager fm, VerticalViewPager vp) {
        super(fm);
        OnBoardingAdapter.vp = vp;
    }

    @Override
    public Fragment getItem(int position) {
        // Both branches build the same fragment, so any position shows the scan-device page.
        switch (position) {
            case 0:
                return new Dark_ScanDeviceOnboarding();
            default:
                return new Dark_ScanDeviceOnboarding();
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

    public static void selectPage(int page) {
        // Moves the last registered pager to the given page.
        vp.setCurrentItem(page);
    }
}
