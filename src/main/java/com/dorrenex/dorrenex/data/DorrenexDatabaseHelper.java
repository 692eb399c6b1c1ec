/*
 * Stores the app's users, games, rankings, matches, timeline items and game tournaments in one
 * SQLite database, behind a single helper instance returned by getInstance. The readers run a
 * parameterized SELECT, copy each cursor row into a model object by column name and close the
 * cursor in a finally block. Each add-or-update method works inside one transaction: it tries an
 * UPDATE on that table's key columns, and when the update did not touch exactly one row it inserts
 * the values with insertOrThrow. Each delete method runs one DELETE in its own transaction. Table
 * creation and dropping go to the Data* classes and version upgrades go to
 * DorrenexDatabaseUpdater, while the rankingsJson column and the dataGameTournament table may be
 * created later, on first use.
 */
package com.dorrenex.dorrenex.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dorrenex.dorrenex.data.models.DataGameByGamer;
import com.dorrenex.dorrenex.data.models.DataGameTournament;
import com.dorrenex.dorrenex.data.models.DataMatchByGame;
import com.dorrenex.dorrenex.data.models.DataRankingUser;
import com.dorrenex.dorrenex.data.models.DataTimelineByGame;
import com.dorrenex.dorrenex.data.models.DataUser;
import com.dorrenex.dorrenex.models.DorrenexGame;
import com.dorrenex.dorrenex.models.DorrenexGameTournament;
import com.dorrenex.dorrenex.models.DorrenexMatch;
import com.dorrenex.dorrenex.models.DorrenexRankingUser;
import com.dorrenex.dorrenex.models.DorrenexTimelineItem;
import com.dorrenex.dorrenex.models.DorrenexToken;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexDiagnostics;

import java.util.ArrayList;
import java.util.List;

/**
 * Single shared access point to the app's SQLite tables. Exceptions raised inside the try blocks
 * are logged through DorrenexDiagnostics and not rethrown. Readers then return whatever they
 * collected before the failure, and writers return -1 after their transaction rolls back.
 */
public class DorrenexDatabaseHelper extends SQLiteOpenHelper {

    // Database Info
    private static final String DATABASE_NAME = "dorrenexDatabase";
    /**
     * SQLiteOpenHelper compares this number with the version stored in the database file the first
     * time the file is opened. A lower stored version leads to onUpgrade, a higher one to
     * onDowngrade, and a missing file to onCreate.
     */
    private static final int DATABASE_VERSION = 10;

    /**
     * Log tag, also passed to DorrenexDiagnostics.LogException by every catch block in this class.
     */
    public final static String TAG = "DorrenexDatabaseHelper";

    // Singleton
    private static DorrenexDatabaseHelper sInstance;
    /**
     * Synchronized so that two threads calling at once cannot both see a null instance and build
     * two helpers over the same file. After the first call the context argument is ignored and the
     * same instance is returned every time.
     */
    public static synchronized DorrenexDatabaseHelper getInstance(Context context) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            // Only the application context is kept, because the helper outlives any single screen.
            sInstance = new DorrenexDatabaseHelper(context.getApplicationContext());
        }

        return sInstance;
    }

    /**
     * Constructor should be private to prevent direct instantiation.
     * make call to static method "getInstance()" instead.
     */
    private DorrenexDatabaseHelper(Context context) {
        // The null cursor factory selects the default cursors. Nothing is opened here: the file is
        // opened, and the create, upgrade or downgrade callbacks run, on the first
        // getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onConfigure (SQLiteDatabase db) {
        super.onConfigure(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // onCreate runs only when no database file exists yet. A table added here reaches existing
        // databases only through the upgrade path or a lazy create like the one in
        // getDorrenexGameTournament.
        DataUser.create(db);
        DataGameByGamer.create(db);
        DataRankingUser.create(db);
        DataMatchByGame.create(db);
        DataTimelineByGame.create(db);
        DataGameTournament.create(db);
    }

    /**
     * SQLiteOpenHelper runs this inside the transaction it opens for a version change, and it
     * stores the new version only if this method returns without throwing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Calls the updater to run update methods progressively.
        (new DorrenexDatabaseUpdater()).manageOnUpgrade(db, oldVersion, newVersion);

    }

    /**
     * SQLiteOpenHelper calls this when the file's stored version is higher than DATABASE_VERSION.
     * Its default behaviour is to throw, and this override replaces that by rebuilding the tables,
     * so every row in the dropped tables is lost.
     */
    @Override
    public void onDowngrade (SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the tables and creates them again

        DataUser.drop(db);
        DataGameByGamer.drop(db);
        DataRankingUser.drop(db);
        DataMatchByGame.drop(db);
        DataTimelineByGame.drop(db);
        // dataGameTournament is not among the dropped tables, so its rows survive a downgrade, and
        // onCreate then calls DataGameTournament.create while that table is still present.
        onCreate(db);

    }

    // Used to check if a table existed in the database
    private boolean tableExists(String table) {
        // sqlite_master lists every table and index, and an index's tbl_name is the table it
        // belongs to, so DISTINCT reduces the matches to one row. A count of zero or a null cursor
        // means the table is absent. This opens the readable connection, so it can trigger the
        // open-time callbacks.
        Cursor cursor = getReadableDatabase().rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[] { table });
        if(cursor != null) {
            if(cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    // Used to check if a column existed in a table
    private boolean isColumnExists(SQLiteDatabase db, String table, String columnName) {

        Cursor cursor = db.rawQuery("PRAGMA table_info("+table+")",null);//getting all data from the table
        if (cursor != null){
            while (cursor.moveToNext()) //loop through search the wanted column name
            {
                String name = cursor.getString(cursor.getColumnIndex("name")); //getting the name of the column
                // The comparison ignores case, matching SQLite's case-insensitive column names, so
                // "RANKINGSJSON" would count as rankingsJson.
                if(columnName.equalsIgnoreCase(name)){
                    cursor.close();
                    return true;
                }
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Returns every dataUser row whatever its username, reading only username, socialid and token.
     * rankingsJson is left at its default here even when the column exists.
     */
    public List<DorrenexToken> getAllDorrenexTokens () {
        List<DorrenexToken> dorrenexTokenList = new ArrayList<>();

        String DATA_USERS_SELECT_QUERY = String.format("SELECT * FROM %s",
                "dataUser");

        SQLiteDatabase db = getReadableDatabase();
        // rawQuery is called before the try block, so an exception thrown by the query itself
        // reaches the caller instead of being logged. The same layout is used by every reader in
        // this class.
        Cursor cursor = db.rawQuery(DATA_USERS_SELECT_QUERY, null);
        try {
            // moveToFirst returns false on an empty result, which skips the do-while loop. That
            // loop would otherwise read a row before checking that one exists, so an empty table
            // gives an empty list.
            if (cursor.moveToFirst()) {
                do {
                    DorrenexToken dataUser = new DorrenexToken();
                    // Columns are looked up by name, so the order of columns in the table does not
                    // matter to these reads.
                    dataUser.username = cursor.getString(cursor.getColumnIndex("username"));
                    dataUser.socialid = cursor.getString(cursor.getColumnIndex("socialid"));
                    dataUser.token = cursor.getString(cursor.getColumnIndex("token"));
                    dorrenexTokenList.add(dataUser);
                } while(cursor.moveToNext());

            }
        } catch (Exception e) {
            Log.e(TAG, "Error while trying to get DataUsers from database");
            DorrenexDiagnostics.LogException(TAG, e);
        } finally {
            // The null check keeps the finally block from throwing when the cursor is null.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return dorrenexTokenList;
    }

    /**
     * Returns the rows stored for one username, also reading rankingsJson when the column exists.
     * addOrUpdateDorrenexToken rewrites an existing row with the same username instead of adding
     * another.
     */
    public List<DorrenexToken> getDorrenexDataGamer (String username) {
        List<DorrenexToken> dorrenexTokenList = new ArrayList<>();

        String DATA_USERS_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = ?",
                "dataUser", "username");

        SQLiteDatabase db = getReadableDatabase();
        // String.valueOf turns a null username into the text "null", so a null argument matches
        // only rows whose stored username is that literal text.
        Cursor cursor = db.rawQuery(DATA_USERS_SELECT_QUERY, new String[] { String.valueOf(username) });
        try {
            if (cursor.moveToFirst()) {
                do {
                    DorrenexToken dataUser = new DorrenexToken();
                    dataUser.username = cursor.getString(cursor.getColumnIndex("username"));
                    dataUser.socialid = cursor.getString(cursor.getColumnIndex("socialid"));
                    dataUser.token = cursor.getString(cursor.getColumnIndex("token"));

                    // On databases where addOrUpdateDorrenexToken has not run yet, the rankingsJson
                    // column may be missing. getColumnIndex then returns -1 and rankingsJson stays
                    // at its default instead of the read throwing.
                    if (cursor.getColumnIndex("rankingsJson") > 0) {
                        // The index is looked up a second time here instead of reusing the value
                        // from the check.
                        dataUser.rankingsJson = cursor.getString(cursor.getColumnIndex("rankingsJson"));
                    }
                    dorrenexTokenList.add(dataUser);
                } while(cursor.moveToNext());

            }
        } catch (Exception e) {
            Log.e(TAG, "Error while trying to get DataUsers from database");
            DorrenexDiagnostics.LogException(TAG, e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return dorrenexTokenList;
    }

    /**
     * Upserts one dataUser row keyed by username. It returns the rowid of the updated row, or the
     * rowid from the insert, or -1 when anything in the transaction throws. When two rows already
     * share the username, the update changes both and reports 2, so the else branch adds a third
     * row.
     */
    public long addOrUpdateDorrenexToken (DorrenexToken dorrenexToken) {
        // The database connection is cached so it's not expensive to call getWriteableDatabase() multiple types
        SQLiteDatabase db = getWritableDatabase();
        long userId = -1;

        // The column check, the ALTER TABLE, the update and the insert all share this transaction,
        // so a failure at any step rolls back all of them, including a column added earlier in the
        // same call.
        db.beginTransaction();
        try {

            ContentValues values = new ContentValues();
            values.put("socialid", dorrenexToken.socialid);
            values.put("username", dorrenexToken.username);
            values.put("token", dorrenexToken.token);

            // Adds the rankingsJson column if the table does not have it yet.
            if (!isColumnExists(db, "dataUser", "rankingsJson")) {
                // The column must exist before the update runs, because the values include
                // rankingsJson and an update naming a missing column throws. Because of this, the
                // first token write on an older database also upgrades its schema.
                db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s TEXT ;",
                        "dataUser", "rankingsJson"));
            }

            // Put only after the column is guaranteed to exist, so that the update and insert
            // below can write it.
            values.put("rankingsJson", dorrenexToken.rankingsJson);

            // First try to update the user in case the user already exists in the database
            // This assumes userNames are unique
            int rows = db.update("dataUser", values, "username= ?", new String[] { String.valueOf(dorrenexToken.username) });
            // Check if update succeeded
            if (rows == 1) {
                // Get the key of the user we just updated
                String usersSelectQuery = String.format("SELECT %s FROM %s WHERE %s = ?",
                        "rowid", "dataUser", "username");
                // This runs only when exactly one row was updated, so the first row found is that
                // row. getInt reads its rowid, which is then widened into the long result.
                Cursor cursor = db.rawQuery(usersSelectQuery, new String[] { String.valueOf(dorrenexToken.username) });
                try {
                    if (cursor.moveToFirst()) {
                        userId = cursor.getInt(0);
                    }
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            } else {
                // user with this username did not already exist, so insert new user
                userId = db.insertOrThrow("dataUser", null, values);
            }
            // This is reached only when no step threw. Without it, endTransaction in the finally
            // block rolls everything back, and the return value stays -1 unless it had already
            // been set.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "Error while trying to add or update DorrenexToken");
            DorrenexDiagnostics.LogException(TAG, e);
        } finally {
            // In a finally block so that the connection never stays inside an open transaction,
            // even when the exception has been caught and logged.
            db.endTransaction();
        }

        return userId;

    }

    /**
     * Removes every dataUser row with the token's username. Rows for that user in the other tables
     * are left in place. Synchronized on the helper instance, which orders the delete methods
     * among themselves, but the readers and add-or-update methods are not synchronized.
     */
    public synchronized void deleteUser (DorrenexToken dorrenexToken) {

        int rows = 0;
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            // The count of deleted rows is used only by the debug log, and it is 0 when no row
            // matched.
            rows = db.delete("dataUser", String.format("%s = ?", "username"),
                    new String[] { String.valueOf(dorrenexToken.username) });
            Log.d(TAG, "records deleted: " + rows);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "Error while trying to delete DataUser", e);
            DorrenexDiagnostics.LogException(TAG, e);
        } finally {
            db.endTransaction();
        }
    }

    // Reads list of Games for a gamer
    public List<DorrenexGame> getDorrenexGameByGamer (String username) {
        // Returns every game stored for this username, one model per dataGameByGamer row.
        List<DorrenexGame> dorrenexGameList = new ArrayList<>();

        String DATA_GAMES_BY_GAMER_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = ?",
                "dataGameByGamer", "username");

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(DATA_GAMES_BY_GAMER_SELECT_QUERY, new String[] { String.valueOf(username) });
        try {
            if (cursor.moveToFirst()) {
                do {
                    DorrenexGame dataGame = new DorrenexGame();
                    dataGame.code = cursor.getString(cursor.getColumnIndex("code"));
                    // The idgame column fills the model's id field. addOrUpdateDorrenexGame writes
                    // it back from the same field.
                    dataGame.id = cursor.getInt(cursor.getColumnIndex("idgame"));
                    dataGame.logo = cursor.getString(cursor.getColumnIndex("logo"));
                    dataGame.name = cursor.getString(cursor.getColumnIndex("name"));
                    dataGame.promoted = cursor.getInt(cursor.getColumnIndex("promoted"));
                    dataGame.username = cursor.getString(cursor.getColumnIndex("username"));
                    // The column is named private while the model field is visibility. Both this
                    // read and the write in addOrUpdateDorrenexGame use that pairing, so a rename
                    // must change both.
                    dataGame.visibility = cursor.getInt(cursor.getColumnIndex("private"));
                    dataGame.creator = cursor.getString(cursor.getColumnIndex("creator"));


                    dorrenexGameList.add(dataGame);
                } while(cursor.moveToNext());

            }
        } catch (Exception e) {
            Log.e(TAG, "Error while trying to get DataUsers from database");
            DorrenexDiagnostics.LogException(TAG, e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return dorrenexGameList;
    }

    /**
     * Upserts one game keyed by idgame plus username, so the same game can be stored once for each
     * gamer. The update path returns the stored idgame value, while the insert path returns the
     * new rowid. For example, re-saving game 42 for one user returns 42, but saving it for the
     * first time returns whatever rowid SQLite assigns.
     */
    public long addOrUpdateDorrenexGame (DorrenexGame dorrenexGame) {
        // The database connection is cached so it's not expensive to call getWriteableDatabase() multiple types

        SQLiteDatabase db = getWritableDatabase();
        long gameId = -1;

        db.beginTransaction();
        try {

            ContentValues values = new ContentValues();
            values.put("code", dorrenexGame.code);
            // The WHERE clause below takes its id from idGame(), so an existing row is matched
            // only when idGame() gives the value stored here from id.
            values.put("idgame", dorrenexGame.id);
            values.put("logo", dorrenexGame.logo);
            values.put("name", dorrenexGame.name);
            values.put("promoted", dorrenexGame.promoted);
            values.put("username", dorrenexGame.username);
            values.put("creator", dorrenexGame.creator);
            // Stored under the private column, read back into visibility by getDorrenexGameByGamer.
            values.put("private", dorrenexGame.visibility);

            // First try to update the game in case it already exists for this gamer

            int rows = db.update(
                    "dataGameByGamer",
                    values,
                    "idgame= ? AND username= ?",
                    new String[] { dorrenexGame.idGame(), String.valueOf(dorrenexGame.username) }
                );

            // Check if update succeeded
            if (rows == 1) {
                // Get the id of the game we just updated
                String usersSelectQuery = String.format("SELECT %s FROM %s WHERE %s",
                        "idgame",
                        "dataGameByGamer",
                        "idgame= ? AND username= ?");
                // This reads back idgame and not rowid, so the update path returns the game's own
                // id.
                Cursor cursor = db.rawQuery(usersSelectQuery, new String[] { dorrenexGame.idGame(), String.valueOf(dorrenexGame.username) });
                try {
                    if (cursor.moveToFirst()) {
                        gameId = cursor.getInt(0);
                    }
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            } else {
                // game with this gameId + username did not already exist, so insert it
                gameId = db.insertOrThrow("dataGameByGamer", null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "Error while trying to add or update DorrenexGame");
            DorrenexDiagnostics.LogException(TAG, e);
        } finally {
            db.endTransaction();
        }

        return gameId;

    }

    /**
     * Only the token's username is used. Every game row for that user is removed, and rankings,
     * matches and timeline items for those games are left in place.
     */
    public synchronized void deleteGamesByGamer (DorrenexToken dorrenexToken) {

        int rows = 0;
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            rows = db.delete("dataGameByGamer", String.format("%s = ?", "username"),
                    new String[] { String.valueOf(dorrenexToken.username) });
            Log.d(TAG, "records deleted: " + rows);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "Error while trying to delete DataGameByGamer", e);
            DorrenexDiagnostics.LogException(TAG, e);
        } finally {
            db.endTransaction();
        }
    }

    // Reads all the rankings
    public List<DorrenexRankingUser> getDorrenexRankingUser () {
        // Returns the rankings of all games, tournaments and users together, in the order the
        // table yields them.
        List<DorrenexRankingUser> dorrenexRankings = new ArrayList<>();

        String DATA_RANKING_USERS_SELECT_QUERY = String.format("SELECT * FROM %s",
                "dataRankingUser");

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(DATA_RANKING_USERS_SELECT_QUERY, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    DorrenexRankingUser dataRankingUser = new DorrenexRankingUser();
                    dataRankingUser.idGame = cursor.getInt(cursor.getColumnIndex("idgame"));
                    dataRankingUser.points = cursor.getInt(cursor.getColumnIndex("points"));
                    dataRankingUser.idTournament = cursor.getInt(cursor.getColumnIndex("idTournament"));
                    dataRankingUser.tournamentName = cursor.getString(cursor.getColumnIndex("tournamentName"));
                    dataRankingUser.userName = cursor.getString(cursor.getColumnIndex("username"));
                    dataRankingUser.socialId = cursor.getString(cursor.getColumnIndex("socialId"));
                    dataRankingUser.predictionsJson = cursor.getString(cursor.getColumnIndex("predictionsJson"));
                    dorrenexRankings.add(dataRankingUser);
                } while(cursor.moveToNext());

            }
        } catch (Exception e) {
            Log.e(TAG, "Error while trying to get DataUsers from database");
            DorrenexDiagnostics.LogException(TAG, e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return dorrenexRankings;
    }

    // Gets the rankings for a game
    public List<DorrenexRankingUser> getDorrenexRankingUserByGame (int idGame) {
        // Returns every ranking row for one game, across all its tournaments and users.
        List<DorrenexRankingUser> dorrenexRankings = new ArrayList<>();

        String DATA_RANKING_USERS_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = ?",
                "dataRankingUser", "idgame");

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(DATA_RANKING_USERS_SELECT_QUERY, new String[] { String.valueOf(idGame) });
        try {
            if (cursor.moveToFirst()) {
                do {
                    DorrenexRankingUser dataRankingUser = new DorrenexRankingUser();
                    dataRankingUser.idGame = cursor.getInt(cursor.getColumnIndex("idgame"));
                    dataRankingUser.points = cursor.getInt(cursor.getColumnIndex("points"));
                    dataRankingUser.idTournament = cursor.getInt(cursor.getColumnIndex("idTournament"));
                    dataRankingUser.tournamentName = cursor.getString(cursor.getColumnIndex("tournamentName"));
                    dataRankingUser.userName = cursor.getString(cursor.getColumnIndex("username"));
                    dataRankingUser.socialId = cursor.getString(cursor.getColumnIndex("socialId"));
                    dataRankingUser.predictionsJson = cursor.getString(cursor.getColumnIndex("predictionsJson"));
                    dorrenexRankings.add(dataRankingUser);
                } while(cursor.moveToNext());

            }
        } catch (Exception e) {
            Log.e(TAG, "Error while trying to get DataUsers from database");
            DorrenexDiagnostics.LogException(TAG, e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return dorrenexRankings;
    }

    // Reads list of tournament rankings for a gamer
    public List<DorrenexRankingUser> getDorrenexRankingUserByGamer (String username, int idTournament) {
        // Returns one user's rows for one tournament, which can hold one row for each game taking
        // part in that tournament.
        List<DorrenexRankingUser> dorrenexRankings = new ArrayList<>();

        String DATA_RANKING_USERS_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ?",
                "dataRankingUser",
                "username",
                "idTournament");

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(DATA_RANKING_USERS_SELECT_QUERY,
                new String[] {
                        String.valueOf(username),
                        String.valueOf(idTournament)
                });
        try {
            if (cursor.moveToFirst()) {
                do {
                    DorrenexRankingUser dataRankingUser = new DorrenexRankingUser();
                    dataRankingUser.idGame = cursor.getInt(cursor.getColumnIndex("idgame"));
                    dataRankingUser.points = cursor.getInt(cursor.getColumnIndex("points"));
                    dataRankingUser.idTournament = cursor.getInt(cursor.getColumnIndex("idTournament"));
                    dataRankingUser.tournamentName = cursor.getString(cursor.getColumnIndex("tournamentName"));
                    dataRankingUser.userName = cursor.getString(cursor.getColumnIndex("username"));
                    dataRankingUser.socialId = cursor.getString(cursor.getColumnIndex("socialId"));
                    dataRankingUser.predictionsJson = cursor.getString(cursor.getColumnIndex("predictionsJson"));
                    dorrenexRankings.add(dataRankingUser);
                } while(cursor.moveToNext());

            }
        } catch (Exception e) {
            Log.e(TAG, "Error while trying to get DataUsers from database");
            DorrenexDiagnostics.LogException(TAG, e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return dorrenexRankings;
    }

    // Reads list of tournament rankings for a gamer and a game
    public List<DorrenexRankingUser> getDorrenexRankingUserByGamerAndGame (String username, int idTournament, int idGame) {
        List<DorrenexRankingUser> dorrenexRankings = new ArrayList<>();

        // With all three keys given, this matches at most the one row addOrUpdateDorrenexRankingUser
        // maintains, unless duplicates were inserted.
        String DATA_RANKING_USERS_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ? AND %s = ?",
                "dataRankingUser",
                "username",
                "idTournament",
                "idgame");

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(DATA_RANKING_USERS_SELECT_QUERY,
                new String[] {
                        String.valueOf(username),
                        String.valueOf(idTournament),
                        String.valueOf(idGame)
                });
        try {
            if (cursor.moveToFirst()) {
                do {
                    DorrenexRankingUser dataRankingUser = new DorrenexRankingUser();
                    dataRankingUser.idGame = cursor.getInt(cursor.getColumnIndex("idgame"));
                    dataRankingUser.points = cursor.getInt(cursor.getColumnIndex("points"));
                    dataRankingUser.idTournament = cursor.getInt(cursor.getColumnIndex("idTournament"));
                    dataRankingUser.tournamentName = cursor.getString(cursor.getColumnIndex("tournamentName"));
                    dataRankingUser.userName = cursor.getString(cursor.getColumnIndex("username"));
                    dataRankingUser.socialId = cursor.getString(cursor.getColumnIndex("socialId"));
                    dataRankingUser.predictionsJson = cursor.getString(cursor.getColumnIndex("predictionsJson"));
                    dorrenexRankings.add(dataRankingUser);
                } while(cursor.moveToNext());

            }
        } catch (Exception e) {
            Log.e(TAG, "Error while trying to get DataUsers from database");
            DorrenexDiagnostics.LogException(TAG, e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return dorrenexRankings;
    }

    /**
     * Upserts one ranking keyed by idgame, idTournament and username. socialId, points,
     * predictionsJson and tournamentName are not part of the key, so re-saving overwrites them.
     * The update path returns the row's idgame, for example 3 for game 3, while the insert path
     * returns the new rowid.
     */
    public long addOrUpdateDorrenexRankingUser (DorrenexRankingUser dorrenexRanking) {

        // The database connection is cached so it's not expensive to call getWriteableDatabase() multiple types
        SQLiteDatabase db = getWritableDatabase();
        long rankingId = -1;

        db.beginTransaction();
        try {

            ContentValues values = new ContentValues();
            values.put("idgame", dorrenexRanking.idGame);
            values.put("idTournament", dorrenexRanking.idTournament);
            values.put("tournamentName", dorrenexRanking.tournamentName);
            values.put("points", dorrenexRanking.points);
            values.put("predictionsJson", dorrenexRanking.predictionsJson);
            values.put("socialId", dorrenexRanking.socialId);
            values.put("username", dorrenexRanking.userName);

            // First try to update the ranking in case it already exists in the database

            int rows = db.update(
                    "dataRankingUser",
                    values,
                    "idgame= ? AND " +
                            "idTournament= ? AND " +
                            "username= ?",
                    new String[] {
                            dorrenexRanking.idGame(),
                            dorrenexRanking.idTournament(),
                            String.valueOf(dorrenexRanking.userName)
                    }
            );

            // Check if update succeeded
            if (rows == 1) {
                // Get the game id of the ranking we just updated
                String usersSelectQuery = String.format("SELECT %s FROM %s WHERE %s",
                        "idgame",
                        "dataRankingUser",
                        "idgame= ? AND " +
                                "idTournament= ? AND " +
                                "username= ?");
                // All three key parts must be passed again, because the update matched on that
                // same triple.
                Cursor cursor = db.rawQuery(usersSelectQuery, new String[] {
                        dorrenexRanking.idGame(),
                        dorrenexRanking.idTournament(),
                        String.valueOf(dorrenexRanking.userName) });
                try {
                    if (cursor.moveToFirst()) {
                        rankingId = cursor.getInt(0);
                    }
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            } else {
                // ranking for this game + tournament + user did not already exist, so insert it
                rankingId = db.insertOrThrow("dataRankingUser", null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "Error while trying to add or update DorrenexRankingUser");
            DorrenexDiagnostics.LogException(TAG, e);
        } finally {
            db.endTransaction();
        }

        return rankingId;

    }

    /**
     * Removes the rankings of every user and every tournament for this game.
     */
    public synchronized void deleteDorrenexRankingUserByGame (int idGame) {

        int rows = 0;
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            rows = db.delete("dataRankingUser", String.format("%s = ?", "idgame"),
                    new String[] { String.valueOf(idGame) });
            Log.d(TAG, "records deleted: " + rows);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "Error while trying to delete DataRankingUser", e);
            DorrenexDiagnostics.LogException(TAG, e);
        } finally {
            db.endTransaction();
        }
    }

    // Gets one match of a game
    public DorrenexMatch getDorrenexMatchByGame (Integer idMatch, Integer idGame) {

        // With a null Integer, these become the text "null" and the query matches nothing stored
        // as a number.
        String idMatchInput = String.valueOf(idMatch);
        String idGameInput = String.valueOf(idGame);

        // Stays null when no row matches, so callers must check for null before use.
        DorrenexMatch dorrenexMatch = null;

        String DATA_MATCHES_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ?",
                "dataMatchByGame",
                "id",
                "idgame");

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(DATA_MATCHES_SELECT_QUERY,
                new String[] {
                        idMatchInput,
                        idGameInput
                });
        try {
            // Only the first row is read. If more than one row shares this id and idgame, the
            // first one the cursor returns wins.
            if (cursor.moveToFirst()) {
                dorrenexMatch = new DorrenexMatch();

                dorrenexMatch.id = cursor.getInt(cursor.getColumnIndex("id"));
                dorrenexMatch.idGame = cursor.getInt(cursor.getColumnIndex("idgame"));
                // applied is not a stored column. Every match loaded from this table is marked
                // true, here and in the three list readers.
                dorrenexMatch.applied = true;
                dorrenexMatch.isoDate = cursor.getString(cursor.getColumnIndex("isodate"));
                dorrenexMatch.score1 = cursor.getInt(cursor.getColumnIndex("score1"));
                dorrenexMatch.score2 = cursor.getInt(cursor.getColumnIndex("score2"));
                dorrenexMatch.status = cursor.getInt(cursor.getColumnIndex("status"));
                dorrenexMatch.type = cursor.getInt(cursor.getColumnIndex("type"));
                dorrenexMatch.idTournament = cursor.getInt(cursor.getColumnIndex("idTournament"));
                dorrenexMatch.team1Code = cursor.getString(cursor.getColumnIndex("team1code"));
                dorrenexMatch.team1Name = cursor.getString(cursor.getColumnIndex("team1name"));
                dorrenexMatch.team2Code = cursor.getString(cursor.getColumnIndex("team2code"));
                dorrenexMatch.team2Name = cursor.getString(cursor.getColumnIndex("team2name"));
                // Read as a long so that it keeps the full width of the reminder id written by
                // addOrUpdateDorrenexMatch.
                dorrenexMatch.idEventReminder = cursor.getLong(cursor.getColumnIndex("eventReminderId"));

                dorrenexMatch.apiFixtureId = cursor.getInt(cursor.getColumnIndex("apiFixtureId"));
                dorrenexMatch.apiLeagueId = cursor.getInt(cursor.getColumnIndex("apiLeagueId"));
                dorrenexMatch.team1ApiId = cursor.getInt(cursor.getColumnIndex("team1ApiId"));
                dorrenexMatch.team2ApiId = cursor.getInt(cursor.getColumnIndex("team2ApiId"));

            }
        } catch (Exception e) {
            Log.e(TAG, "Error while trying to get DataUsers from database");
            DorrenexDiagnostics.LogException(TAG, e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return dorrenexMatch;
    }

    // Reads list of matches for a game
    public List<DorrenexMatch> getDorrenexMatchesByGame (int idGame) {
        // Returns every match stored for one game. There is no filtering of duplicates, because
        // the id plus idgame key allows each match id only once per game.
        List<DorrenexMatch> dorrenexMatches = new ArrayList<>();

        String DATA_MATCHES_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = ?",
                "dataMatchByGame", "idgame");

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(DATA_MATCHES_SELECT_QUERY, new String[] { String.valueOf(idGame) });
        try {
            if (cursor.moveToFirst()) {
                do {
                    DorrenexMatch dorrenexMatch = new DorrenexMatch();

                    dorrenexMatch.id = cursor.getInt(cursor.getColumnIndex("id"));
                    dorrenexMatch.idGame = cursor.getInt(cursor.getColumnIndex("idgame"));
                    dorrenexMatch.applied = true;
                    dorrenexMatch.isoDate = cursor.getString(cursor.getColumnIndex("isodate"));
                    dorrenexMatch.score1 = cursor.getInt(cursor.getColumnIndex("score1"));
                    dorrenexMatch.score2 = cursor.getInt(cursor.getColumnIndex("score2"));
                    dorrenexMatch.status = cursor.getInt(cursor.getColumnIndex("status"));
                    dorrenexMatch.type = cursor.getInt(cursor.getColumnIndex("type"));
                    dorrenexMatch.idTournament = cursor.getInt(cursor.getColumnIndex("idTournament"));
                    dorrenexMatch.team1Code = cursor.getString(cursor.getColumnIndex("team1code"));
                    dorrenexMatch.team1Name = cursor.getString(cursor.getColumnIndex("team1name"));
                    dorrenexMatch.team2Code = cursor.getString(cursor.getColumnIndex("team2code"));
                    dorrenexMatch.team2Name = cursor.getString(cursor.getColumnIndex("team2name"));
                    dorrenexMatch.idEventReminder = cursor.getLong(cursor.getColumnIndex("eventReminderId"));

                    dorrenexMatch.apiFixtureId = cursor.getInt(cursor.getColumnIndex("apiFixtureId"));
                    dorrenexMatch.apiLeagueId = cursor.getInt(cursor.getColumnIndex("apiLeagueId"));
                    dorrenexMatch.team1ApiId = cursor.getInt(cursor.getColumnIndex("team1ApiId"));
                    dorrenexMatch.team2ApiId = cursor.getInt(cursor.getColumnIndex("team2ApiId"));

                    dorrenexMatches.add(dorrenexMatch);

                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while trying to get DataUsers from database");
            DorrenexDiagnostics.LogException(TAG, e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return dorrenexMatches;
    }

    // Reads list of matches that belong to a tournament, without repeated match ids
    public List<DorrenexMatch> getDorrenexMatchesByTournament (int idTournament) {
        List<DorrenexMatch> dorrenexMatches = new ArrayList<>();

        String DATA_MATCHES_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = ?",
                "dataMatchByGame", "idTournament");

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(DATA_MATCHES_SELECT_QUERY, new String[] { String.valueOf(idTournament) });
        try {
            if (cursor.moveToFirst()) {
                do {
                    DorrenexMatch dorrenexMatch = new DorrenexMatch();

                    dorrenexMatch.id = cursor.getInt(cursor.getColumnIndex("id"));
                    dorrenexMatch.idGame = cursor.getInt(cursor.getColumnIndex("idgame"));
                    dorrenexMatch.applied = true;
                    dorrenexMatch.isoDate = cursor.getString(cursor.getColumnIndex("isodate"));
                    dorrenexMatch.score1 = cursor.getInt(cursor.getColumnIndex("score1"));
                    dorrenexMatch.score2 = cursor.getInt(cursor.getColumnIndex("score2"));
                    dorrenexMatch.status = cursor.getInt(cursor.getColumnIndex("status"));
                    dorrenexMatch.type = cursor.getInt(cursor.getColumnIndex("type"));
                    dorrenexMatch.idTournament = cursor.getInt(cursor.getColumnIndex("idTournament"));
                    dorrenexMatch.team1Code = cursor.getString(cursor.getColumnIndex("team1code"));
                    dorrenexMatch.team1Name = cursor.getString(cursor.getColumnIndex("team1name"));
                    dorrenexMatch.team2Code = cursor.getString(cursor.getColumnIndex("team2code"));
                    dorrenexMatch.team2Name = cursor.getString(cursor.getColumnIndex("team2name"));
                    dorrenexMatch.idEventReminder = cursor.getLong(cursor.getColumnIndex("eventReminderId"));

                    dorrenexMatch.apiFixtureId = cursor.getInt(cursor.getColumnIndex("apiFixtureId"));
                    dorrenexMatch.apiLeagueId = cursor.getInt(cursor.getColumnIndex("apiLeagueId"));
                    dorrenexMatch.team1ApiId = cursor.getInt(cursor.getColumnIndex("team1ApiId"));
                    dorrenexMatch.team2ApiId = cursor.getInt(cursor.getColumnIndex("team2ApiId"));

                    // One match id can be stored once per game, because addOrUpdateDorrenexMatch
                    // keys rows by id plus idgame, so a tournament query can return the same match
                    // several times. Only the first row seen for each id is kept. For example,
                    // match 12 saved under games 3 and 5 gives one entry, taken from whichever row
                    // the cursor returns first.
                    boolean matchExistsInList = false;
                    // The list is scanned once for each row, so the cost grows with the square of
                    // the number of rows. The scan compares id() values with equals.
                    for (DorrenexMatch singleDorrenexMatch : dorrenexMatches) {
                        if (singleDorrenexMatch.id().equals(dorrenexMatch.id())) {
                            matchExistsInList = true;
                        }
                    }

                    if (!matchExistsInList) {
                        dorrenexMatches.add(dorrenexMatch);
                    }
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while trying to get DataUsers from database");
            DorrenexDiagnostics.LogException(TAG, e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return dorrenexMatches;
    }

    // Reads list of matches that belong to a tournament and a game
    public List<DorrenexMatch> getDorrenexMatchesByTournamentAndGame (int idTournament, int idGameSender) {
        // Fixing both idTournament and idgame limits the rows to one per match id, as kept by
        // addOrUpdateDorrenexMatch, so this reader has no duplicate filter.
        List<DorrenexMatch> dorrenexMatches = new ArrayList<>();

        String DATA_MATCHES_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ?",
                "dataMatchByGame",
                "idTournament",
                "idgame"
        );

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(DATA_MATCHES_SELECT_QUERY, new String[] {
                String.valueOf(idTournament),
                String.valueOf(idGameSender)
            });
        try {
            if (cursor.moveToFirst()) {
                do {
                    DorrenexMatch dorrenexMatch = new DorrenexMatch();

                    dorrenexMatch.id = cursor.getInt(cursor.getColumnIndex("id"));
                    dorrenexMatch.idGame = cursor.getInt(cursor.getColumnIndex("idgame"));
                    dorrenexMatch.applied = true;
                    dorrenexMatch.isoDate = cursor.getString(cursor.getColumnIndex("isodate"));
                    dorrenexMatch.score1 = cursor.getInt(cursor.getColumnIndex("score1"));
                    dorrenexMatch.score2 = cursor.getInt(cursor.getColumnIndex("score2"));
                    dorrenexMatch.status = cursor.getInt(cursor.getColumnIndex("status"));
                    dorrenexMatch.type = cursor.getInt(cursor.getColumnIndex("type"));
                    dorrenexMatch.idTournament = cursor.getInt(cursor.getColumnIndex("idTournament"));
                    dorrenexMatch.team1Code = cursor.getString(cursor.getColumnIndex("team1code"));
                    dorrenexMatch.team1Name = cursor.getString(cursor.getColumnIndex("team1name"));
                    dorrenexMatch.team2Code = cursor.getString(cursor.getColumnIndex("team2code"));
                    dorrenexMatch.team2Name = cursor.getString(cursor.getColumnIndex("team2name"));
                    dorrenexMatch.idEventReminder = cursor.getLong(cursor.getColumnIndex("eventReminderId"));

                    dorrenexMatch.apiFixtureId = cursor.getInt(cursor.getColumnIndex("apiFixtureId"));
                    dorrenexMatch.apiLeagueId = cursor.getInt(cursor.getColumnIndex("apiLeagueId"));
                    dorrenexMatch.team1ApiId = cursor.getInt(cursor.getColumnIndex("team1ApiId"));
                    dorrenexMatch.team2ApiId = cursor.getInt(cursor.getColumnIndex("team2ApiId"));

                    dorrenexMatches.add(dorrenexMatch);

                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while trying to get DataUsers from database");
            DorrenexDiagnostics.LogException(TAG, e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return dorrenexMatches;
    }

    /**
     * Upserts one match for one game. idgame comes from idGameSender and not from the match
     * object, so the same match can be saved under several games. The update path returns the
     * match id, while the insert path returns the new rowid. If an update matches more than one
     * row, the else branch inserts another copy.
     */
    public long addOrUpdateDorrenexMatch (Integer idGameSender, DorrenexMatch dorrenexMatch) {
        // The database connection is cached so it's not expensive to call getWriteableDatabase() multiple types

        SQLiteDatabase db = getWritableDatabase();
        long matchId = -1;

        db.beginTransaction();
        try {

            ContentValues values = new ContentValues();
            values.put("id", dorrenexMatch.id);
            // The column is filled from the parameter, so any idGame already set on dorrenexMatch
            // is not stored.
            values.put("idgame", idGameSender);
            values.put("isodate", dorrenexMatch.isoDate);
            values.put("score1", dorrenexMatch.score1);
            values.put("score2", dorrenexMatch.score2);
            values.put("status", dorrenexMatch.status);
            values.put("type", dorrenexMatch.type);
            values.put("idTournament", dorrenexMatch.idTournament);
            values.put("team1code", dorrenexMatch.team1Code);
            values.put("team1name", dorrenexMatch.team1Name);

            values.put("team2code", dorrenexMatch.team2Code);
            values.put("team2name", dorrenexMatch.team2Name);
            values.put("eventReminderId", dorrenexMatch.idEventReminder);

            values.put("apiFixtureId", dorrenexMatch.apiFixtureId);
            values.put("apiLeagueId", dorrenexMatch.apiLeagueId);
            values.put("team1ApiId", dorrenexMatch.team1ApiId);
            values.put("team2ApiId", dorrenexMatch.team2ApiId);

            // First try to update the match in case it already exists for this game

            String idGame = String.valueOf(idGameSender);
            // The update key is the match id plus the game id, so saving a match for one game
            // never changes the row another game holds for it.
            String usersWhereClause = "id= ? AND idgame= ?";

            int rows = db.update(
                "dataMatchByGame",
                values,
                    usersWhereClause,
                    new String[] {
                            dorrenexMatch.id(),
                            idGame
                    }
            );

            // Check if update succeeded
            if (rows == 1) {
                // Get the id of the match we just updated
                String usersSelectQuery = String.format("SELECT %s FROM %s WHERE %s",
                        "id",
                        "dataMatchByGame",
                        "id= ? AND idgame= ?");
                // Bound to the same id and game text as the update, so it reads back exactly the
                // row that was just updated.
                Cursor cursor = db.rawQuery(usersSelectQuery, new String[] {
                        dorrenexMatch.id(),
                        idGame });
                try {
                    if (cursor.moveToFirst()) {
                        matchId = cursor.getInt(0);
                    }
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            } else {
                // match with this id + gameId did not already exist, so insert it
                matchId = db.insertOrThrow("dataMatchByGame", null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "Error while trying to add or update DorrenexMatch");
            DorrenexDiagnostics.LogException(TAG, e);
        } finally {
            db.endTransaction();
        }

        return matchId;

    }

    /**
     * Removes every match row for this game. A null id becomes the text "null" and removes nothing
     * stored as a number.
     */
    public synchronized void deleteDorrenexMatchesByGame (Integer gameSenderId) {

        int rows = 0;
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            rows = db.delete(
                    "dataMatchByGame",
                    String.format("%s = ?", "idgame"),
                    new String[] { String.valueOf(gameSenderId) }
                );
            Log.d(TAG, "records deleted: " + rows);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "Error while trying to delete DataMatchByGame", e);
            DorrenexDiagnostics.LogException(TAG, e);
        } finally {
            db.endTransaction();
        }
    }

    // Reads list of TimelineItem by game
    public List<DorrenexTimelineItem> getDorrenexTimelineItemsByGame (int idGame) {
        // Returns every timeline item stored under one game, in the order the table yields them.
        List<DorrenexTimelineItem> dorrenexTimelineItemList = new ArrayList<>();

        String DATA_TIMELINE_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = ?",
                "dataTimelineByGame", "idgame");

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(DATA_TIMELINE_SELECT_QUERY, new String[] { String.valueOf(idGame) });
        try {
            if (cursor.moveToFirst()) {
                do {
                    DorrenexTimelineItem dataTimelineItem = new DorrenexTimelineItem();

                    // The iditem column fills the model's id, the same pairing that
                    // addOrUpdateDorrenexTimelineItem uses when writing.
                    dataTimelineItem.id = cursor.getInt(cursor.getColumnIndex("iditem"));
                    dataTimelineItem.idGame = cursor.getInt(cursor.getColumnIndex("idgame"));
                    dataTimelineItem.isoDate = cursor.getString(cursor.getColumnIndex("isodate"));
                    dataTimelineItem.action = cursor.getString(cursor.getColumnIndex("action"));
                    dataTimelineItem.parameters = cursor.getString(cursor.getColumnIndex("parameters"));
                    dataTimelineItem.userName = cursor.getString(cursor.getColumnIndex("username"));
                    dataTimelineItem.socialId = cursor.getString(cursor.getColumnIndex("socialid"));
                    dataTimelineItem.countLikes = cursor.getInt(cursor.getColumnIndex("countlikes"));
                    dataTimelineItem.totalCountLikes = cursor.getInt(cursor.getColumnIndex("totalcountlikes"));
                    dataTimelineItem.totalCountComments = cursor.getInt(cursor.getColumnIndex("totalcountcomments"));
                    dataTimelineItem.postText = cursor.getString(cursor.getColumnIndex("postText"));
                    dataTimelineItem.postImageUrl = cursor.getString(cursor.getColumnIndex("postImageUrl"));

                    dorrenexTimelineItemList.add(dataTimelineItem);
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while trying to get DataTimelineByGame from database");
            DorrenexDiagnostics.LogException(TAG, e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return dorrenexTimelineItemList;
    }

    /**
     * Upserts one timeline item keyed by iditem alone. The update also rewrites idgame, so
     * re-saving item 15, first stored under game 3, with game 5 leaves a single row under game 5.
     * The update path returns iditem, while the insert path returns the new rowid.
     */
    public long addOrUpdateDorrenexTimelineItem (Integer idGame, DorrenexTimelineItem dorrenexTimelineItem) {
        // The database connection is cached so it's not expensive to call getWriteableDatabase() multiple types

        SQLiteDatabase db = getWritableDatabase();
        long timelineItemId = -1;

        db.beginTransaction();
        try {

            ContentValues values = new ContentValues();

            values.put("iditem", dorrenexTimelineItem.id);
            // Taken from the parameter and not from the item object, so the game passed in is
            // always the one stored.
            values.put("idgame", idGame);
            values.put("isodate", dorrenexTimelineItem.isoDate);
            values.put("action", dorrenexTimelineItem.action);
            values.put("parameters", dorrenexTimelineItem.parameters);
            values.put("username", dorrenexTimelineItem.userName);
            values.put("socialid", dorrenexTimelineItem.socialId);
            values.put("countlikes", dorrenexTimelineItem.countLikes);
            values.put("totalcountlikes", dorrenexTimelineItem.totalCountLikes);
            values.put("totalcountcomments", dorrenexTimelineItem.totalCountComments);
            values.put("postText", dorrenexTimelineItem.postText);
            values.put("postImageUrl", dorrenexTimelineItem.postImageUrl);

            // First try to update the item in case it already exists in the database

            String itemId = String.valueOf(dorrenexTimelineItem.id);

            // Unlike matches, the game is not part of this key, so an item id maps to one row
            // across all games.
            String usersWhereClause = "iditem= ?";
            int rows = db.update("dataTimelineByGame", values, usersWhereClause, new String[] { itemId });

            // Check if update succeeded
            if (rows == 1) {
                // Get the id of the item we just updated
                String usersSelectQuery = String.format("SELECT %s FROM %s WHERE %s",
                        "iditem",
                        "dataTimelineByGame",
                        "iditem= ?");
                Cursor cursor = db.rawQuery(usersSelectQuery, new String[] { itemId });
                try {
                    if (cursor.moveToFirst()) {
                        timelineItemId = cursor.getInt(0);
                    }
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            } else {
                // item with this id did not already exist, so insert it
                timelineItemId = db.insertOrThrow("dataTimelineByGame", null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "Error while trying to add or update DorrenexTimelineItem");
            DorrenexDiagnostics.LogException(TAG, e);
        } finally {
            db.endTransaction();
        }

        return timelineItemId;

    }

    /**
     * Removes every timeline item of this game. Items of other games are kept.
     */
    public synchronized void deleteDorrenexTimelineItemsByGame (int gameId) {

        int rows = 0;
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            rows = db.delete(
                    "dataTimelineByGame",
                    String.format("%s = ?", "idgame"),
                    new String[] { String.valueOf(gameId) }
            );
            Log.d(TAG, "records deleted: " + rows);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "Error while trying to delete DataTimelineByGame", e);
            DorrenexDiagnostics.LogException(TAG, e);
        } finally {
            db.endTransaction();
        }
    }

    // Gets the game tournaments of a user; creates the table when it is missing
    public List<DorrenexGameTournament> getDorrenexGameTournament (String username) {

        // When the table is missing, it is created and the empty list is returned without
        // querying. Otherwise the user's rows are returned.
        List<DorrenexGameTournament> dorrenexGameTournamentList = new ArrayList<>();

        // The check uses the readable connection, and the creation below needs the writable one. A
        // failed creation is logged, and the method still returns the empty list.
        if (!tableExists("dataGameTournament")) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                DataGameTournament.create(db);
            } catch (Exception e) {
                Log.e(TAG, "Error while trying to create the table DataGameTournament");
                DorrenexDiagnostics.LogException(TAG, e);
            }
        } else {
            String userName = String.valueOf(username);

            // Sorted by idTournament from highest to lowest, so the newest-numbered tournaments
            // come first.
            String DATA_GAME_TOURNAMENT_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = ? ORDER BY %s DESC",
                    "dataGameTournament", "username", "idTournament");

            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery(DATA_GAME_TOURNAMENT_SELECT_QUERY, new String[] { userName });
            try {
                if (cursor.moveToFirst()) {
                    do {
                        DorrenexGameTournament dorrenexGameTournament = new DorrenexGameTournament();
                        dorrenexGameTournament.idTournament = cursor.getInt(cursor.getColumnIndex("idTournament"));
                        dorrenexGameTournament.tournamentName = cursor.getString(cursor.getColumnIndex("tournamentName"));
                        dorrenexGameTournament.idGames = cursor.getString(cursor.getColumnIndex("idGames"));
                        dorrenexGameTournament.username = cursor.getString(cursor.getColumnIndex("username"));
                        dorrenexGameTournamentList.add(dorrenexGameTournament);
                    } while(cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.e(TAG, "Error while trying to get DataGameTournament from database");
                DorrenexDiagnostics.LogException(TAG, e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return dorrenexGameTournamentList;
    }

    /**
     * Upserts one tournament row for one user, keyed by idTournament plus username, and overwrites
     * tournamentName and idGames. This method does not create dataGameTournament, so on a database
     * that lacks it the update throws and -1 is returned. The update path returns idTournament,
     * while the insert path returns the new rowid.
     */
    public long addOrUpdateDorrenexGameTournament (String username, DorrenexGameTournament dorrenexGameTournament) {
        // The database connection is cached so it's not expensive to call getWriteableDatabase() multiple types

        SQLiteDatabase db = getWritableDatabase();

        long idTournament = -1;

        db.beginTransaction();

        try {

            ContentValues values = new ContentValues();

            String userName = String.valueOf(username);

            values.put("tournamentName", dorrenexGameTournament.tournamentName);
            values.put("idTournament", dorrenexGameTournament.idTournament);
            values.put("idGames", dorrenexGameTournament.idGames);
            // The username parameter is stored and used as the key, so any username already set on
            // dorrenexGameTournament is overwritten.
            values.put("username", username);

            // First try to update the tournament in case it already exists for this user

            String usersWhereClause = "idTournament= ? AND username= ?";
            int rows = db.update(
                    "dataGameTournament",
                    values,
                    usersWhereClause,
                    new String[] {
                            dorrenexGameTournament.idTournament(),
                            userName
                    }
            );

            // Check if update succeeded
            if (rows == 1) {
                // Get the id of the tournament we just updated
                String usersSelectQuery = String.format("SELECT %s FROM %s WHERE %s ORDER BY %s",
                        "idTournament",
                        "dataGameTournament",
                        "idTournament= ? AND username= ?",
                        "idTournament");
                // Reads back idTournament, so the update path returns the tournament's own id.
                Cursor cursor = db.rawQuery(usersSelectQuery, new String[] {
                        dorrenexGameTournament.idTournament(),
                        userName });
                try {
                    if (cursor.moveToFirst()) {
                        idTournament = cursor.getInt(0);
                    }
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            } else {
                // tournament for this user did not already exist, so insert it
                idTournament = db.insertOrThrow("dataGameTournament", null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "Error while trying to add or update DataGameTournament");
            DorrenexDiagnostics.LogException(TAG, e);
        } finally {
            db.endTransaction();
        }

        return idTournament;

    }

    /**
     * Removes every tournament row of one user, whatever its tournament or games.
     */
    public synchronized void deleteDorrenexGameTournamentByUser (String username) {

        int rows = 0;
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            rows = db.delete(
                    "dataGameTournament",
                    String.format("%s = ? ", "username"),
                    new String[] { String.valueOf(username) }
            );
            Log.d(TAG, "records deleted: " + rows);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "Error while trying to delete DataGameTournament", e);
            DorrenexDiagnostics.LogException(TAG, e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Matches the idGames column by plain equality with the game id's text, so it removes only
     * rows whose whole idGames value equals that text, for example "4". A stored value holding
     * other text as well is not matched.
     */
    public synchronized void deleteDorrenexGameTournament (String username, Integer idGame) {

        int rows = 0;
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            rows = db.delete(
                    "dataGameTournament",
                    String.format("%s = ? AND %s = ? ",
                            "idGames",
                            "username"),
                    new String[] {
                            String.valueOf(idGame),
                            String.valueOf(username)
                    }
            );
            Log.d(TAG, "records deleted: " + rows);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "Error while trying to delete DataGameTournament", e);
            DorrenexDiagnostics.LogException(TAG, e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes one user's row for one tournament. Unlike the other deletes, username is bound as
     * given, without String.valueOf.
     */
    public synchronized void deleteDorrenexGameTournamentByTournament (String username, Integer idTournament) {

        int rows = 0;
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            rows = db.delete(
                    "dataGameTournament",
                    String.format("%s = ? AND %s = ? ", "idTournament", "username"),
                    new String[] {
                            String.valueOf(idTournament),
                            username
                    }
            );
            Log.d(TAG, "records deleted: " + rows);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "Error while trying to delete DataGameTournament", e);
            DorrenexDiagnostics.LogException(TAG, e);
        } finally {
            db.endTransaction();
        }
    }

    // Gets all the game tournaments; creates the table when it is missing
    public List<DorrenexGameTournament> getDorrenexGameTournament () {

        // Returns every tournament row of all users, highest idTournament first. Like the per-user
        // version, it creates a missing table and returns an empty list.
        List<DorrenexGameTournament> dorrenexGameTournamentList = new ArrayList<>();

        if (!tableExists("dataGameTournament")) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                DataGameTournament.create(db);
            } catch (Exception e) {
                Log.e(TAG, "Error while trying to create the table DataGameTournament");
                DorrenexDiagnostics.LogException(TAG, e);
            }
        } else {
            String DATA_GAME_TOURNAMENT_SELECT_QUERY = String.format("SELECT * FROM %s ORDER BY %s DESC",
                    "dataGameTournament", "idTournament");

            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery(DATA_GAME_TOURNAMENT_SELECT_QUERY, null);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        DorrenexGameTournament dorrenexGameTournament = new DorrenexGameTournament();
                        dorrenexGameTournament.idTournament = cursor.getInt(cursor.getColumnIndex("idTournament"));
                        dorrenexGameTournament.tournamentName = cursor.getString(cursor.getColumnIndex("tournamentName"));
                        dorrenexGameTournament.idGames = cursor.getString(cursor.getColumnIndex("idGames"));
                        dorrenexGameTournament.username = cursor.getString(cursor.getColumnIndex("username"));
                        dorrenexGameTournamentList.add(dorrenexGameTournament);
                    } while(cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.e(TAG, "Error while trying to get DataGameTournament from database");
                DorrenexDiagnostics.LogException(TAG, e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return dorrenexGameTournamentList;
    }


}
