/*
 * Shows the source-selection screen for a connected audio device as a list of Bluetooth, internet
 * radio, USB, line-in and aux-in tiles, and highlights the tile that matches the stored mode and
 * source type. Tapping a tile opens the matching playback fragment through the host ModeActivity
 * when the device already reports that mode; otherwise it sends a mode-switch command through
 * ModeActivity.sendmessage. A broadcast receiver lives from onCreate to onDestroy and passes
 * device frames to readMSG, which finishes the USB switch after a link-status query. While
 * ModeActivity.currentMode is 17, a power-on panel replaces the list. An overflow menu offers
 * renaming the device and an info dialog.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.ModeActivity;
import dravoria.polytron.com.polytronaudioconnect.adapters.ModeAdapter;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxIn.PAS69_AuxInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.PAS69_AuxLine_InFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.BluetoothFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio.InternetRadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PAS69_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

public class ModeFragment_PAS_69 extends Fragment {
	/**
	 * Static and public, so the value is shared by every instance; onCreateView reloads it from
	 * the database by MAC, and the rename menu item uses it as the default text.
	 */
	public static String deviceName = "";
	private static final String TAG  = "ModeFragment_PAS_69";
	private Context mContext;
	private View view;
	private ModeAdapter adapter;
	private RelativeLayout mModeBluetooth;
	private ImageView mModePlayingBluetooth;
	private RelativeLayout mModeUSB;
	private ImageView mModePlayingUSB;
	private RelativeLayout mModeLineIn;
	private ImageView mModePlayingLineIn;
	private RelativeLayout mModeAuxIn;
	private ImageView mModePlayingAuxIn;
	private RelativeLayout mModeInternetRadio;
	private ImageView mModePlayingInternetRadio;
	private ImageButton mBtnBack;
	private TextView mDeviceName;
	private String deviceMac;
	private DBHelper dbHelper;
	private Dialog dialog;
	private TextView mIntro;

	private View mViewSelectedBluetooth;
	private View mViewSelectedUSB;
	private View mViewSelectedLineIn;
	private View mViewSelectedAuxIn;
	private View mViewSelectedInternetRadio;
	/**
	 * Stays 0 unless preferences hold a nonzero mode; 0 matches no case in the highlight switch,
	 * so then no tile is marked.
	 */
	private int selectedMode;
	/**
	 * Set by the USB tile before it queries the device link; readMSG reads it to decide which mode
	 * to request when the link reply arrives.
	 */
	private boolean usbMode;
	private boolean sdcardMode;
	private ImageButton modeMenuButton;
	FiraPopupMenu overflowMenu;

	private String CT_MODE_FRAGMENT 	= "ModeFragment";
	private ImageButton mPowerOnButton;
	private RelativeLayout mContainerTurnOn;
	LinearLayout mlistModes;
	Fragment fragment = null;
	/**
	 * Spreads a fixed gap over grid columns so that every cell gets the same total horizontal
	 * inset. Example with spanCount 2, spacing 20 and includeEdge: column 0 gets left 20-0=20 and
	 * right 1*20/2=10; column 1 gets left 20-20/2=10 and right 2*20/2=20. The outer edges are 20
	 * and the inner gap is 10+10=20.
	 */
	public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

		private int spanCount;
		private int spacing;
		private boolean includeEdge;
		/**
		 * Number of leading adapter positions treated as headers; they get zero offsets.
		 */
		private int headerNum;

		public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge, int headerNum) {
			this.spanCount = spanCount;
			this.spacing = spacing;
			this.includeEdge = includeEdge;
			this.headerNum = headerNum;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// Subtracting headerNum makes the first real item column 0; headers, and views whose
			// adapter position is NO_POSITION (-1), come out negative and fall through to the
			// zero-offset branch.
			int position = parent.getChildAdapterPosition(view) - headerNum; // item position
			if (position >= 0) {
				int column = position % spanCount; // item column
				// With includeEdge the outer edges and the bottom also get spacing. Without it the
				// outer edges get none: with 2 columns and spacing 20, column 0 gets left 0 and
				// right 20-10=10, and column 1 gets left 10 and right 20-20=0. Integer division
				// truncates when spacing does not divide evenly by spanCount.
				if (includeEdge) {
					outRect.left = spacing - column * spacing / spanCount;
					outRect.right = (column + 1) * spacing / spanCount;
					outRect.bottom = spacing; // item bottom
				} else {
					outRect.left = column * spacing / spanCount;
					outRect.right = spacing - (column + 1) * spacing / spanCount;

				}
			} else {
				outRect.left = 0;
				outRect.right = 0;
				outRect.bottom = 0;
			}

		}
	}
	// 132 = Bluetooth, 134 = internet radio
	private int sourceType = 132;
	@Override
	public void onAttach(Context context) {
		// Kept for toasts, the database helper and the casts to ModeActivity in the tile handlers,
		// so the host must be a ModeActivity.
		mContext = context;
		super.onAttach(context);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the action "sendingmessage" is received. From API 33 the receiver is registered as
		// not exported, so it gets only broadcasts from inside the app. It is tied to the
		// fragment's lifetime rather than its view, so it survives view recreation until
		// onDestroy.
		IntentFilter mIntentFilter = new IntentFilter("sendingmessage");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			ContextCompat.registerReceiver(requireContext(), broadcastReceiver, mIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		} else {
			requireContext().registerReceiver(broadcastReceiver, mIntentFilter);
		}
	}
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The "title" extra is only logged; readMSG acts on the "databuff" bytes alone.
			Log.e("USB", "onReceive: "+intent.getStringExtra("title"));
			readMSG(intent.getByteArrayExtra("databuff"));
		}
	};
	/**
	 * Reads a frame as index 3 = command, index 4 = order, index 5 = device-link bitmask. A null
	 * frame or one shorter than 6 bytes is ignored. Only command -127 with order 4 is handled, and
	 * only while one of the mode flags is set.
	 */
	public void readMSG(byte[] data) {
		if (data == null || data.length < 6) {
			return;
		}
		byte hmi_cmd = data[3];
		byte hmi_order = data[4];
		// Java bytes are signed, so a 0x81 command byte compares as -127.
		if (hmi_cmd == -127 && hmi_order == 4) {
			byte device_link = data[5];
			if(usbMode){
				// The masked compare requires every bit of USBLink to be present. If a bit is
				// missing, the user is told there are no songs, but the USB mode request below is
				// still sent.
				if ((device_link & Constans.USBLink) != Constans.USBLink) {
					Toast.makeText(mContext, getResources().getString(R.string.no_song), Toast.LENGTH_LONG).show();
				}
				// Cleared so that later link replies do not trigger another USB mode request.
				usbMode = false;
				ModeActivity.sendmessage(ModeActivity.selectMode(2), TAG);
			}else if(sdcardMode){
				if ((device_link & Constans.SDLink) != Constans.SDLink){
					Toast.makeText(mContext, getResources().getString(R.string.no_song), Toast.LENGTH_LONG).show();
				}
				ModeActivity.sendmessage(ModeActivity.selectMode(1), TAG);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Log.e(TAG, "onCreateView: ");
		view = inflater.inflate(R.layout.fragment_mode_pas_69, container, false);
		dbHelper = new DBHelper(mContext);
		// Requires a DEVICE_MAC argument; the header name is looked up in the database by that
		// MAC.
		deviceMac = getArguments().getString("DEVICE_MAC");
		deviceName = dbHelper.getNameBluetooth(deviceMac);
		mIntro = (TextView) view.findViewById(R.id.mode_intro);

		adapter = new ModeAdapter(mContext);

		RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);

		// A stored mode of 0x00 counts as none, and selectedMode keeps its current value.
		if(PreferencesUtility.getMode() != 0x00){
			selectedMode = PreferencesUtility.getMode();
		}
		// Bluetooth and internet radio share device mode 3, so this stored value decides which of
		// the two tiles is highlighted.
		sourceType = PreferencesUtility.getSourceType();
		// Must run before the switch below, because it binds the selection and playing views that
		// the switch makes visible.
		initListMode(view);

		// selected mode
		switch (selectedMode) {
			// Mode 3 highlights Bluetooth when sourceType is 132 and internet radio when it is
			// 134; any other value leaves both off. Modes 2, 6 and 7 match the values the USB,
			// line-in and aux-in tiles pass to selectMode.
			case 3:
				if (sourceType == 132) {
					mViewSelectedBluetooth.setVisibility(View.VISIBLE);
					mModePlayingBluetooth.setVisibility(View.VISIBLE);
				}
				else if (sourceType == 134) {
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
			case 7:
				mViewSelectedAuxIn.setVisibility(View.VISIBLE);
				mModePlayingAuxIn.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}

		mBtnBack = (ImageButton) view.findViewById(R.id.btn_back);
		mDeviceName = (TextView) view.findViewById(R.id.device_name);
		mDeviceName.setText(deviceName);

		// turnOn
		mContainerTurnOn = view.findViewById(R.id.container_turnon);
		mPowerOnButton = view.findViewById(R.id.icon_turnon);
		mPowerOnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sends mode 17 to the device; the panel itself is shown or hidden only by the
				// currentMode check in onResume.
				ModeActivity.sendmessage(ModeActivity.selectMode(17),CT_MODE_FRAGMENT);
			}
		});
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes the whole host activity rather than popping this fragment.
				getActivity().finish();
			}
		});

		modeMenuButton = (ImageButton) view.findViewById(R.id.btn_popup_menu);
		modeMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Display display = getActivity().getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);

				// Menu width is a fixed 244 dp converted to pixels for the screen density; at
				// density 2.0 this gives 488 px.
				int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

				overflowMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, width);
				overflowMenu.addMenuItem(R.drawable.ic_edit, getString(R.string.edit_name));
				overflowMenu.addMenuItem(R.drawable.ic_device_info, getString(R.string.about));
				overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int selection, long id) {
						// Selection indexes follow the addMenuItem order: 0 is edit name, 1 is
						// about.
						switch (selection) {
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

		// Checked here as well as in onResume so that the power-on panel is already in place when
		// the view first appears.
		if(ModeActivity.currentMode == 17) {
			showTurnOnMode();
		}

		// anim
		Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
		// The back button fades in each time the view is created.
		mBtnBack.setVisibility(View.VISIBLE);
		mBtnBack.startAnimation(anim);
		return view;
	}

	/**
	 * Binds the mode tiles and their selection overlays. Each handler applies one rule: if
	 * ModeActivity.lastMode already equals the tile's mode, it opens the playback fragment;
	 * otherwise it sends selectMode and leaves the switch to the device.
	 */
	private void initListMode(View view){
		// init list mode
		mlistModes = ( LinearLayout) view.findViewById(R.id.list_modes);
		mModeBluetooth = (RelativeLayout) view.findViewById(R.id.mode_bluetooth);
		mModeUSB = (RelativeLayout) view.findViewById(R.id.mode_usb);
		mModeLineIn = (RelativeLayout) view.findViewById(R.id.mode_linein);
		mModeAuxIn = (RelativeLayout) view.findViewById(R.id.mode_auxin);
		mModeInternetRadio = (RelativeLayout) view.findViewById(R.id.mode_internet_radio);

		mModeBluetooth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ModeActivity.lastMode==3) {
					// The source type is saved before either branch runs, so the highlight logic
					// in onCreateView marks Bluetooth for mode 3 when the screen is rebuilt.
					sourceType = 132;
					PreferencesUtility.setSourceType(sourceType);
					((ModeActivity)mContext).changeFragment(new BluetoothFragment(), null, ModeActivity.FRAGMENT_BLUETOOTH);
				}else{
					sourceType = 132;
					PreferencesUtility.setSourceType(sourceType);
					ModeActivity.sendmessage(ModeActivity.selectMode(3),TAG);
				}
			}
		});

		mModeInternetRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("changefragment","--");
				if(ModeActivity.lastMode==3) {
					// Same as the Bluetooth tile but saves 134, so mode 3 is later shown as
					// internet radio.
					sourceType = 134;
					PreferencesUtility.setSourceType(sourceType);
					((ModeActivity)mContext).changeFragment(new InternetRadioFragment(), null, ModeActivity.FRAGMENT_INTERNET_RADIO);
				}else{
					sourceType =  134;
					PreferencesUtility.setSourceType(sourceType);
					ModeActivity.sendmessage(ModeActivity.selectMode(3),TAG);
				}
			}
		});



		mModeUSB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the device is already in mode 2, the volume and bazzlight status are
				// requested under the USB fragment tag before the now-playing screen opens.
				if(ModeActivity.lastMode==2) {
					fragment = new PAS69_USBSDNowPlaying();
					ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_USB);
					ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_USB);
					((ModeActivity)mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_USB);
				}else{
					// Instead of switching directly, this marks a pending USB request and queries
					// the device link; readMSG then sends selectMode(2) when the reply arrives.
					// sdcardMode is reset so that the reply takes the USB branch.
					usbMode = true;
					sdcardMode = false;
					ModeActivity.sendmessage(Constants.get_device_link, TAG);
				}
			}
		});

		mModeLineIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Line-in is mode 6 and follows the same pattern as USB, but switches directly
				// without a link query.
				if(ModeActivity.lastMode==6) {
					fragment = new PAS69_AuxLine_InFragment();
					ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_LINE_IN);
					ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_LINE_IN);
					((ModeActivity)mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_LINE_IN);
				}else{
					ModeActivity.sendmessage(ModeActivity.selectMode(6),TAG);
				}
			}
		});

		mModeAuxIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Aux-in is mode 7 and follows the line-in pattern.
				if(ModeActivity.lastMode==7) {
					fragment = new PAS69_AuxInFragment();
					ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_AUX_IN);
					ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_AUX_IN);
					((ModeActivity)mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_AUX_IN);
				}else{
					ModeActivity.sendmessage(ModeActivity.selectMode(7),TAG);
				}
			}
		});

		// views selected
		mViewSelectedBluetooth = view.findViewById(R.id.view_selected_bluetooth);
		mViewSelectedUSB = view.findViewById(R.id.view_selected_usb);
		mViewSelectedLineIn = view.findViewById(R.id.view_selected_linein);
		mViewSelectedAuxIn = view.findViewById(R.id.view_selected_auxin);
		mViewSelectedInternetRadio = view.findViewById(R.id.view_selected_internet_radio);

		// Overlay handlers repeat the tile logic but do not change sourceType.
		mViewSelectedBluetooth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ModeActivity.lastMode==3) {
					((ModeActivity)mContext).changeFragment(new BluetoothFragment(), null, ModeActivity.FRAGMENT_BLUETOOTH);
				}else{
					ModeActivity.sendmessage(ModeActivity.selectMode(3),TAG);
				}
			}
		});

		mViewSelectedInternetRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In mode 3 the stored sourceType picks the fragment; a value other than 132 or
				// 134 makes the tap do nothing.
				if(ModeActivity.lastMode==3) {
					if (sourceType == 132) {
						((ModeActivity)mContext).changeFragment(new BluetoothFragment(), null, ModeActivity.FRAGMENT_BLUETOOTH);
					}
					else if (sourceType == 134) {
						((ModeActivity)mContext).changeFragment(new InternetRadioFragment(), null, ModeActivity.FRAGMENT_INTERNET_RADIO);
					}
				}else{
					ModeActivity.sendmessage(ModeActivity.selectMode(3),TAG);
				}
			}
		});

		// Unlike the USB tile, the overlay requests mode 2 directly, without the link query that
		// goes through readMSG.
		mViewSelectedUSB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ModeActivity.lastMode==2) {
					fragment = new PAS69_USBSDNowPlaying();
					ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_USB);
					ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_USB);
					((ModeActivity)mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_USB);
				}else{
					ModeActivity.sendmessage(ModeActivity.selectMode(2),TAG);
				}
			}
		});
		mViewSelectedLineIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ModeActivity.lastMode==6) {
					fragment = new PAS69_AuxLine_InFragment();
					ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_LINE_IN);
					ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_LINE_IN);
					((ModeActivity)mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_LINE_IN);
				}else{
					ModeActivity.sendmessage(ModeActivity.selectMode(6),TAG);
				}
			}
		});
		mViewSelectedAuxIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ModeActivity.lastMode==7) {
					fragment = new PAS69_AuxInFragment();
					ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_AUX_IN);
					ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_AUX_IN);
					((ModeActivity)mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_AUX_IN);
				}else{
					ModeActivity.sendmessage(ModeActivity.selectMode(7),TAG);
				}
			}
		});


		// images playing
		mModePlayingBluetooth = (ImageView) view.findViewById(R.id.mode_playing_bluetooth);
		mModePlayingUSB = (ImageView) view.findViewById(R.id.mode_playing_usb);
		mModePlayingLineIn = (ImageView) view.findViewById(R.id.mode_playing_linein);
		mModePlayingAuxIn = (ImageView) view.findViewById(R.id.mode_playing_auxin);
		mModePlayingInternetRadio = (ImageView) view.findViewById(R.id.mode_playing_internet_radio);
	}
	/**
	 * The menu button is also disabled so that it cannot receive clicks while hidden.
	 */
	private void showTurnOnMode() {
		mContainerTurnOn.setVisibility(View.VISIBLE);
		// hide
		mlistModes.setVisibility(View.GONE);
		mIntro.setVisibility(View.GONE);
		modeMenuButton.setVisibility(View.GONE);
		modeMenuButton.setEnabled(false);

	}

	/**
	 * Reverses showTurnOnMode exactly, restoring the list, intro text and menu button.
	 */
	private void hideTurnOnMode() {
		mContainerTurnOn.setVisibility(View.GONE);// hide
		// show
		mlistModes.setVisibility(View.VISIBLE);
		mIntro.setVisibility(View.VISIBLE);
		modeMenuButton.setVisibility(View.VISIBLE);
		modeMenuButton.setEnabled(true);

	}


	@Override
	public void onPause() {
		super.onPause();
		// The popup menu and the info dialog are held in fields, so they can be dismissed when the
		// fragment pauses.
		if (overflowMenu != null) {
			overflowMenu.dismiss();
		}
		if(dialog != null)
		{
			dialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		if (overflowMenu != null) {
			overflowMenu.dismiss();
		}
		// This must pair with the registration in onCreate.
		requireContext().unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Pre-fills the dialog with the current name. OK rejects an empty entry with a toast and keeps
	 * the dialog open; otherwise it passes the MAC and new name to checKBluetooth and updates the
	 * header text only when that returns true.
	 */
	private void showDialogEditBluetoothName(String name, String mac) {
		final Dialog dialog = new Dialog(mContext);
		dialog.setContentView(R.layout.bluetoothname);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// This local helper shadows the field of the same name.
		DBHelper dbHelper = new DBHelper(mContext);
		// set the custom dialog components
		final EditText editTextDeviceName = (EditText) dialog.findViewById(R.id.editTextDeviceName);
		editTextDeviceName.setText(name);

		Button cancelButton= (Button) dialog.findViewById(R.id.cancel_button);
		// if button is clicked, close the custom dialog
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button okButton = (Button) dialog.findViewById(R.id.ok_button);
		// if button is clicked, save the new name and close the custom dialog
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newName = editTextDeviceName.getText().toString();
				// Only an empty string is rejected; a name made only of spaces passes.
				if(newName.isEmpty()) {
					Toast.makeText(getContext(), "You must fill name device", Toast.LENGTH_SHORT).show();
					return;
				}
				boolean res = dbHelper.checKBluetooth(mac, newName);
				if(res) {
					mDeviceName.setText(newName);
				}
				// The dialog closes whether or not the save reported success.
				dialog.cancel();
			}
		});
		dialog.show();
	}


	private void deviceInfo() {

		// Stored in the field, unlike the rename dialog, so onPause can dismiss it.
		dialog = new Dialog(mContext);
		dialog.setContentView(R.layout.dialog_info_device);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// set the custom dialog components
		Button btnClose = (Button) dialog.findViewById(R.id.btnClose);

		TextView txtInfoDevice = dialog.findViewById(R.id.txtInfoDevice);
		// Shows the static connected-device name and software version held in Constans.
		txtInfoDevice.setText(getString(R.string.devicename) + Constans.CONNECTED_DEVICE_NAME + "\n" + getString(R.string.softwareversion) + Constans.SOFTWARE_VERSION);

		// if button is clicked, close the custom dialog
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
		Log.e(TAG, "deviceInfo: ");

	}

	@Override
	public void onResume() {
		Log.e(TAG, "onResume: ");
		// Checked on every resume, because currentMode can change while the fragment is paused,
		// for example after the power-on command.
		if(ModeActivity.currentMode == 17) {
			showTurnOnMode();
		}
		else {
			hideTurnOnMode();
		}

		super.onResume();
	}
}
