/*
 * Runs the PAS22 input-source screen, with bazzoke, surround and equalizer controls and a source
 * label and icon chosen from DarkModeActivity.currentMode. A "sendingmessage" broadcast receiver
 * registered in onCreateView passes device frames to readMSG. readMSG updates the bazzoke and
 * surround icons, stores the device's equalizer index in eq_now, and reports source changes
 * through setResult. openDialog reads eq_now when it builds the equalizer list, and the dialog is
 * closed in onPause and in onDestroy.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.LineIn;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.adapters.EqualizerListAdapter;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

/**
 * Serves as the click listener for the bazzoke and surround buttons, dispatching on view id.
 */
public class PAS22_LineInFragment extends Fragment implements View.OnClickListener {

    private View view;
    private FiraPopupMenu firaPopupMenu;
    private ImageButton btnPopupMenu, btnBazzoke, btnSurround, btnEq;
    private ImageButton btnBack;
    private ImageView imvAlbumArt;

    private static String CT_LINE_IN = "LineInFragment";
    private TextView txtSourceMode;

    /**
     * Last equalizer index reported by the device, which stays 0 until a 0x84 frame arrives.
     */
    private int eq_now;

    /**
     * The whole frame is logged as hex before anything else. Bytes 3 and 4 are read before the
     * try, so data must hold at least five bytes, and only later failures are swallowed.
     */
    public void readMSG(byte[] data) {
        Log.e(CT_LINE_IN, DarkModeActivity.bytesToHex(data));
        byte flag = data[3];
        byte m = data[4];

        try {
            // For flag 0x8B with sub-code 0x0B, byte 5 drives the bazzoke icon directly, with no
            // device-name or software-type checks, and byte 6 drives the surround icon.
            if (flag == (byte) 0x8B && m == (byte) 0x0B) {

                int bazzoke = DarkModeActivity.hexToInt(data[5]);
                int light = DarkModeActivity.hexToInt(data[6]);
                Log.e(CT_LINE_IN, "readMSG Bassoke: " + bazzoke);
                Log.e(CT_LINE_IN, "readMSG Light: " + light);

                Log.e(CT_LINE_IN, "readMSG() returned: " + bazzoke);
                if (bazzoke == 0) {
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                } else {
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                }

                Log.e(CT_LINE_IN, "readMSG: "+ light);

                // Only 0 and 1 change the surround icon, and any other value leaves it unchanged.
                if (light == 0)
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                else if(light==1)
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
            } else if ((flag == (byte) 0x84 && m == (byte) 0x06) || (flag == (byte) 0x84 && m == (byte) 0x05)) {
                // Sub-codes 0x05 and 0x06 under flag 0x84 both set the equalizer index from byte
                // 5. An open dialog does not change; the new value is used the next time
                // openDialog runs.
                eq_now = DarkModeActivity.hexToInt(data[5]);
            }

            // This is a separate if, but flag 0x81 cannot match either branch above, so only one
            // branch acts per frame.
            if (flag == (byte) 0x81 && m == (byte) 0x02) {

                int mode = DarkModeActivity.hexToInt(data[5]);
                Log.e(CT_LINE_IN, "readMSG1: " + mode);

                // Any mode other than 0x06 is stored as the activity result under "mode" without
                // finishing the activity.
                if (mode != 0x06) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }

            } else if (flag == (byte) 0x81 && m == (byte) 0x03) {

                int keluaran = DarkModeActivity.hexToInt(data[5]);
                Log.e(CT_LINE_IN, "readMSG2: s" + keluaran);

                // Sub-code 0x03 stores byte 5 under the same "mode" key with the same 0x06
                // exclusion.
                if (keluaran != 0x06) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", keluaran);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
            }

        } catch (Exception e) {

        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        IntentFilter intentFilter1 = new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
            // onDestroy unregisters the receiver.
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter1, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter1, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        view = inflater.inflate(R.layout.fragment_pas22_nowplaying_linein_auxin, container, false);
        btnBazzoke = view.findViewById(R.id.bazzoke);
        btnSurround = view.findViewById(R.id.surround);

        imvAlbumArt = view.findViewById(R.id.album_art);
        txtSourceMode = view.findViewById(R.id.source_mode);
        btnBack = view.findViewById(R.id.btn_back);
        btnEq = view.findViewById(R.id.equalizer);

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog();
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });


        PreferencesUtility.getMode();

        // The values 0x06, 0x07 and 0x08 select the line-in, aux-in and optical labels and icons.
        // Any other value leaves the layout's defaults in place.
        switch (DarkModeActivity.currentMode) {
            case 0x06:
                // source linein
                txtSourceMode.setText(getResources().getString(R.string.source_linein));
                imvAlbumArt.setImageResource(R.drawable.ic_line_in_icon);
                break;
            case 0x07:
                //source auxin
                txtSourceMode.setText(getResources().getString(R.string.source_auxin));
                imvAlbumArt.setImageResource(R.drawable.ic_aux_in_icon);
                break;
            case 0x08:
                //source Optical
                txtSourceMode.setText(getResources().getString(R.string.source_opticalin));
                imvAlbumArt.setImageResource(R.drawable.ic_optical_icon);
                break;
        }

        btnPopupMenu = view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getWindowManager().getDefaultDisplay().getSize(new Point());
                // The popup width is 244 dp converted to pixels, for example 732 px at density
                // 3.0.
                int puluhan = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, puluhan);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long itemId) {
                        Intent intent;
                        switch (position) {
                            case 0:
                                //Change Device
                                DarkModeActivity.currentMode = 0;
                                intent = new Intent(view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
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
        });

        btnBazzoke.setOnClickListener(this);
        btnSurround.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroy() {
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();

        }
        // Closes the equalizer dialog if openDialog ever ran, in addition to the close done in
        // onPause.
        if (dialogEq != null) {
            dialogEq.dismiss();

        }
        super.onDestroy();
        requireContext().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the equalizer dialog whenever the fragment pauses, so the dialog does not stay
        // over a screen that is no longer in front.
        if (dialogEq != null) {
            dialogEq.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bazzoke:
                // Resets the shared BAZZOKE before the toggle command is sent.
                Constans.BAZZOKE = 0;
                DarkModeActivity.sendmessage(Constants.bazzoke, CT_LINE_IN);
                break;
            case R.id.surround:
                DarkModeActivity.sendmessage(Constants.surround, CT_LINE_IN);
                break;
        }
    }


    /**
     * Holds the dialog most recently built by openDialog so that onPause and onDestroy can dismiss
     * it. It stays null until the equalizer button is first pressed.
     */
    Dialog dialogEq;

    public void openDialog() {
        dialogEq = new Dialog(getContext());
        dialogEq.setContentView(R.layout.dialog_equalizer);

        String[] array_equalizer = Constans.LIST_EQUALIZER;

        // The adapter receives eq_now + 1, so a device report of 2 is passed as 3.
        EqualizerListAdapter equalizerListAdapter = new EqualizerListAdapter(dialogEq, array_equalizer, eq_now + 1);
        ListView list = (ListView) dialogEq.findViewById(R.id.list);
        list.setAdapter(equalizerListAdapter);
        dialogEq.show();
    }
}
