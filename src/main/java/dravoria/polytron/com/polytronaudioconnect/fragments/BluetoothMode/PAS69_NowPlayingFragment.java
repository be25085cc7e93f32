/*
 * Shows a now-playing screen for local music, with a volume and mute panel whose state comes from
 * a connected audio device. Commands go to the device through DarkModeActivity.sendmessage.
 * Replies arrive as "sendingmessage" broadcasts carrying a "databuff" byte array, and readMSG
 * parses them to move the volume slider, swap the mute icon, or finish the host activity with a
 * result. Track data and playback control go through MusicPlayer's static methods. The host calls
 * onMetaChanged to refresh the views, and a self-rescheduling Runnable posted on the circular seek
 * bar updates the elapsed time while music plays.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.MusicPlayer;
import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.BasicActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.listeners.MusicStateListener;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.Utility;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

import co.ralrozo.framework.FiraPopupMenu;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class PAS69_NowPlayingFragment extends Fragment implements
		MusicStateListener {

	TextView txtSongTitle;
	TextView txtSongAlbum;
	TextView txtSongArtist;
	ImageView imvAlbumArt;
	ImageButton btnNext;
	ImageButton btnPrevious;
	ImageButton btnPlayPause;
	ImageButton btnRepeat;
	ImageButton btnBack, btnHome;
	ImageButton btnPopupMenu;

	ImageButton btnVolDown, btnVolUp, btnMute;
	private SeekBar seekBarVol;
	private RelativeLayout ptmInfo,relativeVolume;

	private FiraPopupMenu firaPopupMenu;

	Dialog dialog;

	TextView txtElapsedTime;
	CircularSeekBar circularSeekBarProgress;

	/**
	 * Checked by mUpdateProgress before it reschedules itself; onResume clears it.
	 */
	boolean fragmentPaused = false;
	/**
	 * Set by a play/pause click so the next updateSongDetails call skips reloading the album art;
	 * that call clears it again.
	 */
	private boolean duetoplaypause = false;

	private BluetoothAdapter mBtAdapter;
	/**
	 * Last value read from byte 5 in readMSG's third branch; it is only logged.
	 */
	private int eq_now;
	/**
	 * Each progress run lowers this by one and raises it again only when it reschedules; starting
	 * from 0, every run drops it to -1, reposts and returns it to 0.
	 */
	int overflowcounter = 0;
	private static String CT_NOW_PLAYING = "NowPlayingFragment";
	private int mute;
	/**
	 * Holds the last volume reported by the device, the last slider value sent while dragging, and
	 * at start-up (when not SPP) the phone's music stream volume.
	 */
	private int volumeNow;
	private AudioManager audioManager;
	/**
	 * False while a finger is on the volume slider, so device replies don't move the thumb under
	 * the user; it is set back to true 500 ms after release.
	 */
	private boolean flagVolume = true;
	private SettingContentObserver mSettingContentObserver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// The hardware volume keys adjust the music stream while this screen is shown.
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
		audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

		// Device replies are delivered on this action; the receiver is registered here and
		// unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("sendingmessage");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver.
			ContextCompat.registerReceiver(requireContext(), broadcastReceiver,intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		} else {
			ContextCompat.registerReceiver(requireContext(), broadcastReceiver,intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		}


		View rootView = inflater.inflate(R.layout.fragment_pas69_nowplaying,
				container, false);

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();

		btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Back finishes the host activity without setting a result, using a
				// slide-out-to-right animation.
				getActivity().finish();
				getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
			}
		});

		btnPopupMenu = (ImageButton) rootView.findViewById(R.id.btn_popup_menu);
		btnPopupMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(CT_NOW_PLAYING, "onClick: PAS22" );
				// Opening the menu also asks the device for its tone-control state.
				DarkModeActivity.sendmessage(Constants.get_tonecontrol, "EQ");
				Display display = getActivity().getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				// The popup width is a fixed 244 dp converted to pixels for the current density;
				// for example, 244 becomes 732 px at a density of 3.0.
				int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
				firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, width);
				firaPopupMenu.addMenuItem(getString(R.string.change_device));
				firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int idx, long menuItemId) {
						Intent i = new Intent();
						// The menu has only one item, index 0, which sets the global
						// FROMCHANGEDEVICE flag and returns RESULT_OK with "changedevice" to the
						// launching activity.
						switch (idx){
							case 0:
								Constans.FROMCHANGEDEVICE = true;
								i.putExtra("changedevice",true);

								getActivity().setResult(getActivity().RESULT_OK, i);
								getActivity().finish();
								getActivity().overridePendingTransition((R.anim.fragment_visible_to_right),0);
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

		// Casts the host to BasicActivity, so the fragment must be hosted by one; after this,
		// track changes arrive through onMetaChanged.
		setMusicStateListener();

		//initialize all view components i.e. buttons and seekbar
		initComponents(rootView);

		//send command to get information about volume and bazzlite
		DarkModeActivity.sendmessage(Constants.volstatus, CT_NOW_PLAYING);
		DarkModeActivity.sendmessage(Constants.set_bazzlight, CT_NOW_PLAYING);
		// The settings observer is registered only when not in SPP mode, and onDestroyView removes
		// it.
		if (!DarkModeActivity.isSPP){
			mSettingContentObserver = new SettingContentObserver(getActivity(), new Handler());
			getActivity().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mSettingContentObserver );
		}

		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (dialog != null)
			dialog.dismiss();
	}

	/**
	 * Binds views and wires every control, then calls setSongDetails for the first fill. It must
	 * run after audioManager is set, because it reads the stream volume.
	 */
	public void initComponents(View rootView) {
		imvAlbumArt = (ImageView) rootView.findViewById(R.id.album_art);
		btnNext = (ImageButton) rootView.findViewById(R.id.next);
		btnPrevious = (ImageButton) rootView.findViewById(R.id.previous);
		btnRepeat = (ImageButton) rootView.findViewById(R.id.repeat);
		txtSongTitle = (TextView) rootView.findViewById(R.id.song_title);
		txtSongAlbum = (TextView) rootView.findViewById(R.id.song_album);
		txtSongArtist = (TextView) rootView.findViewById(R.id.song_artist);
		txtElapsedTime = (TextView) rootView
				.findViewById(R.id.song_elapsed_time);
		btnPlayPause = (ImageButton) rootView.findViewById(R.id.play_pause);
		btnPlayPause.setOnClickListener(new PlayPauseOnClick());
		circularSeekBarProgress = (CircularSeekBar) rootView
				.findViewById(R.id.circular_seekbar);

		this.ptmInfo = rootView.findViewById(R.id.ptm_info);

		this.btnVolDown = rootView.findViewById(R.id.volume_down);
		this.btnVolUp = rootView.findViewById(R.id.volume_up);
		this.btnMute = rootView.findViewById(R.id.mute);
		this.seekBarVol = rootView.findViewById(R.id.seekbar_volume);

		this.relativeVolume = rootView.findViewById(R.id.control_volume);
		// The volume panel and mute button stay wired but are hidden unless Constans.MCU equals
		// "bp", ignoring case.
		if (!Constans.MCU.equalsIgnoreCase("bp")){
			btnMute.setVisibility(View.GONE);
			relativeVolume.setVisibility(View.GONE);
		}

		this.btnVolDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DarkModeActivity.sendmessage(Constants.voldown, CT_NOW_PLAYING);
			}
		});

		this.btnVolUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DarkModeActivity.sendmessage(Constants.volup, CT_NOW_PLAYING);
			}
		});

		this.btnMute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DarkModeActivity.sendmessage(Constants.mute, CT_NOW_PLAYING);
			}
		});

		// The slider covers 0 to 30, and its progress is cast to a char for setVolume, so a
		// progress of 30 is sent as char value 30.
		seekBarVol.setMax(30);
		// Returning false lets the SeekBar still handle the touch. Because this listener runs
		// before the SeekBar processes the event, getProgress here reflects the position from the
		// previous event.
		seekBarVol.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP: {
						// On release it waits 500 ms, then accepts device updates again and sends
						// the slider's final progress once more.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								flagVolume = true;
								DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), CT_NOW_PLAYING);
							}
						}, 500);

						break;
					}
					case MotionEvent.ACTION_MOVE: {
						// During a drag it sends only when the value changes; moving within 12
						// sends nothing, and a step to 13 sends 13.
						if (volumeNow != ((SeekBar) v).getProgress()) {
							volumeNow = ((SeekBar) v).getProgress();
							DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) (volumeNow)), CT_NOW_PLAYING);
						}
						break;
					}
					case MotionEvent.ACTION_DOWN:{
						// Blocks device replies from repositioning the thumb until the release
						// timer fires.
						flagVolume = false;

						break;
					}
				}
				return false;
			}
		});

		btnHome = (ImageButton) rootView.findViewById(R.id.btn_home);
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Home returns RESULT_OK with "gohome" and closes the host activity.
				Intent i = new Intent();
				i.putExtra("gohome",true);
				getActivity().setResult(getActivity().RESULT_OK, i);
				getActivity().finish();
				getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
			}
		});

		imvAlbumArt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Handler handler = new Handler();
				// A tap shows the info panel and posts a hide 5 s later. Each tap posts its own
				// hide, so an earlier tap's timer can close the panel sooner than 5 s after a
				// later tap.
				if (ptmInfo.getVisibility() != View.VISIBLE)
					ptmInfo.setVisibility(View.VISIBLE);

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						ptmInfo.setVisibility(View.GONE);

					}
				}, 5000);
			}
		});

		ptmInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ptmInfo.setVisibility(View.GONE);
			}
		});

		// Seeds volumeNow with the phone's volume so the first drag comparison has a baseline.
		if (!DarkModeActivity.isSPP){
			volumeNow = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}

		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

		// The toolbar is optional in the layout; when present, it becomes the action bar and its
		// title is the concatenated string "Bluetooth2".
		if (toolbar != null) {
			((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
			ActionBar actionBar = ((AppCompatActivity) getActivity())
					.getSupportActionBar();

			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle("Bluetooth" + 2);
		}
		setSongDetails();
	}

	/**
	 * Fills the track views, attaches the seek listener, wires next, previous and play/pause, then
	 * draws the repeat icon.
	 */
	private void setSongDetails() {

		updateSongDetails();
		setSeekBarListener();

		if (btnNext != null)
			btnNext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Next and previous run 200 ms after the click on the main thread.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							MusicPlayer.next();
						}
					}, 200);
				}
			});

		if (btnPrevious != null)
			btnPrevious.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							MusicPlayer.previous(getActivity(), false);
						}
					}, 200);
				}
			});

		if (btnPlayPause != null)
			btnPlayPause.setOnClickListener(new PlayPauseOnClick());

		updateRepeatState();

	}

	/**
	 * Repeat mode 2 shows repeat-on when shuffle is 0, or the shuffle icon when shuffle is 1 or 2.
	 * Mode 1 shows repeat-once, and any other mode keeps repeat-off. A click cycles the mode in
	 * MusicPlayer and redraws through this same method.
	 */
	public void updateRepeatState() {
		if (btnRepeat == null || getActivity() == null)
			return;

		Drawable drawable = getResources().getDrawable(R.drawable.ic_repeat_off);

		if (btnRepeat == null) {
			return;
		}

		if (getActivity() == null)
			return;

		switch (MusicPlayer.getRepeatMode()) {
			case 2:
				// also check if shuffle mode is on
				if (MusicPlayer.getShuffleMode() == 0) {
					drawable = getResources().getDrawable(R.drawable.ic_repeat_on);
				} else if (MusicPlayer.getShuffleMode() == 1
						|| MusicPlayer.getShuffleMode() == 2) {
					drawable = getResources().getDrawable(
							R.drawable.ic_shuffle_on);
				}

				break;
			case 1:
				drawable = getResources().getDrawable(R.drawable.ic_repeat_once);
				break;
		}

		Log.e("RM", MusicPlayer.getRepeatMode() + " + "
				+ MusicPlayer.getShuffleMode());
		btnRepeat.setImageDrawable(drawable);

		btnRepeat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MusicPlayer.cycleRepeat();
				updateRepeatState();
			}
		});
	}

	/**
	 * Called at start-up and on every metadata change. It skips the album-art load right after a
	 * play/pause click, refreshes the text and the play/pause icon, and restarts the progress
	 * loop.
	 */
	public void updateSongDetails() {
		if (!duetoplaypause && imvAlbumArt != null) {

			Uri albumArtUri = Utility.getAlbumArtUri(MusicPlayer.getAlbumId());

			// The art is cached in memory, and a blank music graphic is shown if loading fails.
			ImageLoader.getInstance().displayImage(albumArtUri.toString(),
					imvAlbumArt,

					new DisplayImageOptions.Builder()
							.cacheInMemory(true)

							.showImageOnFail(R.drawable.grfx_blank_music)
							.build(),

					new SimpleImageLoadingListener() {

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							ImageLoader.getInstance()
									.loadImageSync("drawable://2131231059");
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

						}
					});
		}

		// Cleared on every call, so only the update right after a play/pause click skips the art.
		duetoplaypause = false;

		if (btnPlayPause != null)
			updatePlayPauseFloatingButton();

		if (txtSongTitle != null) {
			txtSongTitle.setText(MusicPlayer.getTrackName());
		}

		if (txtSongAlbum != null) {
			txtSongAlbum.setText(MusicPlayer.getAlbumName());
		}

		if (txtSongArtist != null) {
			txtSongArtist.setText(MusicPlayer.getArtistName());
		}

		if (circularSeekBarProgress != null) {
			// The bar's maximum is the track duration cast to int, in the same units as
			// MusicPlayer.position, so a position can be applied as progress directly.
			circularSeekBarProgress.setMax((int) MusicPlayer.duration());
			if (mUpdateProgress != null)
				circularSeekBarProgress.removeCallbacks(mUpdateProgress);
			circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
		}
	}

	/**
	 * Shows pause while MusicPlayer reports playing and play otherwise.
	 */
	public void updatePlayPauseFloatingButton() {
		if (MusicPlayer.isPlaying()) {
			// play mode
			btnPlayPause.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_pause_dark));
		} else {
			// pause mode
			btnPlayPause.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_play_dark));
		}
	}

	/**
	 * Moves the circular bar to the current position and writes "elapsed of total" using position
	 * and duration divided by 1000; for example, 65 000 becomes 65.
	 */
	public Runnable mUpdateProgress = new Runnable() {
		@Override
		public void run() {
			long position = MusicPlayer.position();

			if (circularSeekBarProgress != null) {

				circularSeekBarProgress.setProgress((int) position);
				if (txtElapsedTime != null
						&& getActivity() != null) {
					txtElapsedTime.setText(Utility.makeShortTimeString(
							getActivity(), position / 1000)
							+ " of "

							+ Utility.makeShortTimeString(getActivity(),
									MusicPlayer.duration() / 1000));
				}
			}

			overflowcounter--;

			if (MusicPlayer.isPlaying()) {
				// The delay lands each run near the middle of a second. At position 12 300 it
				// waits 1500 − 300 = 1200 ms to reach 13 500, then 1500 − 500 = 1000 ms, so the
				// loop ticks once per second.
				int delay = (int) (1500 - position % 1000);
				// The loop stops once playback stops or the fragment is flagged paused;
				// updateSongDetails or onResume restart it.
				if (overflowcounter < 0) {
					if (!fragmentPaused) {
						overflowcounter++;
						circularSeekBarProgress.postDelayed(mUpdateProgress,
								delay);
					}
				}
			}
		}
	};

	/**
	 * Seeks only for user-driven changes, so the progress loop's own setProgress calls don't feed
	 * back into MusicPlayer.seek.
	 */
	private void setSeekBarListener() {

		if (circularSeekBarProgress != null)
			// add progress changed listener for seek bar
			circularSeekBarProgress
					.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(
								CircularSeekBar seekBar) {

						}

						@Override
						public void onStartTrackingTouch(
								CircularSeekBar seekBar) {

						}

						@Override
						public void onProgressChanged(CircularSeekBar seekBar,
								int progress, boolean fromUser) {
							// if change is due to user interaction on seek bar
							// then only move player to change position
							if (fromUser) {
								MusicPlayer.seek(progress);
							}
						}
					});

	}

	@Override
	public void onDestroyView() {
		// Unregisters while the context is still attached and clears the field so it isn't
		// unregistered twice.
		if (mSettingContentObserver != null) {
			requireContext().getContentResolver().unregisterContentObserver(mSettingContentObserver);
			mSettingContentObserver = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pairs with the registration in onCreateView.
		requireContext().unregisterReceiver(broadcastReceiver);

		if (firaPopupMenu != null)
			firaPopupMenu.dismiss();
	}

	/**
	 * Clears the paused flag and posts the progress loop 10 ms later so the display catches up
	 * after returning.
	 */
	@Override
	public void onResume() {
		super.onResume();

		fragmentPaused = false;
		if (circularSeekBarProgress != null)
			circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
	}

	@Override
	public void onMetaChanged() {

		updateSongDetails();
	}

	@Override
	public void onPlaylistChanged() {
	}

	@Override
	public void restartLoader() {
	}

	public void setMusicStateListener() {
		((BasicActivity) getActivity())
				.setMusicStateListenerListener(PAS69_NowPlayingFragment.this);
	}


	/**
	 * Hands the "databuff" payload to readMSG; the "title" extra is only logged.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("USB", "onReceive: "+intent.getStringExtra("title") );
			byte[] dataBuffer = intent.getByteArrayExtra("databuff");
			readMSG(dataBuffer);
		}

	};

	/**
	 * Ignores null frames or frames shorter than 5 bytes, then dispatches on bytes 3 and 4 and
	 * reads values from bytes 5 and 6 through hexToInt. Any exception is caught and the frame
	 * dropped, including an index past the end when a frame has exactly 5 bytes.
	 */
	public void readMSG( byte[] data) {
		if (data == null || data.length < 5)
			return;
		Log.e("EQualizer",DarkModeActivity.bytesToHex(data));
		byte a = data[3];
		byte b = data[4];
		Log.e(CT_NOW_PLAYING, "readMSG: "+ (a == (byte)-117) +" : "+ (b == (int)11)+" : " +(b == (int)5));
		try {
			// Stores mute and volume, moves the slider only while no drag is in progress, and
			// shows the sound icon when mute is 0 or the muted icon otherwise.
			if (a == (byte)-117 && b == (byte)5){
				int mute1 = DarkModeActivity.hexToInt(data[5]);
				int volumeNow1 = DarkModeActivity.hexToInt(data[6]);
				mute = mute1;
				volumeNow = volumeNow1;
				if (flagVolume)
					seekBarVol.setProgress(volumeNow1);
				if (mute == 0){
					btnMute.setImageResource(R.drawable.ic_volume_2);
				} else {
					btnMute.setImageResource(R.drawable.ic_volume_off_2);
				}
			} else if (a == (byte)-117 && b == (byte)11) {
				// These two values are read only for logging.
				int bassLevel = DarkModeActivity.hexToInt(data[5]);
				int trebleval = DarkModeActivity.hexToInt(data[6]);
				Log.e(CT_NOW_PLAYING,"readMSG Bassoke: "+ bassLevel);
				Log.e(CT_NOW_PLAYING,"readMSG Light: "+ trebleval);
			} else if (a == (byte)-124 && b == (byte)6 || b == (byte)5) {

				eq_now = DarkModeActivity.hexToInt(data[5]);
				Log.e(CT_NOW_PLAYING," EQ ==> " + eq_now);

			}
			// This check is separate from the chain above, so the same frame is tested again here.
			// Command 3 is ignored, 17 returns "turnoffnowplaying", and any other value returns it
			// under "mode"; both of the latter finish the activity.
			if (a == (byte)-127 && b == (byte)2) {
				int command = DarkModeActivity.hexToInt(data[5]);
				Log.e(CT_NOW_PLAYING,  "readMSG1: "+ command);
				Intent localIntent = new Intent();
				switch (command){
					case 3 :
						break;
					case 17 :
						localIntent.putExtra("turnoffnowplaying",true );
						getActivity().setResult(getActivity().RESULT_OK, localIntent);
						getActivity().finish();
						break;
					default:
						localIntent.putExtra("mode", command);
						getActivity().setResult(getActivity().RESULT_OK, localIntent);
						getActivity().finish();
						break;
				}
			} else if (a == (byte)-127 && b == (byte)3) {
				int command = DarkModeActivity.hexToInt(data[5]);
				Log.e(CT_NOW_PLAYING,  "readMSG2: "+ command);
				Intent localIntent = new Intent();
				switch (command){
					case 3 :
						break;
					case 17 :
						localIntent.putExtra("turnoffnowplaying",true );
						getActivity().setResult(getActivity().RESULT_OK, localIntent);
						getActivity().finish();
						break;
					default:
						localIntent.putExtra("mode", command);
						getActivity().setResult(getActivity().RESULT_OK, localIntent);
						getActivity().finish();
						break;
				}

			}


		} catch (Exception e){
		}
	}

	/**
	 * Marks the click so the metadata refresh it causes keeps the current art, then toggles
	 * playback 300 ms later.
	 */
	private class PlayPauseOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			duetoplaypause = true;

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					MusicPlayer.playOrPause();
				}
			}, 300);
		}
	}

	/**
	 * Keeps its own AudioManager, ignores notifications it causes itself, and does nothing when a
	 * change arrives.
	 */
	public class SettingContentObserver extends ContentObserver {

		private AudioManager audioManager;

		public SettingContentObserver(Context c, Handler handler)
		{
			super(handler);
			audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
		}

		@Override
		public boolean deliverSelfNotifications()
		{
			return false;
		}

		@Override
		public void onChange(boolean selfChange)
		{
		}
	}
}
