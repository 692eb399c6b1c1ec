/*
 * Gson target for one fixture event: elapsed minute, team, type, player and detail, with the JSON
 * key team_id read into teamId.
 */
package com.dorrenex.dorrenex.models.apifootball;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApiFootballFixtureEvent implements Serializable {

    public Integer elapsed;

    @SerializedName("team_id")
    public Integer teamId;

    public String teamName;

    public String type;

    public String player;

    public String detail;

}
