/*
 * Holds the reply envelope the API returns: a Result flag, three message strings and a
 * ResultObject, or a raw JSONArray instead. The JSONObject constructor copies the five keys in
 * order and then runs APIManager.validateResponse, so a failed reply carrying -999 ends the
 * session during construction. getErrorMessage picks the text to show the user.
 */
package com.dorrenex.dorrenex.modules.REST;

import android.util.Log;

import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexDiagnostics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIResponse {

    private static final String TAG = "APIResponse";

    public Boolean Result;
    public String SuccessMessage;
    public String InformationMessage;
    public String ErrorMessage;
    public Object ResultObject;

    // TODO : jsonArray could be merged into the ResultObject
    public JSONArray jsonArray;


    /**
     * Empty messages make getErrorMessage fall through to the caller's text or the default.
     */
    public APIResponse(Boolean Result) {
        // Builds a response with empty messages
        this.Result = Result;
        this.SuccessMessage = "";
        this.InformationMessage = "";
        this.ErrorMessage = "";
        this.ResultObject = null;
    }

    public APIResponse(JSONObject response) {

        try {
            // Keys are read in order, and the first missing one aborts the rest. A reply lacking
            // "InformationMessage" keeps Result and SuccessMessage but leaves ErrorMessage and
            // ResultObject null and skips validation.
            this.Result = response.getBoolean("Result");
            this.SuccessMessage = response.getString("SuccessMessage");
            this.InformationMessage = response.getString("InformationMessage");
            this.ErrorMessage = response.getString("ErrorMessage");
            // A JSON null here comes back as JSONObject.NULL, not Java null.
            this.ResultObject = response.get("ResultObject");

            APIManager.validateResponse(this);

        } catch (JSONException e) {

            Log.e(TAG, e.getMessage(), e);

            DorrenexDiagnostics.LogException(TAG, e);
        }
    }

    /**
     * Every envelope field, Result included, stays null for an array reply.
     */
    public APIResponse(JSONArray response) {

        this.jsonArray = response;
    }

    public String getErrorMessage() {
        return getErrorMessage(null);
    }

    /**
     * Prefers ErrorMessage unless it is empty or the text "null". Then comes InformationMessage,
     * under the same test, then the caller's message, then a fixed default.
     */
    public String getErrorMessage(String message) {

        String messageToReturn = null;

        // getString turns a JSON null into the text "null", hence that extra check. For example,
        // ErrorMessage null and InformationMessage "X" returns "X".
        if(ErrorMessage != null && ErrorMessage.isEmpty() == false && ErrorMessage.equals("null") == false) {
            messageToReturn = ErrorMessage;
        } else if (InformationMessage != null && InformationMessage.isEmpty() == false && InformationMessage.equals("null") == false) {
            messageToReturn = InformationMessage;
        } else if(message != null) {
            messageToReturn = message;
        } else {
            messageToReturn = "Algo salió mal :(";
        }

        return messageToReturn;
    }
}
