package dravoria.polytron.com.polytronaudioconnect.fragments;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.listeners.BannerNotifier;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

/**
 * Dark-theme mode list. Each row is one input mode, and the rows shown depend on the connected
 * device's model name, the MCU value and the software type.
 */
public class ModeFragmentDark extends Fragment implements BannerNotifier.BannerListener {
    private static final String TAG = ModeFragmentDark.class.getSimpleName();
    private View view;
    /**
     * One row container per selectable mode. Visibility of each row is set in changeListMode.
     */
    private LinearLayout mModeAuxIn, mModeUSB, mModeSDCard, mModeOpticalIn, mModeDVD, mModeTape, mModeUSBAudio, mModeLineIn,
            mModeRadio, mModeRecord, mModePlaybackRecord, mModeMedia, mModeHdmi, mModeSmart;
    /**
     * Image of the SD card row. It is swapped only for PPS8L.
     */
    private ImageView card_image;
    /**
     * Checked for the letters "C", "D" and "E" after the model rules are applied.
     */
    private String software_type;
    private DBHelper dbHelper;

    // Resets the mode labels, then hides the modes the connected device model does not support.
    private void changeListMode() {
        // Labels and the media banner are reset first because some branches overwrite them, such
        // as PAS62, PAS79, XL2910 and PAS8E28. Without this reset, a label set for one model would
        // carry over to the next one.
        TextView textView = (TextView) view.findViewById(R.id.tv_title_media);
        textView.setText(R.string.str_media);
        TextView subTitle = (TextView) view.findViewById(R.id.tv_desc_media);
        subTitle.setText(R.string.str_mediaDesc);
        ImageView imageView = (ImageView) view.findViewById(R.id.banner_media);
        imageView.setBackgroundResource(R.drawable.banner_media);
        TextView tv_title_aux = (TextView) view.findViewById(R.id.tv_title_aux);
        tv_title_aux.setText(R.string.str_aux);
        TextView tv_desc_aux = (TextView) view.findViewById(R.id.tv_desc_aux);
        tv_desc_aux.setText(R.string.str_auxDesc);
        TextView tv_title_linein = (TextView) view.findViewById(R.id.tv_title_linein);
        tv_title_linein.setText(R.string.str_lineIn);
        TextView tv_desc_linein = (TextView) view.findViewById(R.id.tv_desc_linein);
        tv_desc_linein.setText(R.string.str_lineInDesc);
        // Every branch below only hides rows, apart from a few explicit VISIBLE calls. The list
        // therefore has to start from a full set, or rows hidden for a previously connected model
        // would stay hidden.
        setVisibleAll();
        // The stored device name for the saved MAC address drives every branch below. A name that
        // matches no branch keeps all rows except HDMI and Smart, and then only the software-type
        // rules apply.
        String nameOri = dbHelper.getNameBluetoothOri(PreferencesUtility.getDeviceMacAddress());
        Log.e(TAG, "changeListMode: "+nameOri);
        // HDMI and Smart start hidden for every model. PHT250 is the only branch that shows them
        // again.
        mModeHdmi.setVisibility(View.GONE);
        mModeSmart.setVisibility(View.GONE);
        // Names starting with "PMA" are handled only in this branch and never reach the model
        // checks below. The name must be non-null and at least three characters long, or substring
        // throws before any check runs.
        if (nameOri.substring(0, 3).equals("PMA")) {
            // These PMA models keep Playback Record, Radio and the USB Audio state from the reset.
            // The other PMA models also lose Playback Record and have USB Audio decided by MCU
            // below.
            if (nameOri.equalsIgnoreCase("PMA9522") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9523")|| nameOri.equalsIgnoreCase("PMA9526") || nameOri.equalsIgnoreCase("PMA9525")|| nameOri.equalsIgnoreCase("PMA9527")) {
                mModeOpticalIn.setVisibility(View.GONE);
                mModeMedia.setVisibility(View.GONE);
                mModeDVD.setVisibility(View.GONE);
                mModeTape.setVisibility(View.GONE);
                mModeRecord.setVisibility(View.GONE);
            } else {
                mModeOpticalIn.setVisibility(View.GONE);
                mModeMedia.setVisibility(View.GONE);
                mModeDVD.setVisibility(View.GONE);
                mModeTape.setVisibility(View.GONE);
                mModeRecord.setVisibility(View.GONE);
                mModePlaybackRecord.setVisibility(View.GONE);

                if (nameOri.equals("PMA9310")) {
                    mModeRadio.setVisibility(View.GONE);
                }
                // USB Audio for PMA models is always shown for PMA9320 and PMA9521. For the other
                // models in this branch it is shown only when MCU is "BP", compared without case,
                // and hidden otherwise.
                if (!nameOri.equals("PMA9320") && !nameOri.equals("PMA9521")) {
                    if (Constans.MCU.equalsIgnoreCase("BP")){
                        mModeUSBAudio.setVisibility(View.VISIBLE);
                    }else mModeUSBAudio.setVisibility(View.GONE);
                } else {
                    mModeUSBAudio.setVisibility(View.VISIBLE);
                }
            }
        } else if (nameOri.equalsIgnoreCase("PAS2A15")) {
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equals("PAS8B28") || nameOri.equals("PAS8C28") || nameOri.equalsIgnoreCase("IRPAS8C28") || Constans.DEVICE_NAME.equals("IRPAS8B28") ) {
            mModeOpticalIn.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeUSB.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equals("PAS8BF28") || nameOri.equals("PAS8CF28")) {
            mModeOpticalIn.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeUSB.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
        } else if (nameOri.equals("IRPAS8BF28") || nameOri.equals("IRPAS8CF28")) {
            mModeOpticalIn.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeUSB.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS22")) {
            mModeOpticalIn.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeRadio.setVisibility(View.GONE);
            mModeAuxIn.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS29")) {
            mModeSDCard.setVisibility(View.GONE);
            mModeRadio.setVisibility(View.GONE);
            mModeAuxIn.setVisibility(View.GONE);
            mModeOpticalIn.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS59")) {
            mModeUSB.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeOpticalIn.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS62")) {
            // PAS62 presents the Aux row under the gadget-in label.
            TextView tv_title_aux_ = (TextView) view.findViewById(R.id.tv_title_aux);
            tv_title_aux_.setText(R.string.str_gadgetin);
            TextView tv_desc_aux_ = (TextView) view.findViewById(R.id.tv_desc_aux);
            tv_desc_aux_.setText(R.string.str_gadgetinDesc);
            mModeSDCard.setVisibility(View.GONE);
            mModeRadio.setVisibility(View.GONE);
            mModeOpticalIn.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS8E10") || nameOri.equalsIgnoreCase("PAS8E20")) {
            mModeSDCard.setVisibility(View.GONE);
            mModeRadio.setVisibility(View.GONE);
            mModeOpticalIn.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS69")) {
            mModeSDCard.setVisibility(View.GONE);
            mModeRadio.setVisibility(View.GONE);
            mModeOpticalIn.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS79")) {
            // PAS79 reuses the media row as its USB entry, with USB text and banner, while the
            // separate USB row is hidden below.
            TextView text_title_usb = (TextView) view.findViewById(R.id.tv_title_media);
            text_title_usb.setText(R.string.str_usb);
            TextView text_desc_usb = (TextView) view.findViewById(R.id.tv_desc_media);
            text_desc_usb.setText(R.string.str_usbDesc);
            ImageView image_usb = (ImageView) view.findViewById(R.id.banner_media);
            image_usb.setBackgroundResource(R.drawable.banner_usb_media);
            TextView tv_title_aux_ = (TextView) view.findViewById(R.id.tv_title_aux);
            tv_title_aux_.setText(R.string.str_gadgetin);
            TextView tv_desc_aux_ = (TextView) view.findViewById(R.id.tv_desc_aux);
            tv_desc_aux_.setText(R.string.str_gadgetinDesc);
            mModeUSB.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeOpticalIn.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("XL2910")) {
            // XL2910 renames Line In and is the only model branch that leaves DVD and Tape
            // visible.
            TextView tv_title_linein_ = (TextView) view.findViewById(R.id.tv_title_linein);
            tv_title_linein_.setText(R.string.str_line_mp3In);
            mModeUSB.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeAuxIn.setVisibility(View.GONE);
            mModeOpticalIn.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS8B22")) {
            mModeOpticalIn.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PASPROF2") || nameOri.equalsIgnoreCase("PTS2K25") || nameOri.equalsIgnoreCase("XPASPRO15") ||
                nameOri.equalsIgnoreCase("PTS12K15") || nameOri.equalsIgnoreCase("PAS12SA15")) {
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PASPROF3")) {
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PASPROF5")) {
            mModeMedia.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeOpticalIn.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PASPROF6") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF7")) {
            mModeLineIn.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PASPRO8F3")) {
            mModeSDCard.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PASPRO15GP3")) {
            // PASPRO15GP3 keeps USB Audio, unlike most other PAS models.
            mModeOpticalIn.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PPS8L")) {
            // The SD card row is relabelled as microSD. This is not undone by the label reset at
            // the top of the method.
            TextView text_title_sdcard = (TextView) view.findViewById(R.id.tv_title_sdcard);
            text_title_sdcard.setText(R.string.str_microsdcard);
            TextView text_desc_sdcard = (TextView) view.findViewById(R.id.tv_desc_sdcard);
            text_desc_sdcard.setText(R.string.str_microsdcardDesc);
            mModeLineIn.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeOpticalIn.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            // Only PPS8L swaps the card image. PPS10L below uses the same labels but keeps the
            // image and hides Playback Record.
            card_image.setImageResource(R.drawable.banner_microsd);
        } else if (nameOri.equalsIgnoreCase("PPS10L")) {
            TextView text_title_sdcard = (TextView) view.findViewById(R.id.tv_title_sdcard);
            text_title_sdcard.setText(R.string.str_microsdcard);
            TextView text_desc_sdcard = (TextView) view.findViewById(R.id.tv_desc_sdcard);
            text_desc_sdcard.setText(R.string.str_microsdcardDesc);
            mModeLineIn.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeOpticalIn.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PTS12KF25") || nameOri.equalsIgnoreCase("PTS12KF15") || nameOri.equalsIgnoreCase("PTS12KS25")) {
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS12AF15")) {
            mModeMedia.setVisibility(View.GONE);
            mModeOpticalIn.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS12SAF15")) {
            mModeMedia.setVisibility(View.GONE);
            mModeOpticalIn.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PHT225") || nameOri.equalsIgnoreCase("PHT230")) {
            mModeSDCard.setVisibility(View.GONE);
            mModeLineIn.setVisibility(View.GONE);
            mModeRadio.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS8SCA22")) {
            mModeOpticalIn.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS8E22") || nameOri.equalsIgnoreCase("PAS8EF22")) {
            mModeOpticalIn.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            // PAS8EF22 keeps USB Audio and Playback Record, while PAS8E22 hides both.
            if (!nameOri.equalsIgnoreCase("PAS8EF22")){
                mModeUSBAudio.setVisibility(View.GONE);
                mModePlaybackRecord.setVisibility(View.GONE);
            }
        } else if (nameOri.equalsIgnoreCase("PAS8F22") || nameOri.equalsIgnoreCase("PAS8FF22")||nameOri.equalsIgnoreCase("PAS8FN29")) {
            mModeOpticalIn.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            // For PAS8F22 this hides both rows, while PAS8FF22 keeps both. PAS8FN29 is hidden here
            // and then handled again by the next check, so the order of these two checks matters.
            if (!nameOri.equalsIgnoreCase("PAS8FF22")){
                mModeUSBAudio.setVisibility(View.GONE);
                mModePlaybackRecord.setVisibility(View.GONE);
            }if (nameOri.equalsIgnoreCase("PAS8FN29")){
                mModeUSBAudio.setVisibility(View.VISIBLE);
                mModePlaybackRecord.setVisibility(View.GONE);
            }
        }else if(nameOri.equalsIgnoreCase("PAS8E12")){
            // Only the exact MCU values "AP" or "-" hide USB Audio and Playback Record for
            // PAS8E12. Any other value, including "bp" or "BP", keeps both rows.
            if (Constans.MCU.equals("AP")||Constans.MCU.equals("-")){
                mModeUSBAudio.setVisibility(View.GONE);
                mModePlaybackRecord.setVisibility(View.GONE);
            }
            mModeRecord.setVisibility(View.GONE);
            mModeOpticalIn.setVisibility(View.GONE);
            mModeRadio.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
        }else if(nameOri.equalsIgnoreCase("PAS8F12")){
            // For PAS8F12, "BP" hides Record and keeps Playback Record, while "AP" or "-" do the
            // reverse. Any other MCU value hides neither row.
            if (Constans.MCU.equals("BP")){
                mModeRecord.setVisibility(View.GONE);
            }else if (Constans.MCU.equals("AP")||Constans.MCU.equals("-")){
                mModePlaybackRecord.setVisibility(View.GONE);
            }
            mModeOpticalIn.setVisibility(View.GONE);
            mModeRadio.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
        }else if (nameOri.equalsIgnoreCase("PAS8E28") || nameOri.equalsIgnoreCase("IRPAS8E28")) {
            // The media row keeps its media title but takes the USB description and banner, and
            // the separate USB row is hidden.
            TextView text_desc_usb = (TextView) view.findViewById(R.id.tv_desc_media);
            text_desc_usb.setText(R.string.str_usbDesc);
            ImageView image_usb = (ImageView) view.findViewById(R.id.banner_media);
            image_usb.setBackgroundResource(R.drawable.banner_usb_media);
            mModeOpticalIn.setVisibility(View.GONE);
            mModeUSB.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS8EF28")) {
            // The media title switches to USB only when MCU is not "BP". The USB description and
            // banner below are applied for every MCU.
            if (!Constans.MCU.equalsIgnoreCase("BP")) {
                TextView text_title_usb = (TextView) view.findViewById(R.id.tv_title_media);
                text_title_usb.setText(R.string.str_usb);
            }
            TextView text_desc_usb = (TextView) view.findViewById(R.id.tv_desc_media);
            text_desc_usb.setText(R.string.str_usbDesc);
            ImageView image_usb = (ImageView) view.findViewById(R.id.banner_media);
            image_usb.setBackgroundResource(R.drawable.banner_usb_media);
            mModeOpticalIn.setVisibility(View.GONE);
            mModeUSB.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            // Playback Record stays visible only when MCU is "BP", compared without case.
            if (!Constans.MCU.equalsIgnoreCase("BP")) mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS8F28") || nameOri.equalsIgnoreCase("PAS8FF28")) {
            mModeOpticalIn.setVisibility(View.GONE);
            mModeUSB.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            // As for PAS8EF28, Playback Record is kept only when MCU is "BP".
            if (!Constans.MCU.equalsIgnoreCase("BP")) mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PHT551")) {
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSB.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS10D22")) {
            mModeOpticalIn.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS10D28") || nameOri.equalsIgnoreCase("IRPAS10D28")) {
            mModeOpticalIn.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSB.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PHT250")) {
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeLineIn.setVisibility(View.GONE);
            mModeRadio.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            // This is the only branch that makes HDMI and Smart visible after the default hide
            // above.
            mModeHdmi.setVisibility(View.VISIBLE);
            mModeSmart.setVisibility(View.VISIBLE);
        } else if (nameOri.equalsIgnoreCase("PAS10DF22")) {
            mModeOpticalIn.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS10DF28")) {
            mModeOpticalIn.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSB.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS10DF38") || nameOri.equalsIgnoreCase("PAS10GF38")) {
            mModeOpticalIn.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeUSB.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS10DK39")) {
            mModeOpticalIn.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS8BF22")) {
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModeOpticalIn.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PHS6A")) {
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeHdmi.setVisibility(View.GONE);
            mModeSmart.setVisibility(View.GONE);
            mModeRadio.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PAS10DK19")) {
            mModeOpticalIn.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeRadio.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
            mModeHdmi.setVisibility(View.GONE);
            mModeSmart.setVisibility(View.GONE);
        } else if (nameOri.equalsIgnoreCase("PHS5B")) {
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeHdmi.setVisibility(View.GONE);
            mModeSmart.setVisibility(View.GONE);
            mModeRadio.setVisibility(View.GONE);
            mModeLineIn.setVisibility(View.GONE);
        }else if (nameOri.equalsIgnoreCase("PAS8EN29")) {
            mModeOpticalIn.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeRecord.setVisibility(View.GONE);
            mModePlaybackRecord.setVisibility(View.GONE);
            mModeUSBAudio.setVisibility(View.GONE);
            mModeHdmi.setVisibility(View.GONE);
            mModeSmart.setVisibility(View.GONE);
        }else if (nameOri.equalsIgnoreCase("PAS8EX22")) {
            mModeOpticalIn.setVisibility(View.GONE);
            mModeMedia.setVisibility(View.GONE);
            mModeDVD.setVisibility(View.GONE);
            mModeTape.setVisibility(View.GONE);
            mModeSDCard.setVisibility(View.GONE);
        }
        Log.e(TAG, "tipe software: " + software_type);
        // The software type is applied after the model branch, on top of whatever it hid. Only the
        // first matching letter counts, because the checks are chained with else. For example,
        // "CD" hides only Radio and leaves Optical In shown, and "DE" hides only Optical In. The
        // "E" rule runs only when the string holds neither "C" nor "D". software_type must be
        // non-null here.
        if (software_type.contains("C")) {
            mModeRadio.setVisibility(View.GONE);
        } else if (software_type.contains("D")) {
            mModeOpticalIn.setVisibility(View.GONE);
        }else if (software_type.contains("E")){
            mModeRadio.setVisibility(View.GONE);
            mModeOpticalIn.setVisibility(View.GONE);
        }
    }
}
