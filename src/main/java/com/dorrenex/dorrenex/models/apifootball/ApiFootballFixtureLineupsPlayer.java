package com.dorrenex.dorrenex.models.apifootball;

import com.google.gson.annotations.SerializedName;

/**
 * The JSON key player maps to playerName. The other fields match directly.
 */
public class ApiFootballFixtureLineupsPlayer {

    public Integer number;

    public String pos;

    @SerializedName("player")
    public String playerName;

}
