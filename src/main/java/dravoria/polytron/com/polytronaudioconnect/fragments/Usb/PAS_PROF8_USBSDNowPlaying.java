/*
 * Shows a device's USB or SD-card playback screen: elapsed time and duration, title, artist, play
 * state, repeat mode, volume, mute and the bazzoke toggle. Device replies reach it as byte frames
 * carried in the "databuff" extra of a local "sendingmessage" broadcast and are routed to readMSG,
 * which decodes each frame by its command and subcommand bytes and updates the views. User actions
 * and follow-up queries go back out through DarkModeActivity.sendmessage, tagged with TAG. Many
 * replies trigger the next request (status leads to title and artist, title leads to artist and
 * song info, a file change leads to a file-info query), so the screen fills itself in through
 * chained exchanges.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.Usb;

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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.USBSDListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.WirelessMicActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;
import dravoria.polytron.com.polytronaudioconnect.utils.Utility;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

import co.ralrozo.framework.FiraPopupMenu;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class PAS_PROF8_USBSDNowPlaying extends Fragment {

  private String TAG = "PAS_PROF8_USBSDNowPlaying";
  ImageButton btnNext, btnPrev, btnMute, btnRepeat, btnPlayPause, btnBack, modeMenuButton, btnBazzoke;
  ImageButton VolUp, VolDown;
  ImageView imvAlbumArt;
  TextView elapsedtime, songtitle, songalbum, songartist, txtSourceMode;
  CircularSeekBar circularSeekBarProgress;
  private String songTitle = "";
  /**
   * Two-byte id of the file last reported in a position frame. It starts at {0,0}, so the first
   * frame naming a non-zero file counts as a change and triggers a file-info request; getInfoFile
   * copies these bytes into its query.
   */
  private byte[] curFile = new byte[2];
  /**
   * Static, so it is shared by every instance. Set when the user releases the circular seek bar
   * and cleared by the next position frame, which is then skipped so the thumb does not jump back
   * before the seek takes effect.
   */
  public static boolean touchSeekTime = false;
  private RelativeLayout ptmInfo;
  /**
   * flagVolume is false while the user's finger is on the volume bar, so incoming volume reports
   * do not move the thumb. flagSong is set just before a file-info request and allows only the
   * next file-name reply to fill in the title.
   */
  private boolean flagVolume = true,
          flagSong;
  private View view;
  private FiraPopupMenu firaPopupMenu;

  /**
   * Formatted track length, such as " 0:04:00", appended to every elapsed-time label. It stays
   * empty until a 0x83/0x21 duration frame arrives.
   */
  private String songDuration = "";
  private RelativeLayout volLayout;
  private LinearLayout bazzokeLayout;
  private SeekBar SeekBarVol;
  /**
   * Last volume value, set from device reports or from dragging. While dragging, a new command is
   * sent only when the bar's progress differs from this value.
   */
  private int volumeNow, eq_now;
  public static boolean isPlayPauseAnimating = false;
  /**
   * Label for the mic-priority menu item, built only from a 0x84/0x2B frame. Until such a frame
   * arrives it stays null, and the popup menu adds that null as its fourth item.
   */
  private String MicPrior;

  /**
   * Receives the frames that DarkModeActivity broadcasts. It logs the "title" extra and hands the
   * raw "databuff" bytes to readMSG on the main thread.
   */
  private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Log.e("USB", "onReceive: "+intent.getStringExtra("title"));
      readMSG(intent.getByteArrayExtra("databuff"));
    }
  };

  @Override
  public void onResume() {
    Log.e("Lifecycle", "mip onResume: USBNowPlaying" );
    super.onResume();
  }

  @Override
  public void onStart() {
    Log.e("Lifecycle", "mip onStart: USBNowPlaying" );
    // Registration happens in onStart and is undone in onStop, so frames update the views only
    // while the fragment is visible. The two calls must stay paired, because unregistering a
    // receiver that was never registered throws.
    IntentFilter localIntentFilter = new IntentFilter("sendingmessage");
    ContextCompat.registerReceiver(requireContext(), broadcastReceiver, localIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    super.onStart();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Log.e("Lifecycle", "mip onCreateView: usbnowplaying" );
    View view = inflater.inflate(R.layout.fragment_pasprof2_nowplaying_usbsd, container, false);
    this.view = view;

    initComponents(view);

    IntentFilter intentFilter = new IntentFilter("sendingmessage");

    return view;
}

  @Override
  public void onStop() {
    Log.e("Lifecycle", "mip onStop: USBNowPlaying" );
    requireContext().unregisterReceiver(broadcastReceiver);
    super.onStop();
  }

  @Override
  public void onDestroy() {
    Log.e("Lifecycle", "mip onDestroy: USBNowPlaying" );
    super.onDestroy();
    // The popup holds a reference to the anchor button, so it is dismissed here and in onPause so
    // that it does not outlive the fragment's views.
    if (firaPopupMenu != null){
      Log.e(getActivity().getLocalClassName(),"onDestroy: PASS" );
      firaPopupMenu.dismiss();
    }
  }

  /**
   * Binds the views from the inflated layout and wires every control to a device command. It also
   * applies device-specific visibility and shows the source (SD or USB) saved in preferences. It
   * must run before any frame reaches readMSG, because readMSG writes to these fields.
   */
  public void initComponents(View v) {
    imvAlbumArt = v.findViewById(R.id.album_art);
    btnNext = v.findViewById(R.id.next);
    btnPrev = v.findViewById(R.id.previous);
    btnRepeat = v.findViewById(R.id.repeat);
    btnMute = v.findViewById(R.id.mute);
    songtitle = v.findViewById(R.id.song_title);
    songalbum = v.findViewById(R.id.song_album);
    songartist = v.findViewById(R.id.song_artist);
    elapsedtime = v.findViewById(R.id.song_elapsed_time);
    txtSourceMode = v.findViewById(R.id.source_mode);
    btnPlayPause = v.findViewById(R.id.play_pause);
    btnPlayPause.setOnClickListener(playPauseOnClickListener);
    circularSeekBarProgress = v.findViewById(R.id.circular_seekbar);
    circularSeekBarProgress.setPointerAlpha(0);

    //volume
    volLayout = v.findViewById(R.id.control_volume);
    VolDown = v.findViewById(R.id.volume_down);
    VolUp = v.findViewById(R.id.volume_up);
    SeekBarVol = v.findViewById(R.id.seekbar_volume);
    btnBazzoke = v.findViewById(R.id.bazzoke);
    bazzokeLayout = v.findViewById(R.id.layout_bazzoke);
    bazzokeLayout.setVisibility(View.VISIBLE);
    songtitle.setSelected(true);
    // On the PASPRO8F3 and PASPRO15GP3 the bazzoke row is hidden and the volume controls are
    // shown. On other device names volLayout keeps the visibility the layout gives it.
    if(Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO8F3") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO15GP3")){
      bazzokeLayout.setVisibility(View.GONE);
    }

    if(Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO8F3") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO15GP3")){
      volLayout.setVisibility(View.VISIBLE);
    }

    btnBazzoke.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Constans.BAZZOKE is cleared before the toggle is sent. For software types other than
        // "A", readMSG shows the bazzoke icon as off only while both the reported status and this
        // flag are 0.
        Constans.BAZZOKE = 0;
        DarkModeActivity.sendmessage(Constants.bazzoke,TAG);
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


    // The bar runs from 0 to 30, and its progress is sent as one character through setVolume.
    // Device volume reports are written into the bar directly, so they are assumed to use the same
    // range.
    SeekBarVol.setMax(30);
    SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          // Pressing the bar stops incoming reports from moving the thumb under the finger.
          case MotionEvent.ACTION_DOWN:
            flagVolume = false;
            break;
          case MotionEvent.ACTION_UP:
            // Half a second after release, report handling resumes and the final position is sent
            // once more. This lets the last value win over any report still in flight from the
            // drag.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                flagVolume = true;
                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);
              }
            }, 500);
            break;
          case MotionEvent.ACTION_MOVE:
            // While dragging, a command goes out only when the integer progress changes. Touch
            // moves that stay on the same step send nothing.
            if (volumeNow != ((SeekBar)v).getProgress()) {
              volumeNow = ((SeekBar) v).getProgress();
              DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
            }
            break;
        }

        // Returning false leaves the event unconsumed, so the SeekBar still moves its own thumb.
        return false;
      }
    });

    btnBack = v.findViewById(R.id.btn_back);
    btnBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getFragmentManager().popBackStack();
        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
      }
    });

    ptmInfo = v.findViewById(R.id.ptm_info);
    // Tapping the album art shows the ptm info panel, and tapping the panel hides it again.
    imvAlbumArt.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (ptmInfo.getVisibility() != View.VISIBLE) {
          ptmInfo.setVisibility(View.VISIBLE);
        }
      }
    });

    ptmInfo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ptmInfo.setVisibility(View.GONE);
      }
    });
    btnRepeat.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        DarkModeActivity.sendmessage(Constants.set_repeat,TAG);
      }
    });
    btnMute.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        DarkModeActivity.sendmessage(Constants.mute,TAG);
      }
    });

    modeMenuButton = v.findViewById(R.id.btn_popup_menu);
    modeMenuButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        Point point = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(point);
        int dimenSize = 244;
        // The popup width is 244dp converted to pixels for the current screen density. For
        // example, at a density of 2.0 it becomes 488px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimenSize, getResources().getDisplayMetrics());
        firaPopupMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, padding);
        firaPopupMenu.addMenuItem(getString(R.string.file_list));
        firaPopupMenu.addMenuItem(getString(R.string.change_device));
        firaPopupMenu.addMenuItem(getString(R.string.mic_effect));
        firaPopupMenu.addMenuItem(MicPrior);
        firaPopupMenu.addMenuItem(getString(R.string.wireless_mic_lower));
        firaPopupMenu.addMenuItem(getString(R.string.turn_off));
        firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
          @Override
          public void onMenuItemClick(int i, long l) {
            Intent intent;
            switch (i){
              case 0:
                //intent ke usbsdList
                DarkModeActivity.sendmessage(Constants.stop_ptm,TAG);
                intent = new Intent(getActivity(), USBSDListActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                break;
              case 1:
                // Switching device resets DarkModeActivity.currentMode and sets FROMCHANGEDEVICE
                // before leaving this screen, then opens the device list.
                DarkModeActivity.currentMode = 0;
                intent = new Intent(getContext(), DeviceListActivity.class);
                startActivityForResult(intent, 99);
                Constans.FROMCHANGEDEVICE = true;
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                break;
              case 2:
                intent = new Intent(getContext(), KaraokeActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                break;
              case 3:
                DarkModeActivity.sendmessage(Constants.set_MicPriority,TAG);
                break;
              case 4:
                intent = new Intent(view.getContext(), WirelessMicActivity.class);
                startActivityForResult(intent, 99);
                break;
              case 5:
                // Turning off is sent as mode 17 through selectMode.
                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17),TAG);
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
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


    // The saved source picks the label and the placeholder art: 1 means SD card and 2 means USB.
    // Any other value leaves the layout's defaults in place.
    switch (PreferencesUtility.getMode()){
      case 1:
        txtSourceMode.setText(getResources().getString(R.string.source_sdcard));
        imvAlbumArt.setImageResource(R.drawable.ic_memorycard_nonmedia_icon);
        break;
      case 2:
        txtSourceMode.setText(getResources().getString(R.string.source_usb));
        imvAlbumArt.setImageResource(R.drawable.ic_usb_icon);
        break;
    }

    circularSeekBarProgress.setPointerColor(getResources().getColor(R.color.colorAccent));
    circularSeekBarProgress.setPointerHaloColor(getResources().getColor(R.color.colorAccent));
    circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
      @Override
      public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {

      }

      @Override
      public void onStartTrackingTouch(CircularSeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(CircularSeekBar seekBar) {
        // Raising the flag first makes readMSG skip the next position frame, so the thumb is not
        // pulled back to the old position. The progress is in milliseconds, because the bar's max
        // is set to the track duration in ms.
        touchSeekTime = true;
        DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()),TAG);

        // The milliseconds are broken down into h:mm:ss, with the hour space-padded by %2d. For
        // example, 125000 gives 125 s, then 2 min 5 s, which shows " 0:02:05 of " plus
        // songDuration.
        int sec = seekBar.getProgress() / 1000;
        int minute = sec / 60;
        sec = sec % 60;

        int minute_ = minute % 60;
        int hour = minute/60;
        elapsedtime.setText(String.format("%2d", hour)
                + ":" + String.format("%02d", minute_)
                + ":" + String.format("%02d", sec)
                + " of " + songDuration);
      }
    });
    btnNext.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        DarkModeActivity.sendmessage(Constants.next,TAG);
      }
    });
    btnPrev.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        DarkModeActivity.sendmessage(Constants.prev,TAG);
      }
    });


    //set toolbar
    Toolbar toolbar = v.findViewById(R.id.toolbar);
    if (toolbar != null) {
      ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
      ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
      ab.setDisplayHomeAsUpEnabled(true);
      ab.setTitle("Bluetooth2");

    }
  }

  @Override
  public void onPause() {
    super.onPause();
    Log.e("USBSD", "onPause: PASS" );
    if (firaPopupMenu != null){
      Log.e("USBSD","onPause: PASS 2" );
      firaPopupMenu.dismiss();
    }
  }

  /**
   * Decodes one device frame. Byte 3 is the command and byte 4 the subcommand; the payload offsets
   * depend on the pair. Every recognised reply changes views, and many send a follow-up request.
   */
  public void readMSG(byte[] buff_msg) {
    // Any exception while decoding, such as reading past the end of a short frame, is caught at
    // the bottom of this method. In that case the rest of the frame is dropped, and view changes
    // already made stay in place.
    Log.e(TAG, DarkModeActivity.bytesToHex(buff_msg));
    int cmd, subcmd, dur_m, dur_s, Charset, status, mute1;
    String name = "";
    // While the file list is loading every song, no frame is handled here, so those replies do not
    // disturb this screen.
    if (USBSDListActivity.requestAllSong) return;
    // Both values are sign-extended bytes, which is why they are compared with (byte) casts such
    // as (byte) 0x83 (-125). Subcommands below 0x80 compare equal to their plain literals.
    cmd = buff_msg[3];
    subcmd = buff_msg[4];

    try {
      if (cmd == (byte) 0x83) {
        switch (subcmd) {
          case 0x20:
            // Play state is in byte 6: 3 shows the pause icon, while 0 and 4 show the play icon.
            // Other values leave the icon as it is.
            status = DarkModeActivity.hexToInt(buff_msg[6]);
            if (status == 0)
              btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
            else if (status == 3)
              btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
            else if (status == 4)
              btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
            if (status == 4 || status == 0) {
              // Bytes 15–18 are read as one big-endian hex number in milliseconds. For example, 00
              // 03 A9 80 is 240000 ms.
              int dur = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(buff_msg, 15, 19)), 16);
              int dur_msc = dur;
              int sec = dur / 1000;
              int minute = sec / 60;
              sec = sec % 60;
              int minute_ = minute % 60;
              int hour = minute/60;

              Log.e("cek ptm", "readMSG: " + String.format("%2d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", sec));
              elapsedtime.setText(String.format("%2d", hour) + ":" + String.format("%02d", minute_) + ":" + String.format("%02d", sec) + " of " + songDuration);
              circularSeekBarProgress.setProgress(dur_msc);

              //request information
              Handler handler1 = new Handler();
              handler1.postDelayed(new Runnable() {
                @Override
                public void run() {
                  DarkModeActivity.sendmessage(Constants.title,TAG);
                }
              }, 100);
              handler1.postDelayed(new Runnable() {
                @Override
                public void run() {
                  DarkModeActivity.sendmessage(Constants.artist,TAG);
                }
              }, 100);
            }
            // Every 0x20 frame ends with a ptm request, so status and position reporting
            // continues.
            DarkModeActivity.sendmessage(Constants.request_ptm,TAG);
            break;
          case 0x21:
            // The same four-byte millisecond field as above sets the track length. For example,
            // 240000 ms gives 240 s, then 4 min 0 s, which formats to " 0:04:00". It also becomes
            // the circular bar's maximum, so later progress values in ms map onto the full circle.
            int duration = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(buff_msg, 15, 19)), 16);

            dur_s = (int) duration / 1000;
            dur_m = dur_s / 60;
            dur_s = dur_s % 60;
            int mnt = dur_m % 60;
            int hour = dur_m/60;
            songDuration = String.format("%2d", hour) + ":" + String.format("%02d", mnt) + ":" + String.format("%02d", dur_s);
            circularSeekBarProgress.setMax(duration);
            Log.e(TAG, "cek duration: " + songDuration);
            DarkModeActivity.sendmessage(Constants.request_ptm,TAG);
            break;
        }
      }

      if (cmd == (byte) 0x83 && subcmd == 0x30) {
        // The title frame carries a charset code in byte 6 and the byte length in byte 7, followed
        // by the text from byte 8. A length of 0 leaves the name empty.
        Charset = DarkModeActivity.hexToInt(buff_msg[6]);
        int length = DarkModeActivity.hexToInt(buff_msg[7]);
        if (length != 0) {
          byte[] tmp_buff = Arrays.copyOfRange(buff_msg, 8, length + 8);
          name = Utility.convertByCharset(tmp_buff, Charset);
        }
        Log.e("USBSDNowplaying", "Name: " + name);
        if (name != "") {
          songtitle.setText(name);
          if (!songtitle.equals(name))
            songTitle = name;
        }
        // Receiving the title triggers requests for artist and song info.
        DarkModeActivity.sendmessage(Constants.artist,TAG);
        DarkModeActivity.sendmessage(Constants.songinfo,TAG);
      } else if (cmd == (byte) 0x83 && subcmd == 0x31) {
        String name_ = "";
        // The artist frame uses the same layout as the title: charset in byte 6, length in byte 7,
        // text from byte 8.
        Charset = DarkModeActivity.hexToInt(buff_msg[6]);
        int length = DarkModeActivity.hexToInt(buff_msg[7]);
        if (length != 0) {
          byte[] tmp_buff = Arrays.copyOfRange(buff_msg, 8, length + 8);
          name_ = Utility.convertByCharset(tmp_buff, Charset);
        }
        DarkModeActivity.sendmessage(Constants.request_ptm,TAG);
        songartist.setText(name_);
      } else if (cmd == (byte) 0x8B && subcmd == 0x03) {
        if (!USBSDListActivity.requestAllSong) {
          if (buff_msg.length == 14) {
            // The position report is used only when the frame is exactly 14 bytes long. Bytes 9–12
            // hold the playback position in ms.
            int position = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(buff_msg, 9, 13)), 16);
            int sec = position / 1000;
            int minute = sec / 60;
            sec = sec % 60;
            int minute_ = minute % 60;
            int hour = minute/60;
            Log.e("ptm", "readMSG: " +touchSeekTime);
            // After a user seek, this one report is dropped and the flag is cleared, so the
            // following report updates the view normally.
            if(!touchSeekTime){
              Log.e("ptm", "readMSG: "+String.format("%02d", minute_) + ":" + String.format("%02d", sec));
              elapsedtime.setText(String.format("%2d", hour) + ":" + String.format("%02d", minute_) + ":" + String.format("%02d", sec) + " of " + songDuration);
              circularSeekBarProgress.setProgress(position);
            } else {
              touchSeekTime = false;
            }

            //if current file differs from the previous file, reset progress and title, store the file and request file info & song info
            if (curFile[0] != buff_msg[7] || curFile[1] != buff_msg[8]) {
              Log.e("usbsdnow","file beda ");
              // On a file change the progress and title are cleared, and ptm is stopped, before
              // the new id is stored.
              circularSeekBarProgress.setProgress(0);
              DarkModeActivity.sendmessage(Constants.stop_ptm,TAG);
              songtitle.setText("");
              curFile[0] = buff_msg[7];
              curFile[1] = buff_msg[8];
              // An id of 0x0000 is stored but triggers no request. For a real file, after 200 ms,
              // flagSong is set and both the file-info query and song info are sent.
              if (curFile[0] != 0 || curFile[1] != 0) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    flagSong = true;
                    DarkModeActivity.sendmessage(getInfoFile(),TAG);
                    DarkModeActivity.sendmessage(Constants.songinfo,TAG);
                  }
                }, 200);
              }
            } else {
              Log.e("usbsdnow","file sama ");
            }
            // In this frame the play state is in byte 5, with the same meaning as in 0x20 (0 stop,
            // 3 playing, 4 paused). The repeat mode follows in byte 6.
            status = DarkModeActivity.hexToInt(buff_msg[5]);
            if (btnPlayPause != null) {
              if (status == 0) {
                Log.e("usbsd", "readMSG: stop" );
                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
              } else if (status == 3) {
                Log.e("usbsd", "readMSG: playing" );
                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
              } else if (status == 4) {
                Log.e("usbsd", "readMSG: pause" );
                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
              }
            }
            int mode = DarkModeActivity.hexToInt(buff_msg[6]);
            Log.e("setrepeat", "repeat : "+mode);
            updateRepeatState(mode);
          }
        }
      } else if (cmd == (byte) 0x82 && subcmd == 0x04) {
        int length;
        // For the file-info reply the name length is in byte 22, so frames of 22 bytes or fewer
        // are ignored.
        if (buff_msg.length > 22) {
          length = DarkModeActivity.hexToInt(buff_msg[22]);
          if (length != 0) {
            byte[] namebyte = Arrays.copyOfRange(buff_msg, 23, length + 23);
            String Samname = new String(namebyte);
            // By default the name bytes are decoded with the platform charset. For every MCU
            // except "BP" they are decoded again as UTF-16LE, replacing that first result.
            if (!Constans.MCU.equalsIgnoreCase("BP")) {
              try {
                Samname = new String(namebyte, "UTF-16LE");
              } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
              }
            }
            int id = hexarrayToInt(Arrays.copyOfRange(buff_msg, 5, 7));

            // Characters outside the printable POSIX class are removed before the name is shown.
            String name_ = Samname.replaceAll("[^\\p{Print}]", "");
            Log.e("USBSDNowplaying", "Name file: " + Samname);
            // The name fills the title only if this reply follows a request made on a file change.
            // The flag is then cleared, so later file-info replies cannot overwrite the title.
            if (flagSong) {
              if(songtitle.getText() == ""){
                songtitle.setText(name_);
                songTitle = name_;
              }
              Log.e("cekcek", "songTitle : " + songTitle +" vs name : " + Samname);
              if (songTitle == "" && !songTitle.equals(name_)) {
                songTitle = name_;
                Log.e("playbackAction", "title : " + songTitle);
              }
            }

            flagSong = false;
            // After the file name, the proper title is requested; it arrives as 0x83/0x30.
            DarkModeActivity.sendmessage(Constants.title,TAG);

          }
        }
      } else if (cmd == (byte) 0x8B && subcmd == 0x05) {
        // Byte 5 is the mute flag (0 means unmuted) and byte 6 is the volume. The bar is moved
        // only when the user is not touching it.
        mute1 = DarkModeActivity.hexToInt(buff_msg[5]);
        int volume = DarkModeActivity.hexToInt(buff_msg[6]);
        volumeNow = volume;
        Log.e(TAG,"flag volume: "+flagVolume);
        if(flagVolume) {
          Log.e(TAG,"readMSG: vol "+volume);
          SeekBarVol.setProgress(volume);
        }
        if (mute1 == 0) {
          btnMute.setImageResource(R.drawable.ic_volume_2);
        } else {
          btnMute.setImageResource(R.drawable.ic_volume_off_2);
        }
      } else if(cmd== (byte)0x84&&subcmd== 0x2B){
        // Byte 5 sets the mic-priority label used by the next popup menu: 0 gives "On" and 1 gives
        // "Off". Other values keep the previous label.
        int fiturMicPrior = DarkModeActivity.hexToInt(buff_msg[5]);
        if(fiturMicPrior == 0)
          MicPrior = getString(R.string.micprior)+" On";
        else if(fiturMicPrior == 1)
          MicPrior = getString(R.string.micprior)+" Off";

      } else if(cmd==(byte)0x83 && subcmd==(byte)0x0A){
        // no action for this message

      } else if (cmd == (byte) 0x84 && subcmd == 0x06 || subcmd == 0x05) {
        eq_now = DarkModeActivity.hexToInt(buff_msg[5]);
      } else if(cmd==(byte)0x8B && subcmd == 0x0B){
        // Byte 5 is the bazzoke state and byte 6 the light state. Only the bazzoke state affects
        // the view.
        int bazzokeStatus = DarkModeActivity.hexToInt(buff_msg[5]);
        int lightStatus = DarkModeActivity.hexToInt(buff_msg[6]);
        Log.e("PAS_PROF8_USBSDNowPlaying", "readMSG Bassoke: " + bazzokeStatus);
        Log.e("PAS_PROF8_USBSDNowPlaying", "readMSG Light: " + lightStatus);

        Log.e("Dev", "readMSG: Type = ");

        if(Constans.SOFTWARE_TYPE.equals("A")){
          Log.e(TAG, "readMSG() returned: " + bazzokeStatus);
          if (bazzokeStatus == 0)
            btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
          else
            btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
        } else {
          Log.e(TAG, "readMSG: else " + bazzokeStatus);
          // For software types other than "A", a change in the reported state clears
          // Constans.BAZZOKE and records the new state. The icon shows off only when the state is
          // 0 and the flag is 0.
          if(bazzokeStatus!=Constans.LAST_STATUS_BAZZOKE){
            Constans.BAZZOKE = 0;
            Constans.LAST_STATUS_BAZZOKE = bazzokeStatus;
          }
          if (bazzokeStatus == 0 && Constans.BAZZOKE==0)
            btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
          else
            btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
        }
      }

    } catch (Exception e) {
    }
  }

  /**
   * Play/pause only sends a toggle. The icon changes when the device reports its new state.
   */
  private final View.OnClickListener playPauseOnClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      DarkModeActivity.sendmessage(Constants.play_pause,TAG);
    }
  };

  /**
   * Builds the 10-byte file-info query for curFile. It has a 0x55 0xAA header, then length,
   * command, subcommand and two zero bytes, then the two file-id bytes and a checksum.
   */
  public byte[] getInfoFile() {
    byte[] buff = new byte[10];
    buff[0] = (byte) 0x55;
    buff[1] = (byte) 0xAA;
    buff[2] = (byte) 0x04;
    buff[3] = (byte) 0x02;
    buff[4] = (byte) 0x04;
    buff[5] = (byte) 0x00;
    buff[6] = (byte) 0x00;
    buff[7] = curFile[0];
    buff[8] = curFile[1];
    int sum = 0;
    // The checksum covers bytes 2 through 8; the two header bytes are not included.
    for (int i = 2; i < 9; i++) {
      sum += buff[i];
    }
    // The last byte is the negated sum, so bytes 2–9 add up to 0 modulo 256. For example, file id
    // 00 05 gives 4+2+4+0+0+0+5 = 15, so the checksum byte is 0xF1.
    buff[9] = (byte) (0 - sum);
    return buff;
  }

  /**
   * Reads the bytes as one big-endian number by parsing the hex text from bytesToHex in base 16.
   * For example, 01 2C gives "012C", which is 300.
   */
  public int hexarrayToInt(byte[] value) {
    String data = DarkModeActivity.bytesToHex(value);
    return Integer.parseInt(data, 16);
  }

  public void updateRepeatState(int mode) {
    // Returns without doing anything when the view or the activity is gone, because a frame can
    // arrive after the fragment has been detached.
    if (btnRepeat == null || getActivity()==null)
      return;

    // Mode 0 shows repeat, 2 shows repeat-once and 3 shows shuffle. Any other value, such as 1,
    // leaves the current icon.
    if (mode == 0) {
      btnRepeat.setImageResource(R.drawable.ic_repeat_on);
    } else if (mode == 2) {
      btnRepeat.setImageResource(R.drawable.ic_repeat_once);
    } else if (mode == 3) {
      btnRepeat.setImageResource(R.drawable.ic_shuffle_on);
    }
  }
}
