/*
 * Shows server-configured ads in ImageViews and, separately, preloads Google native ads. The ads
 * configuration is requested through APIGetAdsData, parsed by the response listener and stored on
 * the DorrenexApplication instance, which both GetData and manageAds read. manageAds finds the
 * location by id, loads its contract image or the default image with Glide, and sets the click to
 * open a link. Until a response has been parsed, manageAds leaves views untouched.
 */
package com.dorrenex.dorrenex.modules.jutbolapp;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.dorrenex.dorrenex.DorrenexApplication;
import com.dorrenex.dorrenex.models.DorrenexAdContract;
import com.dorrenex.dorrenex.models.DorrenexAdLocation;
import com.dorrenex.dorrenex.models.DorrenexAdsData;
import com.dorrenex.dorrenex.modules.REST.APIAdTrack;
import com.dorrenex.dorrenex.modules.REST.APIGetAdsData;
import com.dorrenex.dorrenex.modules.REST.APIResponse;
import com.dorrenex.dorrenex.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DorrenexAdsManager {

    private static final String TAG = DorrenexAdsManager.class.getSimpleName();

    public static final int NUMBER_ADS_TIMELINE = 5;
    public static final int NUMBER_ADS_MATCHES = 6;
    public static final int NUMBER_ADS_GAMER_PREDICTIONS = 15;
    public static final int NUMBER_ADS_RANKING = 6;
    /**
     * Filled by the AdLoader callback in RequestGoogleAds. Nothing in this class removes entries,
     * so each preload adds to what is already there.
     */
    public static List<UnifiedNativeAd> nativeAds = new ArrayList<>();
    public static final String ACTION_ADS = "actionAds";

    public static final int DORRENEX_LOCATION_AD_HOME = 1;
    public static final int DORRENEX_LOCATION_AD_MATCHES = 2;
    public static final int DORRENEX_LOCATION_AD_RANKING = 3;
    public static final int DORRENEX_LOCATION_AD_TIMELINE = 4;
    public static final int DORRENEX_LOCATION_AD_GAMECAST = 5;
    /**
     * Compared with contract.assetType; only this value loads an image and creates an impression
     * track.
     */
    public static final int ASSET_TYPE_IMAGE = 1;
    public static final int ACTION_TYPE_OPEN_URL = 1;

    /**
     * Returns the cached value as it stands. When it is null, this starts a background load but
     * still returns null, so data appears only on a later call after parsing. Each call made
     * before then starts another load.
     */
    public static DorrenexAdsData GetData() {
        DorrenexAdsData dorrenexAdsData = DorrenexApplication.getInstance().dorrenexAdsData;
        if(dorrenexAdsData == null) {
            LoadDataFromServer();
        }

        return dorrenexAdsData;
    }

    /**
     * Gets the DorrenexAdLocation using the locationId from the parameter.
     */
    public static DorrenexAdLocation GetLocation(int locationId, final DorrenexAdsData adsData) {
        if(adsData == null) {
            return null;
        }

        // Returns the first location with a matching id, so if ids repeat, the later entries are
        // never chosen. No match gives null, which locations treats as no ad here.
        for (DorrenexAdLocation location : adsData.locations) {
            if(location.id == locationId){
                return location;
            }
        }

        return null;
    }

    public static String GetTrackableLink(String url) {
        try {
            // The whole URL becomes one encoded path segment, so its slashes, question mark and
            // equals signs turn into %2F, %3F and %3D.
            return String.format("http://www.sportsapp.example/u/%s", URLEncoder.encode(url, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            DorrenexDiagnostics.LogException(TAG, e);

            // Java always supports UTF-8, but the checked exception must still be handled; the
            // fallback is the untracked URL.
            return url;
        }
    }

    /**
     * Just for preload Google Ads.
     */
    public static void RequestGoogleAds() {
        // Each native ad that loads is appended to nativeAds through the callback below; load
        // failures are only logged and reported.
        AdLoader adLoader = new AdLoader.Builder(DorrenexApplication.getContext(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        String message = "***ADS*** NativeAd loaded";
                        Log.i(TAG, message);
                        nativeAds.add(unifiedNativeAd);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        String errorMessage = String.format("%d: %s: %s", error.getCode(), error.getCause(), error.getMessage());
                        String message = "***ADS*** Error: " + errorMessage;
                        Log.e(TAG, message);
                        DorrenexDiagnostics.e(TAG, errorMessage);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        // Methods in the NativeAdOptions.Builder class can be
                        // used here to specify individual options settings.
                        .setRequestMultipleImages(true)
                        .setMediaAspectRatio(2)
                        .build())
                .build();

        // Asks for up to five ads in one request; the loaded listener runs once per ad.
        adLoader.loadAds(new AdRequest.Builder().build(), 5);
    }

    private static void LoadDataFromServer() {
        // Builds APIGetAdsData on a background thread with the two listener fields below. The
        // result comes back through them, not through this task, whose onPostExecute is empty.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                APIGetAdsData apiGetAdsData = new APIGetAdsData(listenerGetAdsDataResponse, listenerGetAdsDataError);
                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
            }
        }.execute(null, null, null);
    }

    /**
     * Builds a DorrenexAdsData from DefaultAdImageUrl, DefaultAdLink and one location per
     * Locations entry, each with its nested Contract.
     */
    private static Response.Listener<APIResponse> listenerGetAdsDataResponse = new Response.Listener<APIResponse>() {
        @Override
        public void onResponse(APIResponse response) {
            if (response.Result) {
                try {
                    JSONObject resultObject = (JSONObject) response.ResultObject;
                    JSONArray jsonLocations = resultObject.getJSONArray("Locations");

                    DorrenexAdsData adsData = new DorrenexAdsData();
                    adsData.defaultAdImageUrl = resultObject.getString("DefaultAdImageUrl");
                    adsData.defaultAdLink = resultObject.getString("DefaultAdLink");

                    List<DorrenexAdLocation> locations = new ArrayList<>();
                    for(int i = 0; i < jsonLocations.length(); i++){
                        JSONObject jsonLocation = jsonLocations.getJSONObject(i);
                        JSONObject jsonContract = jsonLocation.getJSONObject("Contract");

                        DorrenexAdContract contract = new DorrenexAdContract();
                        contract.id = jsonContract.getInt("Id");
                        contract.action = jsonContract.getInt("Action");
                        contract.status = jsonContract.getInt("Status");
                        contract.assetType = jsonContract.getInt("AssetType");
                        contract.asset = jsonContract.getString("Asset");
                        contract.data = jsonContract.getString("Data");

                        DorrenexAdLocation location = new DorrenexAdLocation();
                        location.id = jsonLocation.getInt("Id");
                        location.contract = contract;

                        locations.add(location);
                    }

                    adsData.locations = locations;

                    // Stored only after every entry has parsed. A JSONException from any missing
                    // or mistyped key skips this line and keeps the previous cache, which is null
                    // on first load, so the next GetData retries.
                    DorrenexApplication.getInstance().dorrenexAdsData = adsData;
                } catch (JSONException ex) {
                    Log.e(TAG, ex.getMessage(), ex);
                    DorrenexDiagnostics.LogException(TAG, ex);
                }
            } else {
                // A false Result flag is only logged; the cache stays unchanged.
                Log.e(TAG, response.getErrorMessage());
            }
        }
    };

    /**
     * Volley failures are logged and reported; the cache is left as it was.
     */
    private static Response.ErrorListener listenerGetAdsDataError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e(TAG, error.getMessage(), error);
            DorrenexDiagnostics.LogException(TAG, error);
        }
    };

    /**
     * Any exception while showing an ad is logged and reported here instead of reaching the
     * caller.
     */
    public static void manageAds(int locationId, ImageView imageView) {
        try {
            locations(locationId, imageView);
        }
        catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
            DorrenexDiagnostics.LogException(TAG, ex);
        }
    }

    private static void openLinkInBrowser(String adLink){
        Intent openInBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(adLink));
        // The application context is not an Activity, so Android needs FLAG_ACTIVITY_NEW_TASK for
        // startActivity to work.
        openInBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DorrenexApplication.getContext().startActivity(openInBrowser);
    }

    //region Actions
    private static void actionContract(final DorrenexAdContract contract, final ImageView imageView) {
        // Only OPEN_URL sets a click listener. Any other action clears one set on this view
        // earlier.
        if(contract.action == ACTION_TYPE_OPEN_URL) {
            final String adLink = GetTrackableLink(contract.data);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLinkInBrowser(adLink);
                }
            });
        } else {
            imageView.setOnClickListener(null);
        }
    }

    /**
     * Only image assets are handled. Glide loads the URL from GetUrlNow with memory and disk
     * caching off, so the image is fetched again on every call, and an APIAdTrack is created with
     * the contract and location ids. Other asset types leave the view's previous image.
     */
    private static void asestType(final DorrenexAdContract contract, final DorrenexAdLocation location, final ImageView imageView) {
        if(contract.assetType == ASSET_TYPE_IMAGE) {
            String urlImage = contract.GetUrlNow();
            DorrenexGlide.with(DorrenexApplication.getContext())
                    .load(urlImage)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);
            APIAdTrack apiAdTrackImpression = new APIAdTrack(contract.id, location.id);
        }
    }
    //endregion

    //region Locations
    private static void locations(final int dorrenexAdLocation, final ImageView imageView) {
        // Returns quietly on a null view or missing configuration. This reads the cache directly
        // rather than through GetData, so it starts no load.
        if(imageView == null){
            return;
        }

        final DorrenexAdsData adsData = DorrenexApplication.getInstance().dorrenexAdsData;
        if(adsData == null){
            return;
        }

        String defaultAdImageUrl = adsData.defaultAdImageUrl;
        // An absent or empty server default falls back to a fixed image URL.
        if (StringUtils.isNullOrEmpty(defaultAdImageUrl)) {
            defaultAdImageUrl = "https://media.sportsapp.example/images/ads/default-ad.jpg";
        }

        final DorrenexAdLocation location = GetLocation(dorrenexAdLocation, adsData);
        // With no ad configured for this location, the default image is shown; its click opens
        // the default ad link.
        if(location == null){
            // No Ad in this place
            DorrenexGlide.with(DorrenexApplication.getContext())
                    .load(defaultAdImageUrl)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // defaultAdLink is read at click time and opened as is, without
                    // GetTrackableLink.
                    openLinkInBrowser(adsData.defaultAdLink);
                }
            });
        } else {
            // Ad
            final DorrenexAdContract contract = location.contract;
            // A location without a contract stops here, leaving the view's current image and click
            // listener.
            if (contract == null) {
                return;
            }

            asestType(contract, location, imageView);
            actionContract(contract, imageView);
        }
    }
    //endregion
}
