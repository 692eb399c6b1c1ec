// Stand-in for the Facebook Android SDK's GraphRequest, for the "me" request only: answered from
// the local identity the access token belongs to, with the requested fields it has (id always;
// name, first_name, last_name), delivered on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private static final String TAG = "GraphRequest";

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing, where the SDK returns a GraphRequestAsyncTask; the answer is built on the
     * calling thread and only the callback is posted to the main thread.
     */
    public void executeAsync() {
        final GraphResponse response = executeMe();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    private GraphResponse executeMe() {
        Profile identity = FacebookSdk.getLocalIdentity();
        // Any token whose user ID matches the local identity passes; the token string itself is
        // never checked.
        if (accessToken == null || identity == null || !identity.getId().equals(accessToken.getUserId())) {
            Log.w(TAG, "me: invalid access token");
            return new GraphResponse(null, "Invalid OAuth access token");
        }

        String fields = parameters != null ? parameters.getString("fields") : null;
        if (fields == null || fields.trim().isEmpty()) {
            fields = "id,name";
        }

        try {
            JSONObject me = new JSONObject();
            me.put("id", identity.getId());
            for (String field : fields.split(",")) {
                switch (field.trim()) {
                    case "name":
                        me.put("name", identity.getName());
                        break;
                    case "first_name":
                        me.put("first_name", identity.getFirstName());
                        break;
                    case "last_name":
                        me.put("last_name", identity.getLastName());
                        break;
                    default:
                        // The local identity has no other fields (no email); Graph omits them.
                        break;
                }
            }
            return new GraphResponse(me, null);
        } catch (JSONException e) {
            return new GraphResponse(null, e.getMessage());
        }
    }
}
