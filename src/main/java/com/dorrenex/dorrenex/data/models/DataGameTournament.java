package com.dorrenex.dorrenex.data.models;

import android.database.sqlite.SQLiteDatabase;

/**
 * Schema of the dataGameTournament table: the tournaments of each user's games (one row per idTournament and username).
 * The columns are those of database version 10. DorrenexDatabaseUpdater adds the later ones to
 * older databases only where they are missing, so a table made here passes every upgrade step.
 */
public class DataGameTournament {

    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS dataGameTournament (" +
            "idTournament INTEGER, " +
            "tournamentName TEXT, " +
            "idGames TEXT, " +
            "username TEXT" +
            ")";

    /**
     * IF NOT EXISTS, because onDowngrade and the lazy creates in DorrenexDatabaseHelper may call
     * this while the table is still there.
     */
    public static void create(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    public static void drop(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS dataGameTournament");
    }
}
