/*
 * Runs DeviceListActivity under Robolectric with an enabled shadow adapter and the Speaker device
 * shadow from @Config, and checks what the launcher lists, stores and starts. Each test seeds
 * state first: a name in DBHelper, bonded devices, discovery broadcasts, or a QR result. It then
 * clicks the launcher's views and checks RecyclerView rows, database names and the Intent it
 * starts. The helpers build the activity, force a RecyclerView layout so view holders exist, and
 * read a row's text. The QR path builds ScanBarcodeActivity from the launcher's request and hands
 * its result back with receiveResult.
 */
package dravoria.polytron.com.polytronaudioconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.fragments.ConnectedModeList;
import dravoria.polytron.com.polytronaudioconnect.fragments.ModeFragmentDark;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.stubs.Speaker;

/**
 * The launcher: the saved devices it lists, removing one, a scan's results, a MAC read from a QR
 * code, and a picked device opening the speaker's screen, which connects it again from the paired list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Speaker.ShadowSpeakerDevice.class)
public class DeviceListActivityTest {
    /**
     * Address of the second loudspeaker that other() builds, kept apart from the Speaker's own
     * address.
     */
    private static final String OTHER = "00:11:22:33:44:66";
    private final Speaker speaker = new Speaker();
    /**
     * Java runs field initializers in textual order, so speaker must stay declared above this line
     * or this would dereference null.
     */
    private final String SAVED = speaker.address;
    private Application app;
    private BluetoothAdapter adapter;
    private DBHelper db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        adapter = BluetoothAdapter.getDefaultAdapter();
        // The activity under test sees an enabled adapter from the start.
        shadowOf(adapter).setEnabled(true);
        // Built on the same application the activity uses, so names written here are the ones the
        // launcher reads, and asserts see what it wrote.
        db = new DBHelper(app);
    }

    /** A device other than the speaker stand-in. */
    private BluetoothDevice other(String name) {
        BluetoothDevice d = adapter.getRemoteDevice(OTHER);
        shadowOf(d).setName(name);
        // Its class is a loudspeaker like the Speaker's, so tests that leave it out of a list show
        // the filter is not the device class.
        shadowOf(d).setBluetoothClass(new BluetoothClass(BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER));
        return d;
    }

    private DeviceListActivity start() {
        // setup() drives create, start, postCreate, resume and visible, so the views are ready to
        // click when this returns.
        return Robolectric.buildActivity(DeviceListActivity.class).setup().get();
    }

    private RecyclerView list(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        // measure(0, 0) passes an UNSPECIFIED spec and layout then gives 1000x2000 px; without
        // both, RecyclerView binds no rows and findViewHolderForAdapterPosition returns null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv;
    }

    private static String text(RecyclerView rv, int row, int id) {
        // Throws NullPointerException if the row was never laid out through list().
        return ((TextView) rv.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    private DeviceListActivity startWithSavedSpeaker() {
        // Only the Speaker's address gets a database name, and the name differs from its Bluetooth
        // name, so a listed row shows which source the launcher reads.
        db.setBluetoothName(SAVED, "Living room");
        // Two bonded loudspeakers: the Speaker and "PAS 8E22" at OTHER, which has no saved name.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(speaker.install(true), other("PAS 8E22"))));
        return start();
    }

    @Test
    public void listsTheBondedDevicesTheDatabaseHasSaved() {
        DeviceListActivity a = startWithSavedSpeaker();
        RecyclerView rv = list(a, R.id.paired_devices);
        // One row for two bonded devices, and it shows "Living room" rather than a Bluetooth name,
        // so only bonded devices with a database name are listed.
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Living room", text(rv, 0, R.id.device_name));
        assertEquals("ACTIVE SPEAKER", text(rv, 0, R.id.device_type));
    }

    @Test
    public void tappingASavedDeviceConnectsItAndShowsItsModeListEachTime() throws Exception {
        // the second time, after the first link has closed, the speaker is reached on a new socket
        for (int link = 1; link <= 2; link++) {
            // A fresh launcher and mode screen on each pass, so the second pass checks that the
            // same saved speaker can be reached again after the first screen is gone.
            DeviceListActivity a = startWithSavedSpeaker();
            list(a, R.id.paired_devices).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_layout).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(DarkModeActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(SAVED, next.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
            // The launcher finishes itself once it has handed the address on.
            assertTrue(a.isFinishing());
            // Snapshot taken before the mode screen exists, so the wait below passes only on
            // requests made over this pass's link.
            final int modelRequests = speaker.count(0x0B, 0x01);
            ActivityController<DarkModeActivity> modes = Robolectric.buildActivity(DarkModeActivity.class, next).setup();
            // Waits for three things: a new 0x0B/0x01 count on the speaker, ModeFragmentDark in
            // the container, and the bluetooth_inUse view shown.
            ConnectedModeList.waitFor(() -> speaker.count(0x0B, 0x01) > modelRequests
                    && modes.get().getSupportFragmentManager().findFragmentById(R.id.container_fragment) instanceof ModeFragmentDark
                    && modes.get().findViewById(R.id.bluetooth_inUse).isShown());
            // Destroying the mode screen before the next pass leaves nothing from this link open
            // when the loop builds the next one.
            modes.pause().stop().destroy();
        }
    }

    @Test
    public void deletingASavedDeviceDropsItFromTheDatabaseAndTheList() {
        DeviceListActivity a = startWithSavedSpeaker();
        a.findViewById(R.id.delete_device_button).performClick();
        // Runs the posted fragment transaction so the delete list exists before it is looked up.
        ShadowLooper.idleMainLooper();
        RecyclerView rv = list(a, R.id.delete_listview);
        // Ticks the only row, then delete_layout confirms; nothing is removed before that second
        // click.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_layout_delete).performClick();
        a.findViewById(R.id.delete_layout).performClick();
        // A removed entry reads back as "" from getNameBluetooth, not null.
        assertEquals("", db.getNameBluetooth(SAVED));
        assertEquals(0, rv.getAdapter().getItemCount());

        // Going back to the paired list shows it was refreshed too, not only the delete list.
        a.getSupportFragmentManager().popBackStackImmediate();
        assertEquals(0, list(a, R.id.paired_devices).getAdapter().getItemCount());
    }

    @Test
    public void aScanListsTheUnpairedSpeakersOfKnownModels() {
        DeviceListActivity a = start();
        // The GPS provider is switched on in the shadow LocationManager before the scan button is
        // tapped.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        a.findViewById(R.id.tv_scandevice).performClick();
        ShadowLooper.idleMainLooper();

        // The Speaker is installed unbonded and announced, and a loudspeaker named "Some Headset"
        // is also found; only the first should survive.
        speaker.install(false);
        speaker.announce(app);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other("Some Headset")));
        // Discovery finished is broadcast last, and the idle after it lets the launcher's
        // receivers run before the list is read.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        ShadowLooper.idleMainLooper();

        RecyclerView rv = list(a, R.id.scan_result_rv);
        // One row out of two found devices: "Some Headset" is dropped though its class is a
        // loudspeaker, so the name decides.
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("PAS 8E28", text(rv, 0, R.id.device_name_scan));

        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DarkModeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SAVED, next.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
        // start() saved nothing, so this name was written by the tap on the scan row, copied from
        // the device's Bluetooth name.
        assertEquals("PAS 8E28", db.getNameBluetooth(SAVED));
    }

    /** Opens the QR scanner from the search screen and hands back what the camera "read". */
    private DeviceListActivity scanQr(String code) {
        // Starts from the saved-speaker state, so other() has already named the device at OTHER
        // "PAS 8E22".
        DeviceListActivity a = startWithSavedSpeaker();
        a.findViewById(R.id.add_device_button).performClick();
        ShadowLooper.idleMainLooper();
        // With CAMERA granted, the scan button starts the scanner for a result instead of asking
        // for the permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        a.findViewById(R.id.scan_qr_button).performClick();
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        ScanBarcodeActivity scanner = Robolectric.buildActivity(ScanBarcodeActivity.class, scan).setup().get();
        // The Result carries only the text and the QR format; raw bytes and points are null.
        scanner.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        assertTrue(scanner.isFinishing());
        while (shadowOf(a).getNextStartedActivity() != null) ;
        // Hands the scanner's result code and data to the launcher as Android would when the
        // scanner closes.
        shadowOf(a).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return a;
    }

    @Test
    public void aQrCodeWithAValidMacOpensTheSpeakerAndABadOneIsRefused() {
        DeviceListActivity a = scanQr(OTHER);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DarkModeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(OTHER, next.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
        // The name saved for OTHER is the Bluetooth name other() gave it, "PAS 8E22".
        assertEquals("PAS 8E22", db.getNameBluetooth(OTHER));

        // A second, fresh launcher; text that isn't a MAC starts nothing and raises a toast
        // instead.
        a = scanQr("not a mac");
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        assertEquals("BT Address not valid", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aQrCodeWithALowercaseMacOpensTheSpeaker() {
        // The name is set on the uppercase form only; because the saved name and the extra come
        // out in uppercase, the launcher must uppercase "00:11:22:aa:bb:cc" before it looks the
        // device up and passes it on.
        shadowOf(adapter.getRemoteDevice("00:11:22:AA:BB:CC")).setName("PAS 8E22");
        DeviceListActivity a = scanQr("00:11:22:aa:bb:cc");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DarkModeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("00:11:22:AA:BB:CC", next.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
        assertEquals("PAS 8E22", db.getNameBluetooth("00:11:22:AA:BB:CC"));
    }
}
