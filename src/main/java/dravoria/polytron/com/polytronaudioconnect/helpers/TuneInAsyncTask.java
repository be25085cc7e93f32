/*
 * Fetches a station directory as XML off the UI thread and turns it into Station objects.
 * doInBackground downloads the first URL argument, reads it fully, parses it with getDomElement
 * and keeps each outline element that has a URL attribute. onPostExecute passes that list, or null
 * on failure, to the TuneInResponseListener on the UI thread; ReadOPML reuses the static download
 * and read helpers.
 */
package dravoria.polytron.com.polytronaudioconnect.helpers;

import android.os.AsyncTask;
import android.util.Log;

import dravoria.polytron.com.polytronaudioconnect.listeners.TuneInResponseListener;
import dravoria.polytron.com.polytronaudioconnect.models.Station;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TuneInAsyncTask extends AsyncTask<String, Void, List<Station>> {

    private static final String TAG = "TuneInResponseParser";
    private static final String KEY_ITEM = "item";
    private static final String KEY_OUTLINE = "outline";
    private static final String KEY_URL = "URL";
    private static final String KEY_TYPE = "type";
    private static final String KEY_IMAGE = "image";
    private static final String KEY_SUBTEXT = "subtext";
    private static final String KEY_TEXT = "text";
    private ArrayList<Station> listStation;
    public TuneInResponseListener tuneInResponseListener;

    /**
     * Root of the station directory. The system property "tunein.url" points a run at another
     * directory server.
     */
    public static String rootUrl() {
        // The property is read on every call, so changing it affects the next URL built from this
        // root.
        return System.getProperty("tunein.url", "http://air.radiotime.com/");
    }

    // constructor

    public TuneInAsyncTask(TuneInResponseListener tuneInResponseListener){
        this.tuneInResponseListener = tuneInResponseListener;

    }

    @Override
    protected void onPostExecute(List<Station> result) {
        tuneInResponseListener.parseResponse(result);

    }

    @Override
    protected List<Station> doInBackground(String... strings) {
        if(strings.length>0){
            List<Station> result = new ArrayList<>();
            String respond;
            try {
                Log.e(TAG, "doInBackground: "+strings[0]);
                respond=convertInputStreamToString(downloadUrl(strings[0]));
                Log.e(TAG,respond);
                if(respond!=null){
                    // A parse failure gives null here, so the task returns null rather than an
                    // empty list.
                    Document doc = getDomElement(respond);
                    if(doc==null){
                        return null;
                    }
                    // Matches outline elements at any depth in document order, so nested outlines
                    // end up in one flat list.
                    NodeList nl = doc.getElementsByTagName(KEY_OUTLINE);
                    Log.e("DOM", "N ELEMENT : "+nl.getLength());
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        // Only outlines carrying a URL become stations; a missing type or text
                        // comes back from getAttribute as an empty string, while a missing image
                        // or subtext is stored as null.
                        if(e.hasAttribute(KEY_URL)){
                            result.add(new Station(e.getAttribute(KEY_TYPE),
                                    e.getAttribute(KEY_TEXT),
                                    e.getAttribute(KEY_URL),
                                    e.hasAttribute(KEY_IMAGE)?e.getAttribute(KEY_IMAGE):null,
                                    e.hasAttribute(KEY_SUBTEXT)?e.getAttribute(KEY_SUBTEXT):null));
                            Log.e("DOM", "ELEMENT : "+ e.getAttribute(KEY_URL)+", NAME : "+e.getAttribute(KEY_TEXT) );
                        }
                    }
                    // A reply with no outline that has a URL yields an empty list, which the
                    // listener can tell apart from the null failure result.
                    return result;
                }


            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    public  Document getDomElement(String xmlItem){
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setExpandEntityReferences(false);

        try{

            DocumentBuilder db = dbf.newDocumentBuilder();
            // never resolve external entities from the downloaded document
            db.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xmlItem));
            // Every configuration, parse or read error is logged and turned into null, so callers
            // check for a single failure value.
            doc = db.parse(is);

        }catch(ParserConfigurationException e){
            Log.e("Error: ", e.getMessage());
            return null;
        }catch(SAXException e){
            Log.e("Error: ", e.getMessage());
            return null;
        }catch(IOException e){
            Log.e("Error: ", e.getMessage());
            return null;
        }

        return doc;
    }

    public static InputStream downloadUrl(String myurl) throws IOException {
        URL url = new URL(myurl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Reads wait at most 10 seconds and connecting at most 15; a timeout surfaces as an
        // IOException from connect or getInputStream.
        conn.setReadTimeout(10000 /* milliseconds */);
        conn.setConnectTimeout(15000 /* milliseconds */);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);

        // Starts the query
        conn.connect();
        // For an HTTP error status getInputStream throws IOException instead of returning the
        // error body, and the caller must close the returned stream.
        return conn.getInputStream();
    }

    /**
     * Reads the whole stream with the platform default charset and closes it through the
     * try-with-resources block.
     */
    public static String convertInputStreamToString(InputStream inputStream) throws IOException {
        try (BufferedReader br = new BufferedReader(
                new InputStreamReader(inputStream))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                // readLine drops line endings, so each line is rejoined with a newline: lines "a"
                // and "b" separated by CRLF come back as "a\nb\n", and an empty stream gives an
                // empty string.
                sb.append(line+"\n");
            }
            return sb.toString();
        }
    }
}
