package com.dorrenex.dorrenex.models;

/**
 * Adds the gamer count, which stays null unless assigned. Other defaults come from DorrenexGame.
 */
public class DorrenexPublicGame extends DorrenexGame
{
    public Integer countOfGamers;
}
