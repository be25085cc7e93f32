/*
 * Shows the now-playing screen for the line-in, aux-in and USB-audio sources and keeps it in step
 * with the speaker through broadcasts. onCreateView registers a receiver for the "sendingmessage"
 * action, and each "databuff" byte array it receives goes to readMSG, which updates the volume
 * bar, the mute and surround icons and the result handed back to the host activity. User actions
 * go out as command arrays passed to DarkModeActivity.sendmessage, or as launches of other
 * activities. The flagVolume field is shared by the seek bar's touch listener and readMSG, so
 * volume reports do not move the bar while the user drags it. onDestroy dismisses the pop-up and
 * unregisters the receiver.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.EqualizerActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.RecordActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.SuperbassControlActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.WirelessMicActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

public class PAS_8EN29_AuxLineInFragment extends Fragment implements View.OnClickListener {
    private View view;
    private SeekBar SeekBarVol;
    private ImageButton VolDown;
    private ImageButton VolUp;
    private ImageButton btnMute;
    private ImageButton btnEq;
    private ImageButton btnSuperbass;
    private ImageButton btnPopupMenu;
    private ImageButton btnBack;
    private ImageButton btnSurround;
    private FiraPopupMenu firaPopupMenu;
    private ImageView imvAlbumArt;
    private TextView txtSourceMode;
    /**
     * Last progress value sent during a drag, starting at 0; each ACTION_MOVE compares against it
     * so a command goes out only when the value changes.
     */
    private int volumeNow;
    /**
     * True lets readMSG move the seek bar; it is false from touch-down until 500 ms after
     * touch-up.
     */
    private boolean flagVolume = true;
    /**
     * Source code, first read from preferences in onCreateView and later replaced by mode reports
     * in readMSG.
     */
    private int mode;
    private static String TAG = PAS_8EN29_AuxLineInFragment.class.getName();
    private Button mNavigation;
    LinearLayout layoutSurround;


    /**
     * Written only from mic-priority reports: 0 gives the label with " On", 1 gives " Off", and
     * any other value keeps the previous text.
     */
    String MicPrior;

    /**
     * Chooses a handler from the pair at indexes 3 and 4 and reads its payload from indexes 5 and
     * 6, so an array shorter than 5 throws here, before the try block.
     */
    public void readMSG(byte[] b) {
        // The bytes are sign-extended when widened to int, so 0x8B arrives as -117; the branches
        // below compare against (byte) casts, which widen the same way and therefore match.
        int funcNr=b[3];
        int mainNr=b[4];
        Log.e(TAG, "msg: "+ DarkModeActivity.bytesToHex(b));
        // An exception inside this block is caught and dropped, leaving the screen as it was; for
        // example, a 6-byte array in the volume branch fails when it reads b[6].
        try {
            if (funcNr == (byte) 0x8B && mainNr == (byte) 0x05) {
                int mute=DarkModeActivity.hexToInt(b[5]);
                int levelVolume=DarkModeActivity.hexToInt(b[6]);
                // While the user is dragging, the reported level is not applied, so the thumb does
                // not jump back under their finger; the mute icon is still updated.
                if(flagVolume) {
                    Log.e(TAG, "readMSG: vol " + levelVolume);
                    SeekBarVol.setProgress(levelVolume);
                }
                // Only 0 shows the normal volume icon; any other mute value shows the muted icon.
                if(mute==0){
                    btnMute.setImageResource(R.drawable.ic_volume);
                }else{
                    btnMute.setImageResource(R.drawable.ic_volume_off);
                }
            }else if (funcNr == (byte) 0x84 && mainNr == (byte) 0x2B) {

                int micPrior=DarkModeActivity.hexToInt(b[5]);
                if (micPrior ==0) {
                    MicPrior =  getString(R.string.micprior)+ " On";
                } else if (micPrior ==1) {
                    MicPrior =  getString(R.string.micprior)+ " Off";
                }
            }else if(funcNr==(byte) 0x8B && mainNr==(byte) 0x0B){
                Log.e("SURR", "readMSG: "+DarkModeActivity.bytesToHex(b) );
                // In this report the surround flag sits at index 6, after a source byte at index
                // 5; values other than 0 and 1 leave the icon unchanged.
                int source=DarkModeActivity.hexToInt(b[5]);
                int surround=DarkModeActivity.hexToInt(b[6]);
                Log.e(TAG, "surround: "+surround);
                if(surround==0x00){
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                }else if(surround==0x01){
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
           }else if(funcNr==(byte) 0x8B && mainNr==(byte) 0x0C){
               Log.e("SURR", "readMSG: "+DarkModeActivity.bytesToHex(b) );
                // This report carries the surround flag at index 5 instead of 6.
                int surround=DarkModeActivity.hexToInt(b[5]);
               Log.e(TAG, "surround: "+surround);
               if(surround==0x00){
                   btnSurround.setImageResource(R.drawable.ic_surround_off);
               }else if(surround==0x01){
                   btnSurround.setImageResource(R.drawable.ic_surround_on);
               }
           }

            // The mode pairs are not covered by the chain above, so at most one branch runs per
            // message; both mode reports store the new source in mode and attach it to the host
            // activity's result as the "mode" extra with RESULT_OK.
            if (funcNr == (byte) 0x81 && mainNr == (byte) 0x02) {
                mode = DarkModeActivity.hexToInt(b[5]);
                Log.e(TAG, "readMSG1: "+mode);

                if(mode!=7 || mode!=6 || mode!=9){
                    Intent i = new Intent();
                    i.putExtra("mode",mode);
                    getActivity().setResult(Activity.RESULT_OK,i);
                }
            } else if (funcNr==(byte)0x81 && mainNr==(byte)0x03) {
                mode = DarkModeActivity.hexToInt(b[5]);
                Log.e(TAG, "readMSG2: "+mode);
                if(mode!=7 || mode!=6 || mode!=9){
                    Intent i = new Intent();
                    i.putExtra("mode",mode);
                    getActivity().setResult(Activity.RESULT_OK,i);
                }
            }

        } catch (Exception e) {
        }

    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and readMSG can change
     * views directly.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only intents with this action reach the receiver, and the not-exported flag keeps other
        // apps from delivering them.
        IntentFilter filter = new IntentFilter("sendingmessage");
        if(Build.VERSION.SDK_INT>=33){
            ContextCompat.registerReceiver(this.requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }else{
            ContextCompat.registerReceiver(this.requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        // The view is kept in a field because the pop-up menu later builds intents from its
        // context.
        view = inflater.inflate(R.layout.fragment_pas_8e22_nowplaying_linein_auxin, container, false);

        mode=PreferencesUtility.getMode();
        
        VolDown = view.findViewById(R.id.volume_down);
        VolUp = view.findViewById(R.id.volume_up);
        btnMute = view.findViewById(R.id.mute);
        btnEq = view.findViewById(R.id.equalizer);
        btnSuperbass = view.findViewById(R.id.btn_superbass);

        SeekBarVol = view.findViewById(R.id.seekbar_volume);
        imvAlbumArt=view.findViewById(R.id.album_art);
        txtSourceMode=view.findViewById(R.id.source_mode);
        btnSurround=view.findViewById(R.id.surround);
        layoutSurround=view.findViewById(R.id.layout_surround);

        layoutSurround.setVisibility(View.VISIBLE);

        // 0x06, 0x07 and 0x09 map to line-in, aux-in and USB audio; any other mode keeps the label
        // and image from the layout.
        switch (mode){
            case 0x06:
                txtSourceMode.setText(getResources().getString(R.string.source_linein));
                imvAlbumArt.setImageResource(R.drawable.ic_line_in_icon);
                break;
            case 0x07:
                txtSourceMode.setText(getResources().getString(R.string.source_auxin));
                imvAlbumArt.setImageResource(R.drawable.ic_aux_in_icon);
                break;
            case 0x09:
                txtSourceMode.setText(getResources().getString(R.string.source_usb_audio));
                imvAlbumArt.setImageResource(R.drawable.ic_usb_audio_icon);
                break;
        }
        // Surround Listener
        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon is not changed here; it changes only when the device's surround report
                // arrives in readMSG.
                DarkModeActivity.sendmessage(Constants.surround,TAG);
                Log.e("minta surround",Constants.surround.toString());
                
            }
        });

        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes this fragment and plays the slide-out-to-right animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnPopupMenu = view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Get screen size
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // Convert 244 dp to pixels
                int desiredWidthInDp = 244;
                // Converts the 244 dp menu width to pixels for this screen's density; for example,
                // at density 2.0 it gives 488 px, and at 1.5 it gives 366 px, with the (int) cast
                // truncating any fraction.
                int desiredWidthInPx = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        desiredWidthInDp,
                        getResources().getDisplayMetrics()
                );

                firaPopupMenu = new FiraPopupMenu(view.getContext(), btnPopupMenu, desiredWidthInPx);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.wireless_mic_lower));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                firaPopupMenu.addMenuItem("Record");
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick() {

                    }

                    @Override
                    public void onMenuItemClick(int position, long duration) {
                        // Positions follow the order of the addMenuItem calls above, from 0 for
                        // change device to 4 for turn off.
                        switch (position) {
                            case 0:
                                // Before opening the device list, this resets the shared current
                                // mode, marks the change-device flag and pops this fragment off
                                // the back stack.
                                DarkModeActivity.currentMode=0;
                                Intent intent = new Intent(PAS_8EN29_AuxLineInFragment.this.view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE=true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;

                            case 1:
                                Intent intent1 = new Intent(getContext(), WirelessMicActivity.class);
                                startActivityForResult(intent1, 1);
                                break;
                            case 2:
                                Intent intent2 = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent2, 1);
                                break;
                            case 3:
                                Intent intent3 = new Intent(PAS_8EN29_AuxLineInFragment.this.view.getContext(), RecordActivity.class);
                                startActivityForResult(intent3, 99);
                                break;
                            case 4:
                                // The turn-off entry sends the command that
                                // DarkModeActivity.selectMode builds from 0x11, then plays the
                                // slide-out animation.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(0x11), TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                        }
                    }
                });
                firaPopupMenu.show();
            }
        });

        // The mute button goes through the fragment's own onClick, which dispatches by view id.
        btnMute.setOnClickListener(this);
        // Volume Button Listener
        VolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The volume buttons send only step commands; the seek bar moves when the device's
                // volume report comes back through readMSG.
                DarkModeActivity.sendmessage(Constants.voldown,TAG);
            }
        });

        VolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.volup,TAG);
            }
        });

        // Seek bar progress, and so every volume sent from it, is limited to 0 to 30.
        SeekBarVol.setMax(30);
        // onTouch runs before the SeekBar's own touch handling, and returning false lets the
        // SeekBar still process every event.
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch(motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Because this listener runs first, getProgress still holds the value from
                        // the previous event; the inequality check stops the same level from being
                        // sent twice.
                        if (volumeNow != ((SeekBar) view).getProgress()) {
                            volumeNow = ((SeekBar) view).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow),TAG);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // After 500 ms the bar has applied the final touch, so this sends the
                        // settled progress and then lets device reports move the bar again.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) (((SeekBar) view).getProgress())),TAG);
                            }
                        }, 500);
                        break;
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
        // Pairs with the registration in onCreateView so the receiver stops calling readMSG on a
        // destroyed fragment.
        this.requireContext().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onClick(View view) {
        // onCreateView registers only the mute button with this listener; each matched id sends
        // its fixed command array.
        switch (view.getId()) {
                case R.id.mute:
                DarkModeActivity.sendmessage(Constants.mute,TAG);
                break;
                case R.id.light:
                DarkModeActivity.sendmessage(Constants.set_bazzlight,TAG);
                break;
        }
    }
}
