/*
 * Checks the local SQLite database through the DorrenexDatabaseHelper singleton: a fresh install
 * and a version 1 schema upgraded by the helper must both store and return a row in each table,
 * including the columns the old schema lacks. Each test clears the cached singleton first, so
 * getInstance opens the database again for the current Robolectric application. The upgrade test
 * writes the old tables with raw SQL and marks the file as version 1 before the helper ever opens
 * it. Another test holds a readable connection while a user is deleted and still counts rows
 * through it.
 */
package com.dorrenex.dorrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dorrenex.dorrenex.data.DorrenexDatabaseHelper;
import com.dorrenex.dorrenex.models.DorrenexGame;
import com.dorrenex.dorrenex.models.DorrenexGameTournament;
import com.dorrenex.dorrenex.models.DorrenexMatch;
import com.dorrenex.dorrenex.models.DorrenexRankingUser;
import com.dorrenex.dorrenex.models.DorrenexTimelineItem;
import com.dorrenex.dorrenex.models.DorrenexToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The local database, created fresh at version 10 or upgraded from an older schema. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Drops the helper cached in the static field, so getInstance builds one bound to this
        // test's application; a helper kept from an earlier test would point at that test's
        // database.
        AppDriver.resetStatic(DorrenexDatabaseHelper.class, "sInstance");
    }

    /** Writes a row to each table through the helper and reads it back, new columns included. */
    private static void assertEveryTableStoresItsRows(DorrenexDatabaseHelper db) {
        // The fourth constructor argument must come back unchanged as rankingsJson, which proves
        // the column holding it exists.
        db.addOrUpdateDorrenexToken(new DorrenexToken("luis-token", "luis", "", "[{\"idGame\":2}]"));
        assertEquals("[{\"idGame\":2}]", db.getDorrenexDataGamer("luis").get(0).rankingsJson);

        // The last argument is read back as creator, and isPrivate must hold for these constructor
        // values.
        db.addOrUpdateDorrenexGame(new DorrenexGame(2, 0, 1, "Oficina", "", "luis", "OFI2019", "ana"));
        DorrenexGame game = db.getDorrenexGameByGamer("luis").get(0);
        assertEquals("ana", game.creator);
        assertTrue(game.isPrivate());

        // Stored under game 2 and read back by tournament and game 2, 2; type, reminder id,
        // fixture id and second team id are columns the version 1 match table below does not have.
        db.addOrUpdateDorrenexMatch(2, new DorrenexMatch(202, 1, 3, 2, "2030-07-07T16:00:00", "URU", "PER", "Uruguay", "Perú",
                1, 0, true, 2, 55L, 157302, 1, 7, 30));
        DorrenexMatch match = db.getDorrenexMatchesByTournamentAndGame(2, 2).get(0);
        assertEquals(3, (int) match.type);
        assertEquals(55L, (long) match.idEventReminder);
        assertEquals(157302, (int) match.apiFixtureId);
        assertEquals(30, (int) match.team2ApiId);

        // Comment total and post image URL are likewise absent from the version 1 timeline table.
        db.addOrUpdateDorrenexTimelineItem(2, new DorrenexTimelineItem(4, 2, "2019-08-05T12:00:00", "POST", "", "luis", "",
                0, 1, 2, "Hola", "https://img.example/4.png"));
        DorrenexTimelineItem item = db.getDorrenexTimelineItemsByGame(2).get(0);
        assertEquals(2, (int) item.totalCountComments);
        assertEquals("https://img.example/4.png", item.postImageUrl);

        db.addOrUpdateDorrenexRankingUser(new DorrenexRankingUser(2, 5, 1, "Liga Local 2019", "luis", "", "[]"));
        assertEquals(5, (int) db.getDorrenexRankingUserByGamerAndGame("luis", 1, 2).get(0).points);

        db.addOrUpdateDorrenexGameTournament("luis", new DorrenexGameTournament(1, "Liga Local 2019", "", "luis", 524));
        assertEquals("Liga Local 2019", db.getDorrenexGameTournament("luis").get(0).tournamentName);
    }

    @Test
    public void freshInstallHoldsEveryColumnTheHelperUses() {
        assertEveryTableStoresItsRows(DorrenexDatabaseHelper.getInstance(context));
    }

    @Test
    public void aDeleteKeepsTheSharedConnectionOpenForItsOtherUsers() {
        DorrenexDatabaseHelper db = DorrenexDatabaseHelper.getInstance(context);
        db.addOrUpdateDorrenexToken(new DorrenexToken("ana-token", "ana", "", "[]"));
        // The handle is taken before the delete, as another thread's running read would hold it.
        SQLiteDatabase reader = db.getReadableDatabase(); // as another thread's read holds it when the delete runs

        db.deleteUser(new DorrenexToken("luis-token", "luis", "", "[]"));
        // Counting through the earlier handle fails if deleteUser closed the shared connection;
        // one row stays, the other gamer's token stored above.
        assertEquals(1, DatabaseUtils.queryNumEntries(reader, "dataUser"));
    }

    @Test
    public void versionOneDatabaseUpgradedKeepsItsGamesAndGetsEveryLaterColumn() {
        // Removes any database an earlier test left, so the file holds only the old schema written
        // next.
        context.deleteDatabase("dorrenexDatabase");
        File file = context.getDatabasePath("dorrenexDatabase");
        file.getParentFile().mkdirs();
        // Opened directly, not through the helper, so the tables keep the version 1 layout with
        // none of the later columns.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE dataUser (username TEXT, socialid TEXT, token TEXT)");
        old.execSQL("CREATE TABLE dataGameByGamer (idgame INTEGER, username TEXT, name TEXT, code TEXT, logo TEXT, promoted INTEGER)");
        old.execSQL("CREATE TABLE dataRankingUser (idgame INTEGER, idTournament INTEGER, username TEXT, socialId TEXT, points INTEGER, "
                + "predictionsJson TEXT, tournamentName TEXT)");
        old.execSQL("CREATE TABLE dataMatchByGame (id INTEGER, idgame INTEGER, status INTEGER, isodate TEXT, team1name TEXT, "
                + "team1code TEXT, team2name TEXT, team2code TEXT, score1 INTEGER, score2 INTEGER)");
        old.execSQL("CREATE TABLE dataTimelineByGame (iditem INTEGER, idgame INTEGER, username TEXT, socialid TEXT, action TEXT, "
                + "parameters TEXT, isodate TEXT, countlikes INTEGER, totalcountlikes INTEGER, postText TEXT)");
        // One user and one game; after the upgrade the game must remain and the users table must
        // be empty.
        old.execSQL("INSERT INTO dataUser VALUES (?, ?, ?)", new Object[]{"ana", "", "ana-token-0002"});
        old.execSQL("INSERT INTO dataGameByGamer VALUES (?, ?, ?, ?, ?, ?)", new Object[]{1, "ana", "Amigos del Fútbol", "AMIGOS", "", 1});
        // The stored version 1 is lower than the helper's, so its first open runs the upgrade path
        // instead of creation.
        old.setVersion(1);
        old.close();

        DorrenexDatabaseHelper db = DorrenexDatabaseHelper.getInstance(context);

        // Step 4 keeps the games; step 8 empties the users, who sign in again
        assertEquals("Amigos del Fútbol", db.getDorrenexGameByGamer("ana").get(0).name);
        assertTrue(db.getAllDorrenexTokens().isEmpty());
        // Writes that work on a fresh install must also work on the upgraded tables.
        assertEveryTableStoresItsRows(db);
    }
}
