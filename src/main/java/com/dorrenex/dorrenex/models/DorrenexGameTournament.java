/*
 * Serializable model of a tournament within games, with its API league id. The no-argument
 * constructor sets -1 and empty strings but leaves idGames null, and idTournament() gives the id
 * as text, "-1" for a default object.
 */
package com.dorrenex.dorrenex.models;

import java.io.Serializable;

public class DorrenexGameTournament implements Serializable
{
    private static final String TAG = "DorrenexGameTournament";

    public Integer idTournament;
    public String tournamentName;
    public String idGames;
    public String username;
    public Integer apiLeagueId;

    public DorrenexGameTournament()
    {
        this.idTournament = -1;
        this.tournamentName = "";
        this.username = "";
        this.apiLeagueId = -1;
    }

    public DorrenexGameTournament(Integer idTournament, String tournamentName, String idGames, String username, Integer apiLeagueId)
    {
        this.idTournament = idTournament;
        this.tournamentName = tournamentName;
        this.idGames = idGames;
        this.username = username;
        this.apiLeagueId = apiLeagueId;
    }

    public String idTournament()
    {
        return String.valueOf(this.idTournament);
    }
}
