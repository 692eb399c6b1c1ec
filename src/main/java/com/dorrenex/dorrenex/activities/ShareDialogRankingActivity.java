/*
 * Shows the top of the current group's ranking as a card, captures that card as an image after the
 * window first gains focus, and hands it with a caption to the system share chooser. init reads
 * the ranking from the GlobalData singleton, trims it with showOnlyTenItems and binds it to the
 * list, along with the group avatar, group name and tournament name. The focus callback starts the
 * storage permission check, which leads to captureView, and captureView calls doCaptureView one
 * second later on a timer thread. When the chooser returns, onActivityResult deletes the captured
 * file and closes the activity.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorrenex.dorrenex.DorrenexApplication;
import com.dorrenex.dorrenex.R;
import com.dorrenex.dorrenex.adapters.ShareDialogRankingReciclerViewAdapter;
import com.dorrenex.dorrenex.authenticator.Authentication;
import com.dorrenex.dorrenex.models.DorrenexRankingUser;
import com.dorrenex.dorrenex.models.DorrenexToken;
import com.dorrenex.dorrenex.modules.UI.BaseActivity;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexGlide;
import com.dorrenex.dorrenex.modules.other.CircleTransform;
import com.dorrenex.dorrenex.utils.GlobalData;
import com.dorrenex.dorrenex.utils.StringUtils;
import com.dorrenex.dorrenex.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ShareDialogRankingActivity extends BaseActivity {

    /**
     * Request code for the share chooser; onActivityResult cleans up and finishes only for this
     * code.
     */
    private final static int REQUEST_CODE_MY_PICK = 100;
    private final static String TAG = ShareDialogRankingActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    /**
     * Starts as the shared ranking list and is replaced in showOnlyTenItems by a new trimmed list
     * of at most ten entries, so the adapter must be built after that call.
     */
    private List<DorrenexRankingUser> data;
    private RelativeLayout relativeLayoutRecicler;
    /**
     * Image written by the capture; it is kept in a field so onActivityResult can delete it after
     * sharing.
     */
    private File file;
    /**
     * Set on the first focus gain, so later focus changes, such as returning from the chooser or a
     * permission dialog, do not start another capture.
     */
    private boolean isShared = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_dialog_ranking);

        init();
    }

    @Override
    public void onResume() {
        super.onResume();

        GoogleAnalyticsManager.trackScreen(this, ShareDialogRankingActivity.class.getSimpleName());
    }

    @Override
    public void init(){

        relativeLayoutRecicler = findViewById(R.id.linearShare);

        data = GlobalData.getInstance().getjutbolRankingUserList();

        // Must run before the adapter is created, since it replaces data with the trimmed list.
        showOnlyTenItems();

        recyclerView = findViewById(R.id.listShare);
        recyclerView.setLayoutManager(new LinearLayoutManager(DorrenexApplication.getContext()));

        ShareDialogRankingReciclerViewAdapter adapter = new ShareDialogRankingReciclerViewAdapter(data);

        recyclerView.setAdapter(adapter);

        // Redraw the list with the trimmed data
        recyclerView.invalidate();

        ImageView groupImage = findViewById(R.id.gamer_avatar_share_imageView);
        DorrenexGlide.with(DorrenexApplication.getContext())
                .load(GlobalData.getInstance().getImageGroup())
                .transforms(new CircleTransform())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(groupImage);

        TextView groupName = findViewById(R.id.game_name_share_textView);
        groupName.setText(GlobalData.getInstance().getGroupName());

        TextView tournamentName = findViewById(R.id.tournament_name_share_textView);
        tournamentName.setText(GlobalData.getInstance().getTournamentName());
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Only the first focus gain starts the permission check and, through it, the capture.
        if (hasFocus && !isShared) {
            isShared = true;
            checkPermission();
        }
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
                // Reached only when the rationale check returns true for both storage permissions;
                // if either is false, the else branch requests both again.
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

        // The capture runs one second later on the Timer's own thread. The task then cancels the
        // timer, so it runs only once and the thread ends.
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
     * Runs on the Timer thread. It captures relativeLayoutRecicler into a file, decodes the file
     * to a bitmap, inserts that bitmap into the MediaStore image collection and sends the returned
     * content URI plus the caption through ACTION_SEND. Any exception in these steps ends in the
     * share_image_error toast.
     */
    private void doCaptureView() {

        try {
            this.file = UIUtils.captureScreen(relativeLayoutRecicler, this);
            // For example, tournament "Liga" in group "Amigos" gives the quotation_marks string,
            // then Ranking del torneo 'Liga' en 'Amigos', a space, then the text_share_post
            // string.
            String shareText = String.format(
                    "%sRanking del torneo '%s' en '%s' %s",
                    getResources().getString(R.string.quotation_marks),
                    GlobalData.getInstance().getTournamentName(),
                    GlobalData.getInstance().getGroupName(),
                    getResources().getString(R.string.text_share_post));

            if (this.file == null) {
                makeToast(R.string.save_image_problems);
            } else {
                // If decoding returns null, or the MediaStore insert below returns a null or empty
                // path, nothing is shared and the activity stays open.
                Bitmap bm = BitmapFactory.decodeFile(this.file.getPath());

                if (bm != null) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");

                    // insertImage returns the new entry's URI as a string; that copy is separate
                    // from this.file and is not removed in onActivityResult.
                    String path = MediaStore.Images.Media.insertImage(getContentResolver(), bm, "Titulo", "Descripcion");

                    if (!StringUtils.isNullOrEmpty(path)) {
                        share.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                        share.putExtra(Intent.EXTRA_TEXT, shareText);
                        try {
                            // Started for a result so onActivityResult runs when the chooser
                            // closes, whatever the result code.
                            startActivityForResult(Intent.createChooser(share, "Share"), REQUEST_CODE_MY_PICK);
                        } catch (Exception ex) {
                            makeToast(R.string.share_image_problems);
                        }
                    }
                }
            }
        } catch (Exception ex) {

            makeToast(R.string.share_image_error);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check which request we're responding to
        if (requestCode == REQUEST_CODE_MY_PICK) {
            // Only the captured file is deleted; the activity finishes even if the file was
            // missing or the delete failed.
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

            // 2 matches the request code passed to requestPermissions in checkPermission.
            case 2: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Only grantResults[0], the write permission (first in the requested array),
                    // decides; the read result is not checked.
                    captureView();

                } else {

                    showNoPermissionsAlert();
                }
                break;
            }
        }
    }

    /**
     * Builds a list of at most ten non-ad entries: the first nine in order, then the first later
     * entry that matches the current user. Matching uses the username, or the social id instead
     * when the stored token is social. With 20 users, no ads and the user at index 14, the result
     * is entries 0 to 8 plus entry 14, and the saved position is 15. If the user is among the
     * first nine, the tenth slot stays empty unless a later entry also matches, and no position is
     * saved here.
     */
    private void showOnlyTenItems() {

        DorrenexToken dorrenexToken = Authentication.getDorrenexTokenFromStoredData();
        String userName = dorrenexToken.username;
        String socialId = dorrenexToken.socialid;

        List<DorrenexRankingUser> dorrenexRankingUserList = new ArrayList<>();
        boolean equal;

        // A null source list leaves data as an empty list, so the adapter gets zero rows.
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {

                DorrenexRankingUser dorrenexRankingUser = data.get(i);

                if (!dorrenexRankingUser.idGame.equals(DorrenexRankingUser.TYPE_AD)) {

                    equal = dorrenexRankingUser.userName.equals(userName);

                    if (dorrenexToken.isSocial()) {
                        equal = dorrenexRankingUser.socialId.equals(socialId);
                    }

                    if (dorrenexRankingUserList.size() == 9) {

                        if (equal) {
                            dorrenexRankingUserList.add(dorrenexRankingUser);
                            // i + 1 counts positions in the full source list, ad entries included.
                            GlobalData.getInstance().setMyPositionInRanking(i+1);
                        }

                    } else if (dorrenexRankingUserList.size() < 9) {
                        dorrenexRankingUserList.add(dorrenexRankingUser);
                    }
                }
            }
        }

        data = dorrenexRankingUserList;
    }
}
