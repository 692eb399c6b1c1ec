package com.dorrenex.dorrenex.data.models;

import android.database.sqlite.SQLiteDatabase;

/**
 * Schema of the dataMatchByGame table: the matches of each game (one row per id and idgame).
 * The columns are those of database version 10. DorrenexDatabaseUpdater adds the later ones to
 * older databases only where they are missing, so a table made here passes every upgrade step.
 */
public class DataMatchByGame {

    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS dataMatchByGame (" +
            "id INTEGER, " +
            "idgame INTEGER, " +
            "idTournament TEXT, " +
            "type INTEGER, " +
            "status INTEGER, " +
            "isodate TEXT, " +
            "team1name TEXT, " +
            "team1code TEXT, " +
            "team2name TEXT, " +
            "team2code TEXT, " +
            "score1 INTEGER, " +
            "score2 INTEGER, " +
            "eventReminderId TEXT, " +
            "apiFixtureId INTEGER, " +
            "apiLeagueId INTEGER, " +
            "team1ApiId INTEGER, " +
            "team2ApiId INTEGER" +
            ")";

    /**
     * IF NOT EXISTS, because onDowngrade and the lazy creates in DorrenexDatabaseHelper may call
     * this while the table is still there.
     */
    public static void create(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    public static void drop(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS dataMatchByGame");
    }
}
