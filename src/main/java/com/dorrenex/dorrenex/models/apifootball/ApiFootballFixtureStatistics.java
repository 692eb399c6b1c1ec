package com.dorrenex.dorrenex.models.apifootball;

/**
 * Home and away values are kept as strings, not numbers.
 */
public class ApiFootballFixtureStatistics {

    public String away;

    public String home;
}
