/*
 * Exercises the OPML parsing of TuneInAsyncTask and the line reading of ReadOPML against a local
 * DirectoryServer that is started once for the whole class. Each test calls doInBackground
 * directly, so the work runs on the test thread with a null constructor argument and no AsyncTask
 * scheduling.
 */
package dravoria.polytron.com.polytronaudioconnect.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dravoria.polytron.com.polytronaudioconnect.models.Station;
import dravoria.polytron.com.polytronaudioconnect.stubs.DirectoryServer;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The OPML reading that browsing and playing rest on, against the directory stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TuneInAsyncTaskTest {
    private static DirectoryServer server;
    private static String root;

    @BeforeClass
    public static void startDirectory() throws Exception {
        // Port 0 lets the system pick a free port; rootUrl gives the base URL that the paths below
        // are joined to.
        server = new DirectoryServer(0);
        root = server.rootUrl();
    }

    @AfterClass
    public static void stopDirectory() {
        server.stop();
    }

    private static List<Station> load(String... url) {
        return new TuneInAsyncTask(null).doInBackground(url);
    }

    @Test
    public void outlinesWithUrlBecomeStationsAndSectionHeadersAreSkipped() {
        List<Station> list = load(root + "music");
        assertEquals(2, list.size());
        Station link = list.get(0);
        assertEquals("link", link.type);
        assertEquals("Quiet", link.text);
        assertEquals(root + "music/quiet", link.URL);
        assertNull(link.image);
        assertNull(link.subtext);
        Station audio = list.get(1);
        assertEquals("audio", audio.type);
        assertEquals("Tone One", audio.text);
        assertEquals("A steady A4", audio.subtext);
        assertEquals(root + "tune/1", audio.URL);
    }

    @Test
    public void emptyOutlineGivesEmptyListAndFailuresGiveNull() {
        assertTrue(load(root + "empty").isEmpty());
        // A path the server does not serve, an empty argument list and truncated XML all give
        // null, whereas an outline that exists but is empty gives an empty list.
        assertNull(load(root + "no/such/outline"));
        assertNull(load());
        assertNull(new TuneInAsyncTask(null).getDomElement("<opml><body><outline"));
    }

    @Test
    public void readOpmlGivesTheTuneAnswerLineByLine() throws Exception {
        assertEquals(root + "stream/1.wav\n", new ReadOPML(null).doInBackground(root + "tune/1"));
        assertNull(new ReadOPML(null).doInBackground(root + "no/such/tune"));
        // The CRLF reads as one line break and a newline follows the last line too, so "a\r\nb"
        // becomes "a\nb\n".
        assertEquals("a\nb\n", TuneInAsyncTask.convertInputStreamToString(
                new ByteArrayInputStream("a\r\nb".getBytes("UTF-8"))));
    }
}
