/*
 * Shows the now-playing screen for the line-in, aux-in and optical sources and keeps it in step
 * with the device through the "sendingmessage" broadcast, whose "databuff" byte frames readMSG
 * parses into volume, mute, bazzoke and light updates. Frames that report a mode other than 6 are
 * handed back to the host activity as its result. Buttons, the popup menu and the seek bar send
 * commands through DarkModeActivity.sendmessage. The flagVolume field is shared between the touch
 * listener and readMSG, so incoming volume reports do not fight a drag in progress. The receiver
 * is registered in onCreateView and unregistered in onDestroy.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineOptic;

import android.annotation.SuppressLint;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

public class PHT_551_AuxLineOpticInFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

	private static String TAG = "PHT551_AuxLineOptic";
	View view;
	private FiraPopupMenu firaPopupMenu;
	private ImageButton btnBack;
	private ImageButton btnVolDown;
	private ImageButton btnVolUp;
	private ImageButton btnMute;
	private SeekBar SeekBarVol;
	/**
	 * Last progress sent while dragging; it starts at 0 and lets ACTION_MOVE skip sends when the
	 * value has not changed.
	 */
	private int volumeNow;
	private TextView txtSourceMode;
	private ImageButton btnPopupMenu;
	private ImageButton BtnBazz;
	private ImageButton BtnLight;
	private ImageView imvAlbumArt;
	private int mode;
	/**
	 * True while device volume reports may move the seek bar; it goes false on touch down and back
	 * to true 500 ms after touch up.
	 */
	private boolean flagVolume = true;

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
			// The frame is passed as is; a missing "databuff" extra gives null, which readMSG
			// ignores.
			readMSG(intent.getByteArrayExtra("databuff"));
		}
	};

	/**
	 * Byte 3 of a frame is the command, byte 4 the sub-command, and bytes 5 and 6 carry the
	 * payload; frames shorter than 5 bytes are dropped.
	 */
	public void readMSG(byte[] bs) {
		if (bs == null || bs.length < 5) {
			return;
		}
		byte command = bs[3];
		byte subCommand = bs[4];
		try {
			// Bytes are signed in Java, so command values are compared in their negative form; a
			// frame of exactly 5 bytes makes the payload reads throw, and the catch below swallows
			// it.
			if (command == -117 && subCommand == 5) {
				// volume status: mute flag and volume level
				int muteState = DarkModeActivity.hexToInt(bs[5]);
				int volume = DarkModeActivity.hexToInt(bs[6]);
				// The volume is applied only when the user is not dragging, so the bar does not
				// jump under the finger.
				if (flagVolume) {
					SeekBarVol.setProgress(volume);
				}
				// A mute state of 0 shows the normal volume icon; any other value shows the muted
				// icon.
				if (muteState == 0) {
					btnMute.setImageResource(R.drawable.ic_volume);
				} else {
					btnMute.setImageResource(R.drawable.ic_volume_off);
				}
			} else if (command == -117 && subCommand == 11) {
				// bazzoke and light status
				int bazzokeState = DarkModeActivity.hexToInt(bs[5]);
				int lightState = DarkModeActivity.hexToInt(bs[6]);
				if (bazzokeState == 0) {
					BtnBazz.setImageResource(R.drawable.ic_bazzoke_off);
				} else {
					BtnBazz.setImageResource(R.drawable.ic_bazzoke_on);
				}
				Constans.changeBgLight(BtnLight, lightState);
			}
			// This is a separate if rather than an else-if, but its command differs from the chain
			// above, so at most one branch acts on a frame.
			if (command == -127 && subCommand == 2) {
				mode = DarkModeActivity.hexToInt(bs[5]);
				Log.e(TAG, "readMSG1: " + mode);
				// Mode 6 keeps the screen; any other mode is stored as the activity result, for
				// example a payload of 7 yields a result with "mode" 7, and the fragment itself
				// stays open.
				if (mode != 6) {
					Intent intent = new Intent();
					intent.putExtra("mode", mode);
					getActivity().setResult(Activity.RESULT_OK, intent);
					return;
				}
			} else if (command == -127 && subCommand == 3) {
				mode = DarkModeActivity.hexToInt(bs[5]);
				Log.e(TAG, "readMSG2: s" + mode);
				if (mode != 6) {
					Intent intent = new Intent();
					intent.putExtra("mode", mode);
					getActivity().setResult(Activity.RESULT_OK, intent);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		/**
		 * register broadcast to receive data from USB
		 */
		IntentFilter intentFilter = new IntentFilter("sendingmessage");
		// The receiver does not accept broadcasts from other apps and is paired with the
		// unregister call in onDestroy.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		} else {
			ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		}

		view = inflater.inflate(R.layout.fragment_pht_551_nowplaying_linein_auxin_opticalin, container, false);

		btnVolDown = (ImageButton) view.findViewById(R.id.volume_down);
		btnVolUp = (ImageButton) view.findViewById(R.id.volume_up);
		btnMute = (ImageButton) view.findViewById(R.id.mute);
		SeekBarVol = (SeekBar) view.findViewById(R.id.seekbar_volume);
		BtnBazz = (ImageButton) view.findViewById(R.id.bazzoke);
		BtnLight = (ImageButton) view.findViewById(R.id.light);
		imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);
		txtSourceMode = (TextView) view.findViewById(R.id.source_mode);
		btnBack = view.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
				getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
			}
		});

		// mode source
		mode = PreferencesUtility.getMode();

		// The saved mode picks the label and icon: 6 for line-in, 7 for aux-in, 8 for optical; any
		// other value leaves the layout defaults.
		switch (mode) {
			case 6:
				txtSourceMode.setText(getResources().getString(R.string.source_linein));
				imvAlbumArt.setImageResource(R.drawable.ic_line_in_icon);
				break;
			case 7:
				txtSourceMode.setText(getResources().getString(R.string.source_auxin));
				imvAlbumArt.setImageResource(R.drawable.ic_aux_in_icon);
				break;
			case 8:
				txtSourceMode.setText(getResources().getString(R.string.source_opticalin));
				imvAlbumArt.setImageResource(R.drawable.ic_optical_icon);
				break;
		}

		btnPopupMenu = (ImageButton) view.findViewById(R.id.btn_popup_menu);

		btnPopupMenu.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("WrongConstant")
			@Override
			public void onClick(final View v) {
				final Display display = getActivity().getWindowManager().getDefaultDisplay();
				final Point size = new Point();
				display.getSize(size);
				// The popup is 244 dp wide, converted to pixels for the current screen density.
				int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

				firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, width);
				firaPopupMenu.addMenuItem(getString(R.string.change_device));
				firaPopupMenu.addMenuItem(getString(R.string.spkmode));
				firaPopupMenu.addMenuItem(getString(R.string.turn_off));
				firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
					@Override
					public void onMenuItemClick() {

					}

					@Override
					public void onMenuItemClick(int position, long id) {
						// Position 0 resets currentMode and finishes the activity with mode -1;
						// position 1 sends the surround command; position 2 sends selectMode(0x11)
						// and pops this fragment.
						switch (position) {
							case 0:
								DarkModeActivity.currentMode = 0;
								Intent intent = new Intent();
								intent.putExtra("mode", -1);
								getActivity().setResult(Activity.RESULT_OK, intent);
								getActivity().finish();
								break;
							case 1:
								DarkModeActivity.sendmessage(Constants.surround, TAG);
								break;
							case 2:
								DarkModeActivity.sendmessage(DarkModeActivity.selectMode(0x11), TAG);
								getFragmentManager().popBackStack();
								break;
						}
					}
				});

				firaPopupMenu.show();

			}
		});

		BtnBazz.setOnClickListener(this);
		BtnLight.setOnClickListener(this);
		BtnLight.setOnLongClickListener(this);
		btnMute.setOnClickListener(this);

		btnVolDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DarkModeActivity.sendmessage(Constants.voldown, TAG);
			}
		});

		btnVolUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DarkModeActivity.sendmessage(Constants.volup, TAG);
			}
		});

		// Progress is limited to 0..30, and the value is cast to char when it is passed to
		// setVolume.
		SeekBarVol.setMax(30);
		SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						flagVolume = false;
						break;
					case MotionEvent.ACTION_UP:
						// On release the final progress is sent after 500 ms, together with
						// re-enabling device updates, so a status frame arriving right after
						// release cannot snap the bar back.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								flagVolume = true;
								DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);
							}
						}, 500);
						break;
					case MotionEvent.ACTION_MOVE:

						// A drag from 12 to 15 sends 13, 14 and 15 once each, however many move
						// events arrive.
						if (volumeNow != ((SeekBar) v).getProgress()) {
							volumeNow = ((SeekBar) v).getProgress();
							DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
						}
						break;
				}
				// Returning false lets the SeekBar handle the touch itself and update its own
				// progress.
				return false;
			}
		});

		return view;
	}

	@Override
	public void onDestroy() {
		// The popup may never have been created if the menu button was not pressed.
		if (firaPopupMenu != null)
			firaPopupMenu.dismiss();
		super.onDestroy();
		requireContext().unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onClick(View v) {
		// Handles the click listeners set on the bazzoke, light and mute buttons, telling them
		// apart by view id.
		switch (v.getId()) {
			case R.id.bazzoke:
				// The shared BAZZOKE flag is reset to 0 before the toggle command is sent.
				Constans.BAZZOKE = 0;
				DarkModeActivity.sendmessage(Constants.bazzoke, TAG);
				break;
			case R.id.light:
				DarkModeActivity.sendmessage(Constants.next_color, TAG);
				break;
			case R.id.mute:
				DarkModeActivity.sendmessage(Constants.mute, TAG);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning true consumes the long press, so a long press on the light sends only
		// random_color and no click also fires.
		switch (v.getId()) {
			case R.id.light:
				DarkModeActivity.sendmessage(Constants.random_color, TAG);
				break;
		}
		return true;
	}

}
