package dravoria.polytron.com.polytronaudioconnect.fragments;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.listeners.BannerNotifier;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

import java.util.Arrays;

public class ModeFragmentDark extends Fragment implements  BannerNotifier.BannerListener{
    private static final String TAG;

    private Dialog dialog;
    
    private boolean usbMode = false, sdcardMode = false;

    private String statusDevice;
    private int selectedMode;

    private RelativeLayout usb_inUse, sd_inUse, radio_inUse, smart_inUse, playbackrecord_inUse, record_inUse, aux_inUse,
            tape_inUse, optical_inUse, media_inUse, bluetooth_inUse, line_inUse, usb_audio_inUse, hdmi_inUse, dvd_inUse;

    FiraPopupMenu firaPopupMenu;

    private View view;

    public static String deviceName;

    private String software_type;

    private Context mContext;

    private ImageView iv_alert;

    
    

    public void readMSG(final byte[] datamessage) {
  
        byte data1 = datamessage[3];
        byte data2 = datamessage[4];

        String hexData = DarkModeActivity.bytesToHex(datamessage);

        Log.e(TAG, "readMSG: " + hexData);
        // Status reply. Bytes 3 and 4 pick the message kind and byte 5 carries the payload. The
        // array must hold at least six bytes, and only this branch and the two mode branches read
        // byte 5.
        if (data1 == (byte) 0x81 && data2 == (byte) 0x04) {
            byte status = datamessage[5];
            if (usbMode) {
                // Tests that every bit of the mask is set. The toast is only a warning, and the
                // mode request below is sent whether or not media is present.
                if ((status & Constans.USBLink) != Constans.USBLink) {
                    Toast.makeText(mContext, getResources().getString(R.string.no_song), Toast.LENGTH_SHORT).show();

                }
                // USB uses selectMode(2) and SD uses selectMode(1), which match cases 2 and 1 in
                // setVisibleMode.
                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(2), TAG);

            } else if (sdcardMode) {
                if ((status & Constans.SDLink) != Constans.SDLink) {
                    Toast.makeText(mContext, getResources().getString(R.string.no_song), Toast.LENGTH_SHORT).show();
                }
                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(1), TAG);
            }

        } else if (data1 == (byte) 0x8B && data2 == (byte) 0x01) {
            int length = DarkModeActivity.hexToInt(datamessage[2]);
            Log.e(TAG, "length : " + length);
            if (length != 0) {
                // Copies from byte 9 up to but not including length + 5, so the name is length - 4
                // bytes long. For example, length 12 gives bytes 9 to 16, an 8-byte name. A length
                // below 4 makes the range start after its end and throws; a length past the array
                // end pads the copy with zero bytes.
                byte[] data = Arrays.copyOfRange(datamessage, 9, length + 5);
                // Decoded with the platform default charset; any zero padding from the copy ends
                // up inside the name.
                deviceName = new String(data);
                Log.e(TAG, "nama dari set: " + deviceName);
                // name may carry software type and MCU after underscores
                if (deviceName.contains("_")) {
                    String[] name = deviceName.split("_");
                    Constans.DEVICE_NAME = name[0];
                    // A name ending in a single underscore, such as "ABC_", splits to one element
                    // and this index throws.
                    software_type = name[1];
                    Log.e(TAG, "nama split: " + name[0]);
                    Log.e(TAG, "softwaretype: " + software_type);
                    PreferencesUtility.setDeviceName(name[0]);
                    Log.e(TAG, "nama dari set pref: " + PreferencesUtility.getDeviceName());

                    // With two parts Constans.MCU keeps whatever value it held before, so a stale
                    // MCU from an earlier device can remain.
                    if(name.length == 3){
                        Constans.MCU = name[2];
                    }

                    Log.e(TAG, "nama dari set MCU: " + Constans.MCU);



                } else {
                    Constans.DEVICE_NAME = deviceName;
                    PreferencesUtility.setDeviceName(deviceName);
                }


                // Runs only after the device name is stored, because the mode handling reads the
                // name back from preferences.
                changeListMode();


            }
        } else if (data1 == (byte) 0x81 && data2 == (byte) 0x03) {

            // Clears every indicator before showing the new one, so only one mode appears selected
            // at a time.
            setGoneInUse();
            
            // The view is reset to normal first; setVisibleMode darkens it again only for mode 17.
            setViewToBlack(false);

            int mode = DarkModeActivity.hexToInt(datamessage[5]);

            // Defaults to the turn-off label, and mode 17 in setVisibleMode replaces it with the
            // turn-on label.
            statusDevice = getString(R.string.turn_off);
            selectedMode = mode;

            Log.e(TAG, "mode 1: " + mode);
            setVisibleMode(mode);


            // Any open menu or dialog is closed because it may refer to the mode that was just
            // replaced.
            if (firaPopupMenu != null) firaPopupMenu.dismiss();

            if (dialog != null) {
                dialog.dismiss();
            }


        } else if (data1 == (byte) 0x81 && data2 == (byte) 0x02) {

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
     * Shows the in-use marker and the alert icon for a mode number. Numbers not listed here leave
     * every marker hidden and the icon unchanged.
     */
    private void setVisibleMode(final int mode) {

        int changedMode = mode;

        // XL2910 reports its line input as mode 7
        if (changedMode == 7 && PreferencesUtility.getDeviceName().equals("XL2910")) {
            changedMode = 6;

        }

        switch (changedMode) {
            case 1:

                sd_inUse.setVisibility(View.VISIBLE);

                statusDevice = getString(R.string.turn_off);

                // Reached through view and iv_alert, so this must only run while the fragment's
                // layout is inflated.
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
            case 17:
                // device is switched off

                statusDevice = getString(R.string.turn_on);
                
                // The off state darkens the view and offers the turn-on action instead of the
                // check mark.
                setViewToBlack(true);

                iv_alert.setBackground(view.getResources().getDrawable(R.drawable.ic_turn_on_off));

                break;
            case 18:
                // Mode 18 shows the playback-record marker for MCU "BP" and the record marker for
                // any other MCU. Constans.MCU must not be null here.
                if(Constans.MCU.equalsIgnoreCase("BP")){
                    playbackrecord_inUse.setVisibility(View.VISIBLE);
                }else {

                    record_inUse.setVisibility(View.VISIBLE);
                }

                statusDevice = getString(R.string.turn_off);

                iv_alert.setBackground(view.getResources().getDrawable(R.drawable.ic_check_green));

                break;
            case 20:
                // Mode 20 shows the DVD marker on XL2910 and the media marker on every other
                // device.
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

}
