package dravoria.polytron.com.polytronaudioconnect.fragments;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.listeners.BannerNotifier;
import dravoria.polytron.com.polytronaudioconnect.models.FcmModel;
import dravoria.polytron.com.polytronaudioconnect.utils.BannerUtils;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;

import co.ralrozo.framework.FiraPopupMenu;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Fragment that shows the mode screen and a one-off banner card; it listens to BannerNotifier only
 * between onResume and onPause.
 */
public class ModeFragmentDark extends Fragment implements BannerNotifier.BannerListener{
    private static final String TAG   = ModeFragmentDark.class.getSimpleName();
    private ImageView mBannerImage;
    private TextView mBannerTitle;
    private CardView mNotificationCard;
    private Dialog                        dialog;
    FiraPopupMenu                         firaPopupMenu;
    private boolean                       isPause      = false;
    private Context mContext;
    private String statusDevice;
    private TextView tv_speaker;

    @Override
    public void onPause() {
        // Unregister before anything else so a banner arriving during teardown does not touch
        // views of a paused fragment.
        BannerNotifier.getInstance().removeListener(this);
        super.onPause();

        // Popups and dialogs are dismissed here so they do not outlive the window when the
        // fragment leaves the screen.
        if (firaPopupMenu != null)
            firaPopupMenu.dismiss();
        if (dialog != null)
            dialog.dismiss();
        Log.e(TAG, "mip onPause: ModeFragment");

        isPause = true;
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "mip onDestroy: ModeFragment");
        super.onDestroy();

        // Repeated from onPause; dismissing an already dismissed dialog or popup has no effect.
        if (firaPopupMenu != null)
            firaPopupMenu.dismiss();
        if (dialog != null)
            dialog.dismiss();

        Log.e(TAG, "onDestroy: ");
    }

    private void showDialogEditBluetoothName(String name, final String mac) {

        // Each call replaces the dialog field, so onPause and onDestroy dismiss only the most
        // recently opened dialog.
        dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.bluetoothname);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final DBHelper dbHelper = new DBHelper(mContext);
        final EditText editTextDeviceName = (EditText) dialog.findViewById(R.id.editTextDeviceName);
        editTextDeviceName.setText(name);

        Button cancel = (Button) dialog.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button oke = (Button) dialog.findViewById(R.id.ok_button);
        oke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = editTextDeviceName.getText().toString();
                // An empty name keeps the dialog open and shows a toast; a non-empty name always
                // closes it, whether or not the check passes.
                if (!name.isEmpty()) {
                    Boolean valid = dbHelper.checKBluetooth(mac, name);
                    // The speaker label changes only when the database check accepts the name for
                    // this mac.
                    if (valid) {
                        tv_speaker.setText(name);
                    }
                    dialog.cancel();
                } else
                    Toast.makeText(getContext(), "You must fill name device", Toast.LENGTH_SHORT).show();
            }
        });

        dialog.show();
    }

    private void deviceInfo() {
        dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_info_device);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button button = (Button) dialog.findViewById(R.id.btnClose);
        TextView txtInfoDevice = (TextView) dialog.findViewById(R.id.txtInfoDevice);
        // Builds three lines of the form "label value", with the DQA version read from an integer
        // resource.
        String messageInfo = getString(R.string.devicename) + " " + Constans.DEVICE_NAME + "\n" +
                getString(R.string.softwareversion) + " " + Constans.SOFTWARE_VERSION + "\n" +
                getString(R.string.dqaversion) + " " + mContext.getResources().getInteger(R.integer.dqa_version);

        txtInfoDevice.setText(messageInfo);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "req : " + requestCode + " result : " + resultCode);
    }

    @Override
    public void onResume() {
        // Register first so a banner posted while the mode request below is in flight still
        // reaches onNewBanner.
        BannerNotifier.getInstance().addListener(this);
        Log.e(TAG, "mip onResume: ModeFragment");
        if (broadcastReceiver == null)
            Log.e(TAG, "mip onResume: broadcast receiver null");
        // Asks the activity for the current mode; the visibility set below uses the mode the
        // activity held before any reply.
        int GET_CONFIGURATION_DEVICE = Constants.getmode;
        DarkModeActivity.sendmessage(GET_CONFIGURATION_DEVICE, TAG);
        setGoneInUse();
        int currentMdode = DarkModeActivity.currentMode;
        Log.e(TAG, "mode : " + currentMdode);
        // The status string is reset on every resume.
        statusDevice = getString(R.string.turn_off);
        setVisibleMode(currentMdode);

        super.onResume();
        // Runs after super.onResume so the banner views belong to an active fragment.
        showBannerIfExist();
    }

    @Override
    public void onNewBanner() {
        Log.d("PAC", "onNewBanner");
        showBannerIfExist();
    }

    /**
     * Shows the stored banner when one exists; with no banner the card is left unchanged.
     */
    private void showBannerIfExist() {
        FcmModel banner = BannerUtils.getBanner(getContext());
        if (banner != null) {
            NotificationManager notificationManager = (NotificationManager) getContext().getSystemService( Context.NOTIFICATION_SERVICE );
            // Clears all of this app's notifications, on the basis that the banner card now stands
            // in for the notification.
            notificationManager.cancelAll();
            // The banner image is read from a fixed file in the app's external files directory.
            String bannerPath = getContext().getExternalFilesDir("") + "/banner.jpeg";
            // Both caches are skipped because a new banner overwrites the same path; a cached copy
            // would show the previous image.
            Glide.with(getContext())
                    .asBitmap()
                    .load(bannerPath)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            mBannerImage.setImageBitmap(resource);
                            mBannerTitle.setText(banner.title());
                            // A tap opens the link once, deletes the stored banner and hides the
                            // card, so it does not show again on the next resume.
                            mNotificationCard.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String urlLink = banner.linkUrl();
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                    browserIntent.setData(Uri.parse(urlLink));
                                    startActivity(browserIntent);
                                    BannerUtils.deleteBanner(getContext());
                                    mNotificationCard.setOnClickListener(null);
                                    mNotificationCard.setVisibility(View.GONE);
                                }
                            });
                            // The card becomes visible only after the bitmap has loaded, never
                            // with an empty image.
                            mNotificationCard.setVisibility(View.VISIBLE);
                        }
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }
    }
}
