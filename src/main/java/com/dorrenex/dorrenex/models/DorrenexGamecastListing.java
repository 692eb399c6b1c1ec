/*
 * Holds a list of gamecasts; the no-argument constructor starts an empty list, while the other
 * keeps the given list itself, not a copy.
 */
package com.dorrenex.dorrenex.models;

import java.util.ArrayList;
import java.util.List;

public class DorrenexGamecastListing
{
    public List<DorrenexGamecast> listing = null;

    public DorrenexGamecastListing()
    {
        this.listing = new ArrayList<>();
    }

    public DorrenexGamecastListing(List<DorrenexGamecast> listing)
    {
        this.listing = listing;
    }
}
