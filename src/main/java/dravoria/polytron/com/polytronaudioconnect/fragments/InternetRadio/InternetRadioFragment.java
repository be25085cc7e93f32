/*
 * Builds the internet radio screen as a ViewPager with two tabs, browse at index 0 and favourites
 * at index 1, plus a bottom control fragment in its own container. The adapter keeps the two
 * fragment fields pointing at the instances the pager really shows. This lets goBackListStation
 * reach the live browse tab even after the fragments are restored.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import dravoria.polytron.com.polytronaudioconnect.MusicPlayer;
import dravoria.polytron.com.polytronaudioconnect.R;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Internet radio screen of the mode list: a browse tab and a favourite tab, with the mini player
 * bar below them. Back first walks up the browse tab's station lists.
 */
public class InternetRadioFragment extends Fragment {
    private static String TAG = "InternetRadioFragment";
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Set in onCreateView, then overwritten in instantiateItem by the instance the pager attached.
     * goBackListStation calls into whichever one this holds.
     */
    private BrowseStationFragment browseStationFragment;
    private FavoriteStationFragment favoriteStationFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_internetradio, container, false);
        // the stations play through the music service
        MusicPlayer.startService(getContext());

        // Fresh instances are made on every view creation. After a restore the pager may hand back
        // earlier ones instead, which the adapter then records.
        browseStationFragment = new BrowseStationFragment();
        favoriteStationFragment = new FavoriteStationFragment();

        viewPager = view.findViewById(R.id.viewpager);
        tabLayout = view.findViewById(R.id.tabs);
        // The child fragment manager ties the tab fragments to this fragment's lifecycle rather
        // than the activity's.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(browseStationFragment, getString(R.string.browser_station));
        adapter.addFragment(favoriteStationFragment, getString(R.string.favorite_station));
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragmentbottomcontrol, new InternetRadioBottomControl()).commit();
        return view;
    }

    /**
     * Returns false when the browse tab is not shown or is at its root list, so the caller pops
     * the screen itself.
     */
    public boolean goBackListStation() {
        // The && short-circuits, so the browse fragment is only asked while tab 0 is current. On
        // the favourite tab this returns false at once.
        return viewPager.getCurrentItem() == 0 && browseStationFragment.goBackListStation();
    }

    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class reuses a fragment the manager already holds for this position, so the
            // result can differ from the list entry. The list and the matching field are
            // overwritten with it.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragmentList.set(position, fragment);
            if (position == 0) {
                browseStationFragment = (BrowseStationFragment) fragment;
            } else if (position == 1) {
                favoriteStationFragment = (FavoriteStationFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * The order of calls fixes the positions. The first fragment added is position 0, which
         * instantiateItem and goBackListStation assume is the browse tab.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
