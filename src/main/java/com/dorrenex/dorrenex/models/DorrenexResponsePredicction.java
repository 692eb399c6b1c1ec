/*
 * Mutable holder for a prediction response: a success flag, a game id and a match id, each read
 * and set through its own getter and setter. All three start null until set.
 */
package com.dorrenex.dorrenex.models;

public class DorrenexResponsePredicction
{
    private Boolean sucess = null;
    private Integer idGame = null;
    private Integer idMatch;

    public Boolean getSucess()
    {
        return sucess;
    }
    public void setSucess(Boolean sucess)
    {
        this.sucess = sucess;
    }

    public Integer getIdGame()
    {
        return idGame;
    }
    public void setIdGame(Integer idGame)
    {
        this.idGame = idGame;
    }

    public Integer getIdMatch()
    {
        return idMatch;
    }
    public void setIdMatch(Integer idMatch)
    {
        this.idMatch = idMatch;
    }

}
