/*
 * Shows the speaker's source-selection screen. It restores the highlighted source from stored
 * preferences and sends mode-switch commands through ModeActivity. When the device is already in a
 * tile's mode, a tap opens that mode's detail fragment instead. Replies come back as
 * "sendingmessage" broadcasts, which the receiver hands to readMSG. That is how a USB switch
 * finishes after its link-state check. When ModeActivity.currentMode is 17, the source list is
 * swapped for a turn-on panel.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.ModeActivity;
import dravoria.polytron.com.polytronaudioconnect.adapters.ModeAdapter;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.BluetoothFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio.InternetRadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.LineIn.PAS29_LineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PAS29_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

public class ModeFragment_PAS_29 extends Fragment {

	private static final String TAG = ModeFragment_PAS_29.class.getSimpleName();
	/**
	 * Sender tag used only for the power-on message; every other message here is tagged with TAG
	 * or a fragment name.
	 */
	private String CT_MODE_FRAGMENT = "ModeFragment";
	private View view;
	private Context mContext;
	/**
	 * Holds the last USB or line-in detail fragment created by a click, just before it is passed
	 * to changeFragment.
	 */
	Fragment fragment = null;
	LinearLayout mlistModes;
	private RelativeLayout mModeBluetooth, mModeUSB, mModeLineIn, mModeInternetRadio;
	private View mViewSelectedBluetooth, mViewSelectedUSB, mViewSelectedInternetRadio, mViewSelectedLineIn;
	private ImageView mModePlayingBluetooth, mModePlayingUSB, mModePlayingInternetRadio, mModePlayingLineIn;
	private DBHelper dbHelper;
	private String deviceMac;
	/**
	 * Static, so its value is shared by every instance of this fragment. It is loaded by MAC in
	 * onCreateView and used as the starting text of the edit-name dialog.
	 */
	public static String deviceName = "";
	private TextView mDeviceName;
	/**
	 * Holds only the device-info dialog, so onPause can dismiss it.
	 */
	private Dialog dialog;
	private RelativeLayout mContainerTurnOn;
	private ImageButton mBtnBack, mPowerOnButton, modeMenuButton;
	private TextView mIntro;
	private ModeAdapter adapter;
	/**
	 * Set by the USB tile when the device is not yet in mode 2. It tells readMSG that the next
	 * link-state reply belongs to a USB switch.
	 */
	private boolean usbMode;
	/**
	 * readMSG checks this only when usbMode is false. It then tests the link bits against
	 * Constans.SDLink and selects device mode 1.
	 */
	private boolean sdcardMode;
	/**
	 * Starts at 0, which matches no case in onCreateView's switch, so no source is highlighted
	 * unless a nonzero mode was stored.
	 */
	private int selectedMode;
	// 132 = bluetooth source, 134 = internet radio source
	private int sourceType = 132;
	FiraPopupMenu overflowMenu;

	/**
	 * Logs the title and connectionstate extras and passes the databuff byte array to readMSG. It
	 * is registered in onCreateView and unregistered in onDestroy.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
			Log.e("USB", "onReceive: " + intent.getBooleanExtra("connectionstate", true));
			readMSG(intent.getByteArrayExtra("databuff"));
		}
	};

	public void onAttach(Context context) {
		// Stored before anything else uses it. DBHelper, the dialogs and the tile handlers depend
		// on it, and the handlers cast it to ModeActivity, so the host activity must be a
		// ModeActivity.
		mContext = context;
		super.onAttach(context);
	}

	/**
	 * Reads bytes 3, 4 and 5, so the buffer needs at least six bytes; a shorter array throws
	 * ArrayIndexOutOfBoundsException and null throws NullPointerException. Only a message with
	 * byte 3 equal to -127 and byte 4 equal to 4 is acted on; all others are ignored.
	 */
	public void readMSG(byte[] buff) {
		switch (buff[3]) {
			case -127:
				if (buff[4] == 4) {
					// Byte 5 is a bit set. The test passes only when every bit of Constans.USBLink
					// is present; if any is missing a toast warns, but the mode switch is still
					// sent.
					byte links = buff[5];
					if (usbMode) {
						if ((links & Constans.USBLink) != Constans.USBLink) {
							Toast.makeText(mContext, getResources().getString(R.string.no_song), Toast.LENGTH_LONG)
									.show();
						}
						// Cleared so that later link replies do not trigger another USB switch
						// unless the USB tile is tapped again.
						usbMode = false;
						ModeActivity.sendmessage(ModeActivity.selectMode(2), TAG);
					} else if ((sdcardMode)) {
						if ((links & Constans.SDLink) != Constans.SDLink) {
							Toast.makeText(mContext, getResources().getString(R.string.no_song), Toast.LENGTH_LONG)
									.show();
						}
						ModeActivity.sendmessage(ModeActivity.selectMode(1), TAG);
					}
				}
				break;
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Log.e(TAG, "onCreateView: ");
		view = inflater.inflate(R.layout.fragment_mode_pas_29, container, false);
		IntentFilter intentFilter = new IntentFilter("sendingmessage");
		// On API 33 and above a receiver registered at runtime must state whether it is exported.
		// The receiver is registered as not exported, so only this app can deliver to it.
		if(Build.VERSION.SDK_INT >= 33) {
			ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		} else {
			ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		}
		dbHelper = new DBHelper(mContext);

		// The arguments must carry "DEVICE_MAC"; if no arguments bundle was set, getArguments
		// returns null and this line throws.
		deviceMac = getArguments().getString("DEVICE_MAC");

		deviceName = dbHelper.getNameBluetooth(deviceMac);

		mIntro = view.findViewById(R.id.mode_intro);
		adapter = new ModeAdapter(mContext);

		GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);

		// A stored mode of 0 counts as none, so selectedMode keeps its default. sourceType, by
		// contrast, is reloaded every time.
		if (PreferencesUtility.getMode() != 0) {
			selectedMode = PreferencesUtility.getMode();
		}
		sourceType = PreferencesUtility.getSourceType();

		// Must run before the switch, because it looks up the highlight views the switch shows.
		// For example, selectedMode 3 with sourceType 134 lights the internet radio tile, not the
		// Bluetooth one.
		initListMode(view);
		switch (selectedMode) {
			case 3:
				if (sourceType == 132) {
					mViewSelectedBluetooth.setVisibility(View.VISIBLE);
					mModePlayingBluetooth.setVisibility(View.VISIBLE);
				} else if (sourceType == 134) {
					mViewSelectedInternetRadio.setVisibility(View.VISIBLE);
					mModePlayingInternetRadio.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				mViewSelectedUSB.setVisibility(View.VISIBLE);
				mModePlayingUSB.setVisibility(View.VISIBLE);
				break;
			case 6:
				mViewSelectedLineIn.setVisibility(View.VISIBLE);
				mModePlayingLineIn.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}

		mBtnBack = view.findViewById(R.id.btn_back);
		mDeviceName = view.findViewById(R.id.device_name);
		mDeviceName.setText(deviceName);
		mContainerTurnOn = view.findViewById(R.id.container_turnon);
		mPowerOnButton = view.findViewById(R.id.icon_turnon);

		// This handler only sends the request. The turn-on panel is hidden later in onResume, once
		// ModeActivity.currentMode is no longer 17.
		mPowerOnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Send message to main activity to turn on the speaker
				ModeActivity.sendmessage(ModeActivity.selectMode(17), CT_MODE_FRAGMENT);
			}
		});

		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});


		modeMenuButton = view.findViewById(R.id.btn_popup_menu);
		modeMenuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Display display = getActivity().getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);

				// Converts 244 dp to pixels for the popup width; at density 2.0 this is 488 px,
				// and the float result is truncated by the cast.
				int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources()
						.getDisplayMetrics());
				overflowMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, width);
				overflowMenu.addMenuItem(R.drawable.ic_edit, getString(R.string.edit_name));
				overflowMenu.addMenuItem(R.drawable.ic_device_info, getString(R.string.about));
				overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int order, long itemId) {
						// order is the position in which the items were added: 0 is edit name and
						// 1 is about.
						switch (order) {
							case 0:
								showDialogEditBluetoothName(deviceName, deviceMac);
								break;
							case 1:
								deviceInfo();
								break;
						}
					}

					@Override
					public void onMenuItemClick() {

					}

				});
				overflowMenu.show();

			}
		});
		
		// While the device is in mode 17, the source list is replaced with the power-on panel;
		// onResume repeats this check on every resume.
		if (ModeActivity.currentMode == 17)
			showTurnOnMode();
		
		Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
		mBtnBack.setVisibility(View.VISIBLE);
		mBtnBack.startAnimation(fadeIn);
		return view;
	}

	/**
	 * Looks up the source tiles, their highlight views and their playing icons, and wires the
	 * click handlers. Each handler compares ModeActivity.lastMode with its own mode: if they match
	 * it opens the detail fragment, otherwise it asks the device to switch and stays on this
	 * screen.
	 */
	private void initListMode(View view) {
		mlistModes = view.findViewById(R.id.list_modes);
		mModeBluetooth = view.findViewById(R.id.mode_bluetooth);
		mModeUSB = view.findViewById(R.id.mode_usb);
		mModeLineIn = view.findViewById(R.id.mode_linein);
		mModeInternetRadio = view.findViewById(R.id.mode_internet_radio);
		mModeBluetooth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Bluetooth and internet radio share device mode 3, and only sourceType tells them
				// apart. It is saved in both branches, so a later onCreateView restores the right
				// highlight.
				if (ModeActivity.lastMode == 3) {
					sourceType = 132;
					PreferencesUtility.setSourceType(sourceType);
					((ModeActivity) mContext).changeFragment(
							new BluetoothFragment(),
							null, ModeActivity.FRAGMENT_BLUETOOTH);
				} else {
					sourceType = 132;
					PreferencesUtility.setSourceType(sourceType);
					ModeActivity.sendmessage(ModeActivity.selectMode(3), TAG);
				}
			}
		});

		mModeInternetRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.e("changefragment","--");
				if (ModeActivity.lastMode == 3) {
					sourceType = 134;
					PreferencesUtility.setSourceType(sourceType);
					((ModeActivity) mContext).changeFragment(
							new InternetRadioFragment(),
							null, ModeActivity.FRAGMENT_INTERNET_RADIO);
				} else {
					sourceType = 134;
					PreferencesUtility.setSourceType(sourceType);
					ModeActivity.sendmessage(ModeActivity.selectMode(3), TAG);
				}
			}
		});

		mModeUSB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With USB already active, the handler requests the equalizer, volume status and
				// set_bazzlight before opening now-playing. The last two are tagged with the USB
				// fragment's name.
				if (ModeActivity.lastMode == 2) {
					ModeActivity.sendmessage(Constants.get_equalizer, TAG);
					fragment = new PAS29_USBSDNowPlaying();
					ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_USB);
					ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_USB);
					((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_USB);
				} else {
					// No switch is sent here. The handler asks for the device link state, and
					// readMSG sends selectMode(2) when the reply arrives. usbMode must be set, and
					// sdcardMode cleared, before the request so that readMSG takes the USB branch.
					usbMode = true;
					sdcardMode = false;
					ModeActivity.sendmessage(Constants.get_device_link, TAG);

				}
			}
		});

		mModeLineIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same pattern as USB, except the mode-6 switch is sent at once, with no link
				// check.
				if (ModeActivity.lastMode == 6) {
					ModeActivity.sendmessage(Constants.get_equalizer, TAG);
					fragment = new PAS29_LineInFragment();
					ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_LINE_IN);
					ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_LINE_IN);
					((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_LINE_IN);
				} else {
					ModeActivity.sendmessage(ModeActivity.selectMode(6), TAG);
				}
			}
		});

		mViewSelectedBluetooth = view.findViewById(R.id.view_selected_bluetooth);
		mViewSelectedUSB = view.findViewById(R.id.view_selected_usb);
		mViewSelectedLineIn = view.findViewById(R.id.view_selected_linein);
		mViewSelectedInternetRadio = view.findViewById(R.id.view_selected_internet_radio);

		// The highlight views work like the tiles, but they never change sourceType.
		mViewSelectedBluetooth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (ModeActivity.lastMode == 3) {
					((ModeActivity) mContext).changeFragment(
							new BluetoothFragment(),
							null, ModeActivity.FRAGMENT_BLUETOOTH);
				} else {
					ModeActivity.sendmessage(ModeActivity.selectMode(3), TAG);
				}
			}
		});

		mViewSelectedInternetRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With mode 3 active, the screen is chosen by the current sourceType; for any
				// value other than 132 or 134 nothing opens.
				if (ModeActivity.lastMode == 3) {
					if (sourceType == 132) {
						((ModeActivity) mContext).changeFragment(
								new BluetoothFragment(),
								null, ModeActivity.FRAGMENT_BLUETOOTH);
					} else if (sourceType == 134) {
						((ModeActivity) mContext).changeFragment(
								new InternetRadioFragment(),
								null, ModeActivity.FRAGMENT_INTERNET_RADIO);
					}
				} else {
					ModeActivity.sendmessage(ModeActivity.selectMode(3), TAG);
				}
			}
		});

		mViewSelectedUSB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (ModeActivity.lastMode == 2) {
					ModeActivity.sendmessage(Constants.get_equalizer, TAG);
					fragment = new PAS29_USBSDNowPlaying();
					ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_USB);
					ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_USB);
					((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_USB);
				} else {
					// Unlike the USB tile, this selects mode 2 directly, without the link-state
					// check in readMSG.
					ModeActivity.sendmessage(ModeActivity.selectMode(2), TAG);
				}
			}
		});

		mViewSelectedLineIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (ModeActivity.lastMode == 6) {
					ModeActivity.sendmessage(Constants.get_equalizer, TAG);
					fragment = new PAS29_LineInFragment();
					ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_LINE_IN);
					ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_LINE_IN);
					((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_LINE_IN);
				} else {
					ModeActivity.sendmessage(ModeActivity.selectMode(6), TAG);
				}
			}
		});

		mModePlayingBluetooth = view.findViewById(R.id.mode_playing_bluetooth);
		mModePlayingUSB = view.findViewById(R.id.mode_playing_usb);
		mModePlayingLineIn = view.findViewById(R.id.mode_playing_linein);
		mModePlayingInternetRadio = view.findViewById(R.id.mode_playing_internet_radio);
	}

	/**
	 * Besides hiding the source list, this disables the menu button, so edit-name and about cannot
	 * be opened while the speaker is off.
	 */
	private void showTurnOnMode() {
		mContainerTurnOn.setVisibility(View.VISIBLE);
		mlistModes.setVisibility(View.GONE);
		mIntro.setVisibility(View.GONE);
		modeMenuButton.setVisibility(View.GONE);
		modeMenuButton.setEnabled(false);
	}
	
	private void hideTurnOnMode() {
		mContainerTurnOn.setVisibility(View.GONE);
		mlistModes.setVisibility(View.VISIBLE);
		mIntro.setVisibility(View.VISIBLE);
		modeMenuButton.setVisibility(View.VISIBLE);
		modeMenuButton.setEnabled(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the popup and the info dialog so they are not left showing over a paused
		// fragment.
		if (overflowMenu != null) {
			overflowMenu.dismiss();
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		if (overflowMenu != null) {
			overflowMenu.dismiss();
		}
		// Pairs with the registration in onCreateView; requireContext throws IllegalStateException
		// if the fragment is no longer attached.
		requireContext().unregisterReceiver(this.broadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Computes left, right and bottom offsets for items in a grid with spanCount columns. The
	 * first headerNum adapter positions are treated as headers.
	 */
	public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

		private int spanCount;
		private int spacing;
		private boolean includeEdge;
		private int headerNum;

		public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge, int headerNum) {
			this.spanCount = spanCount;
			this.spacing = spacing;
			this.includeEdge = includeEdge;
			this.headerNum = headerNum;
		}

		@Override
		public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
			// Headers, and views with no adapter position (-1), give a negative value and get zero
			// offsets.
			int position = parent.getChildAdapterPosition(view) - headerNum; // item position

			if (position >= 0) {
				int column = position % spanCount; // item column

				if (includeEdge) {
					// Example with spanCount 2 and spacing 10: column 0 gets left 10 and right 5,
					// column 1 gets left 5 and right 10. The outer edges keep the full spacing and
					// the inner gap is 5+5=10. Integer division truncates: with spacing 7, column
					// 0's right is 3 and column 1's left is 4.
					outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
					outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

					outRect.bottom = spacing; // item bottom
				} else {
					// Without edges, with spanCount 2 and spacing 10: column 0 gets left 0 and
					// right 5, column 1 gets left 5 and right 0, so only the inner gap of 10
					// remains.
					outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
					outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
				}
			} else {
				outRect.left = 0;
				outRect.right = 0;
				outRect.bottom = 0;
			}
		}
	}

	/**
	 * The parameters shadow the fields of the same names; the dialog is a local variable, so it is
	 * separate from the dialog field.
	 */
	private void showDialogEditBluetoothName(String deviceName, String deviceMac) {
		final Dialog dialog = new Dialog(mContext);
		dialog.setContentView(R.layout.bluetoothname);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		DBHelper dbHelper = new DBHelper(mContext);
		final EditText editTextDeviceName = dialog.findViewById(R.id.editTextDeviceName);
		editTextDeviceName.setText(deviceName);
		Button okButton = dialog.findViewById(R.id.ok_button);
		Button cancelButton = dialog.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String edittextdevicename = editTextDeviceName.getText().toString();
				// An empty name shows a toast and leaves the dialog open for another try.
				if (edittextdevicename.isEmpty()) {
					Toast.makeText(getContext(), "You must fill name device", Toast.LENGTH_SHORT).show();
				} else {
					// The header label is updated only when checKBluetooth returns true; the
					// dialog closes either way.
					if (dbHelper.checKBluetooth(deviceMac, edittextdevicename)) {
						mDeviceName.setText(edittextdevicename);
					}
					dialog.cancel();
				}
			}
		});
		dialog.show();
	}

	private void deviceInfo() {
		// Stored in the field so onPause can dismiss it. The text shows
		// Constans.CONNECTED_DEVICE_NAME and Constans.SOFTWARE_VERSION after their string labels.
		dialog = new Dialog(mContext);
		dialog.setContentView(R.layout.dialog_info_device);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		final Button btnClose = dialog.findViewById(R.id.btnClose);
		TextView infodevice = dialog.findViewById(R.id.txtInfoDevice);
		infodevice.setText(getString(R.string.devicename) + Constans.CONNECTED_DEVICE_NAME + "\n" + getString(R.string.softwareversion) + Constans.SOFTWARE_VERSION);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
		Log.e(TAG, "deviceInfo: ");
	}

	/**
	 * Rechecks the power state on every resume. This is the only place the turn-on panel is hidden
	 * again after the speaker leaves mode 17.
	 */
	public void onResume() {
		Log.e(TAG, "onResume: ");
		if (ModeActivity.currentMode == 17) {
			showTurnOnMode();
		} else {
			hideTurnOnMode();
		}
		super.onResume();
	}
}
