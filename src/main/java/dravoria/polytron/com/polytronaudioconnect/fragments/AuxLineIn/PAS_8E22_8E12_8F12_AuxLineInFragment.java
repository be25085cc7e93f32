/*
 * Shows the now-playing screen for the line-in, aux-in and USB-audio sources and keeps it in step
 * with the connected speaker. Commands go out through the static DarkModeActivity.sendmessage,
 * tagged with TAG, from the volume buttons, the volume seek bar, mute, surround and a popup menu
 * whose items depend on Constans.DEVICE_NAME and Constans.MCU. Replies arrive as byte arrays in
 * "sendingmessage" broadcasts. The receiver hands them to readMSG, which updates the seek bar, the
 * mute and surround icons, the mic-priority label and the host activity's result. The receiver is
 * registered in onCreateView and unregistered in onDestroy. flagVolume is shared between the seek
 * bar touch handler and readMSG.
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
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

public class PAS_8E22_8E12_8F12_AuxLineInFragment extends Fragment implements View.OnClickListener {
	private static String TAG = PAS_8E22_8E12_8F12_AuxLineInFragment.class.getCanonicalName();
	/**
	 * Text of the mic-priority popup item, assigned only by readMSG when a 0x84/0x2B reply
	 * arrives.
	 */
	String MicPrior;
	private View view;
	LinearLayout layoutSurround;
	private Button mNavigation;
	private TextView txtSourceMode;
	private ImageButton btnBack;
	private ImageButton btnMute;
	private ImageButton btnEq;
	private ImageButton btnSuperbass;
	private ImageButton btnPopupMenu;
	private ImageButton VolDown;
	private ImageButton VolUp;
	private ImageView imvAlbumArt;
	private ImageButton btnSurround;
	private SeekBar SeekBarVol;
	/**
	 * volumeNow holds the last volume sent while dragging, so repeated move events at the same
	 * position are not resent. mode starts from the saved preference and is overwritten by mode
	 * replies in readMSG.
	 */
	private int volumeNow,mode;
	private FiraPopupMenu firaPopupMenu;
	/**
	 * While false, volume replies do not move the seek bar, so the thumb does not jump under the
	 * user's finger.
	 */
	private boolean flagVolume = true;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The action string must match the one used by whoever broadcasts device replies; the
		// payload is read from the "databuff" extra.
		IntentFilter intentFilter = new IntentFilter("sendingmessage");
		// Register the receiver so that it only receives broadcasts from within this app
		ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		view = inflater.inflate(R.layout.fragment_pas_8e22_nowplaying_linein_auxin, container, false);
		// The stored mode picks the label and icon below: 6 is line-in, 7 is aux-in and 9 is USB
		// audio.
		mode = PreferencesUtility.getMode();

		VolDown = (ImageButton) view.findViewById(R.id.volume_down);
		VolUp = (ImageButton) view.findViewById(R.id.volume_up);
		btnMute = (ImageButton) view.findViewById(R.id.mute);
		btnEq = (ImageButton) view.findViewById(R.id.equalizer);
		btnSuperbass = (ImageButton) view.findViewById(R.id.btn_superbass);
		SeekBarVol = (SeekBar) view.findViewById(R.id.seekbar_volume);
		imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);
		txtSourceMode = (TextView) view.findViewById(R.id.source_mode);
		btnSurround = (ImageButton) view.findViewById(R.id.surround);
		layoutSurround = (LinearLayout) view.findViewById(R.id.layout_surround);
		// The surround control is shown only for these five model names, compared
		// case-insensitively.
		if(Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F12")||Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF22")||
				Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EF22")||Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E12")||
				Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EX22")){
			layoutSurround.setVisibility(View.VISIBLE);
		}else {
			layoutSurround.setVisibility(View.GONE);
		}
		// Any other mode value leaves the label and icon as the layout defines them.
		switch (mode) {
			case 6:
				txtSourceMode.setText(getResources().getString(R.string.source_linein));
				imvAlbumArt.setImageResource(R.drawable.ic_line_in_icon);
				break;
			case 7:
				txtSourceMode.setText(getResources().getString(R.string.source_auxin));
				imvAlbumArt.setImageResource(R.drawable.ic_aux_in_icon);
				break;
				case 9:
					txtSourceMode.setText(getResources().getString(R.string.source_usb_audio));
					imvAlbumArt.setImageResource(R.drawable.ic_usb_audio_icon);
					break;
		}

		btnSurround.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state is not changed locally; the icon updates only when readMSG receives a
				// 0x8B/0x0B or 0x8B/0x0C reply.
				DarkModeActivity.sendmessage(Constants.surround,TAG);
				Log.e("minta surround", Constants.surround.toString());
			}
		});
		btnBack = (ImageButton) view.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pops this fragment and plays only an exit animation, since the incoming screen
				// gets no enter animation.
				getFragmentManager().popBackStack();

				getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
			}
		});

		btnEq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), EqualizerActivity.class);
				// Equalizer and Superbass both use request code 1; this fragment does not override
				// onActivityResult to tell them apart.
				startActivityForResult(intent, 1);
				getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
			}
		});

		btnSuperbass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), SuperbassControlActivity.class);
				startActivityForResult(intent, 1);
				getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
			}
		});

		btnPopupMenu = (ImageButton) view.findViewById(R.id.btn_popup_menu);
		btnPopupMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Display display;
				Point size;
				int width;
				display = getActivity().getWindowManager().getDefaultDisplay();
				size = new Point();
				display.getSize(size);
				// Converts 244 dp to pixels for the popup width, for example 488 px on a screen
				// with density 2.0.
				width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
				firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, width);

				// The order in which items are added fixes their positions, and the click listener
				// below relies on the same order. Adding or reordering an item here needs a
				// matching change there.
				firaPopupMenu.addMenuItem(getString(R.string.change_device));
				if(Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E22"))
				firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
				if(Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EF22")||Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EX22")) {
					firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
					firaPopupMenu.addMenuItem("Record");

				}
				if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F12")||Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E12")) {
					firaPopupMenu.addMenuItem(MicPrior);
					if(Constans.MCU.equals("BP")){
						firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
						firaPopupMenu.addMenuItem("Record");
					}
				}
					firaPopupMenu.addMenuItem(getString(R.string.turn_off));
				firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, long id) {
						// Each device branch here mirrors the menu built above. For PAS8E22 the
						// items are change device, karaoke and turn off at positions 0 to 2.
						if(Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E22")) {
							if (position == 0) {
								DarkModeActivity.currentMode = 0;
								Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
								startActivityForResult(intent, 99);
								// The flag is set after DeviceListActivity is started, and then
								// this fragment removes itself from the back stack.
								Constans.FROMCHANGEDEVICE=true;
								getFragmentManager().popBackStack();
								getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
							} else if(position ==1){
								Intent intent = new Intent(getContext(), KaraokeActivity.class);
								startActivityForResult(intent, 1);
							}else if (position == 2) {
								// Last item, built from the turn_off string: it sends
								// selectMode(17) and only overrides the transition, without
								// popping the fragment.
								DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17),TAG);
								getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
							}

						}else

						if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EF22")||Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EX22")) {
							// PAS8EF22/PAS8EX22 menu: change device, karaoke, Record and turn off
							// at positions 0 to 3.
							if (position == 0) {
								DarkModeActivity.currentMode = 0;
								Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
								startActivityForResult(intent, 99);
								Constans.FROMCHANGEDEVICE=true;
								getFragmentManager().popBackStack();
								getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
							} else if(position ==1){
								Intent intent = new Intent(getContext(), KaraokeActivity.class);
								startActivityForResult(intent, 1);
							}else if (position == 2) {
								Intent intent = new Intent(view.getContext(), RecordActivity.class);
								startActivityForResult(intent, 99);
							}else if (position == 3) {
								DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17),TAG);
								getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
							}
						}
						else
						if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F12")||Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E12")) {
							// With MCU "BP" the menu has five items: change device, mic priority,
							// karaoke, Record and turn off. Otherwise it has three: change device,
							// mic priority and turn off.
							if(Constans.MCU.equals("BP")) {
								if (position == 0) {
									DarkModeActivity.currentMode = 0;
									Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
									startActivityForResult(intent, 99);
									Constans.FROMCHANGEDEVICE = true;
									getFragmentManager().popBackStack();
									getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
								} else if (position == 1)
									DarkModeActivity.sendmessage(Constants.set_MicPriority,"AuxinLineinFragment");
								else if (position == 2) {
									Intent intent = new Intent(getContext(), KaraokeActivity.class);
									startActivityForResult(intent, 1);
									Log.e(TAG, "menu karaoke");
								}else if (position == 3) {
									Intent intent = new Intent(view.getContext(), RecordActivity.class);
									startActivityForResult(intent, 99);

								} else if (position == 4) {
									DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17),TAG);
									getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
								}
							}
							else{
								if (position == 0) {
									DarkModeActivity.currentMode = 0;
								Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
								startActivityForResult(intent, 99);
								Constans.FROMCHANGEDEVICE = true;
								getFragmentManager().popBackStack();
								getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
							} else if (position == 1)
								DarkModeActivity.sendmessage(Constants.set_MicPriority,"AuxinLineinFragment");
							else if (position == 2) {
							DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17),TAG);
							getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
										}
									}
							}
						else {
							// Any other device name gets only change device at position 0 and turn
							// off at position 1.
							if (position == 0) {
								DarkModeActivity.currentMode = 0;
								Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
								startActivityForResult(intent, 99);
								Constans.FROMCHANGEDEVICE = true;
								getFragmentManager().popBackStack();
								getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
							} else
							if (position == 1) {
								DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17),TAG);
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

		btnMute.setOnClickListener(this);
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

		// The volume range is 0 to 30, and readMSG writes the raw reply byte straight into this
		// range.
		SeekBarVol.setMax(30);
		SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Suppresses incoming volume updates for the length of the touch.
						flagVolume=false;
						break;

					case MotionEvent.ACTION_UP:
						// After release, waits 500 ms, then re-enables incoming updates and sends
						// the final position once more. This overrides any value the device
						// reported during the drag.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								flagVolume=true;
								// The progress is narrowed to a char to fit setVolume's parameter;
								// values 0 to 30 pass through unchanged.
								DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()),TAG);
							}
						}, 500);
						break;
					case MotionEvent.ACTION_MOVE:
						// Sends only when the position changes. Dragging from 10 to 12 sends 11
						// and 12, and after release 12 is sent again.
						if(volumeNow!=((SeekBar) v).getProgress()){
							volumeNow=((SeekBar) v).getProgress();
							DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow),TAG);
						}
						break;
				}
				// Returning false lets the SeekBar still handle the touch and move its thumb.
				return false;
			}
		});
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (firaPopupMenu != null)
			firaPopupMenu.dismiss();

		// Pairs with the registration in onCreateView; without it the receiver would keep calling
		// readMSG on a destroyed fragment.
		requireContext().unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onClick(View v) {
		// Shared click handler. Only the mute button is wired to it in onCreateView.
		int id = v.getId();
		if (id == R.id.mute) {
			DarkModeActivity.sendmessage(Constants.mute,TAG);
		} else if (id == R.id.light) {
			DarkModeActivity.sendmessage(Constants.set_bazzlight,TAG);
		}
	}

	public void readMSG(byte[] message){
		// Frames shorter than five bytes are dropped, because bytes 3 and 4 select the message
		// type.
		if (message == null || message.length < 5) {
			return;
		}
		byte msg1=message[3];
		byte msg2=message[4];
		String msg= DarkModeActivity.bytesToHex(message);
		Log.e(TAG, "msg: "+msg);
		try {
			// Volume status reply: byte 5 is the mute flag (0 means unmuted) and byte 6 is the
			// volume level.
			if (msg1 == (byte) 0x8B && msg2 == (byte) 0x05){
				int mute=DarkModeActivity.hexToInt(message[5]);
				int volume=DarkModeActivity.hexToInt(message[6]);
				// The level is applied only when the user is not dragging the seek bar.
				if(flagVolume){
					Log.e(TAG, "readMSG: vol "+volume);
					SeekBarVol.setProgress(volume);
				}
				if(mute==0)
					btnMute.setImageResource(R.drawable.ic_volume);
				else
					btnMute.setImageResource(R.drawable.ic_volume_off);

			}
			else
				if (msg1 == (byte) 0x84 && msg2 == (byte) 0x2B){
					// Mic-priority reply: 0 gives the "On" label and 1 gives "Off". Other values
					// keep the previous label, which the popup uses the next time it is built.
					int micPriority=DarkModeActivity.hexToInt(message[5]);
					if((micPriority==0)){
						MicPrior = getString(R.string.micprior)+" On";
					}else  if((micPriority==1)){
						MicPrior = getString(R.string.micprior)+" Off";
					}

				}
				else
				if(msg1==(byte)0x8B&&msg2==(byte)0x0B){
					// Surround reply in which the icon follows byte 6. Byte 5 is read but does not
					// affect the icon.
					Log.e("SURR", "readMSG: "+DarkModeActivity.bytesToHex(message));
					int SurStatus=DarkModeActivity.hexToInt(message[5]);
					int SurLevel=DarkModeActivity.hexToInt(message[6]);
					Log.e(TAG, "surround: "+SurLevel);
					if(SurLevel==0){
						btnSurround.setImageResource(R.drawable.ic_surround_off);
					}else if(SurLevel==1){
						btnSurround.setImageResource(R.drawable.ic_surround_on);
					}

				}
				else
				if(msg1==(byte)0x8B&&msg2==(byte)0x0C){
					Log.e("SURR", "readMSG: "+DarkModeActivity.bytesToHex(message));
					int SurStatus=DarkModeActivity.hexToInt(message[5]);
					Log.e(TAG, "surround: "+SurStatus);
					if(SurStatus==0){
						btnSurround.setImageResource(R.drawable.ic_surround_off);
					}else if(SurStatus==1){
						btnSurround.setImageResource(R.drawable.ic_surround_on);
					}
				}
			// Mode replies are checked in a separate chain, so they are tested even after one of
			// the branches above has matched.
			if (msg1 == (byte) 0x81 && msg2 == (byte) 0x02){
				mode=DarkModeActivity.hexToInt(message[5]);
				Log.e(TAG, "readMSG1: "+mode);
				// When the device reports a source other than line-in, aux-in or USB audio, the
				// new mode is stored as the activity's OK result. The activity is not finished
				// here.
				if (mode!=7&&mode!=6&&mode!=9){
					Intent returnIntent = new Intent();
					returnIntent.putExtra("mode",mode);
					getActivity().setResult(Activity.RESULT_OK,returnIntent);
				}
			}
			else
				if (msg1 == (byte) 0x81 && msg2 == (byte) 0x03){
				mode=DarkModeActivity.hexToInt(message[5]);
				Log.e(TAG, "readMSG2: "+mode);
				if (mode!=7&&mode!=6&&mode!=9){
					Intent returnIntent = new Intent();
					returnIntent.putExtra("mode",mode);
					getActivity().setResult(Activity.RESULT_OK,returnIntent);
				}
			}
		} catch (Exception ik) {
		}

	}
	/**
	 * Passes the "databuff" bytes of each broadcast to readMSG; the "title" extra is only logged.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("USB", "onReceive: "+intent.getStringExtra("title"));
			byte[] message = intent.getByteArrayExtra("databuff");
			readMSG(message);
		}
	};

};
