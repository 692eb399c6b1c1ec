/*
 * One player in a lineup list, with number, position and the name read from the JSON key player.
 */
package com.dorrenex.dorrenex.models.apifootball;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApiFootballFixtureLineupsPlayer implements Serializable {

    public Integer number;

    public String pos;

    @SerializedName("player")
    public String playerName;

}
