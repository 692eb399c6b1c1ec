/*
 * Value of a fixture's statistics map, holding the home and away figures as strings.
 */
package com.dorrenex.dorrenex.models.apifootball;

import java.io.Serializable;

public class ApiFootballFixtureStatistics implements Serializable {

    public String away;

    public String home;
}
