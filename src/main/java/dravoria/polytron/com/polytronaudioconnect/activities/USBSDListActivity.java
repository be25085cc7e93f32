/*
 * Shows the songs and folders of a USB/SD source in two tabs, filled by walking the device's file
 * list one entry at a time. Byte messages arrive through a local broadcast with action
 * "sendingmessage" and are parsed in readMSG, which replies through DarkModeActivity.sendmessage.
 * A file-total reply sets fileSum and starts the walk. Each song reply advances countSong and asks
 * for the next file, or for a folder name when a new folder number appears that has no stored
 * rows. Progress is saved to preferences in onDestroy, and onCreate resumes from it when the
 * database holds fewer songs than the saved total.
 */
package dravoria.polytron.com.polytronaudioconnect.activities;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.FolderUSBSDFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.SongUSBSDFragment;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.listeners.BluetoothChangeStateListener;
import dravoria.polytron.com.polytronaudioconnect.models.file;
import dravoria.polytron.com.polytronaudioconnect.models.folderusbsd;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import com.google.android.material.tabs.TabLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class USBSDListActivity extends AppCompatActivity implements BluetoothChangeStateListener.OnBluetoothChangeListener {

    private String TAG = USBSDListActivity.class.getSimpleName();

    private Toolbar toolbar;

    private TabLayout tabLayout;

    private ViewPager viewPager;

    private ImageButton mBtnBack;
    private ImageButton mBtnHome;
    private ImageButton mBtnSearch;

    SongUSBSDFragment songUSBSDFragment;
    FolderUSBSDFragment folderUSBSDFragment;

    private TextView mTitle;

    private DBHelper dbhelper;

    /**
     * Static, so its value is shared by every instance; true while the song walk runs and cleared
     * when the walk ends or the activity is destroyed.
     */
    public static boolean requestAllSong;

    /**
     * One-based index of the next file to request; after each song entry it is one past the
     * entries received so far.
     */
    private int countSong = 1;
    /**
     * Total file count reported by the device, or restored from preferences; 0 means no known
     * total.
     */
    private int fileSum = 0;

    /**
     * Folder number of the last song entry, reset to 0 by each file-total reply, so the first song
     * always counts as a new folder.
     */
    private int curFolNum = 0;
    /**
     * Set by folder replies only; the song branch of readMSG declares its own local folnum
     * instead.
     */
    private int folnum;

    boolean isBroadcast = false;

    /**
     * Updated here but only read by log calls.
     */
    private int cekcount;
    private int cekfilesum;

    // last buffer handled, used to skip a repeated delivery of the same array
    private byte[] cekDoubleReceive;

    BluetoothChangeStateListener listener;

    @Override
    public void onBackPressed() {
        Log.e("TAN","mip onBackPress: usbsdlist" );
        super.onBackPressed();
        overridePendingTransition(0, R.anim.fragment_visible_to_right);
    }

    @Override
    protected void onStop() {
        Log.e("TAN", "mip onStop:USBSDList ");
        super.onStop();
    }

    public void fillList(file file) {
        Log.e(TAG, "fillList: masuk");
        // Tab titles are rebuilt from the database counts for the current source title; for
        // example, 40 stored songs out of a total of 120 reads "Songs (40 / 120)".
        songUSBSDFragment.setDataNotify(file);
        Log.e(TAG, "fillList: cek1" );
        tabLayout.getTabAt(0).setText(getResources().getString(R.string.songs)+" ("+dbhelper.getAllDBFile(DarkModeActivity.title).size()+" / "+fileSum+")");
        Log.e(TAG, "fillList: cek2" );
        tabLayout.getTabAt(1).setText(getResources().getString(R.string.folders)+" ("+dbhelper.getAllDBFolder(DarkModeActivity.title).size()+")");
        Log.e(TAG, "fillList: cek3" );
    }

    public void fillListFolder(folderusbsd folderusbsd) {
       folderUSBSDFragment.setDataNotify(folderusbsd);
    }

    @Override
    public void onDestroy() {
        Log.e("TAN","mip onDestroy: USBSDList" );

        // Both receivers were registered on the application context in onStart, so they must be
        // unregistered there too, or they would outlive the activity.
        getApplicationContext().unregisterReceiver(broadcastReceiver);
        getApplicationContext().unregisterReceiver(listener);
        Log.e("usbsdlist", "finish nya masuk sini gan");
        // The flag is static; clearing it keeps a later instance from continuing a walk this one
        // started.
        requestAllSong = false;
        DarkModeActivity.sendmessage(Constants.songinfo, TAG);
        DarkModeActivity.sendmessage(Constants.playstatus, TAG);
        Log.e(TAG, "count 12: " + countSong);
        // The position and total saved here are what onCreate reads to resume an unfinished
        // listing.
        PreferencesUtility.setCountSong(countSong);
        PreferencesUtility.setTotalSong(fileSum);
        DarkModeActivity.sendmessage(Constants.volstatus, TAG);
        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Log.e("TAN","mip onResume: usbsdlist" );
        super.onResume();
        // Closes the list whenever Bluetooth has been switched off while the screen was away.
        if(!BluetoothAdapter.getDefaultAdapter().isEnabled())
            finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        Log.e("TAN","mip onStart: usbsdlist");
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // Drops the receiver from an earlier onStart before a new one is made, so only one
        // Bluetooth state listener is registered at a time.
        if (listener != null) {
            getApplicationContext().unregisterReceiver(listener);
        }
        listener = new BluetoothChangeStateListener(this);
        IntentFilter connectionListener = new IntentFilter("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        // On API 34 and above the export flag is required, so the A2DP state listener is
        // registered as exported there; below that, the plain call is used.
        if (Build.VERSION.SDK_INT >= 34) {
            ContextCompat.registerReceiver(getApplicationContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(getApplicationContext(),listener,connectionListener,ContextCompat.RECEIVER_EXPORTED);
        }
        else {
            ContextCompat.registerReceiver(getApplicationContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            getApplicationContext().registerReceiver(listener, connectionListener);
        }
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_usb_sd_list);
        // Only assigned; nothing shown reads it.
        isBroadcast = true;
        dbhelper = new DBHelper(getApplicationContext());
        songUSBSDFragment = new SongUSBSDFragment();
        folderUSBSDFragment = new FolderUSBSDFragment();

        mBtnBack = (ImageButton) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "onClick: ");
                finish();
                overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        mBtnHome = (ImageButton) findViewById(R.id.btn_home);
        mBtnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The caller reads the "gohome" extra from this result to tell a home request
                // apart from a plain back press.
                intent.putExtra("gohome",true);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        mBtnSearch = (ImageButton) findViewById(R.id.btn_search);
        Log.e(TAG, "count 13: "+countSong);
        Log.e(TAG, "searchSongsUSBSD: countSong : " + cekcount + ", filesum : " + cekfilesum + " request song : " + requestAllSong);
        mBtnSearch.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), SearchUSBSDActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                // Finishing here runs onDestroy, which saves the walk position before the search
                // screen takes over.
                finish();
            }
        } );

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        mTitle = (TextView) findViewById(R.id.device_name);
        mTitle.setText(DarkModeActivity.title);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);

        // stop_ptm is sent on entry; onDestroy sends request_ptm to undo it on exit.
        DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
        Log.e(TAG,"database :  " + dbhelper.getAllDBFile(DarkModeActivity.title).size());
        // Three cases: an empty database asks for the file total after 500 ms, a partial one
        // resumes, and one whose count equals the saved total sends no request at all.
        if (dbhelper.getAllDBFile(DarkModeActivity.title).size() != 0) {
             fileSum = PreferencesUtility.getTotalSong();
            Log.e("USBSDListActivity", "db : " + dbhelper.getAllDBFile(DarkModeActivity.title).size() + " vs file sum : " + fileSum);
            // resume an unfinished song listing from the stored position
            if (dbhelper.getAllDBFile(DarkModeActivity.title).size() != fileSum && fileSum != 0) {
                requestAllSong = true;
                Log.e(TAG, "count 14: "+ countSong);
                countSong = PreferencesUtility.getCountSong();
                Log.e(TAG, "count 15: "+ countSong);
                Log.e("USBSDListActivity", "count song dbhelper: " + countSong);
                // Posting with delay 0 defers the request until onCreate has returned and the tabs
                // are set up.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DarkModeActivity.sendmessage(Constants.get_file_sum,TAG);
                    }
                }, 0);
            }
        }
        else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DarkModeActivity.sendmessage(Constants.get_file_sum,TAG);
                }
            }, 500);
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // These titles show only the stored counts; fillList later replaces them with live counts
        // that include the total.
        adapter.addFragment(songUSBSDFragment, getResources().getString(R.string.songs) + " ("+dbhelper.getAllDBFile(DarkModeActivity.title).size()+")");
        adapter.addFragment(folderUSBSDFragment, getResources().getString(R.string.folders) + " ("+dbhelper.getAllDBFolder(DarkModeActivity.title).size()+")");
        viewPager.setAdapter(adapter);
    }

    /**
     * Parses one device frame: byte 3 is the group and byte 4 the command; everything after that
     * depends on those two bytes. Any exception, such as a frame too short for the offsets read,
     * is only logged, and the frame is then not remembered as the last one.
     */
    public void readMSG(byte[] buf) {
        try {
            if (cekDoubleReceive == buf) {
                Log.e(TAG, "count: ada sama : " + DarkModeActivity.bytesToHex(buf));

            } else {
                Log.e(TAG, "count: beda " + DarkModeActivity.bytesToHex(buf));

                byte group = buf[3];
                byte code = buf[4];
                Log.e("requestallsong", "req : " + requestAllSong);
                if (group == (byte) 0x82 && code == (byte) 0x04) {
                    // one song entry; request the next one or the folder it belongs to
                    if (requestAllSong) {
                        // Song frame layout: file number in bytes 5-6, folder number in bytes
                        // 9-10, name length in byte 22, and the name from byte 23.
                        byte[] tmpfilenum = Arrays.copyOfRange(buf, 5, 7);
                        byte[] tmpfolnum = Arrays.copyOfRange(buf, 9, 11);

                        int filenum = DarkModeActivity.hexarrayToInt(tmpfilenum);
                        int folnum = DarkModeActivity.hexarrayToInt(tmpfolnum);
                        int len = DarkModeActivity.hexToInt(buf[22]);
                        String namesong = "";
                        if (len > 0) {

                            byte[] nameszong = Arrays.copyOfRange(buf, 23, 23 + len);
                            namesong = new String(nameszong);
                            // The name is first decoded with the platform default charset, then
                            // decoded again as UTF-16LE unless the MCU constant is "BP" (any
                            // case). If UTF-16LE is rejected, the default decoding is kept.
                            if (!Constans.MCU.equalsIgnoreCase("BP")){
                                try {
                                    namesong = new String(nameszong,"UTF-16LE");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }}
                        } else {
                            // With a zero length, the 11 bytes at offsets 11-21 are used as the
                            // name.
                            byte[] nameszong = Arrays.copyOfRange(buf, 11, 22);
                            namesong = new String(nameszong);
                        }

                        file filenew = new file(filenum, namesong, folnum, DarkModeActivity.title);

                        Log.e(TAG, "xxx: " + namesong + " <==> " + folnum + " source : " + DarkModeActivity.title);

                        Log.e(TAG, "count 1: " + countSong);
                        Log.e("cekdwisong", "num: " + filenum + ", nama :" + namesong + ", folder : " + folnum + " count " + countSong);
                        fillList(filenew);

                        Log.e(TAG, "count 2: " + countSong);
                        // Counting trace with fileSum 3 and all songs in one folder: after the
                        // first entry countSong is 2, and 3 >= 2 asks for file 2. After the third
                        // entry countSong is 4, and 3 >= 4 fails, so the walk ends.
                        countSong++;
                        Log.e(TAG, "count 3: " + countSong);
                        cekcount++;
                        // A song in the same folder as the previous one asks for the next file, or
                        // ends the walk once countSong passes fileSum.
                        if (curFolNum == folnum) {
                            Log.e(TAG, "count 4: " + countSong + "filesum : " + fileSum);
                            if (fileSum >= countSong) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.e(TAG, "count 5: " + countSong);
                                        DarkModeActivity.sendmessage(DarkModeActivity.getFileName(countSong), TAG);
                                    }
                                }, 0);
                            } else {
                                Log.e(TAG, "count 6: " + countSong);
                                requestAllSong = false;
                                // Resetting to 1 and 0 means the position saved in onDestroy marks
                                // no unfinished walk.
                                countSong = 1;
                                fileSum = 0;
                            }
                        } else {
                            // A new folder number: if the database already has rows for that
                            // folder the next file is requested at once; otherwise the folder name
                            // is requested, and its reply continues the walk.
                            curFolNum = folnum;
                            if (dbhelper.numberOfRowsFolder(folnum) > 0) {
                                Log.e(TAG, "count 7: " + countSong);
                                DarkModeActivity.sendmessage(DarkModeActivity.getFileName(countSong), TAG);
                            } else {
                                Log.e(TAG, "xxx sudah: " + folnum);
                                DarkModeActivity.sendmessage(DarkModeActivity.getFolderName(DarkModeActivity.intToHexByteArray(folnum)), TAG);
                            }
                        }
                    }
                } else if (group == (byte) 0x82 && code == (byte) 0x02) {
                    // total number of files on the device
                    byte[] countsong = Arrays.copyOfRange(buf, 5, 7);
                    String total = DarkModeActivity.bytesToHex(countsong);
                    // The two count bytes are turned into hex text and parsed in base 16; for
                    // example, text "012C" gives a total of 300.
                    fileSum = Integer.parseInt(total, 16);
                    cekfilesum = Integer.parseInt(total, 16);
                    curFolNum = 0;
                    Log.e("USBSDListActivity", "Total: " + fileSum);

                    // A zero total requests nothing and leaves requestAllSong unchanged.
                    if (fileSum != 0) {
                        requestAllSong = true;
                        // The first file request goes out 100 ms after the total arrives and uses
                        // the current countSong, so a walk resumed in onCreate continues from its
                        // stored position.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, "count 8: " + countSong);
                                DarkModeActivity.sendmessage(DarkModeActivity.getFileName(countSong), TAG);

                            }
                        }, 100);
                    }

                } else if (group == (byte) 0x82 && code == (byte) 0x05) {
                    // one folder entry
                    Log.e(TAG, "buf.len: " + buf.length);
                    Log.e(TAG, "full : " + DarkModeActivity.bytesToHex(buf));
                    String nameFolder = "";
                    // Folder frame layout: folder number in bytes 5-6, name length in byte 7, and
                    // the name from byte 8, decoded with the default charset.
                    byte[] folnumhex = Arrays.copyOfRange(buf, 5, 7);
                    Log.e(TAG, "tmpFolNum: " + DarkModeActivity.bytesToHex(folnumhex));
                    folnum = DarkModeActivity.hexarrayToInt(folnumhex);
                    int len = DarkModeActivity.hexToInt(buf[7]);
                    Log.e(TAG, "folnum: " + folnum);
                    Log.e(TAG, "len: " + len);

                    if (len > 0) {
                        byte[] namefold = Arrays.copyOfRange(buf, 8, 8 + len);
                        nameFolder = new String(namefold);
                    } else {
                        nameFolder = "";
                    }
                    // Folder number 1 is always listed as "ROOT", whatever name the frame carries.
                    if (folnum == 1) {
                        nameFolder = "ROOT";
                    }
                    Log.e(TAG, "nameFolder: " + nameFolder);

                    // The third constructor argument is always 1 here.
                    fillListFolder(new folderusbsd(folnum, nameFolder, 1, DarkModeActivity.title));
                    Log.e("cekdwifolder", "num: " + folnum + ", nama :" + nameFolder);
                    Log.e(TAG, "count 9: " + countSong + "filesum : " + fileSum);
                    // Same end test as the song branch, so a folder reply either asks for file
                    // countSong or closes the walk.
                    if (fileSum >= countSong) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, "count 10: " + countSong);
                                DarkModeActivity.sendmessage(DarkModeActivity.getFileName(countSong), TAG);
                            }
                        }, 0);
                    } else {
                        Log.e(TAG, "count 11: " + countSong);
                        requestAllSong = false;
                        countSong = 1;
                        fileSum = 0;
                    }

                }


                // Group 0x81 frames are checked separately from the 0x82 chain above, so they are
                // handled whether or not a song walk is running.
                if (group == (byte) 0x81) {
                    if (code == (byte) 0x02) {
                        int arah = DarkModeActivity.hexToInt(buf[5]);

                        Log.e(TAG, "readMSG1: " + arah);

                        Intent keluar = new Intent();

                        // Values 1 and 2 keep the list open. 0x11 returns "turnoffnowplaying", and
                        // any other value is returned to the caller as "mode"; both of those close
                        // the screen.
                        if (arah == 0x02 || arah == 0x01){
                        } else if (arah == 0x11){
                            keluar.putExtra("turnoffnowplaying",true);
                            setResult(RESULT_OK,keluar);
                            finish();
                            overridePendingTransition(0, R.anim.fragment_visible_to_right);
                        } else {
                            keluar.putExtra("mode",arah);
                            setResult(RESULT_OK,keluar);
                            finish();
                            overridePendingTransition(0, R.anim.fragment_visible_to_right);
                        }
                    } else if (code == (byte) 0x03) {
                        int arah = DarkModeActivity.hexToInt(buf[5]);

                        Intent keluar = new Intent();

                        if (arah == 0x02 && arah == 0x01){
                        } else if (arah == 0x11){
                            keluar.putExtra("turnoffnowplaying",true);
                        } else {
                            keluar.putExtra("mode",arah);
                        }
                        setResult(RESULT_OK,keluar);
                    }
                }
                // Remembered only after a frame was handled without an exception.
                cekDoubleReceive = buf;
            }
        } catch (Exception e){
            Log.e("usbsdlist", "readMSG: " + e.getMessage());
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The "title" extra is only logged; parsing uses the "databuff" byte array alone.
            String message = intent.getStringExtra("title");
            Log.e("USB","onReceive: " + message );

            byte[] buf = intent.getByteArrayExtra("databuff");
            readMSG(buf);
        }
    };

    @Override
    public void onBluetoothChangeState(String state) {

        Log.e(TAG, "onBluetoothChangeState: " + state);
        // Closes the list when the A2DP state listener reports "disconnected"; other states are
        // ignored.
        if (state.equals("disconnected")){
            finish();
        }
    }

    /**
     * Holds fragments and titles in two parallel lists, so index i of each belongs to tab i;
     * addFragment is the only way to keep them aligned.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

}
