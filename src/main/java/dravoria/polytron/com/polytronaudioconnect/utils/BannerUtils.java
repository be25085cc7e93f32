/*
 * Persists the latest push banner as two parts: the FcmModel as JSON under the "banner" key of the
 * default SharedPreferences, and its image as a JPEG in the app's external files directory.
 * saveBanner writes both, getBanner reads back only the JSON, and deleteBanner clears both.
 */
package dravoria.polytron.com.polytronaudioconnect.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Log;

import dravoria.polytron.com.polytronaudioconnect.models.FcmModel;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;

public class BannerUtils {

    public static void saveBanner(Context context, FcmModel pushMessageModel, Bitmap bitmap, String filename){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(pushMessageModel);
        editor.putString("banner", json);
        // commit writes synchronously, so a following getBanner already sees the new JSON.
        editor.commit();

        File directory = new File(context.getExternalFilesDir("") + "/" + filename);
        // The old file is deleted before writing, and the bitmap is then stored at JPEG quality
        // 100; a write failure is only logged, while the JSON above stays saved.
        if(directory.exists()){
            Log.d("PAC", "Banner exist. Delete it");
            directory.delete();
        }

        try {
            FileOutputStream fos = new FileOutputStream(directory);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            Log.d("PAC", "Save banner success " + directory.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("PAC", "Save banner error " + e.toString());
        }
    }

    public static FcmModel getBanner(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String json = preferences.getString("banner", null);
        // Returns null when nothing was saved or after deleteBanner, because putting a null string
        // removes the key.
        if(json != null){
            Gson gson = new Gson();
            FcmModel pushMessageModel = gson.fromJson(json, FcmModel.class);
            return pushMessageModel;
        }
        return null;
    }

    public static void deleteBanner(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("banner", null);
        editor.commit();

        // The file name is fixed here, so this removes the image only when saveBanner was given
        // "banner.jpeg", as PushMessagingService does.
        File directory = new File(context.getExternalFilesDir("") + "/" + "banner.jpeg");
        if(directory.exists()){
            Log.d("PAC", "Banner exist. Delete it");
            directory.delete();
        }
    }
}
