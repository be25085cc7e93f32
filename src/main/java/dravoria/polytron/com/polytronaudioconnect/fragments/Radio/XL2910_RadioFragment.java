/*
 * Runs the radio screen for a connected audio device. User actions become byte commands sent
 * through DarkModeActivity.sendmessage. Device replies arrive as "sendingmessage" broadcasts, and
 * readMSG parses them to move the frequency label and wheel, the volume bar and the button icons.
 * Frequencies travel as integer hundredths, so 87.5 becomes 8750, and stored stations are looked
 * up and saved by that value through DBHelper. setProg sets flagRadioSave from the database, and
 * the favorite button and the overflow menu layout both read it afterwards.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.Radio;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.ListRadioActivity;
import dravoria.polytron.com.polytronaudioconnect.adapters.EqualizerListAdapter;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.models.radio;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;

import co.ralrozo.framework.FiraPopupMenu;

import com.lantouzi.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class XL2910_RadioFragment extends Fragment {

	/**
	 * The tuning wheel is built from these bounds; setProg and the station-list parser use the
	 * same range as 8750 to 10800 in hundredths.
	 */
	private static final double MIN_FREQ = 87.5;
	private static final double MAX_FREQ = 108;
	private static final String CT_RADIO = XL2910_RadioFragment.class.getSimpleName();

	private ImageButton
						butBazz,
						btnFavorite,
						VolUp,
						VolDown,
						butPrevStation,
						butNextStation,
						butSurr,
						btnMute,
						btnBack,
						btnEq,
						modeMenuButton;

	private SeekBar seekBarVolume;
	private View view;
	private  TextView lblFreq, lblradiostation;
	private  ImageView icon_radio;
	Dialog dialogEq;

	private int eq_now, volumeNow;

	/**
	 * Number given to the next auto-named "Radio N" entry; it goes back to 1 whenever the station
	 * table is cleared for a scan or a new list.
	 */
	private int count = 1;

	/**
	 * While false, volume reports from the device do not move the seek bar, so a drag in progress
	 * is not overwritten.
	 */
	private boolean flagVolume=true;

	private WheelView mWheelView;

	private List<String> items;

	private DBHelper dbhelper;

	private Dialog dialogSave;
	/**
	 * True when setProg found the current frequency saved in the database; it adds the edit-name
	 * menu entry and stops the favorite button from opening the save dialog.
	 */
	private boolean flagRadioSave;

	private FiraPopupMenu overflowMenu;


	/**
	 * Forwards the raw "databuff" bytes of each broadcast to readMSG, which runs on the main
	 * thread and may touch views directly.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("USB", "onReceive: "+intent.getStringExtra("title"));
			readMSG(intent.getByteArrayExtra("databuff"));
		}
	};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_xl2910_radio, container, false);

		IntentFilter filter = new IntentFilter("sendingmessage");

		// Registered as not exported, so only broadcasts from this app reach readMSG; onDestroy
		// removes it.
		ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

		butPrevStation = view.findViewById(R.id.butPrevStation);
		butNextStation = view.findViewById(R.id.butNextStation);
		VolDown = view.findViewById(R.id.volume_down);
		VolUp = view.findViewById(R.id.volume_up);
		butBazz = view.findViewById(R.id.bazzoke);
		btnMute = view.findViewById(R.id.mute);
		btnFavorite = view.findViewById(R.id.btnFav);
		butSurr = view.findViewById(R.id.surround);
		seekBarVolume = view.findViewById(R.id.seekbar_volume);
		icon_radio = view.findViewById(R.id.icon_radio);

		btnEq = view.findViewById(R.id.equalizer);
		btnEq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openDialogEqualizer();
			}
		});
		lblFreq =  view.findViewById(R.id.lblFrequency);
		lblradiostation =  view.findViewById(R.id.lblradiostation);
		mWheelView = view.findViewById(R.id.wheelview);
		btnBack = view.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getFragmentManager().popBackStack();
				getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
			}
		});

		icon_radio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});


		modeMenuButton = (ImageButton) view.findViewById(R.id.btn_popup_menu);
		modeMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Display display = getActivity().getWindowManager().getDefaultDisplay();
				Point displaySize = new Point();
				display.getSize(displaySize);
				// 244dp is converted to pixels for the current screen density before it is passed
				// to the popup as its left padding.
				int paddingListLeft = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 244,
						getResources().getDisplayMetrics());
				overflowMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, paddingListLeft);

				overflowMenu.addMenuItem(getString(R.string.scan_radio));
				// The edit-name entry is present only for saved stations, so every later item sits
				// one position lower; the click handler below must keep the same two position
				// maps.
				if(flagRadioSave){
					overflowMenu.addMenuItem(getString(R.string.edit_name));
				}
				overflowMenu.addMenuItem(getString(R.string.stations));
				overflowMenu.addMenuItem(getString(R.string.change_device));
				overflowMenu.addMenuItem(getString(R.string.turn_off));

				overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
					@Override
					public void onMenuItemClick() {

					}

					@Override
					public void onMenuItemClick(int itemPosition, long itemId) {
						if (flagRadioSave){
							if(itemPosition==0){
								// A scan disables the wheel and clears the table; both are undone
								// in readMSG when the device returns its stored station list.
								mWheelView.setEnabled(false);
								count = 1;
								dbhelper.deleteDBRadio();
								DarkModeActivity.sendmessage(Constants.autoscan_radio,CT_RADIO);
							}
							else if(itemPosition==2){
								Intent intent = new Intent(getContext(),ListRadioActivity.class);
								intent.putExtra("position",lblFreq.getText().toString());
								startActivityForResult(intent,1);
							}else if(itemPosition==3){
								// Resets the mode, opens device selection and leaves this screen;
								// FROMCHANGEDEVICE is set so other code can tell the return came
								// from a device change.
								DarkModeActivity.currentMode =0;
								Intent intent = new Intent(view.getContext(),DeviceListActivity.class);
								startActivityForResult(intent,99);

								Constans.FROMCHANGEDEVICE=true;

								getFragmentManager().popBackStack();
								getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
							}else if (itemPosition==4){
								DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17),CT_RADIO);
								getFragmentManager().popBackStack();
							} else if(itemPosition==1){
								// The label text times 100 gives the hundredths key used by the
								// database, for example "87.5" gives 8750.
								double freq = Float.parseFloat(""+lblFreq.getText())*100;
								// The placeholder "RADIO" set by setProg means no name was found,
								// so there is nothing to edit.
								if(!lblradiostation.getText().toString().equalsIgnoreCase("radio")) {
									openDialogEditName(new radio(lblradiostation.getText().toString(), (int) freq, ""));
								}
							}

						}else {

							if(itemPosition==0){
								mWheelView.setEnabled(false);
								count = 1;
								dbhelper.deleteDBRadio();
								DarkModeActivity.sendmessage(Constants.autoscan_radio,CT_RADIO);
							}

							else if(itemPosition==1){
								Intent intent = new Intent(getContext(),ListRadioActivity.class);
								intent.putExtra("position",lblFreq.getText().toString());
								startActivityForResult(intent,1);
							}else if(itemPosition==2){

								DarkModeActivity.currentMode =0;
								Intent intent = new Intent(view.getContext(),DeviceListActivity.class);
								startActivityForResult(intent,99);

								Constans.FROMCHANGEDEVICE=true;

								getFragmentManager().popBackStack();
								getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
							}else if (itemPosition==3){
								DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17),CT_RADIO);
								getFragmentManager().popBackStack();
							}
						}
					}

				});
				overflowMenu.show();
			}
		});

		dbhelper = new DBHelper(getContext());


		items = new ArrayList<>();
		// Steps a by whole MHz from 87.5 and adds ten 0.1 steps each time, which gives 87.5
		// through 88.4, then 88.5 through 89.4, and so on. At a = 107.5 only 107.5 through 108.0
		// are added before the break, because 107.5 + 0.5 equals 108 exactly. The list has 206
		// entries, with index 0 at "87.5".
		for(double a = MIN_FREQ; a <= MAX_FREQ; a++) {
				Log.e(CT_RADIO, ""+a);
				items.add(String.valueOf(a));
				if(a < MAX_FREQ) {
					items.add(String.valueOf(a+0.1));
					items.add(String.valueOf(a+0.2));
					items.add(String.valueOf(a+0.3));
					items.add(String.valueOf(a+0.4));
					items.add(String.valueOf(a+0.5));
					if(a+0.5 == MAX_FREQ) {
						break;
					}

					items.add(String.valueOf(a+0.6));
					items.add(String.valueOf(a+0.7));
					items.add(String.valueOf(a+0.8));
					items.add(String.valueOf(a+0.9));
				}

		}

		mWheelView.setItems(items);
		mWheelView.selectIndex(0);
		lblFreq.setText(items.get(0));
		// Only a settled selection tunes the device; the changed callback just tracks the label
		// while the wheel is moving.
		mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
			@Override
			public void onWheelItemSelected(WheelView view, int position) {

				lblFreq.setText(String.format(view.getItems().get(position)));

				// The chosen text times 100 gives the hundredths value that GoTo packs into a
				// command.
				float freq = Float.parseFloat(view.getItems().get(position))*100;
				byte[] bytes = GoTo((int)freq);
				DarkModeActivity.sendmessage(bytes,CT_RADIO);

			}

			@Override
			public void onWheelItemChanged(WheelView view, int position) {

				lblFreq.setText(String.format(view.getItems().get(position)));

			}
		});

		btnFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Favorites are keyed by the same hundredths value as the rest of the screen.
				double freq = Float.parseFloat(""+lblFreq.getText())*100;

				dbhelper.getRadioWhereFreq(String.valueOf((int) freq));
				// Saving is offered only when setProg has not marked this frequency as saved.
				if (!flagRadioSave) {
					openDialog((int) freq);
				}

			}
		});

		VolUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DarkModeActivity.sendmessage(Constants.volup,CT_RADIO);
			}
		});
		VolDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DarkModeActivity.sendmessage(Constants.voldown,CT_RADIO);
			}
		});
		butBazz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Constans.BAZZOKE =0;
				DarkModeActivity.sendmessage(Constants.bazzoke,CT_RADIO);

			}
		});
		btnMute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DarkModeActivity.sendmessage(Constants.mute,CT_RADIO);

			}
		});

		butPrevStation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				DarkModeActivity.sendmessage(Constants.prevstation_radio,CT_RADIO);

			}
		});

		butNextStation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				DarkModeActivity.sendmessage(Constants.nextstation_radio,CT_RADIO);

			}
		});

		butSurr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DarkModeActivity.sendmessage(Constants.surround,CT_RADIO);
			}
		});
		butSurr.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				DarkModeActivity.sendmessage(Constants.random_color,CT_RADIO);
				return true;
			}
		});

		// The bar covers 0 to 30, and readMSG sets the progress from the device's volume byte.
		seekBarVolume.setMax(30);
		seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the SeekBar still handle each touch itself. Because this
				// listener runs before the bar's own handling, the progress read on a move is the
				// one from the previous event, so the final value is sent again on release.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// pause volume updates from the device while dragging
						flagVolume = false;

						break;

					case MotionEvent.ACTION_MOVE:

						// A command is sent only when the progress really changed, which keeps a
						// steady drag from sending the same volume over and over.
						if(volumeNow != seekBarVolume.getProgress()){
							volumeNow=seekBarVolume.getProgress();
							char b = (char) volumeNow;

							DarkModeActivity.sendmessage(DarkModeActivity.setVolume(b),CT_RADIO);
						}

						break;


					case MotionEvent.ACTION_UP:

						 // The 500 ms wait lets the final position settle before device updates
						 // resume. The last progress is then sent again, so the device matches the
						 // bar.
						 Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            public void run() {
                                flagVolume = true;
                                char b = (char) ((SeekBar) v).getProgress();
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume(b),CT_RADIO);
                            }
                        },500);

						break;
				}
				return false;
			}
		});

		return view;
	}

	/**
	 * Reuses the save dialog layout with a different title. On save it renames the given radio
	 * record, asks the device for current status, and updates the label. An empty name only shows
	 * a toast and keeps the dialog open.
	 */
	private void openDialogEditName(radio favorite) {
		final Dialog dialog = new Dialog(getContext());

		dialog.setContentView(R.layout.save_radio);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		final EditText editText = (EditText) dialog.findViewById(R.id.editTextSaveName);
		editText.setText(lblradiostation.getText());


		TextView txtName = dialog.findViewById(R.id.lblName);
		txtName.setText(getContext().getResources().getString(R.string.edit_station));

		Button btnCancel = dialog.findViewById(R.id.cancel_button);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button btnSave = dialog.findViewById(R.id.ok_button);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				String name = editText.getText().toString();

				// An empty name is rejected, so a station is never saved without a name.
				if (name.isEmpty()) {
					Toast.makeText(getContext(), getContext().getResources().getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
				} else {

					favorite.setName(name);

					// The record passed in was built from the label frequency; updateDBRadio is
					// expected to match it by that frequency.
					dbhelper.updateDBRadio(favorite);
					DarkModeActivity.sendmessage(Constants.getcurstatus_radio,CT_RADIO);
					lblradiostation.setText(name);

					dialog.dismiss();
				}

			}
		});

		dialog.show();
	}


	/**
	 * Creates a favorite record with the kind "FAV" at the given hundredths frequency, then
	 * requests device status. Keeping the dialog in dialogSave lets onDestroy dismiss it.
	 */
	private void openDialog(int freq) {
		final Dialog dialog = new Dialog(getContext());
		dialogSave = dialog;
		dialog.setContentView(R.layout.save_radio);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		final EditText editText = (EditText) dialog.findViewById(R.id.editTextSaveName);
		Button btnCancel = dialog.findViewById(R.id.cancel_button);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogSave.dismiss();
			}
		});

		Button btnSave = dialog.findViewById(R.id.ok_button);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String name = editText.getText().toString();

				if (name.isEmpty()) {
					Toast.makeText(getContext(), getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
				} else {

					radio fav = new radio(name, freq,"FAV");

					dbhelper.insertRadio(fav);
					DarkModeActivity.sendmessage(Constants.getcurstatus_radio,CT_RADIO);
					dialogSave.dismiss();
				}
			}
		});

		dialog.show();
	}


	/**
	 * Shows the equalizer list for this model. The adapter receives eq_now + 1, where eq_now is
	 * the last value readMSG got from the device.
	 */
	public void openDialogEqualizer() {
		final Dialog dialog = new Dialog(getContext());
		dialogEq = dialog;
		dialog.setContentView(R.layout.dialog_equalizer);

		String[] COUNTRY_LIST = Constans.LIST_EQUALIZER_XL2910;
		EqualizerListAdapter name = new EqualizerListAdapter(dialogEq,COUNTRY_LIST, eq_now +1);

		ListView listEq = dialog.findViewById(R.id.list);

		listEq.setAdapter(name);

		dialog.show();
	}

	/**
	 * Undoes what onCreateView and the dialog methods set up: the receiver registration, the popup
	 * and any open dialogs.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		requireContext().unregisterReceiver(broadcastReceiver);

		if (overflowMenu != null) {
			overflowMenu.dismiss();
		}

		if (dialogSave !=null){
			dialogSave.dismiss();
		}

		if (dialogEq !=null){
			dialogEq.dismiss();
		}
	}

	/**
	 * Dispatches on byte 3 and byte 4 of the message; the early return ensures both exist. Each
	 * branch that reads further checks the message length first, except the station-list branch,
	 * which bounds its loop instead. No branch sends anything back except the ones that ask the
	 * device for current status.
	 */
	public void readMSG(byte[] message){
		if (message == null || message.length < 5) {
			return;
		}
		byte header = message[3];
		byte content = message[4];

		Log.e(CT_RADIO, "eq: "+ DarkModeActivity.bytesToHex(message));
		// These three replies carry no data to show; each one only triggers a status request, and
		// the reply to that request fills the screen.
		if ((header == -118 && content == 5)){
			DarkModeActivity.sendmessage(Constants.getcurstatus_radio,CT_RADIO);

		}
		else if ((header == -118 && content == 6)){
			DarkModeActivity.sendmessage(Constants.getcurstatus_radio,CT_RADIO);

		}
		else if ((header == -118 && content == 7)){
			DarkModeActivity.sendmessage(Constants.getcurstatus_radio,CT_RADIO);

		}
		else if ((header == -118 && content == 12) && message.length >= 9){//freq
			// Bytes 7 and 8 are turned into hex text and parsed in base 16, which gives the
			// frequency in hundredths.
			byte[] destination = Arrays.copyOfRange(message,7, 9);
			Log.e("radio_freq", "readMSG: "+destination);
			String radio_freq = DarkModeActivity.bytesToHex(destination);

			Log.e("radio_freq", "readMSG: "+radio_freq);
			long radio =  Long.parseLong(radio_freq,16);

			// (int)radio/10 is integer division and the result is then divided by 10f, so 8750
			// gives 875 and then 87.5. A value such as 8755 also gives 87.5, because the last
			// digit is dropped.
			setProg((int)radio/10/10f,radio);

		}
		else if ((header == -117 && content == 6) && message.length >= 7){//freq
			// Same conversion as above, but here the two frequency bytes sit at offsets 5 and 6.
			byte[] destination = Arrays.copyOfRange(message,5, 7);
			String radio_freq = DarkModeActivity.bytesToHex(destination);
			long radio =  Long.parseLong(radio_freq,16);

			setProg((int)radio/10/10f,radio);
		}
		else if( (header == -117 && content == 5) && message.length >= 7){//volume

			// Byte 5 sets the mute icon: 0 shows ic_volume and anything else shows ic_volume_off.
			// Byte 6 is the volume level for the bar.
			int vol = DarkModeActivity.hexToInt(message[5]);

			// volumeNow is updated even during a drag, so the next move in the touch listener
			// compares against the device's value.
			volumeNow = DarkModeActivity.hexToInt(message[6]);
			if (flagVolume) {
				seekBarVolume.setProgress((int) volumeNow);
			}
			if(vol==0)
				btnMute.setImageResource(R.drawable.ic_volume);
			else
				btnMute.setImageResource(R.drawable.ic_volume_off);
		}
		else if(( header == -117 && content == 11) && message.length >= 7){//bazzoke and surround state
			// Byte 5 switches the bazzoke icon and byte 6 the surround icon; a surround value
			// above 1 leaves that icon unchanged.
			int Bassoke = DarkModeActivity.hexToInt(message[5]);
			int Light = DarkModeActivity.hexToInt(message[6]);

			Log.e(CT_RADIO, "readMSG Bassoke: "+Bassoke );
			Log.e(CT_RADIO, "readMSG Light: "+Light );
			if (Bassoke==0)
				butBazz.setImageResource(R.drawable.ic_bazzoke_off);
			else
				butBazz.setImageResource(R.drawable.ic_bazzoke_on);
			Log.e(CT_RADIO, "readMSG: "+Light);
			if (Light==0)
				butSurr.setImageResource(R.drawable.ic_surround_off);
			else if (Light==1){
				butSurr.setImageResource(R.drawable.ic_surround_on);
			}

		}
		else if(((header == -124 && content == 6) || (header == -124 && content == 5)) && message.length >= 6){//Eq Now
			// Only the stored value changes here; openDialogEqualizer reads it the next time the
			// dialog opens.
			int Bassoke = DarkModeActivity.hexToInt(message[5]);
				eq_now = Bassoke;
				Log.e(CT_RADIO, "eq now: "+eq_now );
		}
		else if ((header == -118 && content == 13)){//stored station list
			// The device list replaces the whole table, so the auto-numbering starts again at
			// "Radio 1".
			dbhelper.deleteDBRadio();
			 count = 1;

			// Byte 2 is the number of station bytes, which start at offset 5. The loop also stops
			// at the end of the array, so a count larger than the message cannot read past it.
			int lenMemoryRadio = DarkModeActivity.hexToInt(message[2]);


			Log.e("lenMemoryRadio", "readMSG: "+(lenMemoryRadio+6));

			for (int i=5;i<(lenMemoryRadio+5) && i<message.length;i++){

				int radio = getFMStation(message[i]);

				Log.e("radio", "radio : "+message[i]+" = "+radio);


				// Zero means an empty slot. Values outside 8750 to 10800 are skipped and do not
				// use up a number.
				if (radio != 0 )  {
					if (radio >= 8750 && radio <= 10800) {
						radio newradio = new radio("Radio "+count, radio,"ORI" );
						dbhelper.insertRadio(newradio);
						count++;
					}
				}
			}
			// Re-enables tuning after a scan.
			mWheelView.setEnabled(true);
		}

	}

	/**
	 * Maps a slot value n to hundredths as (n - 1) * 10 + 8750, so 1 gives 8750 (87.5) and 206
	 * gives 10800 (108.0), matching the 206 wheel entries. A value of 0 is returned unchanged so
	 * that callers can skip it.
	 */
	public int getFMStation(byte radioHex){
		int radio = DarkModeActivity.hexToInt(radioHex);

		if (radio != 0 ){
			radio = ((radio-1)*10)+8750;
		}
		return radio;
	}


	/**
	 * radio is the MHz value for display and lookup on the wheel; freq is the hundredths key for
	 * the database. When the table is empty, the label falls back to "RADIO" and flagRadioSave
	 * keeps its previous value.
	 */
	private void setProg(float radio, long freq) {

		lblFreq.setText(""+radio);
		Log.e(CT_RADIO, "setProg: "+Double.toString(radio) );

		if(dbhelper.getAllDBradio().size() > 0) {

			String radiosName = dbhelper.getRadioWhereFreq(""+freq);

			lblradiostation.setText(radiosName);

			if (dbhelper.getStateRadio(String.valueOf(freq))==true){
				flagRadioSave = true;
				btnFavorite.setImageResource(R.drawable.ic_fav_on);

			}else{
				flagRadioSave = false;
				btnFavorite.setImageResource(R.drawable.ic_fav_off1);
			}
		}else if (dbhelper.getAllDBradio().size() == 0){

			lblradiostation.setText("RADIO");
			btnFavorite.setImageResource(R.drawable.ic_fav_off1);

		}

		// A wheel index is found by comparing text, so the float's string form has to match an
		// item exactly; for example 87.5f gives "87.5", which matches index 0. The loop does not
		// stop early, so the last match wins.
		for (int i =0; i < items.size(); i++){
			if (items.get(i).equalsIgnoreCase(lblFreq.getText().toString())){
				mWheelView.selectIndex(i);
				Log.e(CT_RADIO, "setProg items : " + i);
			}
		}

	}

	/**
	 * Builds an 8-byte tune command with the frequency in hundredths at bytes 5 and 6. A one-byte
	 * result from intToHexByteArray is placed in byte 6, with byte 5 set to zero.
	 */
	private byte[] GoTo(int freq) {

		byte[] bytes = DarkModeActivity.intToHexByteArray(freq);

		byte[] msg = new byte[8];
		msg[0] = (byte) 0x55;
		msg[1] = (byte) 0xAA;
		msg[2] = (byte) 0x02;
		msg[3] = (byte) 0x0A;
		msg[4] = (byte) 0x02;

		if (bytes.length<2){
			msg[5] = 0;
			msg[6] = bytes[0];
		}else{
			msg[5] = bytes[0];
			msg[6] = bytes[1];
		}
		// checksum: negated sum of bytes 2..6
		int sum=0;
		for (int a=2;a<7;a++){
			sum= sum+msg[a];
		}
		// The cast keeps the low 8 bits, so bytes 2 through 7 add up to zero modulo 256.
		byte checksum = (byte) (0-sum);

		msg[7] = checksum;

		return msg;
	}
}
