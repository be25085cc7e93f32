package dravoria.polytron.com.polytronaudioconnect.fragments.Usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.stubs.Speaker;
import dravoria.polytron.com.polytronaudioconnect.stubs.UsbSdPlayer;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

/** The speaker's own player screens: play, skip and volume against the speaker stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Speaker.ShadowSpeakerDevice.class)
public class USBSDNowPlayingTest {
    private ActivityController<DarkModeActivity> controller;
    private Speaker speaker;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertTrue(done.call());
    }

    /** Connects to a speaker of this model in this mode (1 SD, 2 USB) and opens the screen. */
    private View open(String model, int mode, Fragment screen, String tag) throws Exception {
        speaker = new Speaker();
        speaker.mode = mode;
        speaker.install(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DarkModeActivity.class)
                .putExtra("device_address", speaker.address).putExtra("IS_SPP", true);
        controller = Robolectric.buildActivity(DarkModeActivity.class, intent).setup();
        waitFor(() -> DarkModeActivity.currentMode == mode);
        Constans.DEVICE_NAME = model;
        PreferencesUtility.setMode(mode);
        controller.get().changeFragment(screen, null, tag);
        DarkModeActivity.sendmessage(Constants.volstatus, tag);
        DarkModeActivity.sendmessage(Constants.playstatus, tag);
        ShadowLooper.idleMainLooper();
        return screen.getView();
    }

    private void playSkipAndChangeVolume(final View root) throws Exception {
        final TextView title = root.findViewById(R.id.song_title);
        final ImageButton playPause = root.findViewById(R.id.play_pause);
        root.findViewById(R.id.play_pause).performClick();
        waitFor(() -> speaker.usb.state == 3 && title.getText().toString().equals(UsbSdPlayer.FILES[0][2]));
        waitFor(() -> shadowOf(playPause.getDrawable()).getCreatedFromResId() == R.drawable.ic_pause_dark);

        root.findViewById(R.id.next).performClick();
        waitFor(() -> speaker.usb.current == 2 && title.getText().toString().equals(UsbSdPlayer.FILES[1][2]));

        final SeekBar volume = root.findViewById(R.id.seekbar_volume);
        root.findViewById(R.id.volume_up).performClick();
        waitFor(() -> speaker.volume == 16 && volume.getProgress() == 16);
    }

    @Test
    public void pma9522UsbScreenPlaysSkipsAndChangesVolume() throws Exception {
        playSkipAndChangeVolume(open("PMA9522", 2, new PMA_9522_USBSDNowPlaying(), DarkModeActivity.FRAGMENT_USB));
    }

    @Test
    public void pas2a15UsbScreenPlaysSkipsAndChangesVolume() throws Exception {
        playSkipAndChangeVolume(open("PAS2A15", 2, new PAS2A15_USBSDNowPlaying(), DarkModeActivity.FRAGMENT_USB));
    }

    @Test
    public void sdCardScreenPlaysSkipsAndChangesVolume() throws Exception {
        playSkipAndChangeVolume(open("PMA9310", 1, new USBSDNowPlaying(), DarkModeActivity.FRAGMENT_SD_CARD));
    }
}
