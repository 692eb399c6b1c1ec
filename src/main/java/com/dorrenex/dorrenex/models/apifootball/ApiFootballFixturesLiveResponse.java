/*
 * Top-level Gson wrapper for the live fixtures reply, whose payload sits under the api key.
 */
package com.dorrenex.dorrenex.models.apifootball;

public class ApiFootballFixturesLiveResponse {

    public ApiFootballFixturesLiveResults api;

}
