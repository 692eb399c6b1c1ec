package com.dorrenex.dorrenex.data.models;

import android.database.sqlite.SQLiteDatabase;

/**
 * Schema of the dataRankingUser table: ranking rows per game, tournament and user.
 * The columns are those of database version 10. DorrenexDatabaseUpdater adds the later ones to
 * older databases only where they are missing, so a table made here passes every upgrade step.
 */
public class DataRankingUser {

    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS dataRankingUser (" +
            "idgame INTEGER, " +
            "idTournament INTEGER, " +
            "username TEXT, " +
            "socialId TEXT, " +
            "points INTEGER, " +
            "predictionsJson TEXT, " +
            "tournamentName TEXT" +
            ")";

    /**
     * IF NOT EXISTS, because onDowngrade and the lazy creates in DorrenexDatabaseHelper may call
     * this while the table is still there.
     */
    public static void create(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    public static void drop(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS dataRankingUser");
    }
}
