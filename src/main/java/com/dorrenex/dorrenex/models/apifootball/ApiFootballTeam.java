/*
 * Team inside a fixture: id and name read from the team_id and team_name keys, plus a logo string.
 */
package com.dorrenex.dorrenex.models.apifootball;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApiFootballTeam implements Serializable {

    @SerializedName("team_id")
    public Integer teamId;

    @SerializedName("team_name")
    public String teamName;

    public String logo;
}
