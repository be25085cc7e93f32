package dravoria.polytron.com.polytronaudioconnect.fragments;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxIn.PPS_8L22_AuxInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.AuxLineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.PAS62_AuxLineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.PAS69_AuxLine_InFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.PAS_10D22_10D28_AuxLineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.PAS_10DF22_AuxLineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.PAS_10DF38_AuxLineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.PAS_10DK39_AuxLineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.PAS_10DN19_AuxLineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.PAS_59_AuxLineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.PAS_79_AuxLineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.PAS_8B22_AuxLineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.PAS_8B28_8C28_AuxLineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.PAS_8BF22_AuxLineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.PAS_8E22_8E12_8F12_AuxLineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.PAS_8E28_AuxLineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.PAS_8EF12_USBAudioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.PAS_8EF28_AuxLineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.PAS_8EN29_AuxLineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.PAS_8F22_8F28_AuxLineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.PAS_8FN29_AuxLineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.PAS_8SCA22_AuxLineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.PHS_6A_AuxLineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.PMA_9522_AuxLineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineOptic.PAS2A15_AuxLineOpticInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineOptic.PAS_12AF15_AuxLineOpticInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineOptic.PAS_PRO15GP3_AuxLineOpticFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineOptic.PAS_PROF2_AuxLineOpticFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineOptic.PAS_PROF7_AuxLineOpticFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineOptic.PAS_PROF8_AuxLineOpticFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineOptic.PHT_551_AuxLineOpticInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineOptic.PTS2K25_AuxLineOpticInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineOptic.XPAS_PRO15_AuxLineOpticFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxOptic.PHS_5B_AuxOpticFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxOptic.PHT_230_225_AuxOpticInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxOptic.PHT_250_AuxOpticInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.BluetoothFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.DVD.IRPAS_10D28_DVDFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.DVD.IRPAS_8B28_8C28_DVDFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.DVD.IRPAS_8BF28_8CF28_DVDFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.DVD.IRPAS_8E28_DVDFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.DVD.PAS_10D28_DVDFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.DVD.PAS_10D38_DVDFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.DVD.PAS_79_DVDFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.DVD.PAS_8B28_8C28_DVDFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.DVD.PAS_8E28_DVDFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.DVD.PAS_8EF28_DVDFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.DVD.PAS_8F28_DVDFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.DVD.PAS_8FF28_DVDFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.DVD.PHT551_DVDFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.DVD.XL_2910_DVDFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Hdmi.PHT_250_HdmiFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.LineIn.PAS22_LineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.LineIn.PAS29_LineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.LineIn.PHT_730_LineIn_OpticalIn_Fragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.LineIn.XL2910_LineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.LineTapeIn.XL2910_TapeLineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PAS2A15_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PAS_10D22_10D28_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PAS_10DF22_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PAS_10DF38_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PAS_10DK39_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PAS_12AF15_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PAS_59_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PAS_79_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PAS_8B22_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PAS_8B28_8C28_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PAS_8BF22_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PAS_8E22_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PAS_8E28_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PAS_8EF22_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PAS_8EF28_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PAS_8EN29_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PAS_8F22_8F28_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PAS_8FF22_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PAS_8FN29_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PAS_8SCA22_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PAS_PRO15GP3_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PAS_PROF2_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PAS_PROF7_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PAS_PROF8_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PHT_551_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PHT_730_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PMA_9522_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PMA_9526_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PPS_8L22_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PTS2K25_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.XL2910_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.XPAS_PRO15_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Record.PAS_10DF22_PlayBackNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Record.PAS_12AF15_PlayBackNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Record.PAS_8BF22_PlayBackNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Record.PAS_8E28_PlayBackNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Record.PAS_8EF22_PlayBackNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Record.PAS_8F12_PlayBackNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Record.PAS_8F12_RecordNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Record.PAS_8FF22_PlayBackNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Record.PAS_8FF28_PlayBackNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Record.PMA_9522_PlayBackNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Record.PMA_9527_PlayBackNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Record.PPS_8L22_PlayBackNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Record.PTS_12KF25_PlayBackNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Smart.PHT_250_SmartFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PAS22_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PAS29_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PAS2A15_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PAS62_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PAS69_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PAS_10D22_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PAS_10DF22_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PAS_10DK39_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PAS_10DN19_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PAS_12AF15_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PAS_8B22_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PAS_8BF22_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PAS_8E22_8E12_8F12_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PAS_8EN29_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PAS_8F22_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PAS_8FN29_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PAS_8SCA22_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PAS_PRO15GP3_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PAS_PROF2_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PAS_PROF7_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PAS_PROF8_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PHS5B_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PHS_6A_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PHT_230_225_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PHT_250_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PMA_9522_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PPS_8L22_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PTS2K25_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.XPAS_PRO15_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.listeners.BannerNotifier;
import dravoria.polytron.com.polytronaudioconnect.utils.BannerUtils;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

/**
 * Mode picker screen for the dark theme. Each mode row either asks the connected device to switch
 * to that mode or, when the device already reports that mode, opens the matching per-model screen
 * inside DarkModeActivity.
 */
public class ModeFragmentDark extends Fragment
        implements BannerNotifier.BannerListener {

    private static final String TAG;

    private Context mContext;
    /**
     * Shared by every mode click handler. A branch chain that matches no device name leaves this
     * unchanged, so changeFragment then gets whatever an earlier click assigned, or null if
     * nothing was assigned yet.
     */
    Fragment fragment = null;
    private LinearLayout mModeBluetooth;
    private LinearLayout mModeUSB;
    private LinearLayout mModeSDCard;
    private LinearLayout mModeRadio;
    private LinearLayout mModeLineIn;
    private LinearLayout mModeAuxIn;
    private LinearLayout mModeOpticalIn;
    private LinearLayout mModeMedia;
    private LinearLayout mModeDVD;

    private LinearLayout mModeTape;
    private LinearLayout mModeUSBAudio;
    private LinearLayout mModeRecord;
    private LinearLayout mModePlaybackRecord;
    private LinearLayout mModeSmart;
    private LinearLayout mModeHdmi;
    private View v_bluetoothblack;
    private View v_usbblack;
    private View v_mediablack;
    private View v_dvdblack;
    private View v_radioblack;
    private View v_auxblack;
    private View v_tapeblack;
    private View v_lineblack;
    private View v_recordblack;
    private View v_playbackrecordblack;
    private View v_smartblack;
    private View v_hdmiblack;
    private View v_opticblack;

    /**
     * Set together with usbMode just before the device-link query, so later code can tell whether
     * the USB row or the SD row asked for it. Exactly one of the two is true after either row's
     * switch request.
     */
    private boolean sdcardMode;
    private boolean usbMode;

    private RelativeLayout rel_scanNow;
    private TextView textView_scanNow;

    private ImageView card_image;

    private CardView mNotificationCard;
    private ImageView mBannerImage;
    private TextView mBannerTitle;
    private ImageView mCloseBanner;
    /**
     * Mode code last known for the device. The handlers below compare it with these codes: 1 SD
     * card, 2 USB, 3 Bluetooth, 4 record, 5 radio, 6 line in, 7 aux in, 8 optical in, 9 USB audio,
     * 18 playback record, 20 media and DVD, 21 tape, 22 smart, 23 HDMI.
     */
    private int selectedMode;

    // Binds the mode list views and sets the click handlers that open the
    // playback or input screen matching the connected device.
    private void initListMode(final View view) {
        // Every findViewById result is used without a null check, so the inflated layout must
        // contain all of these ids. A missing one fails on the first setOnClickListener or
        // getVisibility call.
        rel_scanNow = view.findViewById(R.id.rel_scanNow);
        textView_scanNow = view.findViewById(R.id.textView_scanNow);
        mModeBluetooth = view.findViewById(R.id.mode_bluetooth);
        mModeUSB = view.findViewById(R.id.mode_usb);
        mModeSDCard = view.findViewById(R.id.mode_sdcard);
        mModeRadio = view.findViewById(R.id.mode_radio);
        mModeLineIn = view.findViewById(R.id.mode_linein);
        mModeAuxIn = view.findViewById(R.id.mode_auxin);
        mModeOpticalIn = view.findViewById(R.id.mode_opticalin);
        mModeMedia = view.findViewById(R.id.mode_media);
        mModeDVD = view.findViewById(R.id.mode_dvd);
        mModeTape = view.findViewById(R.id.mode_tape);
        mModeUSBAudio = view.findViewById(R.id.mode_usb_audio);
        mModeRecord = view.findViewById(R.id.mode_record);
        mModePlaybackRecord = view.findViewById(R.id.mode_playbackrecord);
        mModeSmart = view.findViewById(R.id.mode_smart);
        mModeHdmi = view.findViewById(R.id.mode_hdmi);

        rel_scanNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
                // The device list comes back through this fragment's onActivityResult with request
                // code 99. That code must stay in step with the handler that checks it.
                startActivityForResult(intent, 99);
            }
        });

        mNotificationCard = view.findViewById(R.id.notification_card);
        mBannerImage = view.findViewById(R.id.iv_notification);
        mBannerTitle = view.findViewById(R.id.banner_title);
        mCloseBanner = view.findViewById(R.id.iv_close_notification);
        card_image = view.findViewById(R.id.card_image);

        mCloseBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored banner is deleted first, so it does not show again. Then the card's
                // click listener is cleared, so the hidden card cannot fire its old action.
                BannerUtils.deleteBanner(getContext());
                mNotificationCard.setOnClickListener(null);
                mNotificationCard.setVisibility(View.GONE);
            }
        });

        mModeBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible "black" overlay marks this mode as unavailable on the current device,
                // and the click is ignored. Every handler below starts with the same check against
                // its own overlay.
                if (v_bluetoothblack.getVisibility() != View.VISIBLE) {
                    // Switch the device to this mode first when it is not the active one
                    if (selectedMode != 3) {
                        // This only asks the device to change mode and then returns. The Bluetooth
                        // screen opens on a later click, once selectedMode already reads 3.
                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(3), TAG);
                        return;
                    }
                    ((DarkModeActivity) mContext).changeFragment(new BluetoothFragment(), null, DarkModeActivity.FRAGMENT_BLUETOOTH);
                }

            }
        });

        mModeUSB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "onClick: click usb");
                // The USB row's availability is read from v_usbblack. The SD row below uses the
                // same overlay, so both rows are enabled or disabled together.
                if (v_usbblack.getVisibility() != View.VISIBLE) {
                    Log.e(TAG, "onClick: no visible");
                    // For USB and SD the switch request is a device-link query rather than
                    // selectMode. The usbMode and sdcardMode flags record which of the two rows
                    // asked for it.
                    if (selectedMode != 2) {
                        Log.e(TAG, "onClick: mode no usb");
                        usbMode = true;
                        sdcardMode = false;
                        DarkModeActivity.sendmessage(Constants.get_device_link, TAG);
                    } else {

                        // substring(0, 3) throws StringIndexOutOfBoundsException when DEVICE_NAME
                        // has fewer than three characters, and NullPointerException when it is
                        // null. Any name starting with "PMA" takes this branch before the model
                        // checks below are reached.
                        if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")) {
                            // Only these five PMA models get the PMA_9522 screen. Any other name
                            // with the PMA prefix falls back to the generic USBSDNowPlaying.
                            if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9522") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9523") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9526") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9525") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9527")) {
                                fragment = new PMA_9522_USBSDNowPlaying();
                            } else {
                                fragment = new USBSDNowPlaying();
                            }

                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                        } else if (PreferencesUtility.getDeviceName().equals("PAS22")) {
                            DarkModeActivity.sendmessage(Constants.get_equalizer, TAG);
                            fragment = new PAS22_USBSDNowPlaying();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (PreferencesUtility.getDeviceName().equals("PAS2A15")) {
                            fragment = new PAS2A15_USBSDNowPlaying();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (PreferencesUtility.getDeviceName().equals("PPS8L")) {
                            fragment = new PPS_8L22_USBSDNowPlaying();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            DarkModeActivity.sendmessage(Constants.get_equalizer, TAG);
                        } else if (PreferencesUtility.getDeviceName().equals("PPS10L")) {
                            fragment = new PPS_8L22_USBSDNowPlaying();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            DarkModeActivity.sendmessage(Constants.get_equalizer, TAG);
                        } else if (PreferencesUtility.getDeviceName().equals("PAS29")) {
                            fragment = new PAS29_USBSDNowPlaying();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (PreferencesUtility.getDeviceName().equals("PAS69")) {
                            fragment = new PAS69_USBSDNowPlaying();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (PreferencesUtility.getDeviceName().equals("PAS62") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E10") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E20")) {
                            fragment = new PAS62_USBSDNowPlaying();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF2") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF3") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF5") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF6")) {
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            fragment = new PAS_PROF2_USBSDNowPlaying();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF7")) {
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            fragment = new PAS_PROF7_USBSDNowPlaying();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO8F3")) {
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            fragment = new PAS_PROF8_USBSDNowPlaying();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO15GP3")) {
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            fragment = new PAS_PRO15GP3_USBSDNowPlaying();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PTS2K25") || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12K15") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS12SA15") ||
                                Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF25") || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KS25") || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF15") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS12SAF15")
                        ) {
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            fragment = new PTS2K25_USBSDNowPlaying();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS12AF15")) {
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            fragment = new PAS_12AF15_USBSDNowPlaying();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("XPASPRO15")) {
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            fragment = new XPAS_PRO15_USBSDNowPlaying();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PHT230") || Constans.DEVICE_NAME.equals("PHT225")) {
                            fragment = new PHT_230_225_USBSDNowPlaying();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8B22")) {
                            fragment = new PAS_8B22_USBSDNowPlaying();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E22") || Constans.DEVICE_NAME.equals("PAS8E12") || Constans.DEVICE_NAME.equals("PAS8EF22") || Constans.DEVICE_NAME.equals("PAS8EX22")) {
                            fragment = new PAS_8E22_8E12_8F12_USBSDNowPlaying();
                            // When the MCU is "BP" these three requests are sent, and then the
                            // same three are sent again unconditionally below. A BP unit therefore
                            // receives each one twice.
                            if (Constans.MCU.equalsIgnoreCase("BP")) {
                                DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                                DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                                DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            }
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);

                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EN29")) {
                            fragment = new PAS_8EN29_USBSDNowPlaying();
                            // On a "BP" unit the mic priority and surround queries are sent in
                            // addition. set_bazzlight is sent for every MCU.
                            if (Constans.MCU.equalsIgnoreCase("BP")) {

                                DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                                DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            }
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F12")) {
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);

                            fragment = new PAS_8E22_8E12_8F12_USBSDNowPlaying();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS10D22")) {
                            fragment = new PAS_10D22_USBSDNowPlaying();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS10DK19")) {
                            // No queries are sent for this model. Only the shared volume, song and
                            // play-status requests after the chain go out.
                            fragment = new PAS_10DN19_USBSDNowPlaying();
                        } else if (Constans.DEVICE_NAME.equals("PAS8SCA22")) {
                            fragment = new PAS_8SCA22_USBSDNowPlaying();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F22") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF22")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            fragment = new PAS_8F22_USBSDNowPlaying();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PHT250")) {
                            DarkModeActivity.sendmessage(Constants.get_surround, DarkModeActivity.FRAGMENT_USB);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            fragment = new PHT_250_USBSDNowPlaying();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS10DF22")) {
                            fragment = new PAS_10DF22_USBSDNowPlaying();
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8BF22")) {
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            fragment = new PAS_8BF22_USBSDNowPlaying();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PHS6A")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            fragment = new PHS_6A_USBSDNowPlaying();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PHS5B")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                            DarkModeActivity.sendmessage(Constants.slave_get_deskmode, TAG);
                            fragment = new PHS5B_USBSDNowPlaying();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FN29")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            fragment = new PAS_8FN29_USBSDNowPlaying();
                        } else if (Constans.DEVICE_NAME.equals("PAS10DK39")) {
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            fragment = new PAS_10DK39_USBSDNowPlaying();
                        }
                        // These status requests go out before the screen is swapped, for every
                        // model including unmatched names. The second argument is FRAGMENT_USB
                        // here, while most model-specific sends pass TAG.
                        DarkModeActivity.sendmessage(Constants.volstatus, DarkModeActivity.FRAGMENT_USB);
                        DarkModeActivity.sendmessage(Constants.songinfo, DarkModeActivity.FRAGMENT_USB);
                        DarkModeActivity.sendmessage(Constants.playstatus, DarkModeActivity.FRAGMENT_USB);
                        ((DarkModeActivity) mContext).changeFragment(fragment, null, DarkModeActivity.FRAGMENT_USB);
                    }
                }

            }
        });
        mModeSDCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Availability for SD is read from the USB overlay, not from a separate SD
                // overlay.
                if (v_usbblack.getVisibility() != View.VISIBLE) {
                    // Mode 1 is SD card. When it is not active, the same device-link query as USB
                    // is sent, with the flags set the other way round.
                    if (selectedMode != 1) {
                        usbMode = false;
                        sdcardMode = true;
                        DarkModeActivity.sendmessage(Constants.get_device_link, TAG);
                    } else {

                        // This is the same PMA prefix rule as in the USB handler, with the same
                        // precondition that the name has at least three characters.
                        if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")) {
                            if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9522") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9523") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9526") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9525") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9527")) {
                                fragment = new PMA_9522_USBSDNowPlaying();
                            } else {
                                fragment = new USBSDNowPlaying();
                            }

                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS2A15")) {
                            fragment = new PAS2A15_USBSDNowPlaying();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (PreferencesUtility.getDeviceName().equals("PPS8L")) {
                            fragment = new PPS_8L22_USBSDNowPlaying();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            DarkModeActivity.sendmessage(Constants.get_equalizer, TAG);
                        } else if (PreferencesUtility.getDeviceName().equals("PPS10L")) {
                            fragment = new PPS_8L22_USBSDNowPlaying();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            DarkModeActivity.sendmessage(Constants.get_equalizer, TAG);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("XPASPRO15")) {
                            fragment = new XPAS_PRO15_USBSDNowPlaying();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF2") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF3")) {
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            fragment = new PAS_PROF2_USBSDNowPlaying();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PTS2K25") || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12K15") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS12SA15") ||
                                Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF25") || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KS25") || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF15") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS12SAF15")) {
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            fragment = new PTS2K25_USBSDNowPlaying();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS12AF15")) {
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            fragment = new PAS_12AF15_USBSDNowPlaying();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8B22")) {
                            fragment = new PAS_8B22_USBSDNowPlaying();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS10D22")) {
                            fragment = new PAS_10D22_USBSDNowPlaying();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equals("PAS8SCA22")) {
                            fragment = new PAS_8SCA22_USBSDNowPlaying();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS10DF22")) {
                            fragment = new PAS_10DF22_USBSDNowPlaying();
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8BF22")) {
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            fragment = new PAS_8BF22_USBSDNowPlaying();
                        } else if (Constans.DEVICE_NAME.equals("PAS10DK39")) {
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            fragment = new PAS_10DK39_USBSDNowPlaying();
                        }
                        // SD opens under FRAGMENT_SD_CARD even though the same USBSDNowPlaying
                        // screens are used. Unlike the USB path, no songinfo request is sent here.
                        DarkModeActivity.sendmessage(Constants.volstatus, DarkModeActivity.FRAGMENT_SD_CARD);
                        DarkModeActivity.sendmessage(Constants.playstatus, DarkModeActivity.FRAGMENT_SD_CARD);
                        ((DarkModeActivity) mContext).changeFragment(fragment, null, DarkModeActivity.FRAGMENT_SD_CARD);
                    }
                }
            }
        });
        mModeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v_radioblack.getVisibility() != View.VISIBLE) {
                    if (selectedMode != 5) {
                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(5), TAG);
                    } else {
                        // Within the PMA family only PMA9522 has its own radio screen. The four
                        // listed models share PMA_9526, and any other PMA name gets RadioFragment.
                        if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")) {
                            if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9522")) {
                                fragment = new PMA_9522_RadioFragment();
                            } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9526") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9525") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9523") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9527")) {
                                fragment = new PMA_9526_RadioFragment();
                            } else {
                                fragment = new RadioFragment();
                            }
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS2A15")) {
                            fragment = new PAS2A15_RadioFragment();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("XL2910")) {
                            DarkModeActivity.sendmessage(Constants.get_equalizer, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                            fragment = new XL2910_RadioFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("XPASPRO15")) {
                            fragment = new XPAS_PRO15_RadioFragment();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PHT551")) {
                            DarkModeActivity.sendmessage(Constants.get_equalizer, TAG);
                            fragment = new PHT_551_RadioFragment();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PHT730")) {
                            DarkModeActivity.sendmessage(Constants.get_equalizer, TAG);
                            fragment = new PHT_730_RadioFragment();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF2") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF3") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF5") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF6")) {
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            fragment = new PAS_PROF2_RadioFragment();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF7")) {
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            fragment = new PAS_PROF7_RadioFragment();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO8F3")) {
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            fragment = new PAS_PROF8_RadioFragment();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO15GP3")) {
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            fragment = new PAS_PRO15GP3_RadioFragment();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equals("PAS8B28") || Constans.DEVICE_NAME.equals("PAS8BF28") || Constans.DEVICE_NAME.equals("PAS8C28") || Constans.DEVICE_NAME.equals("PAS8CF28") || Constans.DEVICE_NAME.equals("IRPAS8C28") || Constans.DEVICE_NAME.equals("IRPAS8B28") || Constans.DEVICE_NAME.equals("IRPAS8BF28") || Constans.DEVICE_NAME.equals("IRPAS8CF28")) {
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            fragment = new PAS_8B28_8C28_RadioFragment();
                        } else if (Constans.DEVICE_NAME.equals("PAS8B22")) {
                            fragment = new PAS_8B22_RadioFragment();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS59")) {
                            fragment = new PAS_59_RadioFragment();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PTS2K25") || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12K15") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS12SA15") ||
                                Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF25") || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KS25") || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF15") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS12SAF15")) {
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            fragment = new PTS2K25_RadioFragment();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS12AF15")) {
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            fragment = new PAS_12AF15_RadioFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS79")) {
                            fragment = new PAS_79_RadioFragment();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                        } else if (Constans.DEVICE_NAME.equals("PAS8E22")) {
                            fragment = new PAS_8E22_RadioFragment();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equals("PAS8EF22") || Constans.DEVICE_NAME.equals("PAS8EX22")) {

                            fragment = new PAS_8EF22_RadioFragment();
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                        } else if (Constans.DEVICE_NAME.equals("PAS8EN29")) {

                            fragment = new PAS_8EN29_RadioFragment();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equals("PAS8E28") || Constans.DEVICE_NAME.equals("IRPAS8E28")) {

                            fragment = new PAS_8E28_RadioFragment();
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equals("PAS8EF28")) {
                            fragment = new PAS_8EF28_RadioFragment();
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS10D22") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS10D28")|| Constans.DEVICE_NAME.equals("IRPAS10D28")) {

                            fragment = new PAS_10D22_10D28_RadioFragment();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equals("PAS8SCA22")) {

                            fragment = new PAS_8SCA22_RadioFragment();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F22") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F28")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                            fragment = new PAS_8F22_8F28_RadioFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF22")|| Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF28")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            fragment = new PAS_8FF22_RadioFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS10DF22")|| Constans.DEVICE_NAME.equalsIgnoreCase("PAS10DF28")) {
                            fragment = new PAS_10DF22_RadioFragment();
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS10DF38")||Constans.DEVICE_NAME.equalsIgnoreCase("PAS10GF38")) {
                            fragment = new PAS_10DF38_RadioFragment();
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS10DK39")) {
                            fragment = new PAS_10DK39_RadioFragment();
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8BF22")) {
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            fragment = new PAS_8BF22_RadioFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PPS8L")) {
                            fragment = new PPS_8L22_RadioFragment();
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            DarkModeActivity.sendmessage(Constants.get_equalizer, TAG);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PPS10L")) {
                            fragment = new PPS_8L22_RadioFragment();
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            DarkModeActivity.sendmessage(Constants.get_equalizer, TAG);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FN29")) {

                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            fragment = new PAS_8FN29_RadioFragment();
                        }

                        // The volume request and the current radio status are asked for before the
                        // radio screen is shown.
                        DarkModeActivity.sendmessage(Constants.volstatus, DarkModeActivity.FRAGMENT_FM);
                        DarkModeActivity.sendmessage(Constants.getcurstatus_radio, DarkModeActivity.FRAGMENT_FM);
                        ((DarkModeActivity) mContext).changeFragment(fragment, null, DarkModeActivity.FRAGMENT_FM);
                    }
                }

            }
        });
        mModeUSBAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The USB audio row reads the line-in overlay, so it is available only when line
                // in is.
                if (v_lineblack.getVisibility() != View.VISIBLE) {
                    // Mode 9 is USB audio. It is a separate mode code from line in (6), even
                    // though most models open an aux or line-in screen here.
                    if (selectedMode != 9) {
                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(9), TAG);
                    } else {
                        if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9522") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9523") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9526") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9525") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9527")) {
                                fragment = new PMA_9522_AuxLineInFragment();
                            } else {
                                fragment = new AuxLineInFragment();
                            }

                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F12") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EF22") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E12") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EX22")) {
                            // The BP block sends set_bazzlight, surround and mic priority, and
                            // then they are sent again unconditionally. set_bazzlight goes out
                            // once more with FRAGMENT_USB after the fragment is chosen.
                            if (Constans.MCU.equalsIgnoreCase("BP")) {
                                DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                                DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                                DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            }
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            fragment = new PAS_8E22_8E12_8F12_AuxLineInFragment();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EN29")) {
                            if (Constans.MCU.equalsIgnoreCase("BP")) {
                                DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                                DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            }
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            fragment = new PAS_8EN29_AuxLineInFragment();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF22")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            // PAS8FF22 is the only model here that gets a dedicated USB audio
                            // screen. The others reuse their line-in, aux or optic screens.
                            fragment = new PAS_8EF12_USBAudioFragment();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS10DF22")) {
                            fragment = new PAS_10DF22_AuxLineInFragment();
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF3") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF5") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF6")) {
                            fragment = new PAS_PROF2_AuxLineOpticFragment();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF7")) {
                            fragment = new PAS_PROF7_AuxLineOpticFragment();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO8F3")) {
                            fragment = new PAS_PROF8_AuxLineOpticFragment();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO15GP3")) {
                            fragment = new PAS_PRO15GP3_AuxLineOpticFragment();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PPS8L")) {

                            fragment = new PPS_8L22_AuxInFragment();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PPS10L")) {

                            fragment = new PPS_8L22_AuxInFragment();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8BF22")) {
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            fragment = new PAS_8BF22_AuxLineInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS12AF15")) {
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            fragment = new PAS_12AF15_AuxLineOpticInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PHS6A")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            fragment = new PHS_6A_AuxLineInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PHS5B")) {

                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.slave_get_deskmode, TAG);
                            fragment = new PHS_5B_AuxOpticFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FN29")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            fragment = new PAS_8FN29_AuxLineInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS10DK19")) {
                            fragment = new PAS_10DN19_AuxLineInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS10DK39")) {
                            fragment = new PAS_10DK39_AuxLineInFragment();
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                        }


                        // USB audio is opened under the FRAGMENT_USB tag rather than the line-in
                        // tag.
                        DarkModeActivity.sendmessage(Constants.volstatus, DarkModeActivity.FRAGMENT_USB);
                        DarkModeActivity.sendmessage(Constants.playstatus, DarkModeActivity.FRAGMENT_USB);
                        ((DarkModeActivity) mContext).changeFragment(fragment, null, DarkModeActivity.FRAGMENT_USB);
                    }
                }

            }
        });
        mModeLineIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v_lineblack.getVisibility() != View.VISIBLE) {
                    // Logs the mode code at error level on each line-in click that passes the
                    // overlay check.
                    Log.e(TAG, "Line : " + selectedMode);
                    if (selectedMode != 6) {
                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(6), TAG);
                    } else {
                        if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")) {
                            if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9522") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9523") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9526") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9525") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9527")) {
                                fragment = new PMA_9522_AuxLineInFragment();
                            } else {
                                fragment = new AuxLineInFragment();
                            }

                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                        } else if (PreferencesUtility.getDeviceName().equals("PAS22")) {
                            DarkModeActivity.sendmessage(Constants.get_equalizer, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            fragment = new PAS22_LineInFragment();
                        } else if (PreferencesUtility.getDeviceName().equals("PAS2A15")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            fragment = new PAS2A15_AuxLineOpticInFragment();
                        } else if (PreferencesUtility.getDeviceName().equals("PAS29")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            fragment = new PAS29_LineInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS69")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_equalizer, TAG);
                            fragment = new PAS69_AuxLine_InFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS62") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E10") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E20")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_equalizer, TAG);
                            fragment = new PAS62_AuxLineInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF2") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF3") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF5") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF6")) {
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            fragment = new PAS_PROF2_AuxLineOpticFragment();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF7")) {
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            fragment = new PAS_PROF7_AuxLineOpticFragment();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO8F3")) {
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            fragment = new PAS_PROF8_AuxLineOpticFragment();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO15GP3")) {
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            fragment = new PAS_PRO15GP3_AuxLineOpticFragment();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equals("PAS8B28") || Constans.DEVICE_NAME.equals("PAS8BF28") || Constans.DEVICE_NAME.equals("PAS8C28") || Constans.DEVICE_NAME.equals("PAS8CF28") || Constans.DEVICE_NAME.equals("IRPAS8C28") || Constans.DEVICE_NAME.equals("IRPAS8B28") || Constans.DEVICE_NAME.equals("IRPAS8BF28") || Constans.DEVICE_NAME.equals("IRPAS8CF28")) {

                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            fragment = new PAS_8B28_8C28_AuxLineInFragment();
                        } else if (Constans.DEVICE_NAME.equals("PAS8B22")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                            fragment = new PAS_8B22_AuxLineInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("XL2910") || selectedMode == 7) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_equalizer, TAG);
                            fragment = new XL2910_TapeLineInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("XPASPRO15")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            fragment = new XPAS_PRO15_AuxLineOpticFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PHT551")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_equalizer, TAG);
                            fragment = new PHT_551_AuxLineOpticInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PHT730")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_equalizer, TAG);
                            fragment = new PHT_730_LineIn_OpticalIn_Fragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS59")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            fragment = new PAS_59_AuxLineInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PTS2K25") || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12K15") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS12SA15") ||
                                Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF25") || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KS25") || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF15") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS12SAF15")) {
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            fragment = new PTS2K25_AuxLineOpticInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS12AF15")) {
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            fragment = new PAS_12AF15_AuxLineOpticInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS79")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            fragment = new PAS_79_AuxLineInFragment();
                        } else if (Constans.DEVICE_NAME.equals("PAS8E22") || Constans.DEVICE_NAME.equals("PAS8E12") || Constans.DEVICE_NAME.equals("PAS8EF22") || Constans.DEVICE_NAME.equals("PAS8EX22")) {
                            fragment = new PAS_8E22_8E12_8F12_AuxLineInFragment();

                            if (Constans.MCU.equalsIgnoreCase("BP")) {
                                DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                                DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                                DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            }
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                        } else if (Constans.DEVICE_NAME.equals("PAS8EN29")) {
                            fragment = new PAS_8EN29_AuxLineInFragment();
                            if (Constans.MCU.equalsIgnoreCase("BP")) {

                                DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                                DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            }
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F12")) {

                            // Unlike the other models, set_bazzlight is sent with TAG here only
                            // when the MCU is not "BP". The FRAGMENT_USB send further down happens
                            // for every MCU.
                            if (!Constans.MCU.equalsIgnoreCase("BP")) {
                                DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            }
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            fragment = new PAS_8E22_8E12_8F12_AuxLineInFragment();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equals("PAS8E28") || Constans.DEVICE_NAME.equals("IRPAS8E28")) {
                            fragment = new PAS_8E28_AuxLineInFragment();
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equals("PAS8EF28")) {

                            fragment = new PAS_8EF28_AuxLineInFragment();
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS10D22") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS10D28")|| Constans.DEVICE_NAME.equals("IRPAS10D28")) {

                            fragment = new PAS_10D22_10D28_AuxLineInFragment();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS10DK19")) {
                            fragment = new PAS_10DN19_AuxLineInFragment();
                        } else if (Constans.DEVICE_NAME.equals("PAS8SCA22")) {

                            fragment = new PAS_8SCA22_AuxLineInFragment();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F22") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F28")|| Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF22")|| Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF28")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            fragment = new PAS_8F22_8F28_AuxLineInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS10DF22")|| Constans.DEVICE_NAME.equalsIgnoreCase("PAS10DF28")) {
                            fragment = new PAS_10DF22_AuxLineInFragment();
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS10DF38")||Constans.DEVICE_NAME.equalsIgnoreCase("PAS10GF38")) {
                            fragment = new PAS_10DF38_AuxLineInFragment();
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS10DK39")) {
                            fragment = new PAS_10DK39_AuxLineInFragment();
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8BF22")) {
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            fragment = new PAS_8BF22_AuxLineInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PHS6A")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            fragment = new PHS_6A_AuxLineInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PHS5B")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            fragment = new PHS_6A_AuxLineInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FN29")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            fragment = new PAS_8FN29_AuxLineInFragment();
                        }

                        // Line in sends only a volume request before switching. No play-status
                        // request is sent.
                        DarkModeActivity.sendmessage(Constants.volstatus, DarkModeActivity.FRAGMENT_LINE_IN);
                        ((DarkModeActivity) mContext).changeFragment(fragment, null, DarkModeActivity.FRAGMENT_LINE_IN);
                    }
                }
            }
        });
        mModeAuxIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v_auxblack.getVisibility() != View.VISIBLE) {
                    if (selectedMode != 7) {
                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(7), TAG);
                    } else {
                        // For PMA the queries are sent before the screen is chosen, and no
                        // model-specific set_bazzlight is sent with the aux tag.
                        if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9522") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9523") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9526") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9525") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9527")) {
                                fragment = new PMA_9522_AuxLineInFragment();
                            } else {
                                fragment = new AuxLineInFragment();
                            }
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS2A15")) {
                            fragment = new PAS2A15_AuxLineOpticInFragment();

                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PPS8L")) {
                            fragment = new PPS_8L22_AuxInFragment();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PPS10L")) {
                            fragment = new PPS_8L22_AuxInFragment();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                        } else if (Constans.DEVICE_NAME.equals("PAS8B28") || Constans.DEVICE_NAME.equals("PAS8BF28") || Constans.DEVICE_NAME.equals("PAS8C28") || Constans.DEVICE_NAME.equals("PAS8CF28") || Constans.DEVICE_NAME.equals("IRPAS8C28") || Constans.DEVICE_NAME.equals("IRPAS8B28") || Constans.DEVICE_NAME.equals("IRPAS8BF28") || Constans.DEVICE_NAME.equals("IRPAS8CF28")) {

                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            fragment = new PAS_8B28_8C28_AuxLineInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("XPASPRO15")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            fragment = new XPAS_PRO15_AuxLineOpticFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("XL2910")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_equalizer, TAG);
                            fragment = new XL2910_LineInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS69")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_equalizer, TAG);
                            fragment = new PAS69_AuxLine_InFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS62") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E10") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E20")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_equalizer, TAG);
                            fragment = new PAS62_AuxLineInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PHT551")) {
                            DarkModeActivity.sendmessage(Constants.get_equalizer, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_AUX_IN);
                            fragment = new PHT_551_AuxLineOpticInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF7")) {
                            Log.e(TAG, "Constans : " + Constans.DEVICE_NAME);
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            fragment = new PAS_PROF7_AuxLineOpticFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO8F3")) {
                            Log.e(TAG, "Constans : " + Constans.DEVICE_NAME);
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            fragment = new PAS_PROF8_AuxLineOpticFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO15GP3")) {
                            Log.e(TAG, "Constans : " + Constans.DEVICE_NAME);
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            fragment = new PAS_PRO15GP3_AuxLineOpticFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF2") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF3") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF5") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF6")) {
                            Log.e(TAG, "Constans : " + Constans.DEVICE_NAME);
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            fragment = new PAS_PROF2_AuxLineOpticFragment();
                        } else if (Constans.DEVICE_NAME.equals("PAS8B22")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_AUX_IN);
                            fragment = new PAS_8B22_AuxLineInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS59")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            fragment = new PAS_59_AuxLineInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PTS2K25") || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12K15") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS12SA15") ||
                                Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF25") || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KS25") || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF15") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS12SAF15")) {
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            fragment = new PTS2K25_AuxLineOpticInFragment();
                            // set_bazzlight is sent twice for this family, first with TAG and then
                            // with FRAGMENT_AUX_IN.
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_AUX_IN);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS12AF15")) {
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            fragment = new PAS_12AF15_AuxLineOpticInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS79")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            fragment = new PAS_79_AuxLineInFragment();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_AUX_IN);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PHT230") || Constans.DEVICE_NAME.equals("PHT225")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            fragment = new PHT_230_225_AuxOpticInFragment();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_AUX_IN);
                        } else if (Constans.DEVICE_NAME.equals("PAS8E22") || Constans.DEVICE_NAME.equals("PAS8E12") || Constans.DEVICE_NAME.equals("PAS8EF22") || Constans.DEVICE_NAME.equals("PAS8EX22")) {

                            if (Constans.MCU.equalsIgnoreCase("BP")) {
                                DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                                DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                                DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            }
                            fragment = new PAS_8E22_8E12_8F12_AuxLineInFragment();
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_AUX_IN);
                        } else if (Constans.DEVICE_NAME.equals("PAS8EN29")) {

                            if (Constans.MCU.equalsIgnoreCase("BP")) {
                                DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                                DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            }
                            fragment = new PAS_8EN29_AuxLineInFragment();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_AUX_IN);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F12")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            fragment = new PAS_8E22_8E12_8F12_AuxLineInFragment();
                            // Some aux branches pass FRAGMENT_USB rather than FRAGMENT_AUX_IN as
                            // the second argument. Branches differ here and are not
                            // interchangeable without checking the receiver.
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equals("PAS8E28") || Constans.DEVICE_NAME.equals("IRPAS8E28")) {

                            fragment = new PAS_8E28_AuxLineInFragment();
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_AUX_IN);
                        } else if (Constans.DEVICE_NAME.equals("PAS8EF28")) {
                            fragment = new PAS_8EF28_AuxLineInFragment();
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS10D22") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS10D28") || Constans.DEVICE_NAME.equals("IRPAS10D28")) {

                            fragment = new PAS_10D22_10D28_AuxLineInFragment();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_AUX_IN);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS10DK19")) {
                            fragment = new PAS_10DN19_AuxLineInFragment();
                        } else if (Constans.DEVICE_NAME.equals("PAS8SCA22")) {

                            fragment = new PAS_8SCA22_AuxLineInFragment();
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_AUX_IN);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F22") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F28")|| Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF22")|| Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF28")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            fragment = new PAS_8F22_8F28_AuxLineInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS10DF22")|| Constans.DEVICE_NAME.equalsIgnoreCase("PAS10DF28")) {
                            fragment = new PAS_10DF22_AuxLineInFragment();
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS10DF38")||Constans.DEVICE_NAME.equalsIgnoreCase("PAS10GF38")) {
                            fragment = new PAS_10DF38_AuxLineInFragment();
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS10DK39")) {
                            fragment = new PAS_10DK39_AuxLineInFragment();
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8BF22")) {
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            fragment = new PAS_8BF22_AuxLineInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PHS6A")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            fragment = new PHS_6A_AuxLineInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PHS5B")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.slave_get_deskmode, TAG);
                            fragment = new PHS_5B_AuxOpticFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FN29")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            fragment = new PAS_8FN29_AuxLineInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PHT250")) {
                            DarkModeActivity.sendmessage(Constants.get_surround, DarkModeActivity.FRAGMENT_USB);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            fragment = new PHT_250_AuxOpticInFragment();
                        }

                        // Only a volume request is sent before opening aux. The trailing log runs
                        // after changeFragment has been called.
                        DarkModeActivity.sendmessage(Constants.volstatus, DarkModeActivity.FRAGMENT_AUX_IN);
                        ((DarkModeActivity) mContext).changeFragment(fragment, null, DarkModeActivity.FRAGMENT_AUX_IN);
                        Log.e(TAG, "Constans : " + Constans.DEVICE_NAME);
                    }
                }
            }
        });
        mModeOpticalIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v_opticblack.getVisibility() != View.VISIBLE) {
                    if (selectedMode != 8) {
                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(8), TAG);
                    } else {

                        // Optical in has no PMA prefix branch, so a short DEVICE_NAME cannot throw
                        // here. An unmatched model keeps the previous fragment.
                        if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS2A15")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_equalizer, TAG);
                            fragment = new PAS2A15_AuxLineOpticInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PHT551")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_equalizer, TAG);
                            fragment = new PHT_551_AuxLineOpticInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PHT730")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_equalizer, TAG);
                            fragment = new PHT_730_LineIn_OpticalIn_Fragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF2") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF3") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF6")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            fragment = new PAS_PROF2_AuxLineOpticFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF7")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            fragment = new PAS_PROF7_AuxLineOpticFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO8F3")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            fragment = new PAS_PROF8_AuxLineOpticFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO15GP3")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            fragment = new PAS_PRO15GP3_AuxLineOpticFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PTS2K25") || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12K15") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS12SA15") ||
                                Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF25") || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KS25") || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF15") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS12SAF15")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            fragment = new PTS2K25_AuxLineOpticInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS12AF15")) {
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            fragment = new PAS_12AF15_AuxLineOpticInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PHT230") || Constans.DEVICE_NAME.equals("PHT225")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            fragment = new PHT_230_225_AuxOpticInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("XPASPRO15")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            fragment = new XPAS_PRO15_AuxLineOpticFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PHT250")) {
                            DarkModeActivity.sendmessage(Constants.get_surround, DarkModeActivity.FRAGMENT_USB);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            fragment = new PHT_250_AuxOpticInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PHS6A")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            fragment = new PHS_6A_AuxLineInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PHS5B")) {

                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.slave_get_deskmode, TAG);
                            fragment = new PHS_5B_AuxOpticFragment();
                        }

                        DarkModeActivity.sendmessage(Constants.volstatus, DarkModeActivity.FRAGMENT_OPTICAL_IN);
                        // set_bazzlight is sent here for every model, even when the matched branch
                        // has already sent it.
                        DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_OPTICAL_IN);
                        ((DarkModeActivity) mContext).changeFragment(fragment, null, DarkModeActivity.FRAGMENT_OPTICAL_IN);
                    }
                }
            }
        });
        mModeMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v_mediablack.getVisibility() != View.VISIBLE) {
                    // Media and the DVD row below both use mode 20. Which screen opens depends on
                    // which row is clicked, not on the mode code.
                    if (selectedMode != 20) {
                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(20), TAG);
                    } else {
                        // These names are compared ignoring case, while the IR variants are
                        // handled further down with their own DVD screens.
                        if ((Constans.DEVICE_NAME.equalsIgnoreCase("PAS8B28") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8BF28") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8C28") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8CF28"))) {

                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            fragment = new PAS_8B28_8C28_DVDFragment();

                        } else if (Constans.DEVICE_NAME.equals("PAS8E28")) {
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            fragment = new PAS_8E28_DVDFragment();

                        } else if (Constans.DEVICE_NAME.equals("PAS8EF28")) {

                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            fragment = new PAS_8EF28_DVDFragment();
                        } else if (Constans.DEVICE_NAME.equals("PAS10D28")) {
                            fragment = new PAS_10D28_DVDFragment();
                        } else if (Constans.DEVICE_NAME.equals("PHT551")) {
                            fragment = new PHT551_DVDFragment();
                        } else if (Constans.DEVICE_NAME.equals("PAS79")) {
                            fragment = new PAS_79_DVDFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F28")) {
                            fragment = new PAS_8F28_DVDFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF28")) {
                            fragment = new PAS_8FF28_DVDFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("IRPAS8C28") || Constans.DEVICE_NAME.equals("IRPAS8B28")) {
                            fragment = new IRPAS_8B28_8C28_DVDFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("IRPAS8E28")) {
                            fragment = new IRPAS_8E28_DVDFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("IRPAS10D28")) {
                            fragment = new IRPAS_10D28_DVDFragment();
                        } else if (Constans.DEVICE_NAME.equals("PAS10DF28")) {
                            fragment = new PAS_10D28_DVDFragment();
                        } else if (Constans.DEVICE_NAME.equals("PAS10DF38")||Constans.DEVICE_NAME.equalsIgnoreCase("PAS10GF38")) {
                            fragment = new PAS_10D38_DVDFragment();
                        } else if (Constans.DEVICE_NAME.equals("IRPAS8BF28") || Constans.DEVICE_NAME.equals("IRPAS8CF28")) {
                            fragment = new IRPAS_8BF28_8CF28_DVDFragment();
                        }

                        // Surround is queried again here for every model, even after a branch has
                        // already sent it. The DVD content request is the only one unique to this
                        // row.
                        DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                        DarkModeActivity.sendmessage(Constants.volstatus, DarkModeActivity.FRAGMENT_DVD);
                        DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_DVD);
                        DarkModeActivity.sendmessage(Constants.get_content_DVD, DarkModeActivity.FRAGMENT_DVD);
                        ((DarkModeActivity) mContext).changeFragment(fragment, null, DarkModeActivity.FRAGMENT_DVD);
                    }
                }

            }
        });
        mModeDVD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v_dvdblack.getVisibility() != View.VISIBLE) {
                    if (selectedMode != 20) {
                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(20), TAG);
                    } else {
                        // The DVD row always opens the XL2910 DVD screen, whatever the device
                        // name.
                        fragment = new XL_2910_DVDFragment();

                        DarkModeActivity.sendmessage(Constants.volstatus, TAG);
                        DarkModeActivity.sendmessage(Constants.get_equalizer, TAG);
                        DarkModeActivity.sendmessage(Constants.get_PTMDVD, TAG);
                        DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                        ((DarkModeActivity) mContext).changeFragment(fragment, null, DarkModeActivity.FRAGMENT_DVD);
                    }
                }

            }
        });
        mModeTape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v_tapeblack.getVisibility() != View.VISIBLE) {
                    if (selectedMode != 21) {
                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(21), TAG);
                    } else {
                        // Mode 21 always opens the XL2910 tape screen, whatever the device name.
                        fragment = new XL2910_TapeLineInFragment();

                        DarkModeActivity.sendmessage(Constants.volstatus, TAG);
                        DarkModeActivity.sendmessage(Constants.get_equalizer, TAG);
                        DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                        ((DarkModeActivity) mContext).changeFragment(fragment, null, DarkModeActivity.FRAGMENT_TAPE);
                    }
                }

            }
        });
        mModeRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v_recordblack.getVisibility() != View.VISIBLE) {
                    if (selectedMode != 4) {
                        // While the device is in playback-record mode (18), the record row opens
                        // the playback screen directly, without asking the device to switch modes.
                        if (selectedMode == 18) {
                            fragment = new PAS_8F12_PlayBackNowPlaying();
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.volstatus, TAG);
                            ((DarkModeActivity) mContext).changeFragment(fragment, null, DarkModeActivity.FRAGMENT_TAPE);
                        } else {
                            DarkModeActivity.sendmessage(DarkModeActivity.selectMode(4), TAG);
                        }

                    } else {
                        fragment = new PAS_8F12_RecordNowPlaying();

                        DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                        DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                        DarkModeActivity.sendmessage(Constants.volstatus, TAG);
                        ((DarkModeActivity) mContext).changeFragment(fragment, null, DarkModeActivity.FRAGMENT_TAPE);
                    }
                }

            }
        });
        mModePlaybackRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v_playbackrecordblack.getVisibility() != View.VISIBLE) {
                    if (selectedMode != 18) {
                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(18), TAG);
                    } else {
                        // Logs the current device name at error level; the trailing text is fixed
                        // and is not the name being compared.
                        Log.e(TAG, "pbr: " + Constans.DEVICE_NAME + " : PAS10DF22");
                        if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F12") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E12")) {
                            fragment = new PAS_8F12_PlayBackNowPlaying();
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);

                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF25") || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF15") || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KS25") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS12SAF15")) {
                            fragment = new PTS_12KF25_PlayBackNowPlaying();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9522") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9523") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9526") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9525")) {
                            fragment = new PMA_9522_PlayBackNowPlaying();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9527")) {
                            fragment = new PMA_9527_PlayBackNowPlaying();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS10DF22") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS10DF28")) {
                            fragment = new PAS_10DF22_PlayBackNowPlaying();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EF22") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EX22")) {
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            fragment = new PAS_8EF22_PlayBackNowPlaying();
                        } else if (Constans.DEVICE_NAME.equals("PAS8EF28")) {
                            // PAS8EF28 reuses the PAS8E28 playback screen.
                            fragment = new PAS_8E28_PlayBackNowPlaying();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF22")) {
                            fragment = new PAS_8FF22_PlayBackNowPlaying();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF28")) {
                            fragment = new PAS_8FF28_PlayBackNowPlaying();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8BF22")) {
                            fragment = new PAS_8BF22_PlayBackNowPlaying();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS12AF15")) {
                            fragment = new PAS_12AF15_PlayBackNowPlaying();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PPS8L")) {
                            fragment = new PPS_8L22_PlayBackNowPlaying();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8BF28") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8CF28") ||
                                Constans.DEVICE_NAME.equals("IRPAS8BF28") || Constans.DEVICE_NAME.equals("IRPAS8CF28")) {

                            // The 8BF28 and 8CF28 models, including their IR variants, reuse the
                            // PAS8BF22 playback screen.
                            fragment = new PAS_8BF22_PlayBackNowPlaying();
                        }
                        // These requests are sent for every model after the chain, so some
                        // branches send the same request twice.
                        DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                        DarkModeActivity.sendmessage(Constants.volstatus, TAG);
                        DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                        DarkModeActivity.sendmessage(Constants.playstatus, TAG);
                        DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                        ((DarkModeActivity) mContext).changeFragment(fragment, null, DarkModeActivity.FRAGMENT_PLAYBACK);
                    }
                }

            }
        });
        mModeSmart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v_smartblack.getVisibility() != View.VISIBLE) {
                    if (selectedMode != 22) {
                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(22), TAG);
                    } else {
                        // Only PHT250 gets a smart screen. For any other model the fragment keeps
                        // its previous value before changeFragment is called.
                        if (Constans.DEVICE_NAME.equalsIgnoreCase("PHT250")) {
                            fragment = new PHT_250_SmartFragment();
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                        }
                        DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                        DarkModeActivity.sendmessage(Constants.volstatus, TAG);
                        ((DarkModeActivity) mContext).changeFragment(fragment, null, DarkModeActivity.FRAGMENT_SMART);
                    }
                }

            }
        });
        mModeHdmi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v_hdmiblack.getVisibility() != View.VISIBLE) {
                    if (selectedMode != 23) {
                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(23), TAG);
                    } else {
                        // Only PHT250 gets an HDMI screen. For other models the previous fragment
                        // value is passed on, as in the smart handler.
                        if (Constans.DEVICE_NAME.equalsIgnoreCase("PHT250")) {
                            fragment = new PHT_250_HdmiFragment();
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                        }
                        DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                        DarkModeActivity.sendmessage(Constants.volstatus, TAG);
                        ((DarkModeActivity) mContext).changeFragment(fragment, null, DarkModeActivity.FRAGMENT_HDMI);
                    }
                }
            }
        });
    }

}
