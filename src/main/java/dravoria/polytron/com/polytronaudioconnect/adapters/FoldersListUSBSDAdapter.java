/*
 * Browses a folder tree of a USB or SD source stored in DBHelper under DarkModeActivity.title, and
 * starts playback of a picked song on the device. The adapter switches between two modes held in
 * folderstate. In top mode, each bind and count reads getAllDBFolder again; in child mode, they
 * use folderList as loaded by getChildFile. A tap in top mode opens that folder's children. In
 * child mode, the first row returns to the top list, and a song row sends a stop message and a
 * select message through DarkModeActivity.sendmessage, then finishes the activity.
 */
package dravoria.polytron.com.polytronaudioconnect.adapters;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.models.folderusbsd;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;

import java.util.List;

public class FoldersListUSBSDAdapter extends RecyclerView.Adapter<FoldersListUSBSDAdapter.FolderHolder> {
    private static String CT_FOLDER_LIST_USB_ADAPTER = FoldersListUSBSDAdapter.class.getSimpleName();
    DBHelper dbHelper;
    private List<folderusbsd> folderList = null;
    private static int[] FOLDER_BACKGROUNDS = {R.drawable.ic_bg_folder_light_blue, R.drawable.ic_bg_folder_dark_purple, R.drawable.ic_bg_folder_purple, R.drawable.ic_bg_folder_pink, R.drawable.ic_bg_folder_red, R.drawable.ic_bg_folder_orange, R.drawable.ic_bg_folder_yellow, R.drawable.ic_bg_folder_light_green, R.drawable.ic_bg_folder_green, R.drawable.ic_bg_folder_tosca};
    private AppCompatActivity mContext;
    /**
     * True for the top-level folder list and false while a folder's children are shown. The
     * holders' click handlers flip it, and all rows share it.
     */
    boolean folderstate=true;


    public FoldersListUSBSDAdapter(AppCompatActivity context, List<folderusbsd> items, DBHelper dbHelper){
        folderList = dbHelper.getAllDBFolder(DarkModeActivity.title);
        mContext = context;
        this.dbHelper=dbHelper;
    }

    /**
     * Stores the folder in the database and redraws the list. In top mode the new row appears,
     * because the list there is read from the database on every bind.
     */
    public void setNotify(folderusbsd folder){
        dbHelper.insertFolder(folder);
        notifyDataSetChanged();
    }

    @Override
    public FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_folder_item, parent, false);
        return new FolderHolder(view);
    }

    @Override
    public void onBindViewHolder(FolderHolder holder, final int position) {

        final folderusbsd folder;
        if (folderstate){

            // In top mode, the whole folder list is queried again for each bound row, and only the
            // entry at position is used.
            folder= (folderusbsd) dbHelper.getAllDBFolder(DarkModeActivity.title).get(position);
        }else
            folder= folderList.get(position);

        Log.e("folderadapter", "name : "+folder.getName());
        // Backgrounds repeat every ten rows; for example, row 13 uses index 3 of
        // FOLDER_BACKGROUNDS.
        holder.folderIcon.setBackgroundResource(FOLDER_BACKGROUNDS[position % 10]);
        holder.folderIcon.setImageResource(R.drawable.ic_folder_2);
        holder.folderIcon.setPadding(8, 8, 8, 8);
        holder.folderName.setText(folder.getName());
        holder.folderPath.setVisibility(View.GONE);

        holder.folderPath.setText("");

        holder.position = position;
        // A row labeled with the back string gets the back icon with no background or padding,
        // replacing the colored folder look set above.
        if (holder.folderName.getText().equals(mContext.getString(R.string.back))) {
            holder.folderIcon.setImageResource(R.drawable.ic_back_white);
            holder.folderIcon.setBackgroundColor(Color.TRANSPARENT);
            holder.folderIcon.setPadding(0, 0, 0, 0);
        }
        // Entries whose isFolder() is 0 get the song icon instead. This check runs after the back
        // check, so it wins when both match.
        if (folder.isFolder()==0){
            holder.folderIcon.setImageResource(R.drawable.ic_default_song_dark);
            holder.folderIcon.setBackgroundColor(Color.TRANSPARENT);
            holder.folderIcon.setPadding(0, 0, 0, 0);
        }

    }

    @Override
    public int getItemCount() {
        if (folderstate){
            return dbHelper.getAllDBFolder(DarkModeActivity.title).size();
        }else
            return folderList.size();
    }



    public class FolderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView folderIcon;
        public final TextView folderName;
        public final TextView folderPath;
        public final ImageView popup_menu;
        public RelativeLayout layoutFolderItem;
        public int position;
        public final View mView;


        public  FolderHolder(View view) {
            super(view);
            mView = view;
            folderIcon = (ImageView) mView.findViewById(R.id.folderIcon);
            folderName = (TextView) mView.findViewById(R.id.folderName);
            folderPath = (TextView) mView.findViewById(R.id.folderPath);
            popup_menu = (ImageView) mView.findViewById(R.id.popup_menu);
            popup_menu.setVisibility(View.GONE);
            layoutFolderItem = (RelativeLayout) mView.findViewById(R.id.layout_folder_item);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            Log.e("folder","location "+position);
            if (folderstate){

                // Opens the tapped top-level folder by its number, which switches the adapter to
                // child mode.
                getChildFile(((folderusbsd)dbHelper.getAllDBFolder(DarkModeActivity.title).get(position)).getNumber());
            }else {

                folderusbsd folder = folderList.get(position);

                // In child mode, row 0 is handled as the way back to the top list, whatever its
                // entry holds.
                if (position==0) {
                    updateFolder();
                }else {
                    Log.e("folder", "is folder : "+folder.isFolder());

                    // Only song entries act here. The stop message goes out before the select
                    // message, and then the activity closes. Tapping a subfolder in child mode
                    // does nothing.
                    if (folder.isFolder()==0){
                        DarkModeActivity.sendmessage(Constants.stop_ptm,CT_FOLDER_LIST_USB_ADAPTER);
                        DarkModeActivity.sendmessage(selectSong(folder.getByteNo()),CT_FOLDER_LIST_USB_ADAPTER);

                        mContext.finish();



                    }
                }

            }
        }
        /**
         * Restores top mode. folderList is reloaded as well, although top-mode binds query the
         * database directly.
         */
        public void updateFolder(){

            folderList = dbHelper.getAllDBFolder(DarkModeActivity.title);
            folderstate=true;

            notifyDataSetChanged();
        }
        /**
         * Changes adapter-wide state, not just this holder's, so every row is redrawn from the
         * child list.
         */
        public void getChildFile(int number){
            folderstate=false;
            folderList = dbHelper.getChildFile(number,DarkModeActivity.title,mContext);


            Log.e("folder","getChildFile: "+folderList.size());
            notifyDataSetChanged();
        }

        /**
         * Builds a 10-byte frame from seven fixed bytes, the two-byte song number from no at
         * indexes 7 and 8, and a checksum. no must hold at least two bytes.
         */
        public byte[] selectSong(byte[] no){
            byte[] dat = new byte[10];
            byte chk = 0;

            dat[0]=(byte)0x55;
            dat[1]=(byte)0xAA;
            dat[2]=(byte)0x04;
            dat[3]=(byte)0x03;
            dat[4]=(byte)0x0D;
            dat[5]=(byte)0x00;
            dat[6]=(byte)0x00;
            dat[7] = no[0];
            dat[8] = no[1];

            // The checksum is the negation of the byte sum over indexes 2 to 8, so bytes 2 to 9
            // add to 0 modulo 256. For example, with no = {0x00, 0x05} the sum is
            // 0x04+0x03+0x0D+0x05 = 0x19, and dat[9] is 0xE7.
            for (int i=2;i<9;i++){
                chk += dat[i];
            }

            dat[9] = (byte)(0 - chk);
            return dat;
        }

    }
}
