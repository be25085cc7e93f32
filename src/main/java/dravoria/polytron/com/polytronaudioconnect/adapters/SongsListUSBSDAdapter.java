/*
 * Lists the song files stored in the local database under one title and turns a tapped row into a
 * serial-style command for the connected device. Each row is read straight from DBHelper by
 * position, so getItemCount and onBindViewHolder agree only while the table is unchanged between
 * their calls. Frames built here are ten bytes with a fixed prefix, a two-byte payload in bytes 7
 * and 8, and a closing checksum byte. A tap sends the select frame and then a follow-up request,
 * and closes the hosting activity.
 */
package dravoria.polytron.com.polytronaudioconnect.adapters;

import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.USBSDListActivity;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.models.file;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;

public class SongsListUSBSDAdapter extends RecyclerView.Adapter<SongsListUSBSDAdapter.FileHolder> {

    /**
     * Hosting activity, used to build the DBHelper and finished after a song is chosen.
     */
    private AppCompatActivity mContext;

    private DBHelper dbHelper;
    /**
     * Filter passed to getAllDBFile, so this adapter only shows files saved under this title.
     */
    String title;

    public SongsListUSBSDAdapter(AppCompatActivity context, String title) {
        this.mContext = context;
        this.title = title;
        dbHelper = new DBHelper(mContext);
    }

    @NonNull
    @Override
    public FileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_song, parent, false);
        return new FileHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FileHolder holder, final int position) {
        // The list is queried from the database on each bind, so position indexes the current rows
        // for title.
        holder.mItem = dbHelper.getAllDBFile(title).get(position);

        holder.title.setText(dbHelper.getAllDBFile(title).get(position).getName());

        holder.artist.setVisibility(View.GONE);
        // Stored as text, the file's number.
        holder.URI = dbHelper.getAllDBFile(title).get(position).getNumber() + "";

        holder.ttl = title;
        holder.albumArt.setImageResource(R.drawable.ic_default_song_dark);
        holder.position = position;

    }

    /**
     * Builds the select frame from the first two bytes of temp, so temp must hold at least two
     * bytes; any extra bytes are ignored.
     */
    public byte[] selectSong(byte[] temp) {
        byte[] hasil = new byte[10];
        hasil[0] = (byte) 0x55;
        hasil[1] = (byte) 0xAA;
        hasil[2] = (byte) 0x04;
        hasil[3] = (byte) 0x03;
        hasil[4] = (byte) 0x0D;
        hasil[5] = (byte) 0x00;
        hasil[6] = (byte) 0x00;
        hasil[7] = temp[0];
        hasil[8] = temp[1];
        // checksum: negated sum of bytes 2..8
        byte chksum = 0;
        for (int i = 2; i < 9; i++) {
            chksum += hasil[i];
        }
        // Byte addition wraps modulo 256, so bytes 2 to 9 of the frame add up to zero modulo 256.
        hasil[9] = (byte) (0 - chksum);

        return hasil;
    }

    @Override
    public int getItemCount() {
        return dbHelper.getAllDBFile(title).size();
    }

    /**
     * The row is written to the database first; because binding reads the database, the full
     * refresh then shows the new row.
     */
    public void setNotify (file fileDB) {
        dbHelper.insertFile(fileDB);
        notifyDataSetChanged();
    }

    private byte[] getFileName(int no) {
        byte[] check = DarkModeActivity.intToHexByteArray(no);
        byte[] getfile = new byte[10];
        getfile[0] = (byte) 0x55;
        getfile[1] = (byte) 0xAA;
        getfile[2] = (byte) 0x04;
        getfile[3] = (byte) 0x02;
        getfile[4] = (byte) 0x04;
        getfile[5] = (byte) 0x00;
        getfile[6] = (byte) 0x00;
        // A one-byte number is placed in byte 8 with byte 7 set to zero, so the payload is always
        // two bytes; with more than two bytes only the first two are used.
        if (check.length < 2) {
            getfile[7] = (byte) 0x00;
            getfile[8] = check[0];
        } else {
            getfile[7] = check[0];
            getfile[8] = check[1];
        }
        byte chksum = 0;
        for (int i = 2; i < 9; i++) {
            chksum += getfile[i];
        }
        getfile[9] = (byte) (0 - chksum);

        return getfile;
    }

    /**
     * Holds the row views plus the title and position captured at bind time, which onClick uses to
     * read the file again from the database.
     */
    public class FileHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        public RelativeLayout layoutSongItem;
        public final ImageView albumArt;
        public final TextView title;
        public final TextView artist;
        public file mItem;
        public String URI;
        public int position;
        public String ttl;

        public FileHolder(View view) {
            super(view);
            mView = view;
            albumArt = (ImageView) view.findViewById(R.id.album_art);
            title = (TextView) view.findViewById(R.id.song_title);
            artist = (TextView) view.findViewById(R.id.song_artist);
            artist.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            layoutSongItem = (RelativeLayout) view.findViewById(R.id.layout_song_item);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            file temp = dbHelper.getAllDBFile(ttl).get(position);
            // The select frame is sent before the Constants.request_ptm request, and the
            // list-request flag is cleared before the activity closes.
            DarkModeActivity.sendmessage(selectSong(temp.getByteNo()), "SongListUSBAdapter");
            Log.e("count","onClick: "+temp.getNumber());
            Log.e("count","onClick: "+temp.getName());
            Log.e("count","onClick: "+temp.getByteNo());
            Log.e("count","onClick: "+temp.getSource());
            DarkModeActivity.sendmessage(Constants.request_ptm, "SongListUSBAdapter");
            USBSDListActivity.requestAllSong= false;
            mContext.finish();
        }
    }
}
