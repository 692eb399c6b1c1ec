/*
 * Carries a single match id, given at construction.
 */
package com.dorrenex.dorrenex.models;

public class DorrenexGamecast
{
    public Integer idMatch;

    public DorrenexGamecast(Integer idMatch)
    {
        this.idMatch = idMatch;
    }

}
