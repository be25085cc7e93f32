/*
 * Shows the connected speaker's playback and input modes as tiles in a dark theme, and keeps them
 * in step with frames from the device. A receiver registered in onStart passes raw byte frames to
 * readMSG and connection flags to checkConnection. These set selectedMode, statusDevice, the model
 * name, the software type and the MCU part; changeListMode then hides tiles the model lacks, and
 * setVisibleMode marks the active one. Most tiles first send DarkModeActivity.sendmessage a mode
 * request, and open the model's screen through changeFragment only after a later frame reports
 * that mode.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.annotation.Nullable;

import dravoria.polytron.com.polytronaudioconnect.MusicPlayer;
import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.AboutActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.listeners.BannerNotifier;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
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
import dravoria.polytron.com.polytronaudioconnect.utils.BannerUtils;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.models.FcmModel;

import co.ralrozo.framework.FiraPopupMenu;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.Arrays;

/**
 * Implements BannerNotifier.BannerListener so onNewBanner can refresh the banner card. The
 * listener is added in onResume and removed in onPause, so a banner that arrives while paused
 * shows up only through the showBannerIfExist call at the next resume. Most fields are view
 * references bound in onCreateView or initListMode, so any method that touches them needs the view
 * inflated first; the receiver, getInstance and the lifecycle callbacks are the only entry points
 * that run without a tap.
 */
public class ModeFragmentDark extends Fragment implements BannerNotifier.BannerListener {
    /**
     * Used as the log tag and also as the second argument of most DarkModeActivity.sendmessage
     * calls in this class. Renaming the class therefore changes that argument as well as the log
     * output.
     */
    private static final String TAG = ModeFragmentDark.class.getSimpleName();
    /**
     * Fifteen overlay views, one per mode tile. setViewToBlack shows or hides all of them
     * together, and each tile's click handler ignores taps while the overlay it checks is VISIBLE.
     * This is how the whole list is greyed out and disabled while no device is connected or the
     * device reports mode 17.
     */
    private View v_auxblack;
    private View v_bluetoothblack;
    private View v_dvdblack;
    private View v_hdmiblack;
    private View v_lineblack;
    private View v_mediablack;
    private View v_opticblack;
    private View v_playbackrecordblack;
    private View v_radioblack;
    private View v_recordblack;
    private View v_sdblack;
    private View v_smartblack;
    private View v_tapeblack;
    private View v_usbblack;
    private View v_usb_audioblack;
    /**
     * Mode tiles. setVisibleAll restores twelve of them to VISIBLE, and changeListMode then hides
     * the ones the connected model lacks. Bluetooth is never hidden in this class, while HDMI and
     * Smart are hidden at the start of changeListMode and shown only for PHT250, so they are
     * handled outside setVisibleAll.
     */
    private LinearLayout mModeSmart;
    private LinearLayout mModeInternetRadio;
    private LinearLayout mModeSDCard;
    private LinearLayout mModeMedia;
    private LinearLayout mModeUSB;
    private LinearLayout mModeAuxIn;
    private LinearLayout mModeHdmi;
    private LinearLayout mModeBluetooth;
    private LinearLayout mModeUSBAudio;
    private LinearLayout mModeOpticalIn;
    private LinearLayout mModeLineIn;
    private LinearLayout mModeDVD;
    private LinearLayout mModeRadio;
    private LinearLayout mModePlaybackRecord;
    private LinearLayout mModeRecord;
    private LinearLayout mModeTape;
    /**
     * In-use badges, one per tile. setGoneInUse hides all fifteen and setVisibleMode shows at most
     * one. Every caller clears them first, because setVisibleMode never hides a badge and a badge
     * from the previous mode would otherwise stay beside the new one.
     */
    private RelativeLayout dvd_inUse;
    private RelativeLayout record_inUse;
    private RelativeLayout tape_inUse;
    private RelativeLayout line_inUse;
    private RelativeLayout optical_inUse;
    private RelativeLayout hdmi_inUse;
    private RelativeLayout playbackrecord_inUse;
    private RelativeLayout media_inUse;
    private RelativeLayout aux_inUse;
    private RelativeLayout usb_inUse;
    private RelativeLayout radio_inUse;
    private RelativeLayout sd_inUse;
    private RelativeLayout smart_inUse;
    private RelativeLayout bluetooth_inUse;
    private RelativeLayout usb_audio_inUse;
    /**
     * In this class the popup button gets its click listener only from checkConnection, which
     * replaces it on each call. The menu contents therefore follow the last connection state
     * received.
     */
    private ImageButton btnPopupMenu;
    /**
     * Header link that opens the device list; its text is set to the manage string on the
     * connected path and when pairings exist.
     */
    private RelativeLayout rel_scanNow;
    /**
     * Public and static, so it outlives any one fragment object and can be read as
     * ModeFragmentDark.deviceName. checkConnection fills it with the user-facing name stored for
     * the current MAC address, and readMSG overwrites it with the raw name from a device name
     * frame. Its content depends on which of the two ran last.
     */
    public static String deviceName = "";
    private String deviceMac;
    private DBHelper dbHelper;
    /**
     * Passed as the second argument of the power request sent from the popup menu and from the
     * power icon. The tile handlers pass TAG instead.
     */
    private String CT_MODE_FRAGMENT = "ModeFragment";
    private int sourceType = 0x84;
    /**
     * Shared by every tile click handler. A handler assigns it only inside the branch matching the
     * model name. For a model that matches no branch, the value left by an earlier click, or null
     * on the first click, is what goes to changeFragment.
     */
    Fragment fragment = null;


    private View view;
    /**
     * The USB and SD card tiles set these two flags, always one true and one false, just before
     * they send the device-link request. readMSG reads them when the 0x81 0x04 reply arrives to
     * choose which link bit to test and which mode to select. If neither flag has been set yet,
     * that reply changes nothing.
     */
    private boolean sdcardMode;
    private boolean usbMode;
    /**
     * Label of the power item in the popup menu and the gate for the power icon. It holds the
     * turn_on string only after mode 17 has been shown, or when onCreateView starts with MODE 17;
     * the other reported modes reset it to turn_off. The icon handler compares it with a freshly
     * loaded turn_on string, so both sides must use R.string.turn_on.
     */
    private String statusDevice;
    private TextView textView_connectedDevice;
    private TextView textView_scanNow;
    private ImageView iv_alert;
    /**
     * Last mode number taken from a 0x81 0x03 or 0x81 0x02 frame. Tile handlers compare it with
     * their own mode. When it differs they only send a mode request, and the screen opens on a
     * later tap once the device has confirmed the switch. It starts at 0, which no tile uses, so
     * after creation the first tap of a tile never opens a screen at once.
     */
    private int selectedMode;
    private TextView tv_speaker;
    private boolean isPause = false;

    private ImageButton mPowerOnButton;
    private ImageButton mBtnBack;
    private ImageView mBannerImage;
    private TextView mBannerTitle;
    private ImageView mCloseBanner;
    private ImageButton modeMenuButton;
    private CardView mNotificationCard;
    private ImageView card_image;

    /**
     * Second underscore-separated part of the last device name frame, or empty when the name has
     * no underscore. changeListMode hides Radio, Optical In or both when it contains C, D or E.
     */
    private String software_type = "";
    /**
     * Holds whichever of the rename and device-info dialogs was opened last. Mode frames, onPause
     * and onDestroy dismiss it, so it does not stay over a screen whose state has changed.
     */
    private Dialog dialog;


    /**
     * Set in onAttach. It is used for resources, dialogs and toasts, and it is cast to
     * DarkModeActivity in every tile handler, so the fragment must be hosted by a DarkModeActivity
     * or those casts throw ClassCastException.
     */
    private Context mContext;
    FiraPopupMenu firaPopupMenu;
    /**
     * The one object getInstance hands out. Being static, it survives the fragment leaving the
     * screen, so a later getInstance returns the same object with its fields still set from the
     * last use.
     */
    private static ModeFragmentDark instance;


    /**
     * Returns the cached instance, creating it on the first call; every later call returns that
     * same object. It attaches no arguments, yet onCreateView reads getArguments().getInt("MODE").
     * The caller must therefore give the fragment a Bundle through setArguments before it is
     * shown, or onCreateView throws a NullPointerException.
     */
    public static ModeFragmentDark getInstance() {
        if (instance != null) {
            Log.e(TAG, "getInstance: not null");
            return instance;
        } else {
            Log.e(TAG, "getInstance: null");
            instance = new ModeFragmentDark();
            return instance;
        }
    }

    /**
     * Registers the receiver while the fragment is started, and onStop unregisters it. Frames
     * broadcast while the fragment is stopped never reach this class. The getmode request sent in
     * onResume is how the tiles catch up after a pause.
     */
    @Override
    public void onStart() {
        Log.e(TAG, "mip onStart: ModeFragment");
        super.onStart();
        // The receiver listens for the "sendingmessage" action and for the
        // Constans.STATE_CONNECTION action. Which extras each one carries is decided in onReceive,
        // not by the action.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("sendingmessage");
        intentFilter.addAction(Constans.STATE_CONNECTION);
        // Both branches register with RECEIVER_NOT_EXPORTED, so other apps cannot deliver
        // broadcasts to this receiver. They differ only in the context: requireContext() on the
        // newer platform level and the host activity below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(getActivity(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }


    }

    /**
     * Stores the context before the super call. onCreateView, which the lifecycle runs after
     * onAttach, builds DBHelper with mContext, so the field is set by then.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        mContext = context;
        super.onAttach(context);
    }

    /**
     * One intent can carry both a frame and a connection flag, and the frame is handled first. Any
     * exception from readMSG or checkConnection is caught and logged here, for example from a
     * frame too short for the indexes readMSG reads. A bad frame is dropped, and later broadcasts
     * are still handled.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null) {
                    if (intent.getByteArrayExtra("databuff") != null) {
                        readMSG(intent.getByteArrayExtra("databuff"));
                    }
                    if (intent.getStringExtra(Constans.IS_CONNECTED) != null) {
                        checkConnection(intent.getStringExtra(Constans.IS_CONNECTED));
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception : " + e.getMessage());
            }
        }
    };

    /**
     * Rebuilds the popup menu and the status header for the reported connection state. Only the
     * exact string "true" counts as connected; any other value, such as "false" or "TRUE", takes
     * the disconnected path. The connected path also calls changeListMode, which reads the stored
     * original name for the current MAC address, so that pairing must already exist in DBHelper.
     */
    public void checkConnection(String statusConnect) {
        Log.e(TAG, "checkConnection: " + PreferencesUtility.getDeviceName() + ", " + statusConnect);
        if (statusConnect.equals("true")) {
            Log.e(TAG, "checkConnection: masuk true");
            // Each tap builds a fresh popup, so the model name and statusDevice are read at tap
            // time, not when the listener was set. The same model list is tested when items are
            // added and again when a position is handled. The two lists must stay identical, or
            // the positions would point at the wrong items.
            btnPopupMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                    android.graphics.Point size = new android.graphics.Point();
                    display.getSize(size);
                    // Converts 244 dp to pixels for the popup width. For example, with a display
                    // density factor of 2.0 this gives 488 px, and the cast to int drops any
                    // fraction. The display size read just above does not feed into this value.
                    int width = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            244,
                            getResources().getDisplayMetrics()
                    );
                    firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, width);
                    // Rename is always the first item, position 0, in both menu layouts below.
                    firaPopupMenu.addMenuItem(getString(R.string.edit_name));

                    Log.e(TAG, "onClick name: " + PreferencesUtility.getDeviceName());
                    // These models get no status item in the menu
                    if (!PreferencesUtility.getDeviceName().equals("PAS79") && !PreferencesUtility.getDeviceName().equals("PAS22")
                            && !PreferencesUtility.getDeviceName().equals("PAS69")  && !PreferencesUtility.getDeviceName().equals("PAS62")
                            && !PreferencesUtility.getDeviceName().equals("PAS29")  && !PreferencesUtility.getDeviceName().equals("PAS8E10")
                            && !PreferencesUtility.getDeviceName().equals("PAS8E20")  && !PreferencesUtility.getDeviceName().equals("PAS10DK19")){
                        firaPopupMenu.addMenuItem(statusDevice);
                    }
                    // About and device info follow the optional status item. For the listed models
                    // they sit at positions 1 and 2 instead of 2 and 3.
                    firaPopupMenu.addMenuItem(getString(R.string.about));
                    firaPopupMenu.addMenuItem(getString(R.string.infodevice));
                    firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                        @Override
                        public void onMenuItemClick(int position, long id) {
                            // Maps positions for the four-item menu: 0 is rename, 1 is power, 2 is
                            // About and 3 is device info. For any of the eight listed models the
                            // menu has only three items, so the else branch maps 0 to rename, 1 to
                            // About and 2 to device info.
                            if (!PreferencesUtility.getDeviceName().equals("PAS79") && !PreferencesUtility.getDeviceName().equals("PAS22")
                                    && !PreferencesUtility.getDeviceName().equals("PAS69")  && !PreferencesUtility.getDeviceName().equals("PAS62")
                                    && !PreferencesUtility.getDeviceName().equals("PAS29")  && !PreferencesUtility.getDeviceName().equals("PAS8E10")
                                    && !PreferencesUtility.getDeviceName().equals("PAS8E20")  && !PreferencesUtility.getDeviceName().equals("PAS10DK19")){
                                if (position == 0) {
                                    // Starts the rename dialog from the name currently shown in
                                    // the header, and saves against the MAC address stored in
                                    // preferences.
                                    showDialogEditBluetoothName(tv_speaker.getText().toString(), PreferencesUtility.getDeviceMacAddress());
                                } else if (position == 1) {
                                    // 0x11 is 17, the mode setVisibleMode treats as switched off.
                                    // The same request goes out whether the item reads turn_on or
                                    // turn_off, and MusicPlayer.pausePlaySong() runs right after
                                    // it. The tiles change only when the device answers with a
                                    // mode frame.
                                    DarkModeActivity.sendmessage(DarkModeActivity.selectMode(0x11), CT_MODE_FRAGMENT);
                                    MusicPlayer.pausePlaySong();
                                } else if (position == 2) {
                                    Log.e(TAG, "onMenuItemClick: masuk about");
                                    // AboutActivity receives status_connect true from this menu;
                                    // the disconnected menu passes false.
                                    Intent intent = new Intent(getContext(), AboutActivity.class);
                                    intent.putExtra("status_connect", true);
                                    startActivity(intent);
                                } else if (position == 3) {
                                    deviceInfo();
                                }
                            } else {
                                if (position == 0) {
                                    showDialogEditBluetoothName(tv_speaker.getText().toString(), PreferencesUtility.getDeviceMacAddress());
                                } else if (position == 1) {
                                    Intent intent = new Intent(getContext(), AboutActivity.class);
                                    intent.putExtra("status_connect", true);
                                    startActivity(intent);
                                } else if (position == 2) {
                                    deviceInfo();
                                }
                            }
                        }

                        @Override
                        public void onMenuItemClick() {

                        }
                    });
                    firaPopupMenu.show();
                }
            });
            // Sets the shared deviceName to the name the user stored for this MAC address. The
            // header shows it and the rename dialog starts from it. A later name frame in readMSG
            // can overwrite the static field, but not this header text.
            deviceName = dbHelper.getNameBluetooth(PreferencesUtility.getDeviceMacAddress());
            iv_alert.setBackground(view.getResources().getDrawable(R.drawable.ic_check_green));
            textView_connectedDevice.setText(getText(R.string.statusconnected));
            tv_speaker.setVisibility(View.VISIBLE);
            tv_speaker.setText(deviceName);
            // Connected layout uses 12 sp for the status line and 14 sp for the speaker name; the
            // disconnected path sets the status line back to 14 sp and hides the name.
            textView_connectedDevice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv_speaker.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView_connectedDevice.setTextColor(mContext.getResources().getColor(R.color.mode_layout_whitetogrey));
            tv_speaker.setTextColor(mContext.getResources().getColor(R.color.mode_layout_white));
            textView_scanNow.setText(getText(R.string.manage));
            // Overlays are cleared first so the tiles can be tapped, and changeListMode then
            // decides which tiles exist. If DarkModeActivity.currentMode is 17, the overlays go
            // back on and iv_alert shows the power icon, so the list stays disabled until the
            // device reports another mode.
            setViewToBlack(false);
            changeListMode();
            if (DarkModeActivity.currentMode == 0x11) {
                setViewToBlack(true);
                iv_alert.setBackground(view.getResources().getDrawable(R.drawable.ic_turn_on_off));
            }
        } else {
            // While disconnected the menu holds only About, so position 0 is its sole item and the
            // rename, power and info actions cannot be reached.
            btnPopupMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                    android.graphics.Point size = new android.graphics.Point();
                    display.getSize(size);
                    int width = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            244,
                            getResources().getDisplayMetrics()
                    );

                    firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, width);
                    firaPopupMenu.addMenuItem(getString(R.string.about));

                    firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                        @Override
                        public void onMenuItemClick(int position, long id) {
                            if (position == 0) {
                                Intent intent = new Intent(getContext(), AboutActivity.class);
                                intent.putExtra("status_connect", false);
                                startActivity(intent);
                            }

                        }

                        @Override
                        public void onMenuItemClick() {

                        }
                    });
                    firaPopupMenu.show();
                }
            });
            // Shows every tile again, since changeListMode for an earlier device may have hidden
            // some. The header is then chosen by whether any pairing is saved: a count above zero
            // gives the yellow info icon and the manage text, and zero gives the red warning and
            // the no-device text, leaving textView_scanNow as it was.
            setVisibleAll();
            if (dbHelper.getCountBluetoothPair() > 0) {
                iv_alert.setBackground(view.getResources().getDrawable(R.drawable.ic_info_yellow));
                textView_connectedDevice.setText(getText(R.string.youhavent));
                textView_scanNow.setText(getText(R.string.manage));
            } else {
                iv_alert.setBackground(view.getResources().getDrawable(R.drawable.ic_warning_red));
                textView_connectedDevice.setText(getText(R.string.noDeviceSaved));
            }
            textView_connectedDevice.setTextColor(mContext.getResources().getColor(R.color.mode_layout_white));
            tv_speaker.setVisibility(View.GONE);
            textView_connectedDevice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // Clears the badges and greys out the whole list, so no tile can send commands while
            // disconnected.
            setGoneInUse();
            setViewToBlack(true);
        }
    }

    /**
     * Parses one frame from the device. Bytes 3 and 4 pick the handler, byte 5 carries the value
     * for mode and link frames, and byte 2 gives the length used for name frames. The array must
     * hold at least six bytes or indexing throws, which the receiver catches. Any other pair in
     * bytes 3 and 4 is only logged.
     */
    public void readMSG(final byte[] datamessage) {
  
        byte data1 = datamessage[3];
        byte data2 = datamessage[4];

        // The hex text is built only for the log line below.
        String hexData = DarkModeActivity.bytesToHex(datamessage);

        Log.e(TAG, "readMSG: " + hexData);
        // Reply to the device-link request sent by the USB or SD card tile. The status byte is
        // tested against one mask: the toast appears when any bit of the mask is missing, but the
        // mode request is still sent, so the device switches even with no medium present. With
        // mask m, status & m equals m only when every bit of m is set in status.
        if (data1 == (byte) 0x81 && data2 == (byte) 0x04) {
            byte status = datamessage[5];
            // The USB check comes first, but the tiles never set both flags, so at most one branch
            // runs.
            if (usbMode) {
                if ((status & Constans.USBLink) != Constans.USBLink) {
                    Toast.makeText(mContext, getResources().getString(R.string.no_song), Toast.LENGTH_SHORT).show();

                }
                // Selects mode 2, which setVisibleMode shows as the USB badge; mode 1 in the SD
                // branch below shows the SD badge. The tile opens its screen only on a later tap,
                // after a mode frame sets selectedMode.
                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(2), TAG);

            } else if (sdcardMode) {
                if ((status & Constans.SDLink) != Constans.SDLink) {
                    Toast.makeText(mContext, getResources().getString(R.string.no_song), Toast.LENGTH_SHORT).show();
                }
                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(1), TAG);
            }

        } else if (data1 == (byte) 0x8B && data2 == (byte) 0x01) {
            // Name frame. The payload runs from byte 9 up to, but not including, index length + 5,
            // so the name holds length - 4 bytes; with length 11, bytes 9 to 15 give a
            // seven-character name. If length + 5 exceeds the array, Arrays.copyOfRange pads with
            // zero bytes. A length from 1 to 3 puts the end before 9 and throws
            // IllegalArgumentException, which the receiver catches.
            int length = DarkModeActivity.hexToInt(datamessage[2]);
            Log.e(TAG, "length : " + length);
            // A length of 0 leaves every name field and the tile list unchanged.
            if (length != 0) {
                byte[] data = Arrays.copyOfRange(datamessage, 9, length + 5);
                // Decoded with the platform default charset.
                deviceName = new String(data);
                Log.e(TAG, "nama dari set: " + deviceName);
                // name may carry software type and MCU after underscores
                if (deviceName.contains("_")) {
                    // Splits into model, software type and an optional third part kept in
                    // Constans.MCU; for example "PAS8F12_C_BP" gives model PAS8F12, software_type
                    // C and MCU BP. Only a three-part name updates MCU, so with two or four parts
                    // the previous MCU value stays. String.split drops trailing empty parts, so a
                    // name ending in an underscore leaves one element and name[1] throws, which
                    // the receiver catches.
                    String[] name = deviceName.split("_");
                    Constans.DEVICE_NAME = name[0];
                    software_type = name[1];
                    Log.e(TAG, "nama split: " + name[0]);
                    Log.e(TAG, "softwaretype: " + software_type);
                    // The model part goes into both Constans.DEVICE_NAME and the stored
                    // preference. Different checks in this class read one or the other, so after a
                    // name frame they agree.
                    PreferencesUtility.setDeviceName(name[0]);
                    Log.e(TAG, "nama dari set pref: " + PreferencesUtility.getDeviceName());

                    if(name.length == 3){
                        Constans.MCU = name[2];
                    }

                    Log.e(TAG, "nama dari set MCU: " + Constans.MCU);



                } else {
                    // With no underscore the whole name is the model. software_type is cleared so
                    // that an earlier C, D or E no longer hides tiles, while Constans.MCU keeps
                    // whatever value it had.
                    Constans.DEVICE_NAME = deviceName;
                    software_type = "";
                    PreferencesUtility.setDeviceName(deviceName);
                }


                // Rebuilds the tile list, since software_type and Constans.DEVICE_NAME, both read
                // by changeListMode, may have just changed.
                changeListMode();


            }
        } else if (data1 == (byte) 0x81 && data2 == (byte) 0x03) {

            // Mode frame. Badges and overlays are reset before setVisibleMode runs, so only the
            // new mode's badge shows and the list is enabled; for mode 17, setVisibleMode turns
            // the overlays back on at once. Any open popup or dialog is dismissed, because items
            // such as the power label may no longer match the device.
            setGoneInUse();
            
            setViewToBlack(false);

            // Byte 5 holds the mode number, as converted by DarkModeActivity.hexToInt.
            int mode = DarkModeActivity.hexToInt(datamessage[5]);

            // Reset before setVisibleMode so that a mode with no case in that switch still leaves
            // the power label at turn_off.
            statusDevice = getString(R.string.turn_off);
            // Storing the mode here lets a second tap on the matching tile open its screen instead
            // of sending another request.
            selectedMode = mode;

            Log.e(TAG, "mode 1: " + mode);
            setVisibleMode(mode);


            if (firaPopupMenu != null) firaPopupMenu.dismiss();

            if (dialog != null) {
                dialog.dismiss();
            }


        } else if (data1 == (byte) 0x81 && data2 == (byte) 0x02) {

            // Handled the same way as the 0x81 0x03 frame. The statements run in a different
            // order, but setVisibleMode does not read selectedMode, so the outcome is the same.
            setGoneInUse();

            int mode = DarkModeActivity.hexToInt(datamessage[5]);
            Log.e(TAG, "mode 2: " + mode);


            statusDevice = getString(R.string.turn_off);
            setViewToBlack(false);

            setVisibleMode(mode);

            selectedMode = mode;

            if (firaPopupMenu != null) firaPopupMenu.dismiss();

            if (dialog != null) {
                dialog.dismiss();
            }

        }
    }

    /**
     * Shows the badge for one mode and sets statusDevice and the status icon. It neither hides
     * other badges nor clears overlays, so callers run setGoneInUse, and setViewToBlack(false)
     * where needed, beforehand. Mode numbers with no case, such as 0, 10 or 19, change nothing,
     * leaving statusDevice as the caller set it.
     */
    private void setVisibleMode(final int mode) {

        // Works on a copy, so the remap below affects only which badge is shown; selectedMode and
        // DarkModeActivity.currentMode keep the number the device sent.
        int changedMode = mode;

        // XL2910 reports its line input as mode 7
        if (changedMode == 7 && PreferencesUtility.getDeviceName().equals("XL2910")) {
            changedMode = 6;

        }

        // Modes 1 to 9, 18 and 20 to 23 each show one badge and set statusDevice to turn_off with
        // the green check icon; mode 17 shows no badge. For example, mode 7 from XL2910 is
        // remapped to 6 and shows line_inUse, while mode 7 from any other model shows aux_inUse.
        switch (changedMode) {
            case 1:

                sd_inUse.setVisibility(View.VISIBLE);

                statusDevice = getString(R.string.turn_off);

                iv_alert.setBackground(view.getResources().getDrawable(R.drawable.ic_check_green));
                
                break;
            case 2:

                usb_inUse.setVisibility(View.VISIBLE);

                statusDevice = getString(R.string.turn_off);

                iv_alert.setBackground(view.getResources().getDrawable(R.drawable.ic_check_green));
                
                break;
            case 3:


                bluetooth_inUse.setVisibility(View.VISIBLE);

                statusDevice = getString(R.string.turn_off);

                iv_alert.setBackground(view.getResources().getDrawable(R.drawable.ic_check_green));
                

                break;
            case 4:

                record_inUse.setVisibility(View.VISIBLE);

                statusDevice = getString(R.string.turn_off);

                iv_alert.setBackground(view.getResources().getDrawable(R.drawable.ic_check_green));
                
                break;

            case 5:

                radio_inUse.setVisibility(View.VISIBLE);

                statusDevice = getString(R.string.turn_off);

                iv_alert.setBackground(view.getResources().getDrawable(R.drawable.ic_check_green));

                break;
            case 6:

                line_inUse.setVisibility(View.VISIBLE);

                statusDevice = getString(R.string.turn_off);

                iv_alert.setBackground(view.getResources().getDrawable(R.drawable.ic_check_green));

                break;
            case 7:

                aux_inUse.setVisibility(View.VISIBLE);

                statusDevice = getString(R.string.turn_off);

                iv_alert.setBackground(view.getResources().getDrawable(R.drawable.ic_check_green));


                break;
            case 8:

                optical_inUse.setVisibility(View.VISIBLE);

                statusDevice = getString(R.string.turn_off);

                iv_alert.setBackground(view.getResources().getDrawable(R.drawable.ic_check_green));
                
                break;
            case 9:

                usb_audio_inUse.setVisibility(View.VISIBLE);

                statusDevice = getString(R.string.turn_off);

                iv_alert.setBackground(view.getResources().getDrawable(R.drawable.ic_check_green));
                
                break;
            // The power label becomes turn_on, which arms the power icon's click handler, and
            // every tile is greyed out.
            case 17:
                // device is switched off

                statusDevice = getString(R.string.turn_on);
                
                setViewToBlack(true);

                iv_alert.setBackground(view.getResources().getDrawable(R.drawable.ic_turn_on_off));

                break;
            // Mode 18 can mark two badges. When Constans.MCU is BP, ignoring case, the
            // playback-record badge shows; otherwise the record badge shows. MCU comes from the
            // third part of the last name frame, so before any such frame the record badge is used
            // unless MCU was set elsewhere.
            case 18:
                if(Constans.MCU.equalsIgnoreCase("BP")){
                    playbackrecord_inUse.setVisibility(View.VISIBLE);
                }else {

                    record_inUse.setVisibility(View.VISIBLE);
                }

                statusDevice = getString(R.string.turn_off);

                iv_alert.setBackground(view.getResources().getDrawable(R.drawable.ic_check_green));

                break;
            // Mode 20 marks the DVD tile for XL2910 and the Media tile for every other model. Both
            // tiles request mode 20, and changeListMode hides Media for XL2910.
            case 20:
                if(PreferencesUtility.getDeviceName().equalsIgnoreCase("XL2910")){
                    dvd_inUse.setVisibility(View.VISIBLE);
                }else {

                    media_inUse.setVisibility(View.VISIBLE);
                }

                statusDevice = getString(R.string.turn_off);

                iv_alert.setBackground(view.getResources().getDrawable(R.drawable.ic_check_green));
                
                break;
            case 21:

                tape_inUse.setVisibility(View.VISIBLE);

                statusDevice = getString(R.string.turn_off);

                iv_alert.setBackground(view.getResources().getDrawable(R.drawable.ic_check_green));
                
                break;
            case 22:

                smart_inUse.setVisibility(View.VISIBLE);

                statusDevice = getString(R.string.turn_off);

                iv_alert.setBackground(view.getResources().getDrawable(R.drawable.ic_check_green));
                
                break;

            case 23:

                hdmi_inUse.setVisibility(View.VISIBLE);

                statusDevice = getString(R.string.turn_off);

                iv_alert.setBackground(view.getResources().getDrawable(R.drawable.ic_check_green));

                break;


        }

    }

    // Resets the mode labels, then hides the modes the connected device model does not support.
    private void changeListMode() {
        // Only the media, aux and line-in texts and the media banner are reset here. The branches
        // below overwrite them for some models, and without this reset a label from a previously
        // connected model would carry over.
        TextView textView = (TextView) view.findViewById(R.id.tv_title_media);
        textView.setText(R.string.str_media);
        TextView subTitle = (TextView) view.findViewById(R.id.tv_desc_media);
        subTitle.setText(R.string.str_mediaDesc);
        ImageView imageView = (ImageView) view.findViewById(R.id.banner_media);
        imageView.setBackgroundResource(R.drawable.banner_media);
        TextView tv_title_aux = (TextView) view.findViewById(R.id.tv_title_aux);
        tv_title_aux.setText(R.string.str_aux);
        TextView tv_desc_aux = (TextView) view.findViewById(R.id.tv_desc_aux);
        tv_desc_aux.setText(R.string.str_auxDesc);
        TextView tv_title_linein = (TextView) view.findViewById(R.id.tv_title_linein);
        tv_title_linein.setText(R.string.str_lineIn);
        TextView tv_desc_linein = (TextView) view.findViewById(R.id.tv_desc_linein);
        tv_desc_linein.setText(R.string.str_lineInDesc);
        // Every tile that setVisibleAll handles starts visible, so each branch below only hides
        // what its model lacks. The else-if chain stops at the first match, and a name that
        // matches nothing keeps all twelve.
        setVisibleAll();
        // The branches key on the original name stored for the current MAC address. A few
        // conditions test Constans.DEVICE_NAME from the name frame instead, so those models match
        // only after such a frame has arrived. The PMA prefix test needs at least three
        // characters, and the comparisons mix equals and equalsIgnoreCase, so letter case matters
        // for some models.
        String nameOri = dbHelper.getNameBluetoothOri(PreferencesUtility.getDeviceMacAddress());
        Log.e(TAG, "changeListMode: "+nameOri);
        // HDMI and Smart are not covered by setVisibleAll, so they are hidden here for every model
        // and shown again only in the PHT250 branch.
        mModeHdmi.setVisibility(View.GONE);
        mModeSmart.setVisibility(View.GONE);
        if (nameOri.substring(0, 3).equals("PMA")) {
            // The five named PMA models keep PlaybackRecord and USB Audio; every other PMA name
            // also loses PlaybackRecord below. PMA9523 is tested against Constans.DEVICE_NAME, not
            // nameOri.
            if (nameOri.equalsIgnoreCase("PMA9522") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9523")|| nameOri.equalsIgnoreCase("PMA9526") || nameOri.equalsIgnoreCase("PMA9525")|| nameOri.equalsIgnoreCase("PMA9527")) {
                mModeOpticalIn.setVisibility(View.GONE);
                mModeMedia.setVisibility(View.GONE);
                mModeDVD.setVisibility(View.GONE);
                mModeTape.setVisibility(View.GONE);
                mModeRecord.setVisibility(View.GONE);
            } else {
                mModeOpticalIn.setVisibility(View.GONE);
                mModeMedia.setVisibility(View.GONE);
                mModeDVD.setVisibility(View.GONE);
                mModeTape.setVisibility(View.GONE);
                mModeRecord.setVisibility(View.GONE);
                mModePlaybackRecord.setVisibility(View.GONE);

                if (nameOri.equals("PMA9310")) {
                    mModeRadio.setVisibility(View.GONE);
                }
                // For PMA models outside the five above, USB Audio shows for PMA9320 and PMA9521
                // whatever the MCU, and for the rest only when Constans.MCU is BP. For example,
                // PMA9310 with MCU AP ends without Radio, USB Audio and PlaybackRecord.
                if (!nameOri.equals("PMA9320") && !nameOri.equals("PMA9521")) {
                    if (Constans.MCU.equalsIgnoreCase("BP")){
                        mModeUSBAudio.setVisibility(View.VISIBLE);
                    }else mModeUSBAudio.setVisibility(View.GONE);
                } else {
                    mModeUSBAudio.setVisibility(View.VISIBLE);
                }
            }
        } else if (nameOri.equalsIgnoreCase("PAS2A15")) {
            // PAS2A15 keeps USB, SD card, Radio, Line In, Aux and Optical In.
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equals("PAS8B28") || nameOri.equals("PAS8C28") || nameOri.equalsIgnoreCase("IRPAS8C28") || Constans.DEVICE_NAME.equals("IRPAS8B28") ) {
            mModeOpticalIn.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeUSB.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equals("PAS8BF28") || nameOri.equals("PAS8CF28")) {
            mModeOpticalIn.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeUSB.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
        } else if (nameOri.equals("IRPAS8BF28") || nameOri.equals("IRPAS8CF28")) {
            mModeOpticalIn.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeUSB.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS22")) {
            mModeOpticalIn.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeRadio.setVisibility(View.GONE);
            mModeAuxIn.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS29")) {
            mModeSDCard.setVisibility(View.GONE);
            mModeRadio.setVisibility(View.GONE);
            mModeAuxIn.setVisibility(View.GONE);
            mModeOpticalIn.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS59")) {
            mModeUSB.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeOpticalIn.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS62")) {
            // PAS62 relabels the Aux tile with the gadget-in strings. The reset at the start of
            // this method restores the default aux strings for the next model.
            TextView tv_title_aux_ = (TextView) view.findViewById(R.id.tv_title_aux);
            tv_title_aux_.setText(R.string.str_gadgetin);
            TextView tv_desc_aux_ = (TextView) view.findViewById(R.id.tv_desc_aux);
            tv_desc_aux_.setText(R.string.str_gadgetinDesc);
            mModeSDCard.setVisibility(View.GONE);
            mModeRadio.setVisibility(View.GONE);
            mModeOpticalIn.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS8E10") || nameOri.equalsIgnoreCase("PAS8E20")) {
            mModeSDCard.setVisibility(View.GONE);
            mModeRadio.setVisibility(View.GONE);
            mModeOpticalIn.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS69")) {
            mModeSDCard.setVisibility(View.GONE);
            mModeRadio.setVisibility(View.GONE);
            mModeOpticalIn.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS79")) {
            // PAS79 turns the Media tile into its USB entry, with USB title, description and
            // banner, and hides the separate USB tile; the Aux tile gets the gadget-in strings.
            TextView text_title_usb = (TextView) view.findViewById(R.id.tv_title_media);
            text_title_usb.setText(R.string.str_usb);
            TextView text_desc_usb = (TextView) view.findViewById(R.id.tv_desc_media);
            text_desc_usb.setText(R.string.str_usbDesc);
            ImageView image_usb = (ImageView) view.findViewById(R.id.banner_media);
            image_usb.setBackgroundResource(R.drawable.banner_usb_media);
            TextView tv_title_aux_ = (TextView) view.findViewById(R.id.tv_title_aux);
            tv_title_aux_.setText(R.string.str_gadgetin);
            TextView tv_desc_aux_ = (TextView) view.findViewById(R.id.tv_desc_aux);
            tv_desc_aux_.setText(R.string.str_gadgetinDesc);
            mModeUSB.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeOpticalIn.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("XL2910")) {
            // XL2910 keeps DVD and Tape and relabels Line In with the MP3 line string, while USB,
            // SD card, Aux, Optical and Media are hidden.
            TextView tv_title_linein_ = (TextView) view.findViewById(R.id.tv_title_linein);
            tv_title_linein_.setText(R.string.str_line_mp3In);
            mModeUSB.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeAuxIn.setVisibility(View.GONE);
            mModeOpticalIn.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS8B22")) {
            mModeOpticalIn.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PASPROF2") || nameOri.equalsIgnoreCase("PTS2K25") || nameOri.equalsIgnoreCase("XPASPRO15") ||
                nameOri.equalsIgnoreCase("PTS12K15") || nameOri.equalsIgnoreCase("PAS12SA15")) {
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PASPROF3")) {
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PASPROF5")) {
            mModeMedia.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeOpticalIn.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PASPROF6") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF7")) {
            mModeLineIn.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PASPRO8F3")) {
            mModeSDCard.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PASPRO15GP3")) {
            mModeOpticalIn.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PPS8L")) {
            // PPS8L relabels the SD card tile as micro SD and swaps card_image. Unlike PPS10L
            // below, it keeps PlaybackRecord and USB Audio visible.
            TextView text_title_sdcard = (TextView) view.findViewById(R.id.tv_title_sdcard);
            text_title_sdcard.setText(R.string.str_microsdcard);
            TextView text_desc_sdcard = (TextView) view.findViewById(R.id.tv_desc_sdcard);
            text_desc_sdcard.setText(R.string.str_microsdcardDesc);
            mModeLineIn.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeOpticalIn.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            card_image.setImageResource(R.drawable.banner_microsd);
        } else if (nameOri.equalsIgnoreCase("PPS10L")) {
            TextView text_title_sdcard = (TextView) view.findViewById(R.id.tv_title_sdcard);
            text_title_sdcard.setText(R.string.str_microsdcard);
            TextView text_desc_sdcard = (TextView) view.findViewById(R.id.tv_desc_sdcard);
            text_desc_sdcard.setText(R.string.str_microsdcardDesc);
            mModeLineIn.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeOpticalIn.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PTS12KF25") || nameOri.equalsIgnoreCase("PTS12KF15") || nameOri.equalsIgnoreCase("PTS12KS25")) {
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS12AF15")) {
            mModeMedia.setVisibility(View.GONE);
            mModeOpticalIn.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS12SAF15")) {
            mModeMedia.setVisibility(View.GONE);
            mModeOpticalIn.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PHT225") || nameOri.equalsIgnoreCase("PHT230")) {
            mModeSDCard.setVisibility(View.GONE);
            mModeLineIn.setVisibility(View.GONE);
            mModeRadio.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS8SCA22")) {
            mModeOpticalIn.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS8E22") || nameOri.equalsIgnoreCase("PAS8EF22")) {
            mModeOpticalIn.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            // PAS8EF22 keeps USB Audio and PlaybackRecord; PAS8E22 loses both.
            if (!nameOri.equalsIgnoreCase("PAS8EF22")){
                mModeUSBAudio.setVisibility(View.GONE);
                mModePlaybackRecord.setVisibility(View.GONE);
            }
        } else if (nameOri.equalsIgnoreCase("PAS8F22") || nameOri.equalsIgnoreCase("PAS8FF22")||nameOri.equalsIgnoreCase("PAS8FN29")) {
            mModeOpticalIn.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            // Example traces: PAS8F22 hides USB Audio and PlaybackRecord, and PAS8FF22 keeps both.
            // PAS8FN29 hides both in the first test, then the second test shows USB Audio again,
            // so it ends with USB Audio visible and PlaybackRecord hidden.
            if (!nameOri.equalsIgnoreCase("PAS8FF22")){
                mModeUSBAudio.setVisibility(View.GONE);
                mModePlaybackRecord.setVisibility(View.GONE);
            }if (nameOri.equalsIgnoreCase("PAS8FN29")){
                mModeUSBAudio.setVisibility(View.VISIBLE);
                mModePlaybackRecord.setVisibility(View.GONE);
            }
        }else if(nameOri.equalsIgnoreCase("PAS8E12")){
            // PAS8E12 hides USB Audio and PlaybackRecord only when MCU is exactly AP or "-"; any
            // other value, such as BP, keeps both.
            if (Constans.MCU.equals("AP")||Constans.MCU.equals("-")){
                mModeUSBAudio.setVisibility(View.GONE);
                mModePlaybackRecord.setVisibility(View.GONE);
            }
            mModeRecord.setVisibility(View.GONE);
            mModeOpticalIn.setVisibility(View.GONE);
            mModeRadio.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
        }else if(nameOri.equalsIgnoreCase("PAS8F12")){
            // PAS8F12 keeps one recording tile per known MCU value: BP hides Record and keeps
            // PlaybackRecord, while AP or "-" hides PlaybackRecord and keeps Record. Any other MCU
            // value keeps both.
            if (Constans.MCU.equals("BP")){
                mModeRecord.setVisibility(View.GONE);
            }else if (Constans.MCU.equals("AP")||Constans.MCU.equals("-")){
                mModePlaybackRecord.setVisibility(View.GONE);
            }
            mModeOpticalIn.setVisibility(View.GONE);
            mModeRadio.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
        }else if (nameOri.equalsIgnoreCase("PAS8E28") || nameOri.equalsIgnoreCase("IRPAS8E28")) {
            TextView text_desc_usb = (TextView) view.findViewById(R.id.tv_desc_media);
            text_desc_usb.setText(R.string.str_usbDesc);
            ImageView image_usb = (ImageView) view.findViewById(R.id.banner_media);
            image_usb.setBackgroundResource(R.drawable.banner_usb_media);
            mModeOpticalIn.setVisibility(View.GONE);
            mModeUSB.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS8EF28")) {
            // PAS8EF28 always gets the USB description and banner on the Media tile, but its title
            // changes to USB only when MCU is not BP, ignoring case. PlaybackRecord likewise stays
            // only for BP.
            if (!Constans.MCU.equalsIgnoreCase("BP")) {
                TextView text_title_usb = (TextView) view.findViewById(R.id.tv_title_media);
                text_title_usb.setText(R.string.str_usb);
            }
            TextView text_desc_usb = (TextView) view.findViewById(R.id.tv_desc_media);
            text_desc_usb.setText(R.string.str_usbDesc);
            ImageView image_usb = (ImageView) view.findViewById(R.id.banner_media);
            image_usb.setBackgroundResource(R.drawable.banner_usb_media);
            mModeOpticalIn.setVisibility(View.GONE);
            mModeUSB.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            if (!Constans.MCU.equalsIgnoreCase("BP")) mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS8F28") || nameOri.equalsIgnoreCase("PAS8FF28")) {
            mModeOpticalIn.setVisibility(View.GONE);
            mModeUSB.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            if (!Constans.MCU.equalsIgnoreCase("BP")) mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PHT551")) {
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSB.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS10D22")) {
            mModeOpticalIn.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS10D28") || nameOri.equalsIgnoreCase("IRPAS10D28")) {
            mModeOpticalIn.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSB.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PHT250")) {
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeLineIn.setVisibility(View.GONE);
            mModeRadio.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            // PHT250 is the only branch that brings HDMI and Smart back.
            mModeHdmi.setVisibility(View.VISIBLE);
            mModeSmart.setVisibility(View.VISIBLE);
        } else if (nameOri.equalsIgnoreCase("PAS10DF22")) {
            mModeOpticalIn.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS10DF28")) {
            mModeOpticalIn.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSB.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS10DF38") || nameOri.equalsIgnoreCase("PAS10GF38")) {
            mModeOpticalIn.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSB.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS10DK39")) {
            mModeOpticalIn.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS8BF22")) {
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModeOpticalIn.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PHS6A")) {
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeHdmi.setVisibility(View.GONE);
            mModeSmart.setVisibility(View.GONE);
            mModeRadio.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS10DK19")) {
            mModeOpticalIn.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeRadio.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
            mModeHdmi.setVisibility(View.GONE);
            mModeSmart.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PHS5B")) {
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeHdmi.setVisibility(View.GONE);
            mModeSmart.setVisibility(View.GONE);
            mModeRadio.setVisibility(View.GONE);
            mModeLineIn.setVisibility(View.GONE);
        }else if (nameOri.equalsIgnoreCase("PAS8EN29")) {
            mModeOpticalIn.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeHdmi.setVisibility(View.GONE);
            mModeSmart.setVisibility(View.GONE);
        }else if (nameOri.equalsIgnoreCase("PAS8EX22")) {
            mModeOpticalIn.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
        }
        Log.e(TAG, "tipe software: " + software_type);
        // Applied after the model branch, so these tests can only hide more tiles. They stop at
        // the first hit: a type containing C hides Radio, else one containing D hides Optical In,
        // else one containing E hides both. For example, "CD" hides only Radio and "DE" hides only
        // Optical In.
        if (software_type.contains("C")) {
            mModeRadio.setVisibility(View.GONE);
        } else if (software_type.contains("D")) {
            mModeOpticalIn.setVisibility(View.GONE);
        }else if (software_type.contains("E")){
            mModeRadio.setVisibility(View.GONE);
            mModeOpticalIn.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the layout and binds every view before any state method runs. initListMode binds
     * the tiles and header texts first; the overlays bound further down are read by its click
     * handlers only when a tile is tapped, so binding them afterwards still works.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.e(TAG, "mip onCreateView: ModeFragment");

        view = inflater.inflate(R.layout.fragment_mode_dark, container, false);
        dbHelper = new DBHelper(mContext);
        // Starts in the powered state; the MODE argument below can switch it to turn_on.
        statusDevice = getString(R.string.turn_off);
        dbHelper = new DBHelper(mContext);
        Log.e(TAG, "oncreateview");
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
        v_recordblack = (View) view.findViewById(R.id.v_usb_recordblack);
        v_playbackrecordblack = (View) view.findViewById(R.id.v_playbackrecordblack);
        v_smartblack = (View) view.findViewById(R.id.v_smartblack);
        v_hdmiblack = (View) view.findViewById(R.id.v_hdmiblack);


        // The icon acts as a power button only while statusDevice holds the turn_on text, that is
        // after mode 17 has been shown. It then sends a request for mode 17 and calls
        // MusicPlayer.pausePlaySong(). In every other state a tap does nothing.
        iv_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "onClick: mode :" + DarkModeActivity.currentMode);

                if (ModeFragmentDark.this.statusDevice.equals(getString(R.string.turn_on))) {
                    DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17),
                            ModeFragmentDark.this.CT_MODE_FRAGMENT);
                    MusicPlayer.pausePlaySong();
                }
            }
        });

        // Bound here, but it gets its click listener only when checkConnection runs.
        btnPopupMenu = (ImageButton) view.findViewById(R.id.btn_popup_menu);

        // MODE comes from the arguments Bundle, which must be present; a missing key reads as 0.
        // Only 17 is acted on: no badge, power label turn_on and all overlays on, so the list
        // opens disabled until a mode frame or checkConnection changes it.
        Log.e(TAG, "daribundle : " + getArguments().getInt("MODE"));
        int mode = getArguments().getInt("MODE");
        if (mode == 17) {
            setVisibleMode(mode);
            statusDevice = getString(R.string.turn_on);
            setViewToBlack(true);
        }


        return view;
    }



    /**
     * Does not touch Bluetooth, HDMI or Smart; changeListMode handles HDMI and Smart itself.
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
     * Hides all fifteen in-use badges. Mode frames, onResume and the disconnected path call it
     * before showing the current one.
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
     * true shows every overlay and so disables all tiles, as used for the disconnected and
     * switched-off states; false hides them all. There is no per-tile variant, so a tile that
     * checks another tile's overlay still sees the same state.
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

    // Binds the mode list views and sets the click handlers that open the
    // playback or input screen matching the connected device.
    private void initListMode(final View view) {
        // Binds the tiles and header views and attaches every click handler. It must run before
        // changeListMode, setVisibleAll or checkConnection, which dereference the tile and header
        // fields bound here.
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

        // Opens the device list for a result with request code 99. onActivityResult in this class
        // only logs the codes, so nothing here reacts to the returned data.
        rel_scanNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
                startActivityForResult(intent, 99);
            }
        });

        mNotificationCard = view.findViewById(R.id.notification_card);
        mBannerImage = view.findViewById(R.id.iv_notification);
        mBannerTitle = view.findViewById(R.id.banner_title);
        mCloseBanner = view.findViewById(R.id.iv_close_notification);
        card_image = view.findViewById(R.id.card_image);

        // Closing the card deletes the stored banner, so showBannerIfExist finds nothing at the
        // next resume, and removes the card's click handler before hiding it.
        mCloseBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BannerUtils.deleteBanner(getContext());
                mNotificationCard.setOnClickListener(null);
                mNotificationCard.setVisibility(View.GONE);
            }
        });

        // While greyed out, a tap does nothing. Otherwise the first tap requests mode 3 and
        // returns, and only once the last mode frame reported 3 does a tap open BluetoothFragment.
        mModeBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v_bluetoothblack.getVisibility() != View.VISIBLE) {
                    // Switch the device to this mode first when it is not the active one
                    if (selectedMode != 3) {
                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(3), TAG);
                        return;
                    }
                    ((DarkModeActivity) mContext).changeFragment(new BluetoothFragment(), null, DarkModeActivity.FRAGMENT_BLUETOOTH);
                }

            }
        });

        // USB does not request its mode directly. It sets usbMode and asks for the device link,
        // and readMSG handles the 0x81 0x04 reply: a toast if the USB link bit is missing, then a
        // request for mode 2. When selectedMode is already 2, the tap picks the model's screen,
        // sends model-specific messages and the shared volstatus, songinfo and playstatus, then
        // swaps the fragment.
        mModeUSB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "onClick: click usb");
                if (v_usbblack.getVisibility() != View.VISIBLE) {
                    Log.e(TAG, "onClick: no visible");
                    if (selectedMode != 2) {
                        Log.e(TAG, "onClick: mode no usb");
                        usbMode = true;
                        sdcardMode = false;
                        DarkModeActivity.sendmessage(Constants.get_device_link, TAG);
                    } else {

                        // The model comes from Constans.DEVICE_NAME in most branches and from the
                        // stored preference in some; readMSG sets both from the same name frame.
                        // substring(0, 3) needs at least three characters, and the first matching
                        // branch wins, so a new model must go where no earlier test already
                        // catches it.
                        if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")) {
                            // Five PMA models share PMA_9522_USBSDNowPlaying; any other PMA name
                            // gets the generic USBSDNowPlaying.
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
                            // PPS10L reuses the PPS8L screen class and sends the same four
                            // messages.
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
                            // PAS10DK19 opens PAS_10DN19_USBSDNowPlaying and sends no
                            // model-specific message; only the shared messages below go out.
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
                        // Sent for every model, whether or not a branch matched, before the
                        // fragment is swapped.
                        DarkModeActivity.sendmessage(Constants.volstatus, DarkModeActivity.FRAGMENT_USB);
                        DarkModeActivity.sendmessage(Constants.songinfo, DarkModeActivity.FRAGMENT_USB);
                        DarkModeActivity.sendmessage(Constants.playstatus, DarkModeActivity.FRAGMENT_USB);
                        ((DarkModeActivity) mContext).changeFragment(fragment, null, DarkModeActivity.FRAGMENT_USB);
                    }
                }

            }
        });
        // Mirrors the USB tile with sdcardMode and mode 1, but its greyed-out test reads
        // v_usbblack. setViewToBlack sets every overlay together, so this gives the same result as
        // v_sdblack. It covers fewer models than the USB tile, and its shared messages are
        // volstatus and playstatus, tagged FRAGMENT_SD_CARD, without songinfo.
        mModeSDCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v_usbblack.getVisibility() != View.VISIBLE) {
                    if (selectedMode != 1) {
                        usbMode = false;
                        sdcardMode = true;
                        DarkModeActivity.sendmessage(Constants.get_device_link, TAG);
                    } else {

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
                        DarkModeActivity.sendmessage(Constants.volstatus, DarkModeActivity.FRAGMENT_SD_CARD);
                        DarkModeActivity.sendmessage(Constants.playstatus, DarkModeActivity.FRAGMENT_SD_CARD);
                        ((DarkModeActivity) mContext).changeFragment(fragment, null, DarkModeActivity.FRAGMENT_SD_CARD);
                    }
                }
            }
        });
        // Radio requests mode 5 directly, with no link check. PMA9522 gets its own screen,
        // PMA9523, PMA9525, PMA9526 and PMA9527 share PMA_9526_RadioFragment, and other PMA names
        // use RadioFragment. After the model branch every model sends volstatus and
        // getcurstatus_radio tagged FRAGMENT_FM.
        mModeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v_radioblack.getVisibility() != View.VISIBLE) {
                    if (selectedMode != 5) {
                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(5), TAG);
                    } else {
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

                        DarkModeActivity.sendmessage(Constants.volstatus, DarkModeActivity.FRAGMENT_FM);
                        DarkModeActivity.sendmessage(Constants.getcurstatus_radio, DarkModeActivity.FRAGMENT_FM);
                        ((DarkModeActivity) mContext).changeFragment(fragment, null, DarkModeActivity.FRAGMENT_FM);
                    }
                }

            }
        });
        // USB Audio requests mode 9. Its greyed-out test reads v_lineblack, which setViewToBlack
        // toggles together with v_usb_audioblack. Many models reuse their aux, line or optical
        // screen classes here; for example PASPROF3 opens PAS_PROF2_AuxLineOpticFragment and
        // PAS8FF22 opens PAS_8EF12_USBAudioFragment.
        mModeUSBAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v_lineblack.getVisibility() != View.VISIBLE) {
                    if (selectedMode != 9) {
                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(9), TAG);
                    } else {
                        // For PMA models set_bazzlight, get_surround and get_MicPriority go out
                        // before the screen is chosen, and set_bazzlight goes out once more tagged
                        // FRAGMENT_USB.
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


                        // The shared volstatus and playstatus are tagged FRAGMENT_USB, the same
                        // tag as the USB tile's screen.
                        DarkModeActivity.sendmessage(Constants.volstatus, DarkModeActivity.FRAGMENT_USB);
                        DarkModeActivity.sendmessage(Constants.playstatus, DarkModeActivity.FRAGMENT_USB);
                        ((DarkModeActivity) mContext).changeFragment(fragment, null, DarkModeActivity.FRAGMENT_USB);
                    }
                }

            }
        });
        // Line In counts as already active when selectedMode is 6, or 7 on XL2910, so an XL2910
        // reporting 7 opens the screen at once instead of requesting mode 6. Any other model in
        // mode 7 still sends a request for mode 6.
        mModeLineIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v_lineblack.getVisibility() != View.VISIBLE) {
                    Log.e(TAG, "Line : " + selectedMode);
                    if (selectedMode != 6 && !(selectedMode == 7 && PreferencesUtility.getDeviceName().equals("XL2910"))) {
                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(6), TAG);
                    } else {
                        // The first matching model test wins. Line In has the longest model list
                        // of the tiles, and only volstatus is shared after it, tagged
                        // FRAGMENT_LINE_IN.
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
                            // PHS5B opens the PHS6A line screen here, while its Aux, Optical and
                            // USB Audio tiles open PHS_5B_AuxOpticFragment.
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                            fragment = new PHS_6A_AuxLineInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FN29")) {
                            DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                            DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                            DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                            fragment = new PAS_8FN29_AuxLineInFragment();
                        }

                        DarkModeActivity.sendmessage(Constants.volstatus, DarkModeActivity.FRAGMENT_LINE_IN);
                        ((DarkModeActivity) mContext).changeFragment(fragment, null, DarkModeActivity.FRAGMENT_LINE_IN);
                    }
                }
            }
        });
        // Aux requests mode 7, which setVisibleMode shows as aux_inUse except on XL2910, where it
        // appears as line_inUse. After the model branch only volstatus goes out, tagged
        // FRAGMENT_AUX_IN, before the fragment is swapped.
        mModeAuxIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v_auxblack.getVisibility() != View.VISIBLE) {
                    if (selectedMode != 7) {
                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(7), TAG);
                    } else {
                        // For PMA models set_bazzlight and get_surround go out before the screen
                        // is chosen. The five named models share PMA_9522_AuxLineInFragment and
                        // other PMA names use AuxLineInFragment.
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

                        DarkModeActivity.sendmessage(Constants.volstatus, DarkModeActivity.FRAGMENT_AUX_IN);
                        ((DarkModeActivity) mContext).changeFragment(fragment, null, DarkModeActivity.FRAGMENT_AUX_IN);
                        Log.e(TAG, "Constans : " + Constans.DEVICE_NAME);
                    }
                }
            }
        });
        // Optical In requests mode 8. Its model list is shorter than the aux and line lists, and
        // after it every path sends volstatus and set_bazzlight tagged FRAGMENT_OPTICAL_IN before
        // changeFragment.
        mModeOpticalIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v_opticblack.getVisibility() != View.VISIBLE) {
                    if (selectedMode != 8) {
                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(8), TAG);
                    } else {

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
                        DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_OPTICAL_IN);
                        ((DarkModeActivity) mContext).changeFragment(fragment, null, DarkModeActivity.FRAGMENT_OPTICAL_IN);
                    }
                }
            }
        });
        // Media requests mode 20, the same number as the DVD tile; for non-XL2910 models the reply
        // marks media_inUse. Each listed model gets a DVD screen class, then every path sends
        // get_surround, volstatus, set_bazzlight and get_content_DVD. PAS10DF28 reuses
        // PAS_10D28_DVDFragment.
        mModeMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v_mediablack.getVisibility() != View.VISIBLE) {
                    if (selectedMode != 20) {
                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(20), TAG);
                    } else {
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

                        DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                        DarkModeActivity.sendmessage(Constants.volstatus, DarkModeActivity.FRAGMENT_DVD);
                        DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_DVD);
                        DarkModeActivity.sendmessage(Constants.get_content_DVD, DarkModeActivity.FRAGMENT_DVD);
                        ((DarkModeActivity) mContext).changeFragment(fragment, null, DarkModeActivity.FRAGMENT_DVD);
                    }
                }

            }
        });
        // DVD also requests mode 20 and always opens XL_2910_DVDFragment. Among the named models
        // in changeListMode, only the XL2910 branch leaves this tile visible; a name that matches
        // no branch keeps it too.
        mModeDVD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v_dvdblack.getVisibility() != View.VISIBLE) {
                    if (selectedMode != 20) {
                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(20), TAG);
                    } else {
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
        // Tape requests mode 21 and always opens XL2910_TapeLineInFragment, tagged FRAGMENT_TAPE.
        // Among the named models in changeListMode, only XL2910 leaves this tile visible.
        mModeTape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v_tapeblack.getVisibility() != View.VISIBLE) {
                    if (selectedMode != 21) {
                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(21), TAG);
                    } else {
                        fragment = new XL2910_TapeLineInFragment();

                        DarkModeActivity.sendmessage(Constants.volstatus, TAG);
                        DarkModeActivity.sendmessage(Constants.get_equalizer, TAG);
                        DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                        ((DarkModeActivity) mContext).changeFragment(fragment, null, DarkModeActivity.FRAGMENT_TAPE);
                    }
                }

            }
        });
        // Record has three outcomes. In mode 4 it opens PAS_8F12_RecordNowPlaying; in mode 18 it
        // opens PAS_8F12_PlayBackNowPlaying at once, with no mode request; in any other mode it
        // requests mode 4. Both screens are opened with FRAGMENT_TAPE, after get_MicPriority,
        // set_bazzlight and volstatus.
        mModeRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v_recordblack.getVisibility() != View.VISIBLE) {
                    if (selectedMode != 4) {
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
        // PlaybackRecord requests mode 18. Once that mode is active, the model picks a playback
        // screen; PAS8BF28, PAS8CF28 and their IR variants reuse PAS_8BF22_PlayBackNowPlaying.
        // Every model then sends set_bazzlight, volstatus, songinfo, playstatus and get_surround
        // before changeFragment with FRAGMENT_PLAYBACK.
        mModePlaybackRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v_playbackrecordblack.getVisibility() != View.VISIBLE) {
                    if (selectedMode != 18) {
                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(18), TAG);
                    } else {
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

                            fragment = new PAS_8BF22_PlayBackNowPlaying();
                        }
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
        // Smart requests mode 22. Only PHT250 has a screen here, and changeListMode shows this
        // tile only for PHT250.
        mModeSmart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v_smartblack.getVisibility() != View.VISIBLE) {
                    if (selectedMode != 22) {
                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(22), TAG);
                    } else {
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
        // HDMI works like Smart with mode 23 and PHT_250_HdmiFragment, and it too is shown only
        // for PHT250.
        mModeHdmi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v_hdmiblack.getVisibility() != View.VISIBLE) {
                    if (selectedMode != 23) {
                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(23), TAG);
                    } else {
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

    /**
     * Stops banner updates and closes the popup and dialog so they do not stay over a screen that
     * is no longer in front.
     */
    @Override
    public void onPause() {
        BannerNotifier.getInstance().removeListener(this);
        super.onPause();

        if (firaPopupMenu != null)
            firaPopupMenu.dismiss();
        if (dialog != null)
            dialog.dismiss();
        Log.e(TAG, "mip onPause: ModeFragment");

        isPause = true;
    }

    @Override
    public void onStop() {
        // Pairs with the registration in onStart, so a restarted fragment holds one receiver.
        requireContext().unregisterReceiver(broadcastReceiver);
        super.onStop();
    }

    /**
     * Dismisses any popup or dialog still held in the fields when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        Log.e(TAG, "mip onDestroy: ModeFragment");
        super.onDestroy();

        if (firaPopupMenu != null)
            firaPopupMenu.dismiss();
        if (dialog != null)
            dialog.dismiss();

        Log.e(TAG, "onDestroy: ");
    }

    /**
     * Each call creates a new Dialog and stores it in the shared dialog field, so mode frames and
     * onPause dismiss it. OK saves through DBHelper.checKBluetooth. An empty field shows a toast
     * and keeps the dialog open. Any non-empty text, spaces only included, closes it, and the
     * header updates only when the helper returns true.
     */
    private void showDialogEditBluetoothName(String name, final String mac) {

        dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.bluetoothname);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This local DBHelper is the one the OK handler uses.
        final DBHelper dbHelper = new DBHelper(mContext);
        final EditText editTextDeviceName = (EditText) dialog.findViewById(R.id.editTextDeviceName);
        editTextDeviceName.setText(name);

        Button cancel = (Button) dialog.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button oke = (Button) dialog.findViewById(R.id.ok_button);
        oke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = editTextDeviceName.getText().toString();
                if (!name.isEmpty()) {
                    Boolean valid = dbHelper.checKBluetooth(mac, name);
                    if (valid) {
                        tv_speaker.setText(name);
                    }
                    dialog.cancel();
                } else
                    Toast.makeText(getContext(), "You must fill name device", Toast.LENGTH_SHORT).show();
            }
        });

        dialog.show();
    }

    /**
     * Shows three lines: Constans.DEVICE_NAME as set by the last name frame,
     * Constans.SOFTWARE_VERSION and the dqa_version integer resource. Like the rename dialog, it
     * goes into the shared dialog field.
     */
    private void deviceInfo() {
        dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_info_device);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button button = (Button) dialog.findViewById(R.id.btnClose);
        TextView txtInfoDevice = (TextView) dialog.findViewById(R.id.txtInfoDevice);
        String messageInfo = getString(R.string.devicename) + " " + Constans.DEVICE_NAME + "\n" +
                getString(R.string.softwareversion) + " " + Constans.SOFTWARE_VERSION + "\n" +
                getString(R.string.dqaversion) + " " + mContext.getResources().getInteger(R.integer.dqa_version);

        txtInfoDevice.setText(messageInfo);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Only logs; the device list started with request code 99 returns here with no further
     * handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "req : " + requestCode + " result : " + resultCode);
    }

    /**
     * On each resume the banner listener is added again, getmode is sent to the device, and the
     * badges are redrawn at once from DarkModeActivity.currentMode after statusDevice is reset to
     * turn_off. Overlays are not cleared here, so a greyed-out list stays that way until a mode
     * frame or connection broadcast arrives; mode 17 turns them on.
     */
    @Override
    public void onResume() {
        BannerNotifier.getInstance().addListener(this);
        Log.e(TAG, "mip onResume: ModeFragment");
        if (broadcastReceiver == null)
            Log.e(TAG, "mip onResume: broadcast receiver null");
        byte[] GET_CONFIGURATION_DEVICE = Constants.getmode;
        DarkModeActivity.sendmessage(GET_CONFIGURATION_DEVICE, TAG);
        setGoneInUse();
        int currentMdode = DarkModeActivity.currentMode;
        Log.e(TAG, "mode : " + currentMdode);
        statusDevice = getString(R.string.turn_off);
        setVisibleMode(currentMdode);

        super.onResume();
        showBannerIfExist();
    }

    /**
     * Called by BannerNotifier while this fragment is registered, that is between onResume and
     * onPause.
     */
    @Override
    public void onNewBanner() {
        Log.d("PAC", "onNewBanner");
        showBannerIfExist();
    }

    /**
     * With no stored banner the card is left as it is. When one exists, every notification this
     * app posted is cancelled, and the image is loaded from banner.jpeg in the app's external
     * files directory. Both Glide caches are skipped, so a newer file under the same path is read
     * again. The card becomes visible only in onResourceReady, so a failed load changes nothing.
     */
    private void showBannerIfExist() {
        FcmModel banner = BannerUtils.getBanner(getContext());
        if (banner != null) {
            NotificationManager notificationManager = (NotificationManager) getContext().getSystemService( Context.NOTIFICATION_SERVICE );
            notificationManager.cancelAll();
            String bannerPath = getContext().getExternalFilesDir("") + "/banner.jpeg";
            Glide.with(getContext())
                    .asBitmap()
                    .load(bannerPath)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            mBannerImage.setImageBitmap(resource);
                            mBannerTitle.setText(banner.title());
                            // Tapping the card opens linkUrl with ACTION_VIEW, then deletes the
                            // stored banner and hides the card so it does not come back at the
                            // next resume.
                            mNotificationCard.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String urlLink = banner.linkUrl();
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                    browserIntent.setData(Uri.parse(urlLink));
                                    startActivity(browserIntent);
                                    BannerUtils.deleteBanner(getContext());
                                    mNotificationCard.setOnClickListener(null);
                                    mNotificationCard.setVisibility(View.GONE);
                                }
                            });
                            mNotificationCard.setVisibility(View.VISIBLE);
                        }
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }
    }

}
