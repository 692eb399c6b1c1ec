/*
 * Drives the home screen, the create and join screens and the game screen under Robolectric,
 * against an HTTP backend reached through AppDriver.server. Helpers create gamers and games by
 * calling the backend's URL paths directly; the tests then sign the gamer in through AppDriver,
 * click the app's views and wait until the expected row, toast, dialog or server state appears.
 * Server state is read back through the same paths, mostly as the gamer's games list in JSON text.
 * Each test prepares AppDriver first, and generated gamer names keep tests from seeing each
 * other's games on the shared backend.
 */
package com.dorrenex.dorrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.services.s3.AmazonS3Client;
import com.dorrenex.dorrenex.activities.MainActivity;
import com.dorrenex.dorrenex.activities.games.GameActivity;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Shared by every test in the class; together with the clock suffix it keeps each new gamer
     * name distinct.
     */
    private static int gamers;

    @Before
    public void setUp() throws Exception {
        AppDriver.prepare();
    }

    /** A new gamer signed up at the backend stand-in; with a name, the gamer's own private game in "Liga Local 2019". */
    static String newGamer(String game) throws Exception {
        // The suffix is the nanosecond clock modulo 1000000 in base 36, so at most four characters
        // after "home" and the counter, as 36 to the fourth power exceeds 999999.
        String gamer = "home" + (++gamers) + Long.toString(System.nanoTime() % 1000000, 36);
        // Signs up through a GET path whose segments carry a mail address built from the name, two
        // name parts, the username and a password.
        api("/gamer/signup/" + gamer + "@mail.example/Nuevo/Gamer/" + gamer + "/clave123");
        // Authenticates with the token AppDriver.server holds for the gamer since signup; with a
        // null name no game is made and the gamer starts with none.
        if (game != null) api("/game/new/" + game + "/0/1/" + gamer + "/" + AppDriver.server.getToken(gamer));
        return gamer;
    }

    static JSONObject api(String path) throws Exception {
        // A plain GET; the whole body is read as UTF-8 and parsed as one JSON object, and the
        // stream is closed even when parsing throws.
        try (InputStream in = new URL(AppDriver.server.getUrl() + path).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static String games(String gamer) throws Exception {
        // ResultObject is returned as text, which tests parse as a JSON array or search for
        // substrings; a gamer without games gets "[]".
        return api("/gamer/games/get/" + gamer + "/" + AppDriver.server.getToken(gamer)).getString("ResultObject");
    }

    /** Signs the gamer in from the start and opens the named game from my games. */
    static Activity openGame(String gamer, String name) {
        Activity main = AppDriver.startSignedIn(gamer);
        RecyclerView list = main.findViewById(R.id.list);
        // The games list fills asynchronously after sign-in, so the row is awaited before clicking
        // it.
        AppDriver.waitUntil(() -> rowWith(list, name) != null);
        rowWith(list, name).performClick();
        // The click only starts GameActivity; follow turns that started intent into the screen the
        // test works with.
        Activity game = AppDriver.follow(main);
        // Laying out the decor view gives the tab views sizes, so later isShown and click checks
        // see a drawn screen.
        AppDriver.layout(game.getWindow().getDecorView());
        // What follow returns is dropped; the game screen stays the one returned.
        AppDriver.follow(game); // the picture permission request
        return game;
    }

    static View rowWith(RecyclerView list, String text) {
        // Null while no adapter is set, so waitUntil can poll this before the list is filled.
        if (list.getAdapter() == null) return null;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = AppDriver.row(list, i);
            TextView name = row.findViewById(R.id.game_name);
            // Rows without a game_name view, such as the empty-list row, are passed over; the
            // match is exact text.
            if (name != null && text.equals(name.getText().toString())) return row;
        }
        return null;
    }

    static boolean toasted(String text) {
        // AppDriver.lastToast runs first and its value is ignored; showedToast then checks for any
        // toast with exactly this text.
        AppDriver.lastToast();
        return ShadowToast.showedToast(text);
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void withoutGamesHomeShowsTheEmptyRowAndSyncAsksTheServerAgain() throws Exception {
        String gamer = newGamer(null);
        Activity main = AppDriver.startSignedIn(gamer);
        RecyclerView list = main.findViewById(R.id.list);
        AppDriver.waitUntil(() -> list.getAdapter() != null);
        // With no games the list's first row is the empty row, which holds the sync button used
        // below.
        View empty = AppDriver.row(list, 0);

        // Created at the server after the home list loaded, so only the sync click can bring the
        // new game into the list.
        api("/game/new/Nueva/0/1/" + gamer + "/" + AppDriver.server.getToken(gamer));
        empty.findViewById(R.id.perform_sync_games).performClick();
        AppDriver.waitUntil(() -> rowWith(list, "Nueva") != null);
    }

    @Test
    public void createGameListsTournamentsAsksForANameAndTheGameIsInMyGamesAfterwards() throws Exception {
        String gamer = newGamer(null);
        Activity main = AppDriver.startSignedIn(gamer);
        main.findViewById(R.id.goto_create_game_button).performClick();
        Activity create = AppDriver.follow(main);
        Spinner tournaments = create.findViewById(R.id.tournaments_spinner);
        AppDriver.waitUntil(() -> tournaments.getAdapter() != null);
        // The first spinner entry is the first tournament the backend offers.
        assertEquals("Liga Local 2019", tournaments.getAdapter().getItem(0));

        // An empty name is refused locally with a toast and the screen stays open.
        create.findViewById(R.id.do_creategame_button).performClick();
        assertTrue(toasted(create.getString(R.string.please_add_name_group)));
        ((EditText) create.findViewById(R.id.game_name_editText)).setText("Primos");
        create.findViewById(R.id.do_creategame_button).performClick();
        // The screen finishes only once the server accepted the game.
        AppDriver.waitUntil(create::isFinishing);

        // A fresh home screen must list the new game, and the backend must name this gamer as its
        // creator.
        RecyclerView list = AppDriver.start().findViewById(R.id.list);
        AppDriver.waitUntil(() -> rowWith(list, "Primos") != null);
        assertTrue(games(gamer).contains("\"creator\":\"" + gamer + "\""));
    }

    @Test
    public void joinGameChecksTheCodeShowsTheServerErrorAndJoinsAPublicGameAfterConfirming() throws Exception {
        String owner = newGamer(null);
        // The owner's name is part of the game name, so the row is unique among public games that
        // earlier tests created.
        api("/game/new/Abierta" + owner + "/1/2/" + owner + "/" + AppDriver.server.getToken(owner));
        String gamer = newGamer(null);
        Activity main = AppDriver.startSignedIn(gamer);
        main.findViewById(R.id.goto_join_game_button).performClick();
        Activity join = AppDriver.follow(main);
        EditText code = join.findViewById(R.id.game_code_editText);

        // An empty code is refused locally; an unknown one reaches the server, whose error text is
        // shown as a toast.
        join.findViewById(R.id.do_joingame_button).performClick();
        assertTrue(toasted(join.getString(R.string.please_insert_game_code)));
        code.setText("NOEXISTE");
        join.findViewById(R.id.do_joingame_button).performClick();
        AppDriver.waitUntil(() -> toasted("El código no corresponde a ningún grupo"));

        GridView grid = join.findViewById(R.id.public_games_grid);
        AppDriver.waitUntil(() -> grid.getAdapter() != null);
        // Layout makes the grid create child views; the loop walks them until the name matches and
        // throws past the last child if it never does.
        AppDriver.layout(grid);
        int position = 0;
        while (!("Abierta" + owner).equals(((TextView) grid.getChildAt(position).findViewById(R.id.public_game_name_textView)).getText().toString())) position++;
        // Clicking a public game asks for confirmation; confirming joins it and finishes the join
        // screen.
        grid.performItemClick(grid.getChildAt(position), position, position);
        confirm();
        AppDriver.waitUntil(join::isFinishing);
        assertTrue(games(gamer).contains("Abierta" + owner));
    }

    @Test
    public void gameScreenShowsFourTabsAndTheHomeTabSharesTheCode() throws Exception {
        // This gamer and game are not created here; they must already exist at the backend.
        Activity game = openGame("tester", "Amigos del Fútbol");

        assertTrue(game instanceof GameActivity);
        assertEquals(4, ((TabLayout) game.findViewById(R.id.gameSlidingTabs)).getTabCount());
        assertEquals("Amigos del Fútbol", ((TextView) game.findViewById(R.id.game_name_textView)).getText().toString());
        assertEquals("Código: AMIGOS", ((TextView) game.findViewById(R.id.game_code_textView)).getText().toString());
        assertTrue(game.findViewById(R.id.game_avatar_imageView).isShown());

        game.findViewById(R.id.do_share_game_code_button).performClick();
        // The shared intent arrives wrapped in EXTRA_INTENT, as a chooser carries it, so the send
        // intent is unwrapped first.
        Intent send = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("el código: AMIGOS"));
    }

    @Test
    public void addTournamentAddsItAtTheServerRefusesOneAlreadyThereAndReturnsAResult() throws Exception {
        String gamer = newGamer("Torneos");
        Activity game = openGame(gamer, "Torneos");
        game.findViewById(R.id.do_join_tournament_button).performClick();
        // Peeked and not consumed, so follow can still launch it and the same request can get its
        // result delivered later.
        Intent request = shadowOf(game).peekNextStartedActivity();
        Activity add = AppDriver.follow(game);
        Spinner tournaments = add.findViewById(R.id.tournaments_spinner);
        AppDriver.waitUntil(() -> tournaments.getAdapter() != null);

        // The first entry is the tournament the new game already has, so the server refuses it and
        // the screen stays open.
        add.findViewById(R.id.do_join_tournament_button).performClick();
        AppDriver.waitUntil(() -> toasted("El torneo ya está en el grupo"));
        assertFalse(add.isFinishing());
        // The second entry is not yet in the game; adding it finishes the screen with RESULT_OK
        // and the server then lists it among the game's tournaments.
        tournaments.setSelection(1);
        add.findViewById(R.id.do_join_tournament_button).performClick();
        AppDriver.waitUntil(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        int id = new JSONArray(games(gamer)).getJSONObject(0).getInt("id");
        assertTrue(api("/game/tournaments/get/" + id + "/" + gamer + "/" + AppDriver.server.getToken(gamer)).getString("ResultObject").contains("Copa América 2019"));

        // The add screen's result goes back to the game screen; it must not be taken for a picture
        // pick, so neither picture toast may appear.
        shadowOf(game).receiveResult(request, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        assertFalse(toasted(game.getString(R.string.please_wait_while_process_image)) || toasted(game.getString(R.string.cannot_process_image)));
    }

    @Test
    public void leavingAGameRemovesItFromMyGamesAndAServerRefusalIsShown() throws Exception {
        String gamer = newGamer("Salida");
        Activity game = openGame(gamer, "Salida");
        String token = AppDriver.server.getToken(gamer);
        JSONObject own = new JSONArray(games(gamer)).getJSONObject(0);

        // Leaving at the server first makes the app's own leave fail, and the server's refusal
        // text is shown.
        api("/game/leave/" + own.getInt("id") + "/" + gamer + "/" + token);
        game.findViewById(R.id.do_leave_game_button).performClick();
        confirm();
        AppDriver.waitUntil(() -> toasted("No formás parte de este grupo"));

        // Rejoined by code, the app's leave now succeeds: the game screen gives way to the home
        // screen, whose list shows only the empty row, and the server lists no games.
        api("/game/join/" + own.getString("code") + "/" + gamer + "/" + token);
        game.findViewById(R.id.do_leave_game_button).performClick();
        confirm();
        Activity main = AppDriver.waitForNext(game);
        assertTrue(main instanceof MainActivity);
        RecyclerView list = main.findViewById(R.id.list);
        AppDriver.waitUntil(() -> list.getAdapter() != null && AppDriver.row(list, 0).findViewById(R.id.perform_sync_games) != null);
        assertEquals("[]", games(gamer));
    }

    @Test
    public void aPickedPictureIsUploadedPublicAndBecomesTheGamePicture() throws Exception {
        String gamer = newGamer("Fotos");
        // Invalid data now fails to decode instead of yielding a bitmap, so the empty file below
        // is rejected.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as Android decodes
        // Granted up front, so opening the game screen does not have to ask for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity game = openGame(gamer, "Fotos");
        ImageView avatar = game.findViewById(R.id.game_avatar_imageView);

        File notAnImage = new File(game.getFilesDir(), "notes.txt");
        new FileOutputStream(notAnImage).close();
        pick(game, Uri.fromFile(notAnImage));
        // An empty file decodes to nothing and produces the cannot-process toast, with no upload.
        assertTrue(toasted(game.getString(R.string.cannot_process_image)));

        File picture = new File(game.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 300 by 200 PNG that decodes; it shows the processing toast first and later
            // the ready toast.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(game, Uri.fromFile(picture));
        assertTrue(toasted(game.getString(R.string.please_wait_while_process_image)));
        AppDriver.waitUntil(() -> toasted(game.getString(R.string.new_photo_are_ready)));

        JSONObject stored = new JSONArray(games(gamer)).getJSONObject(0);
        // The stored key is built from the game id; the game's logo must be the server's S3 URL
        // for that key, and the object must become public-read.
        String key = "games/" + stored.getInt("id") + "-picture.jpg";
        assertEquals(AppDriver.server.getUrl() + "/s3/sample-bucket/" + key, stored.getString("logo"));
        AppDriver.waitUntil(() -> "public-read".equals(AppDriver.server.getS3Acl("sample-bucket/" + key)));
        AppDriver.waitUntil(() -> avatar.getDrawable() != null);
    }

    @Test
    public void aPicturePermissionDeniedBeforeIsExplainedAndAskedForAgain() throws Exception {
        String gamer = newGamer("Permiso");
        // Denied, with a rationale expected, so opening the game shows the explanation toast and
        // asks for the permission again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        Activity game = openGame(gamer, "Permiso");
        assertTrue(toasted(game.getString(R.string.app_requires_READ_EXTERNAL_STORAGE_permission_picture_message)));
        assertTrue(Arrays.asList(shadowOf(game).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
    }

    @Test
    public void aGamePictureWhoseUrlHasCapitalsIsShown() throws Exception {
        String gamer = newGamer("Escudo");
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "escudo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(125, 125, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The object key and the extension have capitals; the game picture is then set at the
        // server to that key.
        new AmazonS3Client(null).putObject("sample-bucket", "Escudo.PNG", picture);
        int id = new JSONArray(games(gamer)).getJSONObject(0).getInt("id");
        api("/game/picture/set/" + id + "/Escudo.PNG/" + gamer + "/" + AppDriver.server.getToken(gamer));

        ImageView avatar = openGame(gamer, "Escudo").findViewById(R.id.game_avatar_imageView);
        // The avatar must still load from a URL with capitals.
        AppDriver.waitUntil(() -> avatar.getDrawable() != null);
    }

    private static void pick(Activity game, Uri picked) {
        game.findViewById(R.id.game_edit_textView).performClick();
        // Consumes the gallery request the edit view started, then delivers the chosen URI as the
        // gallery's OK result.
        Intent request = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, request.getAction());
        shadowOf(game).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
    }
}
