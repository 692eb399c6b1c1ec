/*
 * Shows the home screen of one game group passed in through the fragment arguments: its name, code
 * and circular avatar, with share, join-tournament and leave actions. onCreateView works out
 * whether the current user created the group, and that flag, together with the promoted and
 * private flags, decides which controls show and who may change the picture. A picture change runs
 * checkPermission, then enablePictureChooser, then the gallery pick; onActivityResult resizes the
 * picked image, uploads it to S3, makes it public-read and registers it with the server before the
 * avatar reloads. Leaving asks for confirmation, calls the server, clears the locally stored games
 * and returns to MainActivity.
 */
package com.dorrenex.dorrenex.fragments.games;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorrenex.dorrenex.DorrenexApplication;
import com.dorrenex.dorrenex.R;
import com.dorrenex.dorrenex.activities.MainActivity;
import com.dorrenex.dorrenex.activities.games.JoinTournamentActivity;
import com.dorrenex.dorrenex.authenticator.Authentication;
import com.dorrenex.dorrenex.data.DorrenexDatabaseHelper;
import com.dorrenex.dorrenex.models.DorrenexGame;
import com.dorrenex.dorrenex.models.DorrenexToken;
import com.dorrenex.dorrenex.modules.REST.APIRemoveGamerFromGame;
import com.dorrenex.dorrenex.modules.REST.APIResponse;
import com.dorrenex.dorrenex.modules.REST.APISetGamePicture;
import com.dorrenex.dorrenex.modules.UI.BaseFragment;
import com.dorrenex.dorrenex.modules.amazon.AWSManager;
import com.dorrenex.dorrenex.modules.amazon.AWSS3Manager;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;
import com.dorrenex.dorrenex.modules.jutbolapp.FilesManager;
import com.dorrenex.dorrenex.modules.jutbolapp.ImagesManager;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexDiagnostics;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexGlide;
import com.dorrenex.dorrenex.modules.other.CircleTransform;

import java.io.File;

/**
 * The hosting activity must implement OnFragmentInteractionListener, since onAttach throws
 * otherwise.
 */
public class GameHomeFragment extends BaseFragment {

  private static final String TAG = GameHomeFragment.class.getSimpleName();

  // the fragment initialization parameter
  public static final String ARG_JUTBOLGAME = "dorrenexGame";

  /**
   * Read back from the arguments in onCreate; it stays null when no arguments were passed, and
   * onCreateView then stops right after inflating.
   */
  private DorrenexGame dorrenexGame;

  /**
   * Only used to start the join screen; onActivityResult passes over this code, and REQUEST_CODE
   * of the same value belongs to the separate permission callback, so the two never meet.
   */
  static final int JOIN_TOURNAMENT_REQUEST_CODE = 1;
  /**
   * Kept so that enablePictureChooser, which can run later from the permission callback, can still
   * find the edit label.
   */
  private View view;
  /**
   * Set in onCreateView and reused by the chooser listeners and by the set-picture response, which
   * reloads the new image into it.
   */
  private ImageView gameAvatarImageView;
  /**
   * True only when a stored token exists and its username matches the group creator ignoring case;
   * stays false when the game is null because onCreateView returns early.
   */
  private boolean isTheCreator;

  private OnFragmentInteractionListener mListener;

  public GameHomeFragment() {
    // Required empty public constructor
  }

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @param dorrenexGame Parameter dorrenexGame.
   * @return A new instance of fragment GameHomeFragment.
   */
  public static GameHomeFragment newInstance(DorrenexGame dorrenexGame) {
    GameHomeFragment fragment = new GameHomeFragment();
    Bundle args = new Bundle();
    // The game is stored as Serializable in the arguments so it survives recreation of the
    // fragment, which is why onCreate reads it back instead of a field being set here.
    args.putSerializable(ARG_JUTBOLGAME, dorrenexGame);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Missing arguments leave dorrenexGame null, which onCreateView handles.
    if (getArguments() != null) {
      dorrenexGame = (DorrenexGame) getArguments().getSerializable(ARG_JUTBOLGAME);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // Records a screen view each time the fragment returns to the foreground, not only when it is
    // first created.
    GoogleAnalyticsManager.trackScreen(getActivity(),"GameHomeFragment");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    view = inflater.inflate(R.layout.fragment_game_home, container, false);

    // Without a game nothing can be bound, so the bare layout is returned with a message, and no
    // listeners or permission check are set up.
    if (dorrenexGame == null) {
        makeToast(R.string.cannot_know_group);
        return view;
    }

      // Example: creator "PlayerOne" with token username "playerone" gives true; a null creator or
      // a missing token gives false.
      if (dorrenexGame.creator != null) {
          DorrenexToken dorrenexToken = Authentication.getDorrenexTokenFromStoredData();

          if (dorrenexToken != null) {
              String username = dorrenexToken.username;
              isTheCreator = dorrenexGame.creator.toLowerCase().equals(username.toLowerCase());
          } else {
              isTheCreator = false;
          }
      } else {
          isTheCreator = false;
      }

      TextView gameNameTextView = view.findViewById(R.id.game_name_textView);
      gameNameTextView.setText(dorrenexGame.name);

      TextView gameCodeTextView = view.findViewById(R.id.game_code_textView);
      gameCodeTextView.setText("Código: " + dorrenexGame.code);

      // thumbnail(0.5f) shows a half-size version first, the image is cropped to a circle, and
      // DiskCacheStrategy.ALL keeps both the original and the transformed copy on disk.
      String logoUrl = dorrenexGame.logoUrl();
      gameAvatarImageView = view.findViewById(R.id.game_avatar_imageView);

      DorrenexGlide.with(this).load(logoUrl).thumbnail(0.5f).transforms(new CircleTransform())
              .diskCacheStrategy(DiskCacheStrategy.ALL).into(gameAvatarImageView);

      // Only found here; its click listener is attached later in enablePictureChooser, once the
      // storage permission is known.
      TextView gameEditTextView = view.findViewById(R.id.game_edit_textView);

      Button doShareGameCodeButton = view.findViewById(R.id.do_share_game_code_button);
      doShareGameCodeButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              doShareGameCode();
          }
      });

      Button doJoinTournamentButton = view.findViewById(R.id.do_join_tournament_button);
      doJoinTournamentButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              doJoinTournament();
          }
      });

      Button doLeaveGameButton = view.findViewById(R.id.do_leave_game_button);
      doLeaveGameButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              showLeaveGame();
          }
      });

      boolean isPromotedGame = dorrenexGame.isPromoted();
      boolean isPrivateGame = dorrenexGame.isPrivate();

      // Only a group that is both promoted and private hides its code and the share and join
      // controls; for example, a promoted but public group keeps its code visible.
      if (isPromotedGame && isPrivateGame) {
          gameCodeTextView.setVisibility(View.GONE);
          doShareGameCodeButton.setVisibility(View.GONE);
          doJoinTournamentButton.setVisibility(View.GONE);
      } else {
          gameCodeTextView.setVisibility(View.VISIBLE);
          doShareGameCodeButton.setVisibility(View.VISIBLE);
          doJoinTournamentButton.setVisibility(View.VISIBLE);
      }

      // Promoted groups show a cover image built from the game id, and the header background turns
      // transparent so the cover shows through.
      if (isPromotedGame) {
          String coverUrl = String.format("https://golazo.example/image/games/logo/%s-cover.jpg", dorrenexGame.id);

          ImageView headerImageView = view.findViewById(R.id.game_promoted_header_imageView);
          DorrenexGlide.with(this).load(coverUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(headerImageView);

          RelativeLayout topHeaderLayout = view.findViewById(R.id.top_header_layout);
          topHeaderLayout.setBackgroundColor(Color.TRANSPARENT);

          // In a promoted group only the creator sees the edit label; in any other group every
          // member sees it, which matches the early return in checkPermission and
          // enablePictureChooser.
          if (isTheCreator) {
            gameEditTextView.setVisibility(View.VISIBLE);
            // OR-ing keeps the view's existing paint flags and adds the underline.
            gameEditTextView.setPaintFlags(gameEditTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
          } else {
            gameEditTextView.setVisibility(View.GONE);
          }

      } else {
          gameEditTextView.setVisibility(View.VISIBLE);
          gameEditTextView.setPaintFlags(gameEditTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
      }

      // Runs last so that view and gameAvatarImageView are already set when enablePictureChooser
      // attaches its listeners.
      checkPermission();

      return view;
  }


    /**
     * Request code for the storage permission, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 1;


    /**
     * Decides whether the picture chooser can be enabled at once or has to wait for
     * onRequestPermissionsResult.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // For promoted games only the creator may change the picture, so others are never
            // asked for the permission. Runtime permissions exist from API 23; on lower levels
            // the permission is granted at install, so the chooser is enabled at once.
            if (dorrenexGame.isPromoted()) if (!isTheCreator) return;

            if (ActivityCompat.checkSelfPermission(DorrenexApplication.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                // permission was granted
                enablePictureChooser();
            } else {
                // permission is not granted; once denied, the reason is shown before asking again
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)){
                    // The toast only explains the need; the request below is made in both cases.
                    makeToast(R.string.app_requires_READ_EXTERNAL_STORAGE_permission_picture_message);
                }
                // The fragment's own requestPermissions is used so that the result comes back to
                // this fragment's onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE);

            }
        } else {
            enablePictureChooser();
        }
    }

    /**
     * Attaches the chooser to both the edit label and the avatar. It is reached from
     * checkPermission when access is already granted or the API level is below 23, and from
     * onRequestPermissionsResult after a grant.
     */
    private void enablePictureChooser() {
        // Repeats the creator check so that the permission callback path cannot enable editing for
        // a non-creator in a promoted group.
        if (dorrenexGame.isPromoted()) if (!isTheCreator) return;

        TextView gameEditTextView = view.findViewById(R.id.game_edit_textView);
        gameEditTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPictureChooser();
            }
        });

        gameAvatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPictureChooser();
            }
        });
    }

    private void showPictureChooser() {
      try {
        // Request code 0 is the value onActivityResult looks for; a failure to start the gallery,
        // such as no app handling the pick, is logged and shown as a message instead of crashing.
        Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(pickPhoto , 0);

      } catch (Exception e) {
          makeToast(R.string.cannot_show_picture_chooser);
          DorrenexDiagnostics.LogException(TAG, e);
      }

    }


    private void doShareGameCode() {

      // Spanish invitation carrying the group name and code, handed to the system share sheet as
      // plain text.
      String message = String.format("Podés unirte al grupo '%s' de golazo.example con el código: %s", dorrenexGame.name, dorrenexGame.code);


        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));

    }

    private void doJoinTournament() {

        // The whole game goes under the extra key "dorrenexGame", and the result comes back with
        // JOIN_TOURNAMENT_REQUEST_CODE, which onActivityResult does not act on.
        Intent newIntent = new Intent(getActivity(), JoinTournamentActivity.class);

        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newIntent.putExtra("dorrenexGame", dorrenexGame);
        startActivityForResult(newIntent, JOIN_TOURNAMENT_REQUEST_CODE);
    }

    private void showLeaveGame() {

        // Leaving deletes the user's points in the group and cannot be undone, so the server call
        // is made only from the positive button.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);

        dialogBuilder.setTitle("¡Importante!");
        dialogBuilder.setMessage("¿Estás seguro que deseas salirte de este grupo?, es muy importante indicar que esta acción No es reversible, todos tus puntos y datos asociados se eliminarán y no hay forma de reversar esta operación");

        dialogBuilder.setPositiveButton("Ok, quiero salirme", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doLeaveGame();
                dialog.dismiss();
            }
        });

        dialogBuilder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialogBuilder.show();
    }

    private void doLeaveGame() {

        // The request is sent when it is constructed; its outcome arrives in the two listeners
        // declared at the end of the class.
        new APIRemoveGamerFromGame(dorrenexGame.id, listenerRemoveGamerFromGamesResponse, listenerRemoveGamerFromGameError);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

      // Only the picture chooser's result (request code 0) carries a picked image; the join
      // tournament screen's result asks nothing more of this screen.
      if (requestCode == 0 && resultCode == Activity.RESULT_OK) {

        // Media store URI of the picked image, turned below into a file path so it can be resized.
        Uri targetUri = data.getData();

        try {
          // Example: if idGame() returns 42 the key is games/42-picture.jpg, so every upload for
          // one group writes to the same object.
          String objectKey = String.format("%s/%s-picture.%s", "games", dorrenexGame.idGame(), "jpg");
          Context mainApplicationContext = DorrenexApplication.getContext();
          String localFilePath = FilesManager.getRealPathFromURI(targetUri);
          String resizeFilePath = "/temp-game-picture." + "jpg";

          // The picture is scaled to 125 by 125 and compressed into a temporary file before
          // upload; a null path means the resize failed, and nothing is uploaded.
          String resizedImagePath = ImagesManager.resizeAndCompress(mainApplicationContext, localFilePath, resizeFilePath, 125, 125);

          if (resizedImagePath == null)  {
            makeToast(R.string.cannot_process_image);
            return;
          }

          File fileToUpload = new File(resizedImagePath);

          // A client is built for each upload from the app's credentials provider and pointed at
          // the standard S3 endpoint; TransferUtility runs the upload and reports back through the
          // observer.
          AmazonS3 s3Client = new AmazonS3Client(AWSManager.getCredentialsProvider());
          s3Client.setEndpoint("https://s3.amazonaws.com");

          TransferUtility transferUtility = new TransferUtility(s3Client, DorrenexApplication.getContext());

          TransferObserver observer = transferUtility.upload(
                  "sample-bucket",
                  objectKey,
                  fileToUpload
          );

          // Only after COMPLETED is the object made public-read and its key sent to the server;
          // FAILED and onError only show messages and leave the avatar as it was.
          observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
              switch (state) {
                case COMPLETED:
                  AWSS3Manager.setObjectAcl("sample-bucket", objectKey, CannedAccessControlList.PublicRead);
                  // The server receives the object key rather than an address; its response
                  // carries the picture URL that is then loaded into the avatar.
                  new APISetGamePicture(dorrenexGame.id, objectKey, listenerSetGamePictureResponse, listenerSetGamePictureError);
                  break;
                case FAILED:
                  makeToast(R.string.cannot_update_profile_image_group);
                  break;
                default:
                  break;
              }
            }

            @Override
            public void onProgressChanged(int id, long current, long total) {
              long progress = current / total;
            }

            @Override
            public void onError(int id, Exception ex) {
              Log.e(TAG, "AWS S3 transfer exception", ex);
              DorrenexDiagnostics.LogException(TAG, ex);
              makeToast(R.string.error_update_image_group);
            }
          });

          // Shown as soon as the upload starts; the transfer itself goes on asynchronously and
          // reports through the listener above.
          makeToast(R.string.please_wait_while_process_image);
          
        } catch (AmazonServiceException ase) {
          // All three handlers log, report to diagnostics and show the same message; the S3 cases
          // differ only in their log text.
          Log.e(TAG, "Caught an AmazonServiceException, which means your request made it "
                  + "to Amazon S3, but was rejected with an error response"
                  + " for some reason", ase);
          DorrenexDiagnostics.LogException(TAG, ase);
          makeToast(R.string.cannot_update_profile_image_group);

        } catch (AmazonClientException ace) {
          Log.e(TAG, "Caught an AmazonClientException, which means the client encountered "
                  + "a serious internal problem while trying to communicate with S3, "
                  + "such as not being able to access the network", ace);
          DorrenexDiagnostics.LogException(TAG, ace);
          makeToast(R.string.cannot_update_profile_image_group);

        } catch (Exception e) {
          Log.e(TAG, "error uploading avatar", e);
          DorrenexDiagnostics.LogException(TAG, e);
          makeToast(R.string.cannot_update_profile_image_group);
        }


      }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the storage request is handled; a denial leaves the chooser listeners unset, so the
        // avatar and edit label do nothing until the view is created again.
        switch (requestCode) {
            case REQUEST_CODE:
                // An empty result array means the request was cancelled, and it is treated as not
                // granted.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    enablePictureChooser();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Forwards to the attached activity, and does nothing once onDetach has cleared the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing fast here means mListener is non-null from onAttach until onDetach.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * Handles the server's reply to registering the new picture; a false Result is ignored without
     * a message.
     */
    private Response.Listener<APIResponse> listenerSetGamePictureResponse = new Response.Listener<APIResponse>() {
        @Override
        public void onResponse(APIResponse response) {
            if (response.Result) {

                String pictureUrl = (String) response.ResultObject;

                gameAvatarImageView.invalidate();

                // The application context is used so that the load does not depend on the fragment
                // still being attached.
                Context context = DorrenexApplication.getContext();

                // The cache is cleared and the load below bypasses both caches because the upload
                // reuses one object key per group, so a cached copy of the earlier image could
                // otherwise be shown.
                ImagesManager.clearDiskCache();

                DorrenexGlide.with(context).load(pictureUrl).thumbnail(0.5f)
                        .transforms(new CircleTransform()).skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE).into(gameAvatarImageView);

                makeToast(R.string.new_photo_are_ready);
            }
        }
    };

    /**
     * Failure of the set-picture call; the uploaded object stays in the bucket, and the avatar
     * keeps its old image.
     */
    private Response.ErrorListener listenerSetGamePictureError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            makeToast(R.string.cannot_associate_image_with_group);
        }
    };


    /**
     * On success the stored games for this user are deleted from the local database and the
     * in-memory list is set to null, then MainActivity is started with CLEAR_TOP.
     */
    private Response.Listener<APIResponse> listenerRemoveGamerFromGamesResponse = new Response.Listener<APIResponse>() {
        @Override
        public void onResponse(APIResponse response) {
            if (response.Result) {

                DorrenexToken dorrenexToken = Authentication.getDorrenexTokenFromStoredData();
                DorrenexDatabaseHelper dorrenexDatabaseHelper = DorrenexDatabaseHelper.getInstance(DorrenexApplication.getContext());
                dorrenexDatabaseHelper.deleteGamesByGamer(dorrenexToken);

                DorrenexApplication.getInstance().dorrenexMyGames = null;

                try {
                    // The fragment may already be detached when the response arrives, so the
                    // application context with NEW_TASK starts the activity in that case.
                    if (getActivity() == null) {
                        Intent mStartActivity = new Intent(DorrenexApplication.getContext(), MainActivity.class);
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        DorrenexApplication.getContext().startActivity(mStartActivity);
                    } else {
                      Intent mStartActivity = new Intent(getActivity(), MainActivity.class);
                      mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                      startActivity(mStartActivity);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }

                // Returning here means the error message below is shown only when Result is false.
                return;
            }

            // getErrorMessage is given a Spanish fallback text, and whatever message it returns is
            // shown to the user.
            String errorMessage = response.getErrorMessage("Uppss, ocurrió un error al tratar de completar la acción de dejar el Grupo");

            makeToast(errorMessage);
        }
    };


    private Response.ErrorListener listenerRemoveGamerFromGameError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Network or HTTP failure; nothing local is changed, so the group remains in this
            // device's stored data.
            makeToast(R.string.cannot_leave_group);
        }
    };

}
