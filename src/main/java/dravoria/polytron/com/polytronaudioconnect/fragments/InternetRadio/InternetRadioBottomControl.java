/*
 * A bottom bar for internet radio that shows the last station stored in PreferencesUtility, with
 * its name, description and rounded thumbnail, plus a play/pause button. Pausing calls MusicPlayer
 * directly. Playing first downloads the stored station URL in ReadOPML, then streams the first
 * line of the response. A broadcast with the UPDATE_INTERNETRADIO_BCONTROL action refreshes the
 * bar and its icon, and onResume reads the icon state from MusicPlayer. The static isLoadOPML flag
 * is shared by every instance and by the task, which keeps the play button from starting a second
 * download while one is pending.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.MusicPlayer;
import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.utils.NavigationUtils;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class InternetRadioBottomControl extends Fragment {
    private static String TAG = "InternetRadioBottomControl";
    /**
     * True from ReadOPML.onPreExecute until its onPostExecute; while it is set, the play button
     * does not start another download.
     */
    private static boolean isLoadOPML;

    private View view;
    private TextView mStationName;
    private TextView mStationDesc;
    private ImageView mStationThumb;
    private SeekBar mStationSeekbar;
    private ImageView playPauseWrapper;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Station fields are refreshed only for the update action, but the icon below is set
            // for every broadcast received. A missing "isStationPlaying" extra counts as not
            // playing and shows the play icon.
            if (intent.getAction().equalsIgnoreCase("com.polytronaudioconnect.UPDATE_INTERNETRADIO_BCONTROL"))
                updateIRadioBottomControl();
            if (intent.getBooleanExtra("isStationPlaying",false)) {
                Log.e("BotStateRadio", "PLAY");
                playPauseWrapper.setImageResource(R.drawable.ic_pause_small);
            }else{
                Log.e("BotStateRadio", "PAUSE");
                playPauseWrapper.setImageResource(R.drawable.ic_play_small);
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.internet_radio_bottomcontrol, null);

        mStationName = (TextView) view.findViewById(R.id.station_name_bcontrol);
        mStationDesc = (TextView) view.findViewById(R.id.station_desc_bcontrol);
        mStationThumb = (ImageView) view.findViewById(R.id.station_thumb_bcontrol);
        mStationSeekbar = (SeekBar) view.findViewById(R.id.internetradio_seekbar);
        // Disabled, so the bar is display-only.
        mStationSeekbar.setEnabled(false);
        playPauseWrapper = (ImageView) view.findViewById(R.id.play_pause_wrapper);
        playPauseWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until a station URL has been stored.
                if (PreferencesUtility.getLastStationUrl() != null) {
                    if (MusicPlayer.isStreamingStation()) {
                        MusicPlayer.pauseRadio();
                    } else {
                        Log.e("IRbottom", PreferencesUtility.getLastStationUrl());
                        // Starting a stream first downloads the stored station URL; the response
                        // body's first line is then handed to the player in onPostExecute.
                        if (!isLoadOPML) {
                            new ReadOPML().execute(PreferencesUtility.getLastStationUrl());
                        }
                    }
                }
            }

        });

        // Tapping elsewhere on the bar opens the now-playing screen, but only once a station name
        // is stored.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreferencesUtility.getLastStationName() != null)
                    NavigationUtils.navigateToNowplayingInternetRadio(getActivity(), false);
            }
        });

        // Registered on the activity context and not exported; onDestroy unregisters it. The bar
        // is filled once right away instead of waiting for the first broadcast.
        ContextCompat.registerReceiver(getActivity(), broadcastReceiver, new IntentFilter("com.polytronaudioconnect.UPDATE_INTERNETRADIO_BCONTROL"), ContextCompat.RECEIVER_NOT_EXPORTED);
        updateIRadioBottomControl();
        return view;
    }

    // Given a string representation of a URL, sets up a connection and gets
    // an input stream.
    private static InputStream downloadUrl(String urlString) throws IOException {
        // Gives up after 15 s of connecting or 10 s of waiting for data. The resulting timeout is
        // an IOException, which ReadOPML catches.
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(10000 /* milliseconds */);
        conn.setConnectTimeout(15000 /* milliseconds */);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        // Starts the query
        conn.connect();
        return conn.getInputStream();
    }

    /**
     * Each line is followed by a line break, so a multi-line body keeps one entry per line. The
     * reader uses the platform default charset.
     */
    public static String convertInputStreamToString(InputStream inputStream) throws IOException {
        StringBuilder result = new StringBuilder();
        // Closing the reader also closes the stream passed in, so callers need not close it.
        try (BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream))) {
            String inputStr;
            while ((inputStr = streamReader.readLine()) != null)
                result.append(inputStr).append('\n');
        }
        return result.toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requireContext().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the icon from the player's current state every time the fragment resumes.
        if (MusicPlayer.isStreamingStation()) {
            playPauseWrapper.setImageResource(R.drawable.ic_pause_small);
        } else {
            playPauseWrapper.setImageResource(R.drawable.ic_play_small);
        }
        Log.e(TAG, "onresumebotradio : "+MusicPlayer.isStreamingStation());
    }

    public void updateIRadioBottomControl() {
        // A missing name or description sets null text, which a TextView shows as empty.
        mStationName.setText(PreferencesUtility.getLastStationName() != null ? PreferencesUtility.getLastStationName() : null);
        mStationDesc.setText(PreferencesUtility.getLastStationDesc() != null ? PreferencesUtility.getLastStationDesc() : null);

        // Without a stored thumbnail URL, the thumbnail view is left as it was.
        if (PreferencesUtility.getLastStationThumb() != null) {
            ImageLoader.getInstance().displayImage(PreferencesUtility.getLastStationThumb(),
                    mStationThumb, new DisplayImageOptions.Builder().cacheInMemory(true)
                            .showImageOnFail(R.drawable.ic_blankcover)
                            .resetViewBeforeLoading(true).build(), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // draw the loaded image with rounded corners
                            Bitmap roundCornerBitmap = Bitmap.createBitmap(
                                    loadedImage.getWidth(), loadedImage.getHeight(), loadedImage.getConfig());
                            Canvas canvas = new Canvas(roundCornerBitmap);
                            Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            paint.setShader(new BitmapShader(loadedImage, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                            // The shader samples the loaded image at the same coordinates, so the
                            // round rect with 25 px corner radii reproduces the picture and leaves
                            // the corners outside it unpainted.
                            canvas.drawRoundRect(new RectF(0, 0, loadedImage.getWidth(), loadedImage.getHeight()), 25.0f, 25.f, paint);
                            ImageView imageview = (ImageView) view;
                            imageview.setImageBitmap(roundCornerBitmap);

                        }
                    });
        }

        // The play/pause button appears only when both a station name and its URL are stored.
        if (PreferencesUtility.getLastStationName() != null && PreferencesUtility.getLastStationUrl() != null) {
            playPauseWrapper.setVisibility(View.VISIBLE);
        } else {
            playPauseWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Downloads the station URL off the main thread and hands the first line of the body to
     * MusicPlayer.streamRadio on the main thread. As a static class it holds no fragment reference
     * and works only through the static flag.
     */
    public static class ReadOPML extends AsyncTask<String, Void, String> {
        @Override
        protected void onPostExecute(String result) {
            // A failed download returns null, so nothing is streamed, but the flag is still
            // cleared so play can be tapped again.
            if (result != null) {
                MusicPlayer.streamRadio(result);
            }
            isLoadOPML = false;
            Log.e(TAG, "onPostExecute: done!");
        }

        @Override
        protected String doInBackground(String... urls) {
            if (urls.length > 0) {
                String content = null;
                try {
                    Log.e(TAG, "doInBackground: " + urls[0]);
                    content = convertInputStreamToString(downloadUrl(urls[0]));
                    Log.e(TAG, content);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (content != null) {
                    // Trims the whole body before splitting, so leading blank lines are skipped: a
                    // body of "\n  lineA \nlineB\n" yields "lineA".
                    return content.trim().split("\n")[0].trim();
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread inside execute, so the flag is already set when the click
            // handler runs next.
            isLoadOPML = true;
        }
    }
}
