package com.dorrenex.dorrenex.data.models;

import android.database.sqlite.SQLiteDatabase;

/**
 * Schema of the dataTimelineByGame table: the timeline items of each game (one row per iditem).
 * The columns are those of database version 10. DorrenexDatabaseUpdater adds the later ones to
 * older databases only where they are missing, so a table made here passes every upgrade step.
 */
public class DataTimelineByGame {

    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS dataTimelineByGame (" +
            "iditem INTEGER, " +
            "idgame INTEGER, " +
            "username TEXT, " +
            "socialid TEXT, " +
            "action TEXT, " +
            "parameters TEXT, " +
            "isodate TEXT, " +
            "countlikes INTEGER, " +
            "totalcountlikes INTEGER, " +
            "totalcountcomments INTEGER, " +
            "postText TEXT, " +
            "postImageUrl TEXT" +
            ")";

    /**
     * IF NOT EXISTS, because onDowngrade and the lazy creates in DorrenexDatabaseHelper may call
     * this while the table is still there.
     */
    public static void create(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    public static void drop(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS dataTimelineByGame");
    }
}
