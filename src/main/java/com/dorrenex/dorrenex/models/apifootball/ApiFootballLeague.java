package com.dorrenex.dorrenex.models.apifootball;

/**
 * Only name and country are read. Gson ignores any other keys.
 */
public class ApiFootballLeague {

    public String name;

    public String country;

}
