/*
 * Builds one seek bar and turns each drag by the user into either a volume command for the speaker
 * or a change to the phone's music stream, choosing by DarkModeActivity.isSPP. The flag is read
 * once when the range is set and again on every change, so both reads must agree for a drag to
 * stay within the range the bar was built for.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;

/**
 * Volume control that NowPlayingActivity.openCroller shows in place of the now-playing screen:
 * one bar for the speaker's volume (0-30) in SPP mode, or the phone's music stream otherwise.
 */
public class VolumeControlFragment extends Fragment {
    private static final String TAG = "VolumeControlFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_volume_control, container, false);
        final AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        SeekBar seekBarVolume = view.findViewById(R.id.seekbar_volume);
        // In SPP mode only the range is set, 0-30, while the other branch takes both range and
        // thumb position from the stream itself, e.g. level 7 of a maximum of 15.
        if (DarkModeActivity.isSPP) {
            seekBarVolume.setMax(30);
        } else {
            seekBarVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
        seekBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes made from code are skipped, so only a real drag sends a command or moves
                // the stream.
                if (!fromUser) {
                    return;
                }
                if (DarkModeActivity.isSPP) {
                    // progress is at most 30 here, so the char cast keeps its value; setVolume
                    // turns it into the command that sendmessage writes.
                    DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) progress), TAG);
                } else {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return view;
    }
}
