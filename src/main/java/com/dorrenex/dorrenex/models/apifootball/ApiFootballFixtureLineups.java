/*
 * Value of a fixture's lineups map: coach, formation, and the startXI and substitutes player
 * lists.
 */
package com.dorrenex.dorrenex.models.apifootball;

import java.io.Serializable;
import java.util.List;

public class ApiFootballFixtureLineups implements Serializable {

    public String coach;

    public String formation;

    public List<ApiFootballFixtureLineupsPlayer> startXI;

    public List<ApiFootballFixtureLineupsPlayer> substitutes;
}
