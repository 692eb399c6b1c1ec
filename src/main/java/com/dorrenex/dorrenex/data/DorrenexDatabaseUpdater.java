package com.dorrenex.dorrenex.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorrenex.dorrenex.DorrenexApplication;
import com.dorrenex.dorrenex.data.models.DataGameByGamer;
import com.dorrenex.dorrenex.data.models.DataGameTournament;
import com.dorrenex.dorrenex.data.models.DataMatchByGame;
import com.dorrenex.dorrenex.data.models.DataTimelineByGame;
import com.dorrenex.dorrenex.data.models.DataUser;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexDiagnostics;

import java.util.HashMap;

public class DorrenexDatabaseUpdater {

    public static final String TAG = "DorrenexDatabaseUpdater";

    /**
     * Every step newer than oldVersion runs, in order, and step 3 also runs when newVersion is 3.
     * For example, upgrading from 3 to 10 runs steps 4 to 10.
     */
    public void manageOnUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            upgradeToV2(db);
        }

        if (oldVersion < 3 || newVersion == 3) {
            upgradeToV3(db);
        }

        if (oldVersion < 4) {
            upgradeToV4(db);
        }

        if (oldVersion < 5) {
            upgradeToV5(db);
        }

        if (oldVersion < 6) {
            upgradeToV6(db);
        }

        if (oldVersion < 7) {
            upgradeToV7(db);
        }

        if (oldVersion < 8) {
            upgradeToV8(db);
        }

        if (oldVersion < 9) {
            upgradeToV9(db);
        }

        if (oldVersion < 10) {
            upgradeToV10(db);
        }
    }

    private void upgradeToV10(SQLiteDatabase db) {
        try {
            // Five match columns are added one by one, each only if missing, so a partly applied
            // earlier attempt continues where it stopped.
            if (!isColumnExists(db, "dataMatchByGame", "eventReminderId"))
                db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s TEXT ;", "dataMatchByGame", "eventReminderId"));
            if (!isColumnExists(db, "dataMatchByGame", "apiFixtureId"))
                db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ;", "dataMatchByGame", "apiFixtureId"));
            if (!isColumnExists(db, "dataMatchByGame", "apiLeagueId"))
                db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ;", "dataMatchByGame", "apiLeagueId"));
            if (!isColumnExists(db, "dataMatchByGame", "team1ApiId"))
                db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ;", "dataMatchByGame", "team1ApiId"));
            if (!isColumnExists(db, "dataMatchByGame", "team2ApiId"))
                db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ;", "dataMatchByGame", "team2ApiId"));
        } catch (Exception error) {
            Log.e(TAG, "Error while trying to upgrade to version 10");
            DorrenexDiagnostics.LogException(TAG, error);
            // Only the ALTER calls are inside the try, so an exception from this rebuild leaves
            // the upgrade.
            DataMatchByGame.drop(db);
            DataMatchByGame.create(db);
        }

        // Runs outside the try, so match rows are deleted both after a successful ALTER and after
        // a rebuild.
        db.execSQL(String.format("DELETE FROM %s ;", "dataMatchByGame"));
    }

    private void upgradeToV9(SQLiteDatabase db) {
        // Repeats steps 7 and 8 only when their results are absent; when upgrading from below 7
        // they have already run in this same pass, so on success nothing happens here.
        if (!isTableExists(db, "dataGameTournament")) {
            upgradeToV7(db);
        }

        if (!isColumnExists(db, "dataUser", "rankingsJson")) {
            upgradeToV8(db);
        }
    }

    private void upgradeToV8(SQLiteDatabase db) {
        try {
            if (!isColumnExists(db, "dataUser", "rankingsJson"))
                db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s TEXT ;", "dataUser", "rankingsJson"));
        } catch (Exception error) {
            Log.e(TAG, "Error while trying to upgrade to version 8");
            DorrenexDiagnostics.LogException(TAG, error);
            DataUser.drop(db);
            DataUser.create(db);
        }

        // Every user row is deleted whether the column was added or the table was rebuilt.
        db.execSQL(String.format("DELETE FROM %s ;", "dataUser"));
    }

    private void upgradeToV7(SQLiteDatabase db) {
        try {
            // Drops and recreates the tournament table unconditionally, discarding its rows; a
            // failure is only logged, with no rebuild fallback.
            DataGameTournament.drop(db);
            DataGameTournament.create(db);
        } catch (Exception error) {
            Log.e(TAG, "Error while trying to upgrade to version 7");
            DorrenexDiagnostics.LogException(TAG, error);
        }
    }

    /**
     * Adds the same columns as step 5; when both run in one pass the column checks skip every
     * ALTER here, but the rows are still deleted and the match map replaced again.
     */
    private void upgradeToV6(SQLiteDatabase db) {
        try {
            if (!isColumnExists(db, "dataMatchByGame", "type"))
                db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ;", "dataMatchByGame", "type"));
            if (!isColumnExists(db, "dataMatchByGame", "idTournament"))
                db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s TEXT ;", "dataMatchByGame", "idTournament"));
        } catch (Exception error) {
            Log.e(TAG, "Error while trying to upgrade to version 6");
            DorrenexDiagnostics.LogException(TAG, error);
            DataMatchByGame.drop(db);
            DataMatchByGame.create(db);
        }

        db.execSQL(String.format("DELETE FROM %s ;", "dataMatchByGame"));
        // The application's dorrenexCurrentMatches map is replaced with an empty one alongside the
        // deleted table rows.
        DorrenexApplication.getInstance().dorrenexCurrentMatches = new HashMap<>();
    }

    private void upgradeToV5(SQLiteDatabase db) {
        try {
            if (!isColumnExists(db, "dataMatchByGame", "type"))
                db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ;", "dataMatchByGame", "type"));
            if (!isColumnExists(db, "dataMatchByGame", "idTournament"))
                db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s TEXT ;", "dataMatchByGame", "idTournament"));
        } catch (Exception error) {
            Log.e(TAG, "Error while trying to upgrade to version 5");
            DorrenexDiagnostics.LogException(TAG, error);
            DataMatchByGame.drop(db);
            DataMatchByGame.create(db);
        }

        db.execSQL(String.format("DELETE FROM %s ;", "dataMatchByGame"));
        DorrenexApplication.getInstance().dorrenexCurrentMatches = new HashMap<>();
    }

    /**
     * Unlike steps 5, 6, 8 and 10, no rows are deleted after the columns are added.
     */
    private void upgradeToV4(SQLiteDatabase db) {
        try {
            if (!isColumnExists(db, "dataGameByGamer", "private"))
                db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ;", "dataGameByGamer", "private"));
            if (!isColumnExists(db, "dataGameByGamer", "creator"))
                db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s TEXT ;", "dataGameByGamer", "creator"));
        } catch (Exception error) {
            Log.e(TAG, "Error while trying to upgrade to version 4");
            DorrenexDiagnostics.LogException(TAG, error);
            DataGameByGamer.drop(db);
            DataGameByGamer.create(db);
        }
    }

    private void upgradeToV3(SQLiteDatabase db) {
        // Returns early when the column exists, which matters because this step also runs when
        // newVersion is 3 even if oldVersion was already 3.
        if (isColumnExists(db, "dataTimelineByGame", "postImageUrl")) return;

        try {
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s TEXT ;", "dataTimelineByGame", "postImageUrl"));
        } catch (Exception error) {
            Log.e(TAG, "Error while trying to upgrade to version 3");
            DorrenexDiagnostics.LogException(TAG, error);
            DataTimelineByGame.drop(db);
            DataTimelineByGame.create(db);
        }
    }

    private void upgradeToV2(SQLiteDatabase db) {
        if (isColumnExists(db, "dataTimelineByGame", "totalcountcomments")) return;

        try {
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ;", "dataTimelineByGame", "totalcountcomments"));
        } catch (Exception error) {
            Log.e(TAG, "Error while trying to upgrade to version 2");
            DorrenexDiagnostics.LogException(TAG, error);
            DataTimelineByGame.drop(db);
            DataTimelineByGame.create(db);
        }
    }

    private boolean isColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                if (columnName.equalsIgnoreCase(name)) {
                    cursor.close();
                    return true;
                }
            }
            cursor.close();
        }

        return false;
    }

    public boolean isTableExists(SQLiteDatabase db, String tableName)
    {
        // tbl_name is also set on a table's indexes and triggers, so DISTINCT keeps one row; the
        // name is bound as a parameter and compared exactly, case included.
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{tableName});
        if(cursor!=null)
        {
            if(cursor.getCount() > 0)
            {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }
}
