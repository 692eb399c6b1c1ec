/*
 * Serializable model of a match: teams, scores, status and type codes, and the kickoff time as an
 * ISO-like string. The no-argument constructor fills -1, empty strings, 0 or false, leaving only
 * idEventReminder null. date() parses isoDate, and dateValue and dateToCompare format that parsed
 * date, so both rely on its fallback to the current time when the string can't be parsed.
 */
package com.dorrenex.dorrenex.models;

import android.util.Log;

import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexDiagnostics;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DorrenexMatch implements Serializable
{
    private static final String TAG = "DorrenexMatch";

    public Integer id;
    public Integer status;
    public Integer type;
    public Integer idTournament;
    public String isoDate;
    public String team1Code;
    public String team2Code;
    public String team1Name;
    public String team2Name;
    public Integer score1;
    public Integer score2;
    public Boolean applied;
    public Integer idGame;
    public Long idEventReminder;
    public Integer apiFixtureId;
    public Integer apiLeagueId;
    public Integer team1ApiId;
    public Integer team2ApiId;

    /**
     * Status and type codes matched against DorrenexPrediction.matchStatus and matchType: status 2
     * marks a started match, type 1 a regular match and type 3 penalties.
     */
    public static final Integer INIT_GAMES = 2;
    public static final Integer REGULAR_GAMES = 1; // comparison for regular
    public static final Integer GAME_TYPE_PENALTIES = 3; // comparison for penalties
    /**
     * Must stay equal to DorrenexPrediction.MATCHES_TYPE_AD. The adapter checks prediction types
     * against this one.
     */
    public static final Integer MATCHES_TYPE_AD = -10;

    public DorrenexMatch()
    {
        this.id = -1;
        this.status = -1;
        this.type = -1;
        this.idTournament = -1;
        this.isoDate = "";
        this.team1Code = "";
        this.team2Code = "";
        this.team1Name = "";
        this.team2Name = "";
        this.score1 = -1;
        this.score2 = -1;
        this.applied = false;
        this.idGame = 0;
        this.idEventReminder = null;
        this.apiFixtureId = 0;
        this.apiLeagueId = 0;
        this.team1ApiId = 0;
        this.team2ApiId = 0;

    }

    public DorrenexMatch(Integer id, Integer status, Integer type, Integer idTournament, String isoDate, String team1Code, String team2Code, String team1Name, String team2Name, Integer score1, Integer score2, Boolean applied, Integer idGame, Long idEventReminder, Integer apiFixtureId, Integer apiLeagueId, Integer team1ApiId, Integer team2ApiId)
    {
        this.id = id;
        this.status = status;
        this.type = type;
        this.idTournament = idTournament;
        this.isoDate = isoDate;
        this.team1Code = team1Code;
        this.team2Code = team2Code;
        this.team1Name = team1Name;
        this.team2Name = team2Name;
        this.score1 = score1;
        this.score2 = score2;
        this.applied = applied;
        this.idGame = idGame;
        this.idEventReminder = idEventReminder;
        this.apiLeagueId = apiLeagueId;
        this.apiFixtureId = apiFixtureId;
        this.team2ApiId = team2ApiId;
        this.team1ApiId = team1ApiId;
    }

    public String id()
    {
        return String.valueOf(this.id);
    }

    public Date date()
    {
        // The pattern has no time zone, so the text is read in the device's default zone, and text
        // after the seconds, such as a fraction or zone suffix, is ignored by parse.
        SimpleDateFormat postFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date newDate = null;
        try
        {
            newDate = postFormater.parse(this.isoDate);
        } catch (ParseException e)
        {
            Log.e(TAG, e.getMessage(), e);
            DorrenexDiagnostics.LogException(TAG, e);
            // A bad string is logged and read as now, so that match shows and sorts as the current
            // time.
            newDate = new Date();
        }
        return newDate;
    }

    public String dateValue()
    {
        // Day, full month name in the default locale, 12-hour time with AM/PM marker, then the
        // quoted suffix printed literally.
        DateFormat df = new SimpleDateFormat("dd MMMM, hh:mm a '(CRC)'");
        return df.format(this.date());
    }

    public String dateToCompare()
    {
        // Fields run from year down to minute, each fixed width and zero-padded, so comparing two
        // such strings as text orders them by time.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
        return df.format(this.date());
    }
}
