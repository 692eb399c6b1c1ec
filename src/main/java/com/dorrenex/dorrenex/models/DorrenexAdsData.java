package com.dorrenex.dorrenex.models;

import java.util.List;

/**
 * Class that represents the data above all ads for each screen. Container
 */

public class DorrenexAdsData {

    public String defaultAdImageUrl;
    public String defaultAdLink;
    /**
     * Starts null, not empty. Check before iterating.
     */
    public List<DorrenexAdLocation> locations = null;
}
