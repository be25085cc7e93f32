/*
 * Shows the device's seven playback sources as cards in a RecyclerView and switches the device or
 * the screen between them. Each card has two click targets that identify the source by comparing
 * the card's title text: if DarkModeActivity.lastMode already equals that source's number, the
 * matching fragment is shown through changeFragment; otherwise a selectMode message with that
 * number is sent through sendmessage. Binding also shows the selection overlay and playing icon on
 * the card whose number equals the mode stored in PreferencesUtility. The numbers are sd card 1,
 * usb 2, bluetooth 3, radio fm 5, line in 6, aux in 7, optical in 8; no card uses 4.
 */
package dravoria.polytron.com.polytronaudioconnect.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxIn.AuxInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.BluetoothFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.LineIn.LineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.OpticalIn.PAS2A15_OpticalInFragment_x;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import java.util.ArrayList;
import java.util.List;

import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.sendmessage;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.set_bazzlight;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.volstatus;

public class ModeAdapter extends RecyclerView.Adapter<ModeAdapter.ModeViewHolder> {
    private static final String TAG = "ModeAdapter";

    /**
     * Must be a DarkModeActivity, because both click handlers cast it to call changeFragment.
     */
    public Context mContext;
    /**
     * 0 matches no case in the highlight switch, so no card is marked until preferences hold a
     * non-zero mode.
     */
    private int selectedMode = 0;

    private List<Mode> modeList;

    // Constructor
    public ModeAdapter(Context mContext) {
        this.mContext = mContext;

        modeList = new ArrayList<>();
        // Each title is the key the click handlers and highlight switch compare against, ignoring
        // case, so changing a title here disables that card's actions; each colour must be a form
        // Color.parseColor accepts, like "#4D2AF7".
        modeList.add(new Mode(R.drawable.graphic_menu_bluetooth, "#4D2AF7", "bluetooth"));
        modeList.add(new Mode(R.drawable.graphic_menu_usb, "#6730DA", "usb"));
        modeList.add(new Mode(R.drawable.graphic_menu_sdcard, "#8A37B3", "sd card"));
        modeList.add(new Mode(R.drawable.graphic_menu_radio, "#9C3B9F", "radio fm"));
        modeList.add(new Mode(R.drawable.graphic_menu_linein, "#C64471", "line in"));
        modeList.add(new Mode(R.drawable.graphic_menu_auxin, "#EF4C41", "aux in"));
        // Optical in reuses the line-in icon and the aux-in colour.
        modeList.add(new Mode(R.drawable.graphic_menu_linein, "#EF4C41", "optical in"));
        notifyDataSetChanged();
    }



    public class ModeViewHolder extends RecyclerView.ViewHolder {
        public ImageView modeIcon;
        public ImageView modePlaying;
        public TextView modeTitle;
        public RelativeLayout modeLayout;
        /**
         * Both the marker for the active source and a click target of its own.
         */
        public View viewSelected;
        private CardView itemMode;

        public ModeViewHolder(View itemView) {
            super(itemView);
            viewSelected = itemView.findViewById(R.id.view_selected);
            modeLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout_mode);
            modeIcon = (ImageView) itemView.findViewById(R.id.ic_mode);
            modePlaying = (ImageView) itemView.findViewById(R.id.mode_playing);
            modeTitle = (TextView) itemView.findViewById(R.id.mode_title);
            itemMode = itemView.findViewById(R.id.item_mode);
        }
    }

    @Override
    public ModeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.mode_card, parent, false);
        // selectedMode is refreshed only when a holder is created, and a stored 0 leaves the
        // previous value, so binds of already-created holders use whatever value was read last.
        if (PreferencesUtility.getMode()!=0) selectedMode = PreferencesUtility.getMode();
        return new ModeViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(final ModeViewHolder holder, final int position) {
        // Both listeners are reinstalled on every bind because holders are recycled and the title
        // decides which branch runs.
        final Mode mode = modeList.get(position);
        //set existing data
        holder.modeIcon.setImageResource(mode.iconId);
        holder.modeTitle.setText(mode.title);
        holder.modeLayout.setBackgroundColor(Color.parseColor(mode.color));
        // Overlay taps: for a source that is already active, every source except bluetooth first
        // sends volstatus and set_bazzlight, tagged with the fragment name, before opening its
        // fragment; bluetooth only opens its fragment.
        holder.viewSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "onClick: "+DarkModeActivity.currentMode );
                // The title read here is the one just set from mode.title, so it identifies this
                // card's source.
                if (holder.modeTitle.getText().toString().equalsIgnoreCase("bluetooth")){
                    if (DarkModeActivity.lastMode ==3)
                        ((DarkModeActivity) mContext).changeFragment(new BluetoothFragment(), null, DarkModeActivity.FRAGMENT_BLUETOOTH);
                    else DarkModeActivity.sendmessage(DarkModeActivity.selectMode(3),TAG);
                }else if (holder.modeTitle.getText().toString().equalsIgnoreCase("usb")){
                    if (DarkModeActivity.lastMode ==2) {
                        // These two requests go out before the fragment change, tagged with the
                        // fragment constant rather than TAG.
                        sendmessage(volstatus, DarkModeActivity.FRAGMENT_USB);
                        sendmessage(set_bazzlight, DarkModeActivity.FRAGMENT_USB);
                        ((DarkModeActivity)mContext).changeFragment(new USBSDNowPlaying(),null, DarkModeActivity.FRAGMENT_USB);
                    }
                    else sendmessage(DarkModeActivity.selectMode(2),TAG);
                }else if (holder.modeTitle.getText().toString().equalsIgnoreCase("sd card")){
                    // SD card and USB both open USBSDNowPlaying; only the fragment tag passed to
                    // changeFragment tells them apart.
                    if (DarkModeActivity.lastMode ==1) {
                        sendmessage(volstatus, DarkModeActivity.FRAGMENT_SD_CARD);
                        sendmessage(set_bazzlight, DarkModeActivity.FRAGMENT_SD_CARD);
                        ((DarkModeActivity) mContext).changeFragment(new USBSDNowPlaying(), null, DarkModeActivity.FRAGMENT_SD_CARD);
                    }
                    else sendmessage(DarkModeActivity.selectMode(1),TAG);
                }else if (holder.modeTitle.getText().toString().equalsIgnoreCase("aux in")){
                    if (DarkModeActivity.lastMode ==7) {
                        sendmessage(volstatus, DarkModeActivity.FRAGMENT_AUX_IN);
                        sendmessage(set_bazzlight, DarkModeActivity.FRAGMENT_AUX_IN);
                        ((DarkModeActivity) mContext).changeFragment(new AuxInFragment(), null, DarkModeActivity.FRAGMENT_AUX_IN);
                    }
                    else sendmessage(DarkModeActivity.selectMode(7),TAG);
                }else if (holder.modeTitle.getText().toString().equalsIgnoreCase("line in")){
                    if (DarkModeActivity.lastMode ==6) {
                        sendmessage(volstatus, DarkModeActivity.FRAGMENT_LINE_IN);
                        sendmessage(set_bazzlight, DarkModeActivity.FRAGMENT_LINE_IN);
                        ((DarkModeActivity) mContext).changeFragment(new LineInFragment(), null, DarkModeActivity.FRAGMENT_LINE_IN);
                    }
                    else sendmessage(DarkModeActivity.selectMode(6),TAG);
                }else if (holder.modeTitle.getText().toString().equalsIgnoreCase("radio fm")){
                    if (DarkModeActivity.lastMode ==5) {
                        sendmessage(volstatus, DarkModeActivity.FRAGMENT_FM);
                        sendmessage(set_bazzlight, DarkModeActivity.FRAGMENT_FM);
                        ((DarkModeActivity) mContext).changeFragment(new RadioFragment(), null, DarkModeActivity.FRAGMENT_FM);
                    }
                    else sendmessage(DarkModeActivity.selectMode(5),TAG);
                }else if (holder.modeTitle.getText().toString().equalsIgnoreCase("optical in")){
                    if (DarkModeActivity.lastMode ==8) {
                        sendmessage(volstatus, DarkModeActivity.FRAGMENT_OPTICAL_IN);
                        sendmessage(set_bazzlight, DarkModeActivity.FRAGMENT_OPTICAL_IN);
                        ((DarkModeActivity) mContext).changeFragment(new PAS2A15_OpticalInFragment_x(), null, DarkModeActivity.FRAGMENT_OPTICAL_IN);
                    }
                    else sendmessage(DarkModeActivity.selectMode(8),TAG);
                }

            }
        });


        //set event
        holder.itemMode.setOnClickListener(new View.OnClickListener() {
            // Card taps dispatch on the same title and lastMode checks as the overlay, but for an
            // active source they only open the fragment without sending volstatus or
            // set_bazzlight.
            @Override
            public void onClick(View v) {
                if (holder.modeTitle.getText().toString().equalsIgnoreCase("bluetooth")){
                    if (DarkModeActivity.lastMode ==3)
                        ((DarkModeActivity) mContext).changeFragment(new BluetoothFragment(), null, DarkModeActivity.FRAGMENT_BLUETOOTH);
                    else sendmessage(DarkModeActivity.selectMode(3),TAG);
                }else if (holder.modeTitle.getText().toString().equalsIgnoreCase("usb")){
                    // Example: with lastMode 2 a tap on the usb card opens USBSDNowPlaying; with
                    // any other lastMode it sends selectMode(2) instead.
                    if (DarkModeActivity.lastMode ==2)
                        ((DarkModeActivity)mContext).changeFragment(new USBSDNowPlaying(),null, DarkModeActivity.FRAGMENT_USB);
                    else sendmessage(DarkModeActivity.selectMode(2),TAG);
                }else if (holder.modeTitle.getText().toString().equalsIgnoreCase("sd card")){
                    if (DarkModeActivity.lastMode ==1)
                        ((DarkModeActivity) mContext).changeFragment(new USBSDNowPlaying(), null, DarkModeActivity.FRAGMENT_SD_CARD);
                    else sendmessage(DarkModeActivity.selectMode(1),TAG);
                }else if (holder.modeTitle.getText().toString().equalsIgnoreCase("aux in")){
                    if (DarkModeActivity.lastMode ==7)
                        ((DarkModeActivity) mContext).changeFragment(new AuxInFragment(), null, DarkModeActivity.FRAGMENT_AUX_IN);
                    else sendmessage(DarkModeActivity.selectMode(7),TAG);
                }else if (holder.modeTitle.getText().toString().equalsIgnoreCase("line in")){
                    if (DarkModeActivity.lastMode ==6)
                        ((DarkModeActivity) mContext).changeFragment(new LineInFragment(), null, DarkModeActivity.FRAGMENT_LINE_IN);
                    else sendmessage(DarkModeActivity.selectMode(6),TAG);
                }else if (holder.modeTitle.getText().toString().equalsIgnoreCase("radio fm")){
                    if (DarkModeActivity.lastMode ==5)
                        ((DarkModeActivity) mContext).changeFragment(new RadioFragment(), null, DarkModeActivity.FRAGMENT_FM);
                    else sendmessage(DarkModeActivity.selectMode(5),TAG);
                }else if (holder.modeTitle.getText().toString().equalsIgnoreCase("optical in")){
                    if (DarkModeActivity.lastMode ==8)
                        ((DarkModeActivity) mContext).changeFragment(new PAS2A15_OpticalInFragment_x(), null, DarkModeActivity.FRAGMENT_OPTICAL_IN);
                    else sendmessage(DarkModeActivity.selectMode(8),TAG);
                }
            }
        });
        Log.e(TAG,selectedMode+" vs "+position);
        // Each case shows the overlay and playing icon on the matching card and sets them
        // INVISIBLE on the rest, which clears a marker left on a recycled holder. For example,
        // with selectedMode 5 only the radio fm card is marked. Values without a case, such as 0
        // or 4, leave both views as they were from the last bind or the layout.
        switch (selectedMode){
            case 1:
                if (holder.modeTitle.getText().toString().equalsIgnoreCase("sd card")) {
                    holder.viewSelected.setVisibility(View.VISIBLE);
                    holder.modePlaying.setVisibility(View.VISIBLE);
                }
                else {
                    holder.viewSelected.setVisibility(View.INVISIBLE);
                    holder.modePlaying.setVisibility(View.INVISIBLE);
                }
                break;
            case 2:
                if (holder.modeTitle.getText().toString().equalsIgnoreCase("usb")) {
                    holder.viewSelected.setVisibility(View.VISIBLE);
                    holder.modePlaying.setVisibility(View.VISIBLE);
                }
                else {
                    holder.viewSelected.setVisibility(View.INVISIBLE);
                    holder.modePlaying.setVisibility(View.INVISIBLE);
                }
                break;
            case 3:
                if (holder.modeTitle.getText().toString().equalsIgnoreCase("bluetooth")) {
                    holder.viewSelected.setVisibility(View.VISIBLE);
                    holder.modePlaying.setVisibility(View.VISIBLE);
                }
                else {
                    holder.viewSelected.setVisibility(View.INVISIBLE);
                    holder.modePlaying.setVisibility(View.INVISIBLE);
                }
                break;
            case 5:
                if (holder.modeTitle.getText().toString().equalsIgnoreCase("radio fm")) {
                    holder.viewSelected.setVisibility(View.VISIBLE);
                    holder.modePlaying.setVisibility(View.VISIBLE);
                }
                else {
                    holder.viewSelected.setVisibility(View.INVISIBLE);
                    holder.modePlaying.setVisibility(View.INVISIBLE);
                }
                break;
            case 6:
                if (holder.modeTitle.getText().toString().equalsIgnoreCase("line in")) {
                    holder.viewSelected.setVisibility(View.VISIBLE);
                    holder.modePlaying.setVisibility(View.VISIBLE);
                }
                else {
                    holder.viewSelected.setVisibility(View.INVISIBLE);
                    holder.modePlaying.setVisibility(View.INVISIBLE);
                }
                break;
            case 7:
                if (holder.modeTitle.getText().toString().equalsIgnoreCase("aux in")) {
                    holder.viewSelected.setVisibility(View.VISIBLE);
                    holder.modePlaying.setVisibility(View.VISIBLE);
                }
                else {
                    holder.viewSelected.setVisibility(View.INVISIBLE);
                    holder.modePlaying.setVisibility(View.INVISIBLE);
                }
                break;
            case 8:
                if (holder.modeTitle.getText().toString().equalsIgnoreCase("optical in")) {
                    holder.viewSelected.setVisibility(View.VISIBLE);
                    holder.modePlaying.setVisibility(View.VISIBLE);
                }
                else {
                    holder.viewSelected.setVisibility(View.INVISIBLE);
                    holder.modePlaying.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return modeList.size();
    }

    /**
     * Holds a card's drawable id, colour string and title; the title doubles as the key that
     * identifies the source.
     */
    class Mode {
        public Mode(int iconId, String color, String title) {
            this.iconId = iconId;
            this.title = title;
            this.color = color;
        }

        int iconId;
        String title;
        String color;
    }
}
