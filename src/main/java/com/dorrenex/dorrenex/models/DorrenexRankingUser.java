/*
 * Ranking entry for a user in a game and tournament, holding stored points and the user's
 * predictions encoded as a JSON string. getPredictions decodes that string on every call, and
 * GetVirtualPoints, GetAllPoints and GetEfficiency each build on it, so each of those calls parses
 * the JSON again. Live points come from DorrenexManager.GetPointsBy for started regular matches
 * and are added to the stored points. Both constructors set position to -1.
 */
package com.dorrenex.dorrenex.models;

import android.util.Log;

import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexDiagnostics;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexManager;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DorrenexRankingUser implements Serializable
{
    private static final String TAG = "DorrenexRankingUser";
    public static final Integer TYPE_AD = -999;

    public Integer idGame;
    public Integer points;
    public Integer idTournament;
    public String tournamentName = "";
    public String predictionsJson = "";

    public Integer position ;
    public String userName="";
    public String socialId="";


    public DorrenexRankingUser()
    {
        this.idGame = -1;
        this.points = 0;
        this.idTournament = -1;
        this.position = -1;
        this.tournamentName = "";
        this.userName = "";
        this.socialId = "";
        this.predictionsJson = "";

    }

    public DorrenexRankingUser(Integer idGame, Integer points, Integer idTournament, String tournamentName, String userName, String socialId, String predictionJson)
    {
        this.idGame = idGame;
        this.points = points;
        this.idTournament = idTournament;
        this.tournamentName = tournamentName;

        this.position = -1;
        this.userName = userName;
        this.socialId = socialId;
        this.predictionsJson = predictionJson;
    }

    public String idGame()
    {
        return String.valueOf(this.idGame);
    }

    public String idTournament()
    {
        return String.valueOf(this.idTournament);
    }

    public boolean isSocial() {
        // socialId must be non-null; an empty string means the user is not social.
        return !socialId.isEmpty();
    }
    public ArrayList<DorrenexPrediction> getPredictions() {
        ArrayList<DorrenexPrediction> result = new ArrayList<DorrenexPrediction>();

        // An empty string gives an empty list without parsing.
        if (!this.predictionsJson.isEmpty())
        {
            try
            {
                JSONArray jArray = new JSONArray(this.predictionsJson);
                for (int i = 0; i < jArray.length(); i++)
                {
                    JSONObject jJson = jArray.getJSONObject(i);
                    // A v of "A vs B,2,1-0,2,1" gives label "A vs B", result 2, real "1-0", status
                    // 2 and type 1.
                    String v = jJson.getString("v");
                    String[] details = v.split(",");

                    // details=[0]-label[1]-result[2]-real[3]-matchStatus[4]-matchType
                    DorrenexPrediction dorrenexPrediction = new DorrenexPrediction(Integer.parseInt(details[1]), details[2], details[0], Integer.parseInt(details[3]), Integer.parseInt(details[4]));
                    result.add(dorrenexPrediction);
                }
            } catch (JSONException ex) {
                // Predictions parsed before the bad element are kept and returned.
                Log.e(TAG, "Error parsing Predictions from string2json", ex);
                DorrenexDiagnostics.LogException(TAG, ex);
            }
        }

        return result;
    }

    // This returns the point for all live games - it is virtual
    public int GetVirtualPoints() {

        int result = 0;

        ArrayList<DorrenexPrediction> predictions = this.getPredictions();
        for (DorrenexPrediction dorrenexPrediction: predictions) {
            // Only status 2 regular entries count; each adds GetPointsBy for its result in this
            // game, while penalty entries and all other statuses add nothing.
            if (dorrenexPrediction.matchStatus == DorrenexMatch.INIT_GAMES && dorrenexPrediction.matchType == DorrenexMatch.REGULAR_GAMES)
            {
                result = result + DorrenexManager.GetPointsBy(dorrenexPrediction.result,this.idGame);
            }
        }

        return result;
    }

    public int GetAllPoints(){

        // 12 stored points plus 3 live points give 15.
        return  (this.points+this.GetVirtualPoints());
    }

    public float GetEfficiency() {

        int points = this.GetAllPoints();
        float pCorrectExact = 0;
        float pCorrectDraw = 0;
        float efficiency = 0;

        ArrayList<DorrenexPrediction> predictions = this.getPredictions();
        for (DorrenexPrediction dorrenexPrediction: predictions) {

            // we don't count predictions in match that haven't started
            if (dorrenexPrediction.matchStatus < DorrenexMatch.INIT_GAMES)
                continue;

            // we only count points form regular matches.
            if (dorrenexPrediction.matchType != DorrenexMatch.REGULAR_GAMES)
                continue;

            // Unlike GetVirtualPoints, this counts every status from 2 up, not only 2.
            if (dorrenexPrediction.result == 2)
                pCorrectExact = pCorrectExact + 1;
            else if (dorrenexPrediction.result == 1)
                pCorrectDraw = pCorrectDraw + 1;
        }

        // 15 total points, 3 entries with result 2 and 2 with result 1 give 15 + 3 + 2/2 = 19.0.
        efficiency = points + pCorrectExact + (pCorrectDraw/2);

        return efficiency;
    }

    public String getDisplayUsername(){
        String result="";

        result = this.userName;
        // strip the trailing id from Apple / iCloud user names
        if( result.endsWith( "appleidcom" ) || result.endsWith( "icloudcom" ) ){
            // The cut is at the last '-': "fan-x1y2appleidcom" becomes "fan".
            result = result.substring(0, result.lastIndexOf("-"));
        }

        return result;
    }
}
