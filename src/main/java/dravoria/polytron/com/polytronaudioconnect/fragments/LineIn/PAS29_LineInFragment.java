/*
 * Shows the line-in or aux-in now-playing screen and listens for device frames that arrive as
 * "sendingmessage" broadcasts carrying a "databuff" byte array. onCreateView registers the
 * receiver, picks the source label and icon from the stored mode, and wires a back button and a
 * one-item popup menu for changing device. Each frame goes to readMSG, which reads bytes 3 and 4
 * as response type and code, keeps the latest equalizer value in eq_now, and sets the hosting
 * activity's result for mode reports other than 6. onDestroy closes any open menu and unregisters
 * the receiver, so registration and removal pair up across the fragment's life.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.LineIn;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.currentMode;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.hexToInt;

public class PAS29_LineInFragment extends Fragment implements View.OnClickListener
{
    /**
     * Tag used by the log calls in readMSG.
     */
    private static String CT_LINE_IN = "LineInFragment";
    private View view;
    private ImageButton
            btnPopupMenu, btnBack;
    private TextView txtSourceMode;
    private ImageView imvAlbumArt;
    private ImageView icon;
    private int volumeNow;
    private FiraPopupMenu firaPopupMenu;
    /**
     * Latest equalizer value taken from byte 5 of an equalizer response frame.
     */
    private int eq_now;
    /**
     * Registered in onCreateView and removed in onDestroy; it only forwards the "databuff" extra
     * to readMSG, whose null and length guard drops a missing or short array.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.e( "USB","onReceive: "+intent.getStringExtra( "title" ));
            readMSG( intent.getByteArrayExtra( "databuff" ) );
        }
    };

    /**
     * Decodes one device frame: byte 3 selects the response group, byte 4 the code, and value
     * bytes start at index 5. Example: a frame with 0x81 at index 3 and 0x02 at index 4 is a mode
     * report, and byte 5 passed through hexToInt becomes the mode.
     */
    public void readMSG(byte[] readMsg)
    {
        if (readMsg == null || readMsg.length < 5) {
            return;
        }
        Log.e(CT_LINE_IN,DarkModeActivity.bytesToHex(readMsg));
        byte msgResponse = readMsg[3];
        byte msgResponseCode = readMsg[4];
        // Everything after the length check runs in a try whose catch drops any exception, so a
        // frame too short for byte 5 or 6, or getActivity returning null after detach, ends
        // decoding silently.
        try {
            int stat1;
            int stat2;
            // Both values decoded here are only logged; nothing on this screen changes.
            if(msgResponse == (byte)0x8B && msgResponseCode == (byte)0x05)
            {
                Log.e( CT_LINE_IN, "readMSG: sini" );
                int MuteState = hexToInt( readMsg[5] );
                stat2 = hexToInt( readMsg[6] );
                Log.e(CT_LINE_IN,"Mute : "+MuteState);
            }
            else if(msgResponse == (byte)0x8B && msgResponseCode == (byte)0x0B)
            {
                int Bassoke = hexToInt(readMsg[5]);
                int lighting = hexToInt(readMsg[6]);
                Log.e(CT_LINE_IN, "readMSG Bassoke: "+Bassoke);
                Log.e( CT_LINE_IN, "readMSG Light: "+lighting );
                Log.e(CT_LINE_IN, "readMSG() returned: " + Bassoke );
                Log.e( CT_LINE_IN, "readMSG: "+lighting );
            }
            else if(msgResponse == (byte)0x84 && msgResponseCode == (byte)0x06 || msgResponseCode == (byte)0x05)
            {stat1 = hexToInt(readMsg[5]);
                eq_now = stat1;
                // data balik sebagai informasi eq
            }
            // Mode reports with code 0x02 or 0x03 are handled alike: any mode other than 6 becomes
            // the "mode" extra of an OK result, which the caller receives only when the activity
            // finishes.
            if(msgResponse == (byte)0x81 && msgResponseCode == (byte)0x02){
                int mode = hexToInt(readMsg[5]);
                Log.e(CT_LINE_IN, "readMSG1: "+mode);
                if(mode != 0x06){
                    Intent ret = new Intent();
                    // data balik sebagai informasi mode
                    ret.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, ret);
                }
            }else if(msgResponse == (byte)0x81 && msgResponseCode == (byte)0x03){
                int mode = hexToInt(readMsg[5]);
    Log.e(CT_LINE_IN, "readMSG2: s"+mode);
                if(mode != 0x06){
                    Intent ret = new Intent();
                    // data balik sebagai informasi mode
                    ret.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, ret);
                }
            }
        }catch (Exception e){}
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // The action string must match the one the sender broadcasts; from TIRAMISU on, the
        // receiver is registered as not exported, so other apps' broadcasts do not reach it.
        IntentFilter filter = new IntentFilter( "sendingmessage" );
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            ContextCompat.registerReceiver( requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED );
        }else {
            requireContext().registerReceiver( broadcastReceiver, filter);
        }
        // Inflate the layout for this fragment
        view = inflater.inflate( R.layout.fragment_pas29_nowplaying_linein_auxin, container, false );

        imvAlbumArt = (ImageView) view.findViewById( R.id.album_art );
        txtSourceMode = (TextView) view.findViewById( R.id.source_mode ) ;

        // Stored mode 7 selects the aux-in label and icon and 6 the line-in ones; any other value
        // keeps the layout's defaults.
        int mode = PreferencesUtility.getMode();
        switch ( mode )
        {
            case 7:
                txtSourceMode.setText( getResources().getString( R.string.source_auxin ) );
                imvAlbumArt.setImageResource( R.drawable.ic_aux_in_icon );
                break;
            case 6:
                txtSourceMode.setText( getResources().getString( R.string.source_linein ) );
                imvAlbumArt.setImageResource( R.drawable.ic_line_in_icon );
                break;
            default:
                break;
        }

        btnBack = (ImageButton) view.findViewById( R.id.btn_back );
        btnBack.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view )
            {
                // Pops this fragment off the back stack and plays the slide-right exit animation
                // on the activity.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition( 0, R.anim.fragment_visible_to_right );
            }
        });

        btnPopupMenu = (ImageButton) view.findViewById( R.id.btn_popup_menu );
        btnPopupMenu.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize( size );

                // The menu width is a fixed 244 dp converted to pixels for the current density,
                // e.g. 732 px at density 3.0.
                int menuWidth = 244;
                menuWidth = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, menuWidth, getResources().getDisplayMetrics() );

                // A new menu is built on every tap and kept in firaPopupMenu so onDestroy can
                // dismiss the latest one.
                firaPopupMenu = new FiraPopupMenu( v.getContext(), btnPopupMenu, menuWidth );
                firaPopupMenu.addMenuItem(  getString( R.string.change_device ) );

                firaPopupMenu.setOnFiraPopupMenuItemClickListener( new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick( int position, long id )
                    {
                        switch ( position )
                        {
                            case 0:
                                // Resets the shared currentMode, opens the device list with
                                // request code 99, sets Constans.FROMCHANGEDEVICE, then pops this
                                // fragment with the same exit animation as the back button.
                                currentMode = 0 ;
                                Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE=true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition( 0, R.anim.fragment_visible_to_right );
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onMenuItemClick() {

                    }
                });

                firaPopupMenu.show();
            }
        } );

        return view;
    }

    @Override
    public void onDestroy() {
        // Dismisses the menu only if one was ever opened, so it does not outlive the fragment.
        if(firaPopupMenu!=null){
            firaPopupMenu.dismiss();
        }

        super.onDestroy();
        // Unregistering through requireContext needs the fragment still attached at this point,
        // and it must use the same receiver instance that onCreateView registered.
        requireContext().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onClick( View view )
    {
        int id = view.getId();
    }
}
