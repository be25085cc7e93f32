/*
 * Downloads a document as plain text off the UI thread and hands it to a ReadOPMLListener.
 * doInBackground fetches the first URL argument with TuneInAsyncTask's download and read helpers.
 * onPostExecute then passes the text to the listener on the UI thread, or null when no URL was
 * given or the download threw IOException.
 */
package dravoria.polytron.com.polytronaudioconnect.helpers;

import android.os.AsyncTask;
import android.util.Log;

import dravoria.polytron.com.polytronaudioconnect.listeners.ReadOPMLListener;

import java.io.IOException;

public class ReadOPML extends AsyncTask <String, Void, String>{
    private static final String TAG = "ReadOPMLextends";
    public ReadOPMLListener opmlListener;

    public ReadOPML(ReadOPMLListener opmlListener) {
        this.opmlListener = opmlListener;
    }

    @Override
    protected void onPostExecute(String result) {
        opmlListener.readOPML(result);
    }

    @Override
    protected String doInBackground(String... strings) {
        if(strings.length>0){
            String respond;
            try {
                Log.e(TAG, "doInBackground: "+strings[0]);
                respond= TuneInAsyncTask.convertInputStreamToString(TuneInAsyncTask.downloadUrl(strings[0]));
                Log.e(TAG,respond);
                if(respond!=null){
                    return respond;
                }


            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return null;
    }
}
