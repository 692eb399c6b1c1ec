package com.dorrenex.dorrenex.modules.apifootball;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorrenex.dorrenex.models.apifootball.ApiFootballFixturesLiveResponse;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexDiagnostics;

public class LiveFixturesManager
{
    private static final String LOG_TAG = LiveFixturesManager.class.getSimpleName();


    /**
     * Parses a live fixtures response.
     * @param jsonResponse String return from api call.
     * @return The parsed response, or null if it could not be parsed.
     */
    public static ApiFootballFixturesLiveResponse processResponse(String jsonResponse)
    {

        try
        {
            // Malformed JSON makes Gson throw. The catch turns that into a logged null, so callers
            // must handle a null result.
            Gson gson = new GsonBuilder().create();
            return gson.fromJson(jsonResponse, ApiFootballFixturesLiveResponse.class);
        }
        catch (Exception e)
        {
            DorrenexDiagnostics.e(LOG_TAG, e);
        }

        return null;
    }
}
