/*
 * Body of the live fixtures reply: an integer result count and the fixture list.
 */
package com.dorrenex.dorrenex.models.apifootball;

import java.util.List;

public class ApiFootballFixturesLiveResults {

    public Integer results;

    public List<ApiFootballFixture> fixtures;
}
