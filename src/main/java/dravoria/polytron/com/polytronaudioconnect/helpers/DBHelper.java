/*
 * Keeps a local SQLite store with six tables: file and folder listings for each browse source,
 * saved FM frequencies, saved internet radio stations, chosen names for Bluetooth addresses, and a
 * fixed catalog of known device models. The SQLiteOpenHelper base opens the database on the first
 * getReadableDatabase or getWritableDatabase call. For a new file it runs onCreate, and when the
 * stored version is older than DATABASE_VERSION it runs onUpgrade. The constructor seeds the
 * device catalog at once, so creating the helper already opens, and if needed builds, the
 * database. Each public method runs its own query or write. Most lookups match a key column with
 * LIKE and return a row count, one column of the first row, or a fixed fallback value.
 */
package dravoria.polytron.com.polytronaudioconnect.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.models.Station;
import dravoria.polytron.com.polytronaudioconnect.models.file;
import dravoria.polytron.com.polytronaudioconnect.models.folderusbsd;
import dravoria.polytron.com.polytronaudioconnect.models.radio;

import java.util.ArrayList;
import java.util.List;

/**
 * All tables live in one database file, and every method fetches the database from the base class
 * on each call rather than holding it in a field.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String TAG = "DBHelper";
    /**
     * Raising this number makes onUpgrade run on existing installs, which drops every table, so
     * saved stations, Bluetooth names and browse listings are all lost.
     */
    private static final int DATABASE_VERSION = 7;
    private static final String DATABASE_NAME = "browsefile.db";
    private static final String TABLE_FILE = "filedata";
    private static final String KEY_ID = "id";
    private static final String COLUMN_FIle_NAME = "filename";
    private static final String COLUMN_FILE_NUM = "filenum";
    private static final String COLUMN_FOLDER_NUM = "foldernum";
    /**
     * Shared by the file and folder tables; deleteDBFile(String) uses it to clear one source from
     * both tables in one call.
     */
    private static final String COLUMN_SOURCE = "source";
    private static final String TABLE_FOLDER = "folderdata";
    private static final String COLUMN_FOLDER_NAME = "foldername";
    /**
     * Holds an integer flag; getChildFile uses 0 for real file rows and 2 for its synthetic back
     * entry.
     */
    private static final String COLUMN_FOLDER_ISFOLDER = "isfolder";
    /**
     * The radio table has no id column, so rows are addressed only by their integer frequency.
     */
    private static final String TABLE_RADIO = "radiodata";
    private static final String COLUMN_RADIO_NAME = "radioname";
    private static final String COLUMN_RADIO_FREQ = "radiofreq";
    /**
     * getStateRadio treats a row whose source matches "FAV" as a favourite.
     */
    private static final String COLUMN_RADIO_SOURCE = "radiosource";
    private static final String TABLE_INTERNET_RADIO = "internetradiodata";
    private static final String COLUMN_IR_STATION_TYPE = "stationtype";
    private static final String COLUMN_IR_STATION_NAME = "stationname";
    private static final String COLUMN_IR_STATION_DESC = "stationdesc";
    private static final String COLUMN_IR_STATION_THUMB = "stationthumb";
    private static final String COLUMN_IR_STATION_URL = "stationurl";
    private static final String TABLE_BLUETOOTH = "bluetoothdata";
    private static final String COLUMN_BLUETOOTH_MAC = "bluetoothMAC";
    private static final String COLUMN_BLUETOOTH_NAME = "bluetoothname";
    /**
     * Holds the name from the first insert with all spaces removed; later renames never change it.
     */
    private static final String COLUMN_BLUETOOTH_NAME_ORI = "bluetoothnameori";

    /**
     * Catalog of known device models, filled by setDevice and queried by id.
     */
    private static final String TABLE_DEVICE = "devicedata";
    private static final String COLUMN_DEVICE_ID = "deviceid";
    private static final String COLUMN_DEVICE_NAME = "devicename";
    /**
     * Stored as 1 or 0; getIsSppDevice reports true only for the value 1.
     */
    private static final String COLUMN_DEVICE_IS_SPP = "deviceisspp";
    private static final String COLUMN_DEVICE_TYPE = "devicetype";

    /**
     * setDevice runs before the caller gets the object. Its first insertDevice call opens the
     * database, so onCreate or onUpgrade runs here, followed by one lookup for each catalog entry
     * on every construction.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        setDevice();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The file and folder numbers are supplied by the caller and are not unique; the
        // AUTOINCREMENT id is the only key in this table.
        String query = "CREATE TABLE " + TABLE_FILE + " (" +
                KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                COLUMN_FIle_NAME + " TEXT," +
                COLUMN_FILE_NUM + " INTEGER," +
                COLUMN_FOLDER_NUM + " INTEGER," +
                COLUMN_SOURCE + " TEXT" +
                ")";
        db.execSQL(query);
        query = "CREATE TABLE " + TABLE_FOLDER + " (" +
                KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                COLUMN_FOLDER_NAME + " TEXT," +
                COLUMN_FOLDER_NUM + " INTEGER," +
                COLUMN_FOLDER_ISFOLDER + " INTEGER," +
                COLUMN_SOURCE + " TEXT" +
                ")";
        db.execSQL(query);
        query = "CREATE TABLE " + TABLE_RADIO + " (" +
                COLUMN_RADIO_FREQ + " INTEGER ," +
                COLUMN_RADIO_NAME + " TEXT," +
                COLUMN_RADIO_SOURCE + " TEXT)";
        db.execSQL(query);
        query = "CREATE TABLE " + TABLE_INTERNET_RADIO + " (" +
                KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                COLUMN_IR_STATION_TYPE + " TEXT, " +
                COLUMN_IR_STATION_NAME + " TEXT, " +
                COLUMN_IR_STATION_DESC + " TEXT, " +
                COLUMN_IR_STATION_THUMB + " TEXT, " +
                COLUMN_IR_STATION_URL + " TEXT)";
        db.execSQL(query);
        // The MAC is the primary key, so a second insert with the same address fails, which is why
        // setBluetoothName checks first.
        query = "CREATE TABLE " + TABLE_BLUETOOTH + " (" +
                COLUMN_BLUETOOTH_MAC + " TEXT PRIMARY KEY ," +
                COLUMN_BLUETOOTH_NAME_ORI + " TEXT, "+
                COLUMN_BLUETOOTH_NAME + " TEXT)";
        db.execSQL(query);
        // The device id is the primary key, and every lookup method matches on it.
        query = "CREATE TABLE " + TABLE_DEVICE + " (" +
                COLUMN_DEVICE_ID + " TEXT PRIMARY KEY ," +
                COLUMN_DEVICE_NAME + " TEXT, " +
                COLUMN_DEVICE_IS_SPP + " INTEGER, " +
                COLUMN_DEVICE_TYPE + " TEXT)";
        db.execSQL(query);


    }

    /**
     * Ignores both version numbers. Every table is dropped and rebuilt empty, and the device
     * catalog is refilled when the constructor's setDevice continues after the open.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e(TAG, "onUpgrade: old db : " +oldVersion + " new db : " + newVersion );
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FILE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FOLDER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RADIO);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_INTERNET_RADIO);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BLUETOOTH);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVICE);
        onCreate(db);
    }

    /**
     * Seeds 85 catalog entries. Each one goes through insertDevice, which skips ids already
     * present, so repeated runs add nothing. A model added here reaches existing installs the next
     * time the helper is built, with no version bump. Lookups use the first argument, the id, so a
     * display name that differs from its id does not affect matching.
     */
    private void setDevice(){
        insertDevice("PMA 9300","PMA 9300","MULTIMEDIASPEAKER",1);
        insertDevice("PMA 9300BP","PMA 9300BP","MULTIMEDIASPEAKER",1);
        insertDevice("PMA 9310","PMA 9310","MULTIMEDIASPEAKER",1);
        insertDevice("PMA 9503","PMA 9503","MULTIMEDIASPEAKER",1);
        insertDevice("PMA 9502","PMA 9502","MULTIMEDIASPEAKER",1);
        insertDevice("PMA 9501","PMA 9501","MULTIMEDIASPEAKER",1);
        insertDevice("PMA 9505","PMA 9505","MULTIMEDIASPEAKER",1);
        insertDevice("PMA 9506","PMA 9506","MULTIMEDIASPEAKER",1);
        insertDevice("PMA 9311","PMA 9311","MULTIMEDIASPEAKER",1);
        insertDevice("PMA 9507","PMA 9507","MULTIMEDIASPEAKER",1);
        insertDevice("PHT 551","PHT 551","MULTIMEDIASPEAKER",1);
        insertDevice("PMA 9320","PMA 9320","MULTIMEDIASPEAKER",1);
        insertDevice("PMA 9321","PMA 9321","MULTIMEDIASPEAKER",1);
        insertDevice("PMA 9521","PMA 9521","MULTIMEDIASPEAKER",1);
        insertDevice("PMA 9522","PMA 9522","MULTIMEDIASPEAKER",1);
        insertDevice("PMA 9523","PMA 9523","MULTIMEDIASPEAKER",1);
        insertDevice("PMA 9526","PMA 9526","MULTIMEDIASPEAKER",1);
        insertDevice("PMA 9525","PMA 9525","MULTIMEDIASPEAKER",1);
        insertDevice("PMA 9527","PMA 9527","MULTIMEDIASPEAKER",1);
        insertDevice("PAS 22","PAS 22","ACTIVESPEAKER",1);
        insertDevice("PAS 62","PAS 62","ACTIVESPEAKER",1);
        insertDevice("PAS 29","PAS 29","ACTIVESPEAKER",1);
        insertDevice("PAS 69","PAS 69","ACTIVESPEAKER",1);
        insertDevice("PAS 79","PAS 79","ACTIVESPEAKER",1);
        insertDevice("PAS 2A15","PAS 2A15","ACTIVESPEAKER",1);
        insertDevice("PAS 8B22","PAS 8B22","ACTIVESPEAKER",1);
        insertDevice("PAS 8B28","PAS 8B28","ACTIVESPEAKER",1);
        insertDevice("PAS 8C28","PAS 8C28","ACTIVESPEAKER",1);
        insertDevice("PAS 8E22","PAS 8E22","ACTIVESPEAKER",1);
        insertDevice("PAS 8E28","PAS 8E28","ACTIVESPEAKER",1);
        insertDevice("PAS 8E12","PAS 8E12","ACTIVESPEAKER",1);
        insertDevice("PAS 10D22","PAS 10D22","ACTIVESPEAKER",1);
        insertDevice("PAS 10D28","PAS 10D28","ACTIVESPEAKER",1);
        insertDevice("XPAS PRO15","XPAS PRO15","ACTIVESPEAKER",1);
        insertDevice("PAS 12SA15","PAS 12SA15","ACTIVESPEAKER",1);
        insertDevice("PAS 8SCA22","PAS 8SCA22","ACTIVESPEAKER",1);
        insertDevice("PAS 10DF22","PAS 10DF22","ACTIVESPEAKER",1);
        insertDevice("PAS 8BF22","PAS 8BF22","ACTIVESPEAKER",1);
        insertDevice("PAS 8E20","PAS8E20","ACTIVESPEAKER",1);
        insertDevice("IRPAS 8C28","IRPAS 8C28","ACTIVESPEAKER",1);
        insertDevice("IRPAS 8E28","IRPAS 8E28","ACTIVESPEAKER",1);
        insertDevice("IRPAS 8B28","IRPAS 8B28","ACTIVESPEAKER",1);
        insertDevice("IRPAS 10D28","IRPAS 10D28","ACTIVESPEAKER",1);
        insertDevice("PAS 8F12","PAS 8F12","ACTIVESPEAKER",1);
        insertDevice("PAS 8F22","PAS 8F22","ACTIVESPEAKER",1);
        insertDevice("PAS 8F28","PAS 8F28","ACTIVESPEAKER",1);
        insertDevice("PAS 8EF22","PAS 8EF22","ACTIVESPEAKER",1);
        insertDevice("PAS 8FF22","PAS 8FF22","ACTIVESPEAKER",1);
        insertDevice("PAS 8E10","PAS 8E10","ACTIVESPEAKER",1);
        insertDevice("PAS 12AF15","PAS 12AF15","ACTIVESPEAKER",1);
        insertDevice("PHS 6A","PHS 6A","ACTIVESPEAKER",1);
        insertDevice("PHS 5B","PHS 5B","ACTIVESPEAKER",1);
        insertDevice("PAS 12SAF15","PAS 12SAF15","ACTIVESPEAKER",1);
        insertDevice("PAS 8EF28","PAS 8EF28","ACTIVESPEAKER",1);
        insertDevice("PAS 10DF28","PAS 10DF28","ACTIVESPEAKER",1);
        insertDevice("PAS 10DF38","PAS 10DF38","ACTIVESPEAKER",1);
        insertDevice("PAS 10GF38","PAS 10GF38","ACTIVESPEAKER",1);
        insertDevice("PAS 10DK19","PAS 10DK19","ACTIVESPEAKER",1);
        insertDevice("PAS 10DK39","PAS 10DK39","ACTIVESPEAKER",1);
        insertDevice("PAS 8FF28","PAS 8FF28","ACTIVESPEAKER",1);
        insertDevice("PAS 8BF28","PAS 8BF28","ACTIVESPEAKER",1);
        insertDevice("PAS 8CF28","PAS 8CF28","ACTIVESPEAKER",1);
        insertDevice("PAS 8EN29","PAS 8EN29","ACTIVESPEAKER",1);
        insertDevice("PAS 8FN29","PAS 8FN29","ACTIVESPEAKER",1);
        insertDevice("PAS 8EX22","PAS 8EX22","ACTIVESPEAKER",1);
        insertDevice("IRPAS 8BF28","IRPAS 8BF28","ACTIVESPEAKER",1);
        insertDevice("IRPAS 8CF28","IRPAS 8CF28","ACTIVESPEAKER",1);
        insertDevice("XL 2910","XL 2910","HIFI",1);
        insertDevice("PAS PROF2","PAS PROF2","PROFESSIONALACTIVESPEAKER",1);
        insertDevice("PAS PROF3","PAS PROF3","PROFESSIONALACTIVESPEAKER",1);
        insertDevice("PAS PROF5","PAS PROF5","PROFESSIONALACTIVESPEAKER",1);
        insertDevice("PAS PROF6","PAS PROF6","PROFESSIONALACTIVESPEAKER",1);
        insertDevice("PAS PROF7","PAS PROF7","PROFESSIONALACTIVESPEAKER",1);
        insertDevice("PAS PRO8F3","PAS PRO8F3","PROFESSIONALACTIVESPEAKER",1);
        insertDevice("PAS PRO 15GP3","PAS PRO 15GP3","PROFESSIONALACTIVESPEAKER",1);
        insertDevice("PTS 2K25","PTS 2K25","PORTABLESPEAKER",1);
        insertDevice("PTS 12K15","PTS 12K15","PORTABLESPEAKER",1);
        insertDevice("PTS 12KF25","PTS 12KF25","PORTABLESPEAKER",1);
        insertDevice("PTS 12KF15","PTS 12KF15","PORTABLESPEAKER",1);
        insertDevice("PTS 12KS25","PTS12KS25","PORTABLESPEAKER",1);
        insertDevice("PHT 230","PHT 230","SOUNDBAR",1);
        insertDevice("PHT 225","PHT 225","SOUNDBAR",1);
        insertDevice("PHT 250","PHT 250","SOUNDBAR",1);
        insertDevice("PPS 8L","PPS 8L","PARTYSPEAKER",1);
        insertDevice("PPS 10L","PPS 10L","PARTYSPEAKER",1);

    }

    /**
     * Inserts a catalog row only when no id matches idDevice, and returns true in both cases. The
     * read and the write use separate database handles from the same helper.
     */
    public boolean insertDevice(String idDevice,String nameDevice,String typeDevice,int isSpp){
        SQLiteDatabase db = this.getReadableDatabase();
        // SQLite LIKE ignores ASCII case and treats % and _ in the argument as wildcards, so "pma
        // 9300" finds "PMA 9300".
        Cursor cursor = db.rawQuery("select * from " +TABLE_DEVICE+" WHERE "+COLUMN_DEVICE_ID+" like ?", new String[]{idDevice});
        cursor.moveToFirst();
        if(cursor.getCount() == 0) {
            SQLiteDatabase dbw = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_DEVICE_ID, idDevice);
            contentValues.put(COLUMN_DEVICE_NAME, nameDevice);
            contentValues.put(COLUMN_DEVICE_TYPE, typeDevice);
            contentValues.put(COLUMN_DEVICE_IS_SPP, isSpp);
            dbw.insert(TABLE_DEVICE, null, contentValues);
        }
        return true;

    }

    /**
     * Returns true when at least one catalog id matches name under LIKE; for example "PAS 22" is
     * true because setDevice seeds it.
     */
    public boolean getDevice(String name){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " +TABLE_DEVICE+" WHERE "+COLUMN_DEVICE_ID+" like ?", new String[]{name});
        cursor.moveToFirst();
        Log.e("radio","getcount : "+cursor.getCount());
        if (cursor.getCount()>0)
            return true;
        else
            return false;
    }


    /**
     * Reads deviceisspp from the first matching row. isSpp stays 0 for an unknown name, so the
     * result is false. Every entry seeded by setDevice stores 1.
     */
    public boolean getIsSppDevice(String name){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " +TABLE_DEVICE+" WHERE "+COLUMN_DEVICE_ID+" like ?", new String[]{name});
        cursor.moveToFirst();
        int isSpp = 0;
        Log.e("radio","getcount : "+cursor.getCount());
       if (cursor.getCount()>0){
           isSpp = cursor.getInt(cursor.getColumnIndex(COLUMN_DEVICE_IS_SPP));
       }
        if (isSpp ==1)
            return true;
        else
            return false;
    }

    /**
     * Returns the type text of the first matching row, for example "SOUNDBAR" for "PHT 230", or an
     * empty string when nothing matches.
     */
    public String getTypeDevice(String name){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " +TABLE_DEVICE+" WHERE "+COLUMN_DEVICE_ID+" like ?", new String[]{name});
        cursor.moveToFirst();
        String type = "";
        Log.e("radio","getcount : "+cursor.getCount());
        if (cursor.getCount()>0){
            type = cursor.getString(cursor.getColumnIndex(COLUMN_DEVICE_TYPE));
        }
        return type;
    }

    /**
     * Rejects a row with false when one already has the same file name and file number. Folder
     * number and source are not part of the check, so the same name and number from a second
     * source is also rejected.
     */
    public boolean insertFile(file file){
        SQLiteDatabase db = this.getWritableDatabase();
        // The number is passed as text. The INTEGER affinity of filenum converts it for the =
        // comparison, so "3" matches a stored 3.
        Cursor cursor = db.rawQuery("SELECT 1 FROM "+TABLE_FILE +" WHERE "+COLUMN_FIle_NAME+" = ? AND "+COLUMN_FILE_NUM +" = ?", new String[]{file.getName(),String.valueOf(file.getNumber())});
        if(cursor.moveToFirst()) {
            cursor.close();
            return false;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_FIle_NAME, file.getName());
        contentValues.put(COLUMN_FILE_NUM,file.getNumber() );
        contentValues.put(COLUMN_FOLDER_NUM, file.getFoldernumber());
        contentValues.put(COLUMN_SOURCE, file.getSource());
        db.insert(TABLE_FILE,null,contentValues);
        // The cursor is closed here on the insert path; the duplicate path closes it before
        // returning.
        cursor.close();
        return true;
    }

    /**
     * Same duplicate rule as insertFile, keyed on folder name and folder number only, with false
     * returned when a match exists.
     */
    public boolean insertFolder(folderusbsd folder){

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT 1 FROM "+TABLE_FOLDER +" WHERE "+COLUMN_FOLDER_NAME+" = ? AND "+COLUMN_FOLDER_NUM +" = ?", new String[]{folder.getName(),String.valueOf(folder.getNumber())});
        if(cursor.moveToFirst()) {
            cursor.close();
            return false;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_FOLDER_NAME, folder.getName());
        contentValues.put(COLUMN_FOLDER_NUM,folder.getNumber() );
        contentValues.put(COLUMN_FOLDER_ISFOLDER, folder.isFolder());
        contentValues.put(COLUMN_SOURCE, folder.getSource());
        db.insert(TABLE_FOLDER,null,contentValues);
        cursor.close();
        return true;
    }
    /**
     * Always inserts a new row and returns true, with no duplicate check; isStationSaved can tell
     * a caller whether the name is already stored.
     */
    public boolean insertIRStation(Station stationFM){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_IR_STATION_TYPE, stationFM.type);
        contentValues.put(COLUMN_IR_STATION_NAME,stationFM.text );
        contentValues.put(COLUMN_IR_STATION_DESC,stationFM.subtext );
        contentValues.put(COLUMN_IR_STATION_THUMB,stationFM.image );
        contentValues.put(COLUMN_IR_STATION_URL,stationFM.URL );
        db.insert(TABLE_INTERNET_RADIO,null,contentValues);
        return true;
    }
    /**
     * Resolves the row id through getStationIDByName, so only the first station with a matching
     * name is removed. An unknown name gives id 0, which no AUTOINCREMENT row has because ids
     * start at 1, so nothing is deleted and 0 is returned.
     */
    public Integer deleteIRStation (String name){
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_INTERNET_RADIO,
                "id = " + getStationIDByName(name),
                null);
    }

    /**
     * Returns every saved station in the cursor's row order. The Station constructor takes type,
     * name, url, image and description, which differs from the column order.
     */
    public ArrayList<Station> getAllIRStation() {
        ArrayList<Station> array_list = new ArrayList<Station>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from "+TABLE_INTERNET_RADIO,null);
        res.moveToFirst();
        String type ;
        String text;
        String desc ;
        String image ;
        String url ;
        // On an empty table isAfterLast is already true after moveToFirst, so the loop is skipped
        // and an empty list is returned.
        while(res.isAfterLast() == false){
            type = res.getString(res.getColumnIndex(COLUMN_IR_STATION_TYPE));
            text = res.getString(res.getColumnIndex(COLUMN_IR_STATION_NAME));
            desc = res.getString(res.getColumnIndex(COLUMN_IR_STATION_DESC));
            image = res.getString(res.getColumnIndex(COLUMN_IR_STATION_THUMB));
            url = res.getString(res.getColumnIndex(COLUMN_IR_STATION_URL));
            array_list.add(new Station(type,text,url,image,desc));
            res.moveToNext();
        }
        res.close();
        return array_list;
    }
    /**
     * True when any saved station name matches under LIKE, ignoring ASCII case.
     */
    public boolean isStationSaved(String name){
        Log.e("iradio","name: "+name);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " +TABLE_INTERNET_RADIO+" WHERE "+COLUMN_IR_STATION_NAME+" like ?", new String[]{name});
        cursor.moveToFirst();
        Log.e("iradio","getcount : "+cursor.getCount());
        if (cursor.getCount()>0)
            return true;
        else
            return false;
    }

    /**
     * Returns the id of the first station whose name matches under LIKE, or 0 when none does;
     * deleteIRStation relies on that 0.
     */
    public int getStationIDByName(String name){
        Log.e("iradio","name: "+name);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " +TABLE_INTERNET_RADIO+" WHERE "+COLUMN_IR_STATION_NAME+" like ?", new String[]{name});
        cursor.moveToFirst();
        Log.e("iradio","getcount : "+cursor.getCount());
        if (cursor.getCount()>0) {
            return  cursor.getInt(cursor.getColumnIndex(KEY_ID));
        }
        else {
            return 0;
        }
    }

    /**
     * The frequency is turned into text for isExistRadio; 1015, for example, is looked up as
     * "1015". When it matches, the names of the existing rows with that frequency are rewritten
     * before the insert below.
     */
    public boolean insertRadio(radio radio){
        if(isExistRadio(""+radio.getFreq())) {
            updateDBRadio(radio);
        }

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_RADIO_NAME, radio.getName());
        contentValues.put(COLUMN_RADIO_FREQ, radio.getFreq());
        contentValues.put(COLUMN_RADIO_SOURCE, radio.getSource());
        db.insert(TABLE_RADIO,null,contentValues);
        return true;
    }

    /**
     * Sets the name on every row with this frequency and leaves their source untouched. It returns
     * true whether or not any row matched.
     */
    public boolean updateDBRadio(radio radio){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_RADIO_NAME, radio.getName());
        contentValues.put(COLUMN_RADIO_FREQ, radio.getFreq());
        db.update(TABLE_RADIO,contentValues, COLUMN_RADIO_FREQ+" = "+radio.getFreq(),null);
        return true;
    }
    /**
     * Compares the text form of the frequency with the integer column through LIKE, and returns
     * true when at least one row matches.
     */
    public boolean isExistRadio(String freq){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " +TABLE_RADIO+" WHERE "+COLUMN_RADIO_FREQ+" like ?", new String[]{freq});
        cursor.moveToFirst();
        if (cursor.getCount()>0)
            return true;
        else
            return false;
    }

    /**
     * Removes every row stored at this frequency, whatever its source, and returns how many rows
     * went.
     */
    public Integer deleteFreqRadio (int freq){
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_RADIO,
                COLUMN_RADIO_FREQ + " = " + freq,
                null);
    }

    /**
     * Returns the name from the first row at this frequency. When no row exists it returns the
     * fixed label "RADIO", so callers always get a displayable string.
     */
    public String getRadioWhereFreq(String freq){
        Log.e("radio","getRadioWhereFreq: "+freq);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " +TABLE_RADIO+" WHERE "+COLUMN_RADIO_FREQ+" like ?", new String[]{freq});
        cursor.moveToFirst();
        Log.e("radio","getcount : "+cursor.getCount());
        if (cursor.getCount()>0) {
            return cursor.getString(cursor.getColumnIndex(COLUMN_RADIO_NAME));
        }
        else {
            return "RADIO";
        }
    }

    /**
     * True only when a row at this frequency also has a source matching "FAV"; a row with the same
     * frequency but another source gives false.
     */
    public Boolean getStateRadio(String freq){
        Log.e("radio","getRadioWhereFreq: "+freq);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " +TABLE_RADIO+" WHERE "+COLUMN_RADIO_FREQ+" like ? AND "+COLUMN_RADIO_SOURCE+" like ?", new String[]{freq,"FAV"});
        cursor.moveToFirst();
        Log.e("radio","getcount : "+cursor.getCount());
        if (cursor.getCount()>0) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Number of Bluetooth addresses currently stored; 0 for an empty table.
     */
    public int getCountBluetoothPair(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from "+ TABLE_BLUETOOTH,null );
        res.moveToFirst();
        return res.getCount();
    }

    /**
     * Inserts only for an unknown MAC and returns true; a known MAC returns false with nothing
     * changed. The original-name column gets the name without spaces, so "My Speaker" is stored as
     * "MySpeaker". name must not be null, because replace is called on it.
     */
    public boolean setBluetoothName(String mac,String name){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " +TABLE_BLUETOOTH+" WHERE "+COLUMN_BLUETOOTH_MAC+" like ?", new String[]{mac});
        cursor.moveToFirst();
        Log.e(TAG, "Bluetooth device : " +cursor.getCount());
        if(cursor.getCount() == 0) {
            SQLiteDatabase dbw = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_BLUETOOTH_MAC, mac);
            contentValues.put(COLUMN_BLUETOOTH_NAME, name);
            contentValues.put(COLUMN_BLUETOOTH_NAME_ORI, name.replace(" ",""));
            dbw.insert(TABLE_BLUETOOTH, null, contentValues);
            return true;
        }
        else
            return false;
    }

    /**
     * Changes only the display name, so getNameBluetoothOri keeps the value from the first insert.
     * It returns true even when no row matched the MAC.
     */
    public boolean updateBluetoothname(String mac,String name){
        SQLiteDatabase dbw = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_BLUETOOTH_NAME, name);

        dbw.update(TABLE_BLUETOOTH, contentValues,COLUMN_BLUETOOTH_MAC+" like ? ",new String[]{mac});
        return true;
    }

    /**
     * Deletes every stored Bluetooth row whose MAC is not in arr. arr is placed directly into the
     * SQL text, so it must be a list of quoted SQL literals with one trailing comma, for example
     * 'A','B', which removeLastChar trims to 'A','B'. Rows are deleted one at a time through
     * deleteBluetooth while the cursor is walked. result ends up holding only the last deleted
     * MAC, which is what gets logged.
     */
    public void deleteBluetoothCondition(String arr){
        String result ="";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " +TABLE_BLUETOOTH+" WHERE "+COLUMN_BLUETOOTH_MAC+" NOT IN ( "+removeLastChar(arr)+" )", null );
        cursor.moveToFirst();
        String text;
        while(cursor.isAfterLast() == false){
            text = cursor.getString(cursor.getColumnIndex(COLUMN_BLUETOOTH_MAC));
            result = text;
            deleteBluetooth(text);
            cursor.moveToNext();
        }
        Log.e(TAG, "result : " +result);
    }
    /**
     * Drops the final character; for "x," it returns "x". An empty string makes substring throw
     * StringIndexOutOfBoundsException.
     */
    private static String removeLastChar(String s) {
        return s.substring(0,s.length()-1);
    }

    /**
     * Exact match on the MAC through a bound argument; returns the number of rows deleted, 0 or 1
     * since the MAC is the primary key.
     */
    public Integer deleteBluetooth (String mac){
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_BLUETOOTH,
                COLUMN_BLUETOOTH_MAC + " = ?",
                new String[] {mac});
    }

    /**
     * Returns the current display name for the MAC, or an empty string when the address is not
     * stored.
     */
    public String getNameBluetooth(String mac){
        Log.e(TAG, "getNameBluetooth: "+mac );
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " +TABLE_BLUETOOTH+" WHERE "+COLUMN_BLUETOOTH_MAC+" like ?", new String[]{mac});
        Log.e(TAG, "getNameBluetooth: "+cursor.getCount());
        if (cursor.getCount() !=0) {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex(COLUMN_BLUETOOTH_NAME));
        }
        else {
            return "";
        }
    }

    /**
     * Returns the space-free name saved at first insert, or the text "NO" when the MAC is unknown,
     * so callers must tell that value apart from a real name.
     */
    public String getNameBluetoothOri(String mac){
        Log.e(TAG, "getNameBluetooth: "+mac );
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " +TABLE_BLUETOOTH+" WHERE "+COLUMN_BLUETOOTH_MAC+" like ?", new String[]{mac});
        Log.e(TAG, "getNameBluetooth: "+cursor.getCount());
        if (cursor.getCount() !=0) {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex(COLUMN_BLUETOOTH_NAME_ORI));
        }
        else {
            return "NO";
        }
    }


    public void checkToDeleteBluetooth(String mac){
        SQLiteDatabase db = this.getReadableDatabase();
        db.rawQuery("select * from " +TABLE_BLUETOOTH+" WHERE "+COLUMN_BLUETOOTH_MAC+" like ?", new String[]{mac});
    }

    /**
     * Upsert for a Bluetooth name. A new MAC goes through setBluetoothName, which also fills the
     * original-name column. A known MAC goes through updateBluetoothname, which changes only the
     * display name. Either path returns true here.
     */
    public boolean checKBluetooth(String mac, String name){
        Log.e("data", "checKBluetooth: "+mac );
        SQLiteDatabase dbr = this.getReadableDatabase();
        Cursor cursor = dbr.rawQuery("select * from " +TABLE_BLUETOOTH+" WHERE "+COLUMN_BLUETOOTH_MAC+" like ?", new String[]{mac});
        Log.e("data", "checKBluetooth: "+cursor.getCount() );
        if (cursor.getCount() ==0) {
            return setBluetoothName(mac, name);
        } else {
            return  updateBluetoothname(mac,name);
        }

    }

    /**
     * Returns every file row from all sources, in cursor order.
     */
    public ArrayList<file> getAllFile(){
        ArrayList<file> array_list = new ArrayList<file>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from "+TABLE_FILE,new String[0] );
        res.moveToFirst();
        int number;
        String name ;
        int foldernumber;
        String source;
        while(res.isAfterLast() == false){
            number = res.getInt(res.getColumnIndex(COLUMN_FILE_NUM));
            name = res.getString(res.getColumnIndex(COLUMN_FIle_NAME));
            foldernumber = res.getInt(res.getColumnIndex(COLUMN_FOLDER_NUM));
            source = res.getString(res.getColumnIndex(COLUMN_SOURCE));
            array_list.add(new file(number,name,foldernumber,source));
            res.moveToNext();
        }
        res.close();
        return array_list;
    }

    /**
     * Case-insensitive substring search on file names; for example "love" matches "Lovely.mp3".
     */
    public List<file> searchSongsUSBSD(String name, int source) {
        Log.e(TAG, "searchSongsUSBSD: "+name );
        // Wrapping the input in % makes LIKE match anywhere in the name, and any % or _ inside
        // name also act as wildcards.
        String likedName = "%"+name+"%";
        ArrayList<file> array_list = new ArrayList<file>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from "+TABLE_FILE+" WHERE "+COLUMN_FIle_NAME+" like ?", new String[]{""+likedName});
        res.moveToFirst();
        int number;
        String namec ;
        int foldernumber;
        String source1;
        while(res.isAfterLast() == false){

            number = res.getInt(res.getColumnIndex(COLUMN_FILE_NUM));
            namec = res.getString(res.getColumnIndex(COLUMN_FIle_NAME));
            foldernumber = res.getInt(res.getColumnIndex(COLUMN_FOLDER_NUM));
            source1 = res.getString(res.getColumnIndex(COLUMN_SOURCE));
            array_list.add(new file(number,namec,foldernumber,source1));
            res.moveToNext();
        }
        res.close();
        return array_list;
    }


    /**
     * Returns the file rows whose source equals sourcefile exactly; this = comparison is
     * case-sensitive, unlike the LIKE lookups.
     */
    public ArrayList<file> getAllDBFile(String sourcefile){
        ArrayList<file> array_list = new ArrayList<file>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from "+TABLE_FILE+" where source = ?",new String[]{String.valueOf(sourcefile)} );
        res.moveToFirst();
        int number;
        String name ;
        int foldernumber;
        String source;
        while(res.isAfterLast() == false){
            number = res.getInt(res.getColumnIndex(COLUMN_FILE_NUM));
            name = res.getString(res.getColumnIndex(COLUMN_FIle_NAME));
            foldernumber = res.getInt(res.getColumnIndex(COLUMN_FOLDER_NUM));
            source = res.getString(res.getColumnIndex(COLUMN_SOURCE));
            array_list.add(new file(number,name,foldernumber,source));
            res.moveToNext();
        }
        res.close();
        return array_list;
    }

    /**
     * Returns the folder entries of one source, with the isfolder flag read back as an int.
     */
    public ArrayList<folderusbsd> getAllDBFolder(String sourc){
        ArrayList<folderusbsd> array_list = new ArrayList<folderusbsd>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from "+TABLE_FOLDER+" where source = ?",new String[]{String.valueOf(sourc)} );
        res.moveToFirst();
        int number;
        String name;
        int isfolder;
        String source;
        while(res.isAfterLast() == false){
            number = res.getInt(res.getColumnIndex(COLUMN_FOLDER_NUM));
            name = res.getString(res.getColumnIndex(COLUMN_FOLDER_NAME));
            isfolder = res.getInt(res.getColumnIndex(COLUMN_FOLDER_ISFOLDER));
            source =  res.getString(res.getColumnIndex(COLUMN_SOURCE));
            array_list.add(new folderusbsd(number,name,isfolder,source));
            res.moveToNext();
        }
        Log.e(TAG,"Cur value: "+res.getCount()+" | arraylist val: "+array_list.size());
        res.close();
        return array_list;
    }

    /**
     * Returns every stored frequency with its name and source.
     */
    public ArrayList<radio> getAllDBradio(){
        ArrayList<radio> array_list = new ArrayList<radio>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from "+TABLE_RADIO ,null);
        res.moveToFirst();
        String name ;
        int number;
        String source;
        while(res.isAfterLast() == false){
            name =  res.getString(res.getColumnIndex(COLUMN_RADIO_NAME));
            number = res.getInt(res.getColumnIndex(COLUMN_RADIO_FREQ));
            source =  res.getString(res.getColumnIndex(COLUMN_RADIO_SOURCE));
            array_list.add(new radio(name,number,source));
            res.moveToNext();
        }
        res.close();
        return array_list;
    }

    /**
     * Filters by source with LIKE, so passing "FAV" returns the rows that getStateRadio treats as
     * favourites.
     */
    public ArrayList<radio> getAllDBradiobySource(String source){
        ArrayList<radio> array_list = new ArrayList<radio>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from "+TABLE_RADIO+" WHERE "+COLUMN_RADIO_SOURCE+" LIKE ? " ,new String[]{source});
        res.moveToFirst();
        String name ;
        int number;
        String sourcec;
        while(res.isAfterLast() == false){
            name =  res.getString(res.getColumnIndex(COLUMN_RADIO_NAME));
            number = res.getInt(res.getColumnIndex(COLUMN_RADIO_FREQ));
            sourcec =  res.getString(res.getColumnIndex(COLUMN_RADIO_SOURCE));
            array_list.add(new radio(name,number,sourcec));
            res.moveToNext();
        }
        res.close();
        return array_list;
    }

    /**
     * The list always starts with a synthetic back entry: number 0, the back label from the app
     * strings, flag 2 and an empty source. Next come the files of folder idfolder from the given
     * source, each wrapped as a folderusbsd with flag 0. A folder with no files therefore returns
     * a list of size 1.
     */
    public ArrayList<folderusbsd> getChildFile(int idfolder,String source,Context context){ // get file
        ArrayList<folderusbsd> array_list = new ArrayList<folderusbsd>();
        array_list.add(new folderusbsd(0,context.getString(R.string.back),2,""));
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from "+TABLE_FILE+" where foldernum = "+idfolder +" and source = ?",new String[]{String.valueOf(source)} );
        res.moveToFirst();
        String name ;
        int number;
        String sourcec;
        while(res.isAfterLast() == false){
            number = res.getInt(res.getColumnIndex(COLUMN_FILE_NUM));
            name =  res.getString(res.getColumnIndex(COLUMN_FIle_NAME));
            sourcec =  res.getString(res.getColumnIndex(COLUMN_SOURCE));
            array_list.add(new folderusbsd(number,name,0,sourcec));
            res.moveToNext();
        }
        Log.e(TAG,"Cur value: "+res.getCount()+" | arraylist val: "+array_list.size());
        res.close();
        return array_list;
    }

    /**
     * Counts folder rows with this folder number across all sources; both branches come to
     * res.getCount().
     */
    public int numberOfRowsFolder(int foldernum){
        SQLiteDatabase db = this.getReadableDatabase();
        int numRows = 0;
        Cursor res =  db.rawQuery("select * from folderdata where foldernum = "+foldernum,null);
        if (res.getCount()>0)
            numRows = res.getCount();
        else
            numRows = 0;
        res.close();
        return numRows;
    }

    /**
     * Clears both the file and the folder tables for one source, matched with LIKE. Only the
     * folder delete count is returned.
     */
    public Integer deleteDBFile(String source){
        String wherePart = COLUMN_SOURCE + " LIKE ? ";
        String[] whereArgs = new  String[] {source};
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_FILE, wherePart , whereArgs);
        return db.delete(TABLE_FOLDER, wherePart , whereArgs);
    }

    /**
     * An empty where clause makes SQLiteDatabase.delete remove every row, so this empties both
     * browse tables and returns the number of folder rows removed.
     */
    public Integer deleteDBFile(){
        String wherePart = "";
        String[] whereArgs = new  String[0];
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_FILE, wherePart , whereArgs);
        return db.delete(TABLE_FOLDER, wherePart , whereArgs);
    }

    /**
     * A null where clause deletes every saved frequency and returns how many rows were removed.
     */
    public Integer deleteDBRadio (){
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_RADIO,null,
                null);
    }

}
