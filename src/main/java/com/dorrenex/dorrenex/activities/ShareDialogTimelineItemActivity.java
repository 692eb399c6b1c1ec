/*
 * Shows a timeline item's text on a card, captures that card as an image after the window first
 * gains focus, and offers it through the system share chooser. The text and the item type come
 * from the GlobalData singleton. On the first focus gain, validateTimelineType adjusts the card
 * and caption for the type, then starts the storage permission check. Once the permissions are
 * held or granted, captureView calls doCaptureView on a timer thread after one second; when the
 * chooser returns, the captured file is deleted and the activity finishes.
 */
package com.dorrenex.dorrenex.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.dorrenex.dorrenex.DorrenexApplication;
import com.dorrenex.dorrenex.R;
import com.dorrenex.dorrenex.modules.UI.BaseActivity;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;
import com.dorrenex.dorrenex.utils.GlobalData;
import com.dorrenex.dorrenex.utils.UIUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class ShareDialogTimelineItemActivity extends BaseActivity {

    private final static int REQUEST_CODE_MY_PICK = 100;
    private final static String TAG = ShareDialogTimelineItemActivity.class.getSimpleName();
    private RelativeLayout relativeLayout;
    private File file;
    /**
     * Guards onWindowFocusChanged so validateTimelineType and the capture start once, not on every
     * later focus gain.
     */
    private boolean isShared = false;
    /**
     * Caption for EXTRA_TEXT; it is set only for the GUESSEDSCORE type, so for other types
     * textToSend stays null when the image is shared.
     */
    private String textToSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_dialog_timeline_item);

        init();
    }

    @Override
    public void onResume() {
        super.onResume();

        GoogleAnalyticsManager.trackScreen(this, ShareDialogTimelineItemActivity.class.getSimpleName());
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus && !isShared) {
            isShared = true;
            validateTimelineType();
        }
    }

    @Override
    public void init(){

        TextView textView = findViewById(R.id.textTimelineItem);
        // The same text is reused in the caption for GUESSEDSCORE items.
        textView.setText(GlobalData.getInstance().getShareTimelineText());

        relativeLayout = findViewById(R.id.relativeShare);
    }

    private void checkPermission() {
        // Below Android 6.0 the permissions are granted at install, so the capture starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(DorrenexApplication.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(DorrenexApplication.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                captureView();
            }
            //access previously denied: no new request, the message says what is missing
            else if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Reached only when both rationale checks return true; otherwise the else branch
                // requests both permissions again.
                showNoPermissionsAlert();
            } else {
                //request the storage permissions
                requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                 Manifest.permission.READ_EXTERNAL_STORAGE},
                                                 2);
            }
        } else {
            captureView();
        }
    }

    private void showNoPermissionsAlert() {

        makeToast(R.string.app_requires_READ_EXTERNAL_STORAGE_permission_message);
    }

    private void captureView() {

        makeToast(R.string.share_item_working);

        // The capture runs one second later on the Timer's own thread, and the task runs only
        // once: it then cancels the timer, which ends the thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                doCaptureView();
                timer.cancel();
            }
        }, 1000);
    }

    /**
     * Runs on the Timer thread. It captures relativeLayout to a file, decodes it, copies the
     * bitmap into MediaStore and shares the returned content URI with textToSend. A null file or a
     * null MediaStore path shows save_image_problems, and a null bitmap ends the method without a
     * message.
     */
    private void doCaptureView() {

        this.file = UIUtils.captureScreen(relativeLayout, this);

        if (this.file == null) {
            makeToast(R.string.save_image_problems);
        } else {
            Bitmap bm = BitmapFactory.decodeFile(this.file.getPath());

            if (bm != null) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");

                String path = MediaStore.Images.Media.insertImage(getContentResolver(), bm, "Titulo", "Descripcion");
                // No path means the image could not be stored.
                if (path == null) {
                    makeToast(R.string.save_image_problems);
                    return;
                }

                share.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                share.putExtra(Intent.EXTRA_TEXT, textToSend);

                try {
                    // Started for a result so onActivityResult, keyed by REQUEST_CODE_MY_PICK, can
                    // delete the capture and close the activity.
                    startActivityForResult(Intent.createChooser(share, "Share"), REQUEST_CODE_MY_PICK);
                } catch (Exception ex) {
                    makeToast(R.string.share_image_problems);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check which request we're responding to
        if (requestCode == REQUEST_CODE_MY_PICK) {
            // Only the captured file is removed; the MediaStore copy stays, and finish runs
            // whether or not the delete worked.
            if (file != null && file.exists()) {
                if (file.delete()) {
                    Log.d(TAG, "file Deleted :" );
                } else {
                    Log.d(TAG, "file not Deleted :" );
                }

            }
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            // Matches the code 2 sent by requestPermissions in checkPermission.
            case 2: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Only the first result, the write permission, decides here.
                    captureView();

                } else {

                    showNoPermissionsAlert();
                }
                break;
            }
        }
    }

    /**
     * Must run before checkPermission. The type-specific background is made visible here so that
     * it is part of the later capture, and textToSend is built here before doCaptureView reads it.
     */
    private void validateTimelineType() {

        String typeTimeline = GlobalData.getInstance().getShareTimelineType();

        switch (typeTimeline) {
            case "GUESSEDSCORE":
                ImageView imageScoreSavedImageView = findViewById(R.id.backgroundGuessScoreImageView);
                imageScoreSavedImageView.setVisibility(View.VISIBLE);

                // For example, item text "2-1" gives the quotation_marks string, then "2-1", a
                // space and the text_share_post string.
                this.textToSend = String.format("%s%s %s",
                        getResources().getString(R.string.quotation_marks),
                        GlobalData.getInstance().getShareTimelineText(),
                        getResources().getString(R.string.text_share_post));
                break;
            default:
                break;
        }
        checkPermission();
    }
}
