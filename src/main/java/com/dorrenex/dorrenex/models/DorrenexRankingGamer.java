/*
 * Serializable ranking entry pairing a gamer id with points in a game and tournament. The
 * no-argument constructor starts points at 0 and ids at -1 or empty, and idGame() and
 * idTournament() give the ids as text.
 */
package com.dorrenex.dorrenex.models;

import java.io.Serializable;

public class DorrenexRankingGamer implements Serializable
{

    private static final String TAG = "DorrenexRankingGamer";

    public Integer idGame;
    public Integer points;
    public Integer idTournament;
    public String idGamer;

    public DorrenexRankingGamer()
    {
        this.idGame = -1;
        this.points=0;
        this.idTournament = -1;
        this.idGamer="";
    }

    public DorrenexRankingGamer(Integer idGame, Integer points, Integer idTournament,String idGamer)
    {
        this.idGame = idGame;
        this.points = points;
        this.idTournament = idTournament;
        this.idGamer = idGamer;
    }

    public String idGame()
    {
        return String.valueOf(this.idGame);
    }

    public String idTournament()
    {
        return String.valueOf(this.idTournament);
    }
}
