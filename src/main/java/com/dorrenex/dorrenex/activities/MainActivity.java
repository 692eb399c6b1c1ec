/*
 * Registers the push token and builds the home once per create, reconnects to the cloud on each
 * resume and disconnects on destroy. While connected, it subscribes to the live-fixtures topic
 * whose messages GamesFragment shows. Taps that GamesFragment forwards through its two listener
 * interfaces open the game screen, the create and join screens or a match gamecast.
 */
package com.dorrenex.dorrenex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.dorrenex.dorrenex.R;
import com.dorrenex.dorrenex.activities.games.CreateGameActivity;
import com.dorrenex.dorrenex.activities.games.GameActivity;
import com.dorrenex.dorrenex.activities.games.JoinGameActivity;
import com.dorrenex.dorrenex.fragments.GamesFragment;
import com.dorrenex.dorrenex.models.DorrenexGame;
import com.dorrenex.dorrenex.models.apifootball.ApiFootballFixture;
import com.dorrenex.dorrenex.models.interfaces.OnAsyncEventWithResultListener;
import com.dorrenex.dorrenex.modules.UI.BaseActivity;
import com.dorrenex.dorrenex.modules.amazon.AWSSNSManager;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;
import com.dorrenex.dorrenex.modules.jutbolapp.GamecastManager;
import com.dorrenex.dorrenex.modules.jutbolapp.MqttManager;

/**
 * Home of a signed-in gamer: the games list with the live fixtures, and the ways to create or join
 * a game and to add predictions. The signed-in session registers for push here.
 */
public class MainActivity extends BaseActivity implements GamesFragment.OnListFragmentInteractionListener,
        GamesFragment.OnLiveFixturesListFragmentInteractionListener {

    /**
     * Set in init to the fragment just placed in the container, so onSyncGamesInteraction reaches
     * the one on screen even after the activity is recreated.
     */
    private GamesFragment gamesFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Runs on every create, so a recreated activity calls it again.
        AWSSNSManager.registerTokenToSNS();

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only the first, so coming back from another screen makes a new
        // connection attempt with a new listener.
        connectToCloud();
        GoogleAnalyticsManager.trackScreen(this, "MainActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Disconnects on destroy rather than on pause, so opening another screen from here does
        // not close the connection from this side.
        MqttManager.disconnectFromCloud();
    }

    /**
     * Live fixtures arrive over MQTT while this screen is shown. A gamecast closes the shared
     * connection when it is destroyed, which comes after this screen resumes: a connection that was
     * up and is lost while this screen is resumed is made again.
     */
    private void connectToCloud() {
        MqttManager.connectToEndpoint(new OnAsyncEventWithResultListener() {
            // False until this listener sees Connected; each connectToCloud call makes a new
            // listener, so the flag starts false for every attempt and a loss before any Connected
            // is ignored.
            private boolean connected;

            @Override
            public void onResult(Object status) {
                if (status == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected) {
                    connected = true;
                    MqttManager.subscribeToTopic(MqttManager.getLiveFixturesTopic());
                } else if (status == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.ConnectionLost && connected
                        && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    // Example: Connected sets the flag; a later ConnectionLost while resumed
                    // starts a fresh attempt; the same loss after onPause is skipped, and the next
                    // onResume connects instead.
                    connectToCloud();
                }
            }

            // Errors are dropped; the next resume tries again.
            @Override
            public void onError(String message) {
            }

            @Override
            public void onPostExecute() {
            }
        });
    }

    @Override
    public void init() {
        gamesFragment = new GamesFragment();
        // On recreation the fragment manager restores the old GamesFragment; replace swaps it for
        // the new one, so the field and the screen agree.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, gamesFragment)
                .commit();

        findViewById(R.id.goto_create_game_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCreateGameInteraction();
            }
        });
        findViewById(R.id.goto_join_game_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onJoinGameInteraction();
            }
        });
        findViewById(R.id.goto_add_predictions_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, AddPredictionsActivity.class));
            }
        });
    }

    @Override
    public void onListFragmentInteraction(DorrenexGame item) {
        Intent intent = new Intent(this, GameActivity.class);
        intent.putExtra("dorrenexGame", item);
        startActivity(intent);
    }

    @Override
    public void onSyncGamesInteraction() {
        // Goes straight to the server, skipping the in-memory and database copies that loadGames
        // would use.
        gamesFragment.getGamesFromServer();
    }

    @Override
    public void onCreateGameInteraction() {
        startActivity(new Intent(this, CreateGameActivity.class));
    }

    @Override
    public void onJoinGameInteraction() {
        startActivity(new Intent(this, JoinGameActivity.class));
    }

    @Override
    public void onLiveFixturesListFragmentInteraction(ApiFootballFixture item) {
        GamecastManager.goToMatchGamecast(this, item.fixtureId);
    }
}
