/*
 * Gson target for one football fixture: ids, league, kickoff, status, score, both teams, and
 * nested events, lineups and statistics. Annotated fields are read from the snake_case key named
 * in SerializedName. Lineups and statistics arrive as maps keyed by string.
 */
package com.dorrenex.dorrenex.models.apifootball;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ApiFootballFixture implements Serializable {

    @SerializedName("fixture_id")
    public Integer fixtureId;

    @SerializedName("league_id")
    public Integer leagueId;

    public ApiFootballLeague league;

    @SerializedName("event_date")
    public String eventDate;

    @SerializedName("event_timestamp")
    public Integer eventTimestamp;

    public String status;

    public Integer elapsed;

    public String venue;

    public Integer goalsAwayTeam;

    public Integer goalsHomeTeam;

    public String statusShort;

    public ApiFootballTeam homeTeam;

    public ApiFootballTeam awayTeam;

    public List<ApiFootballFixtureEvent> events;

    public Map<String, ApiFootballFixtureLineups> lineups;

    public Map<String, ApiFootballFixtureStatistics> statistics;

    public boolean isHalfTime(){
        // Calling equals on statusShort means a fixture parsed without that key throws
        // NullPointerException here.
        if(statusShort.equals("HT")) return true;
        return false;
    }

    public boolean isInPlay(){
        // Only the codes 1H, 2H and ET count as in play; HT, for example, returns false here and
        // true from isHalfTime.
        if(statusShort.equals("1H") || statusShort.equals("2H") || statusShort.equals("ET"))
            return true;
        return false;
    }

}
