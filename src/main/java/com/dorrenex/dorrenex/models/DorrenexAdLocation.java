/*
 * Links a numeric location id to the ad contract shown there.
 */
package com.dorrenex.dorrenex.models;

public class DorrenexAdLocation
{

    public int id; // Location
    public DorrenexAdContract contract;

}
