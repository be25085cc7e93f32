/*
 * Shows the now-playing screen for a line, aux, optical or USB audio source and sends the user's
 * volume, mute, bazzoke, mic-priority and mode commands to the speaker through
 * DarkModeActivity.sendmessage. Status frames arrive as a "sendingmessage" broadcast that carries
 * a "databuff" byte array. The receiver is registered in onStart and unregistered in onStop, and
 * readMSG parses each frame to update the volume bar, mute icon, bazzoke icon and mic-priority
 * menu text. The volume bar and incoming volume reports share volumeNow, and flagVolume stops
 * reports from moving the bar while the user drags it. The popup menu's items shift with the
 * device name, so its click handler follows the same order.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineOptic;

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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.WirelessMicActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

public class PAS_PROF7_AuxLineOpticFragment extends Fragment implements View.OnClickListener {
	private static String TAG = "AuxLineFragment";
	private SeekBar SeekBarVol;
	private ImageButton btnMute, btnBack, btnBazzoke, btnPopupMenu;
	private TextView txtSourceMode;
	private ImageView imvAlbumArt;
	private View view;
	private RelativeLayout volLayout;
	/**
	 * Last volume either reported by the device or sent from the bar; ACTION_MOVE compares
	 * progress against it so that only changed values are sent.
	 */
	private int volumeNow;
	/**
	 * True while incoming volume reports may move the bar; false from touch-down until 500 ms
	 * after release.
	 */
	private boolean flagVolume = true;
	private ImageButton VolDown, VolUp;
	/**
	 * Source mode read from preferences when the view is created; it picks the label and icon.
	 */
	private int mode;
	private LinearLayout bazzokeLayout;
	private FiraPopupMenu firaPopupMenu;
	/**
	 * Mic-priority menu text built from the latest mic-priority report; it stays null until such a
	 * report arrives and keeps its old value for report values other than 0 or 1.
	 */
	private String MicPrior;


	@Override
	public void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter("sendingmessage");
		// The receiver is only active between onStart and onStop, where it is unregistered; the
		// two calls must stay paired because unregistering a receiver that is not registered
		// throws.
		ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("USB", "onReceive: "+intent.getStringExtra("title") );
			Log.e(TAG, "onBroadcast Received " + intent.getPackage());
			readMSG(intent.getByteArrayExtra("databuff"));
		}};

	 public void readMSG(byte[] msg) {

		Log.e(TAG, "readMSG: masuk readmsg");
		// Frames shorter than five bytes are dropped before any index is read.
		if (msg == null || msg.length < 5) {
			return;
		}
		// Bytes 3 and 4 together select the kind of frame; they are compared as signed Java bytes,
		// so values above 127 appear as negatives such as -117.
		int byte0 = msg[3];
		int byte1 = msg[4];
		try {
			// Volume frame: byte 5 carries the mute state and byte 6 the volume level.
			if (byte0 == -117 && byte1 == 5) {
				int valueM = DarkModeActivity.hexToInt(msg[5]);
				int valueV = DarkModeActivity.hexToInt(msg[6]);

				volumeNow = valueV;
				// While the user is dragging, the report still updates volumeNow but leaves the
				// bar's position alone.
				if (flagVolume) {
					Log.e(TAG, "readMSG: vol " + volumeNow);
					SeekBarVol.setProgress(volumeNow);
				}
				// A mute value of 0 shows the speaker icon; any other value shows the muted icon.
				if (valueM == 0) {
					btnMute.setImageResource(R.drawable.ic_volume);
				} else {
					btnMute.setImageResource(R.drawable.ic_volume_off);
				}

			}else if (byte0 == -124 && byte1 == 43) {
				int value = DarkModeActivity.hexToInt(msg[5]);

				if (value == 0){
					MicPrior = getString(R.string.micprior) + " on";
				}else if (value == 1){
					MicPrior = getString(R.string.micprior) + " off";
				}
			}

			// This chain is checked independently of the one above; the two mode frames here are
			// only logged.
			if (byte0 == -127 && byte1 == 2) {
				int mode = DarkModeActivity.hexToInt(msg[5]);
				Log.e(TAG, "readMSG1: " + mode);
			} else if (byte0 == -127 && byte1 == 3) {
				int mode = DarkModeActivity.hexToInt(msg[5]);
				Log.e(TAG, "readMSG2: " + mode);
			}else if (byte0 == -117 && byte1 == 11) {

				int valueB = DarkModeActivity.hexToInt(msg[5]);
				int valueL = DarkModeActivity.hexToInt(msg[6]);
				Log.e("PAS_PROF7_AuxLineOpticFragment", "readMSG Bassoke: "+valueB );
				Log.e("PAS_PROF7_AuxLineOpticFragment", "readMSG Light: "+valueL );
				Log.e("Yossi", "readMSG: Type = " );
				// With software type "A" the icon follows the reported value directly.
				if (dravoria.polytron.com.polytronaudioconnect.utils.Constans.SOFTWARE_TYPE.equals("A")){
					Log.e("PAS_PROF7_AuxLineOpticFragment", "readMSG() returned: " + valueB);
					if (valueB == 0){
						btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
					}else{
						btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
					}
				}else{
					Log.e("PAS_PROF7_AuxLineOpticFragment", "readMSG: else " + valueB);
					// For other software types, a change in the reported value clears BAZZOKE and
					// records the new value, and the icon is off only when the value is 0 and
					// BAZZOKE is 0. Example: last status 1, report 0 gives BAZZOKE 0, last status
					// 0 and the off icon; a repeated report of 0 while BAZZOKE is nonzero keeps
					// the on icon.
					if (valueB != dravoria.polytron.com.polytronaudioconnect.utils.Constans.LAST_STATUS_BAZZOKE){
						dravoria.polytron.com.polytronaudioconnect.utils.Constans.BAZZOKE = 0;
						dravoria.polytron.com.polytronaudioconnect.utils.Constans.LAST_STATUS_BAZZOKE = valueB;
					}
					if (valueB == 0 && dravoria.polytron.com.polytronaudioconnect.utils.Constans.BAZZOKE == 0){
						btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
					}else{
						btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
					}
				}
			}


		} catch (Exception e) {

		}


	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		IntentFilter filter = new IntentFilter("sendingmessage");

		view = inflater.inflate(R.layout.fragment_pasprof2_nowplaying_auxlineoptic_in,
				container, false);

		mode = PreferencesUtility.getMode();

		btnMute = (ImageButton) view.findViewById(R.id.mute);
		imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);
		txtSourceMode = (TextView) view.findViewById(R.id.source_mode);
		volLayout = (RelativeLayout) view.findViewById(R.id.control_volume);
		VolDown = (ImageButton) view.findViewById(R.id.volume_down);
		VolUp = (ImageButton) view.findViewById(R.id.volume_up);
		SeekBarVol = (SeekBar) view.findViewById(R.id.seekbar_volume);
		btnBazzoke = (ImageButton) view.findViewById(R.id.bazzoke);
		bazzokeLayout = (LinearLayout) view.findViewById(R.id.layout_bazzoke);
		// Shown by default and hidden only for PASPRO8F3.
		bazzokeLayout.setVisibility(View.VISIBLE);
		if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO8F3")){
			bazzokeLayout.setVisibility(View.GONE);
		}
		volLayout.setVisibility(View.VISIBLE);

		btnBazzoke.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing BAZZOKE first means that, on non-"A" software types, a following report
				// of 0 can show the off icon.
				Constans.BAZZOKE = 0;
				DarkModeActivity.sendmessage(Constants.bazzoke, TAG);
			}
		});
		VolDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DarkModeActivity.sendmessage(Constants.voldown,TAG);
			}
		});
		VolUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DarkModeActivity.sendmessage(Constants.volup,TAG);
			}
		});
		// Volume range is 0 to 30; progress is cast to char for setVolume, so dragging to 14 sends
		// setVolume((char) 14).
		SeekBarVol.setMax(30);

		SeekBarVol.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN:// 초기 누름//
						flagVolume = false;
						break;

					case MotionEvent.ACTION_MOVE: // 움직임
						// Each move that changes the step sends one command; moves within the same
						// step send nothing.
						if (volumeNow != ((SeekBar) v).getProgress()) {
							volumeNow = ((SeekBar) v).getProgress();
							DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow),TAG);
						}
						break;

					case MotionEvent.ACTION_UP:
						// After release, waits 500 ms, then re-enables device reports and re-sends
						// the final position; reports arriving within that delay still leave the
						// bar alone.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								flagVolume = true;
								DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()),TAG);
							}
						}, 500);
						break;
				}

				// Returning false lets the SeekBar process the touch too, so the thumb still
				// follows the finger.
				return false;
			}

		});
		Log.e(TAG, "onCreateView mode now: " + mode);
		// Modes 6 to 9 set the label and icon; any other mode keeps the layout's defaults.
		switch (mode) {

			case 6: // line in
				txtSourceMode.setText(getResources().getString(R.string.source_linein));
				imvAlbumArt.setImageResource(R.drawable.ic_line_in_icon);
				break;

			case 7: // aux in
				txtSourceMode.setText(getResources().getString(R.string.source_auxin));
				imvAlbumArt.setImageResource(R.drawable.ic_aux_in_icon);
				break;

			case 8: // optical in
				txtSourceMode.setText(getResources().getString(R.string.source_opticalin));
				imvAlbumArt.setImageResource(R.drawable.ic_optical_icon);
				break;

			case 9: // USB audio
				txtSourceMode.setText(getResources().getString(R.string.source_usb_audio));
				imvAlbumArt.setImageResource(R.drawable.ic_usb_audio_icon);
				break;
			default:
				break;
		}
		btnMute.setOnClickListener(this);
		btnBack = (ImageButton)view.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();     //pop - return to previous page
				getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
			}
		});

		btnPopupMenu = (ImageButton)view.findViewById(R.id.btn_popup_menu);
		btnPopupMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Display display = getActivity().getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);

				// The popup is 244 dp wide, converted to pixels for this screen's density.
				int popupWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

				firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, popupWidth);
				firaPopupMenu.addMenuItem(getString(R.string.change_device));
				// For PASPROF5 and PASPRO8F3 the karaoke item is inserted as the second entry,
				// which shifts every later item down by one position.
				if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF5") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO8F3")){
					firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
				}
				firaPopupMenu.addMenuItem(MicPrior);
				firaPopupMenu.addMenuItem(getString(R.string.wireless_mic_lower));
				firaPopupMenu.addMenuItem(getString(R.string.turn_off));
				firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, long itemId) {
						// The positions must match the insertion order above; for example, "turn
						// off" is position 4 when karaoke is listed and 3 when it is not.
						if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF5") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO8F3")){
							if (position == 0) {
								// Change device: resets currentMode, opens the device list with
								// request code 99, sets FROMCHANGEDEVICE and pops this fragment.
								DarkModeActivity.currentMode = 0;
								Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
								startActivityForResult(intent, 99);
								Constans.FROMCHANGEDEVICE = true;
								getFragmentManager().popBackStack();     //pop - return to previous page
								getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
							}else if (position == 1){
								Intent intent = new Intent(getContext(), KaraokeActivity.class);
								startActivityForResult(intent, 1);

								getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
							}else if (position == 2){
								DarkModeActivity.sendmessage(Constants.set_MicPriority,TAG);

							}else if (position == 3){
								Intent intent = new Intent(view.getContext(), WirelessMicActivity.class);
								startActivityForResult(intent, 99);

							}else if (position == 4){
								// Turn-off sends selectMode(17) to the device.
								DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17),TAG);
								getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
							}
						}else {
							if (position == 0) {
								DarkModeActivity.currentMode = 0;
								Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
								startActivityForResult(intent, 99);
								Constans.FROMCHANGEDEVICE = true;
								getFragmentManager().popBackStack();     //pop - return to previous page
								getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
							} else if (position == 1) {
								DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);

							} else if (position == 2) {
								Intent intent = new Intent(view.getContext(), WirelessMicActivity.class);
								startActivityForResult(intent, 99);
							} else if (position == 3) {
								DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
								getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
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


		return view;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();

		// The popup exists only after the menu button has been pressed at least once.
		if (firaPopupMenu != null) firaPopupMenu.dismiss();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Undoes the registration made in onStart.
		requireContext().unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onClick(View v) {

		// Only the mute button routes here, through the listener set in onCreateView.
		switch (v.getId()) {

			case R.id.mute:
				DarkModeActivity.sendmessage(Constants.mute,TAG);
				break;

			default:
				break;

		}
	}
}
