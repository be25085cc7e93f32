package dravoria.polytron.com.polytronaudioconnect.fragments;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.MusicPlayer;
import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.listeners.BannerNotifier;

/**
 * A simple {@link Fragment} subclass.
 */
public class ModeFragmentDark extends Fragment implements BannerNotifier.BannerListener {
    /**
     * The sender tag passed with messages to DarkModeActivity.sendmessage identifies which
     * fragment the message came from.
     */
    private String CT_MODE_FRAGMENT = "ModeFragment";
    private static final String TAG = ModeFragmentDark.class.getSimpleName();
    private Context mContext;
    private DBHelper dbHelper;

    private View view;

    private String statusDevice;

    private ImageButton btnPopupMenu;

    private LinearLayout mModeUSB, mModeSDCard, mModeRadio, mModeLineIn, mModeAuxIn, mModeOpticalIn, mModeMedia,
            mModeDVD, mModeTape, mModeUSBAudio, mModeRecord, mModePlaybackRecord;

    private ImageView iv_alert;
    private TextView tv_speaker, textView_connectedDevice;
    private RelativeLayout bluetooth_inUse, radio_inUse, usb_inUse, sd_inUse, aux_inUse, optical_inUse,
            line_inUse, media_inUse, dvd_inUse, tape_inUse, usb_audio_inUse, record_inUse, playbackrecord_inUse,
            smart_inUse, hdmi_inUse;

    private View v_lineblack, v_opticblack, v_auxblack, v_sdblack, v_usbblack, v_radioblack, v_bluetoothblack, v_mediablack,
            v_dvdblack, v_tapeblack, v_usb_audioblack, v_recordblack, v_playbackrecordblack, v_smartblack,
            v_hdmiblack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.e(TAG, "mip onCreateView: ModeFragment");

        view = inflater.inflate(R.layout.fragment_mode_dark, container, false);
        // mContext is never assigned in this class, so DBHelper is given whatever mContext holds
        // at this point; the second construction below replaces this instance.
        dbHelper = new DBHelper(mContext);
        // statusDevice defaults to the turn_off string; the alert click handler compares against
        // these localized strings, so both must come from the same resources.
        statusDevice = getString(R.string.turn_off);
        dbHelper = new DBHelper(mContext);
        Log.e(TAG, "oncreateview");
        // initListMode must run before setVisibleAll or setVisibleMode touch the mMode* layouts,
        // otherwise those fields are still null.
        initListMode(view);
        iv_alert = view.findViewById(R.id.iv_alert);
        tv_speaker = view.findViewById(R.id.tv_speaker);
        textView_connectedDevice = (TextView) view.findViewById(R.id.textView_connectedDevice);
        bluetooth_inUse = (RelativeLayout) view.findViewById(R.id.bluetooth_inUse);
        radio_inUse = (RelativeLayout) view.findViewById(R.id.radio_inUse);
        usb_inUse = (RelativeLayout) view.findViewById(R.id.usb_inUse);
        sd_inUse = (RelativeLayout) view.findViewById(R.id.sd_inUse);
        aux_inUse = (RelativeLayout) view.findViewById(R.id.aux_inUse);
        optical_inUse = (RelativeLayout) view.findViewById(R.id.optical_inUse);
        line_inUse = (RelativeLayout) view.findViewById(R.id.line_inUse);
        media_inUse = (RelativeLayout) view.findViewById(R.id.media_inUse);
        dvd_inUse = (RelativeLayout) view.findViewById(R.id.dvd_inUse);
        tape_inUse = (RelativeLayout) view.findViewById(R.id.tape_inUse);
        usb_audio_inUse = (RelativeLayout) view.findViewById(R.id.usb_audio_inUse);
        record_inUse = (RelativeLayout) view.findViewById(R.id.record_inUse);
        playbackrecord_inUse = (RelativeLayout) view.findViewById(R.id.playbackrecord_inUse);
        hdmi_inUse = (RelativeLayout) view.findViewById(R.id.hdmi_inUse);
        smart_inUse = (RelativeLayout) view.findViewById(R.id.smart_inUse);

        // Every overlay found below must exist in fragment_mode_dark, because setViewToBlack calls
        // setVisibility on each one without a null check.
        v_lineblack = (View) view.findViewById(R.id.v_lineblack);
        v_opticblack = (View) view.findViewById(R.id.v_opticblack);
        v_auxblack = (View) view.findViewById(R.id.v_auxblack);
        v_sdblack = (View) view.findViewById(R.id.v_sdblack);
        v_usbblack = (View) view.findViewById(R.id.v_usbblack);
        v_radioblack = (View) view.findViewById(R.id.v_radioblack);
        v_bluetoothblack = (View) view.findViewById(R.id.v_bluetoothblack);
        v_mediablack = (View) view.findViewById(R.id.v_mediablack);
        v_dvdblack = (View) view.findViewById(R.id.v_dvdblack);
        v_tapeblack = (View) view.findViewById(R.id.v_tapeblack);
        v_usb_audioblack = (View) view.findViewById(R.id.v_usb_audioblack);
        // The id here is v_usb_recordblack, not v_recordblack; renaming it in the layout breaks
        // this lookup and makes setViewToBlack throw.
        v_recordblack = (View) view.findViewById(R.id.v_usb_recordblack);
        v_playbackrecordblack = (View) view.findViewById(R.id.v_playbackrecordblack);
        v_smartblack = (View) view.findViewById(R.id.v_smartblack);
        v_hdmiblack = (View) view.findViewById(R.id.v_hdmiblack);


        iv_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DarkModeActivity.currentMode is a static on the activity, so this logs shared
                // state rather than the mode this fragment was opened with.
                Log.e(TAG, "onClick: mode :" + DarkModeActivity.currentMode);

                // The alert icon acts only while statusDevice equals the turn_on string, which at
                // creation happens only when MODE was 17. In the off state a tap just logs.
                if (ModeFragmentDark.this.statusDevice.equals(getString(R.string.turn_on))) {
                    // Sends the message for mode 17, the same mode that switches this fragment on,
                    // tagged with this fragment's name, and then pauses or resumes local playback
                    // through MusicPlayer.
                    DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17),
                            ModeFragmentDark.this.CT_MODE_FRAGMENT);
                    MusicPlayer.pausePlaySong();
                }
            }
        });

        btnPopupMenu = (ImageButton) view.findViewById(R.id.btn_popup_menu);

        // getArguments() must be non-null and should carry an int "MODE"; a missing key reads as
        // 0, so the fragment starts in the off state with no overlays shown.
        Log.e(TAG, "daribundle : " + getArguments().getInt("MODE"));
        int mode = getArguments().getInt("MODE");
        // Only mode 17 is treated as the device being on: that mode's views are made visible, the
        // status flips to turn_on and every black overlay is shown. Any other value keeps
        // statusDevice at turn_off.
        if (mode == 17) {
            setVisibleMode(mode);
            statusDevice = getString(R.string.turn_on);
            setViewToBlack(true);
        }


        return view;
    }



    /**
     * Shows all twelve mode rows. Bluetooth, smart and HDMI have no mMode* row, so they are not
     * affected here.
     */
    private void setVisibleAll() {

        mModeUSB.setVisibility(View.VISIBLE);
        mModeSDCard.setVisibility(View.VISIBLE);
        mModeRadio.setVisibility(View.VISIBLE);
        mModeLineIn.setVisibility(View.VISIBLE);
        mModeAuxIn.setVisibility(View.VISIBLE);
        mModeOpticalIn.setVisibility(View.VISIBLE);
        mModeMedia.setVisibility(View.VISIBLE);
        mModeDVD.setVisibility(View.VISIBLE);
        mModeTape.setVisibility(View.VISIBLE);
        mModeUSBAudio.setVisibility(View.VISIBLE);
        mModeRecord.setVisibility(View.VISIBLE);
        mModePlaybackRecord.setVisibility(View.VISIBLE);

    }

    /**
     * Hides every "in use" marker, all fifteen sources including bluetooth, smart and HDMI, so
     * that a caller can then show just the active one.
     */
    private void setGoneInUse() {
        bluetooth_inUse.setVisibility(View.GONE);
        radio_inUse.setVisibility(View.GONE);
        usb_inUse.setVisibility(View.GONE);
        sd_inUse.setVisibility(View.GONE);
        aux_inUse.setVisibility(View.GONE);
        optical_inUse.setVisibility(View.GONE);
        line_inUse.setVisibility(View.GONE);
        media_inUse.setVisibility(View.GONE);
        dvd_inUse.setVisibility(View.GONE);
        tape_inUse.setVisibility(View.GONE);
        usb_audio_inUse.setVisibility(View.GONE);
        record_inUse.setVisibility(View.GONE);
        playbackrecord_inUse.setVisibility(View.GONE);
        smart_inUse.setVisibility(View.GONE);
        hdmi_inUse.setVisibility(View.GONE);
    }

    /**
     * Shows (isOn true) or removes (isOn false) the black overlay on all fifteen source tiles at
     * once. GONE also frees layout space, unlike INVISIBLE. Called with true only when the
     * fragment opens in mode 17.
     */
    private void setViewToBlack(boolean isOn) {
        if (isOn) {
            v_lineblack.setVisibility(View.VISIBLE);
            v_opticblack.setVisibility(View.VISIBLE);
            v_auxblack.setVisibility(View.VISIBLE);
            v_sdblack.setVisibility(View.VISIBLE);
            v_usbblack.setVisibility(View.VISIBLE);
            v_radioblack.setVisibility(View.VISIBLE);
            v_bluetoothblack.setVisibility(View.VISIBLE);
            v_mediablack.setVisibility(View.VISIBLE);
            v_dvdblack.setVisibility(View.VISIBLE);
            v_tapeblack.setVisibility(View.VISIBLE);
            v_usb_audioblack.setVisibility(View.VISIBLE);
            v_recordblack.setVisibility(View.VISIBLE);
            v_playbackrecordblack.setVisibility(View.VISIBLE);
            v_smartblack.setVisibility(View.VISIBLE);
            v_hdmiblack.setVisibility(View.VISIBLE);
        } else {
            v_lineblack.setVisibility(View.GONE);
            v_opticblack.setVisibility(View.GONE);
            v_auxblack.setVisibility(View.GONE);
            v_sdblack.setVisibility(View.GONE);
            v_usbblack.setVisibility(View.GONE);
            v_radioblack.setVisibility(View.GONE);
            v_bluetoothblack.setVisibility(View.GONE);
            v_mediablack.setVisibility(View.GONE);
            v_dvdblack.setVisibility(View.GONE);
            v_tapeblack.setVisibility(View.GONE);
            v_usb_audioblack.setVisibility(View.GONE);
            v_recordblack.setVisibility(View.GONE);
            v_playbackrecordblack.setVisibility(View.GONE);
            v_smartblack.setVisibility(View.GONE);
            v_hdmiblack.setVisibility(View.GONE);
        }
    }

}
