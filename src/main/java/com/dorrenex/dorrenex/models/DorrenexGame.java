/*
 * Serializable model of a game with numeric flags, names and a logo. The no-argument constructor
 * fills -1 and empty strings so no field starts null. Games are equal and hash alike by id alone,
 * while compareTo orders them by name ignoring case, so two games with the same name but different
 * ids compare as 0.
 */
package com.dorrenex.dorrenex.models;

import android.webkit.URLUtil;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class DorrenexGame implements Serializable, Comparable<DorrenexGame>
{
    public Integer id;
    public Integer promoted;
    public Integer visibility;
    public String name;
    public String logo;
    public String username;
    public String code;
    public String creator;

    public DorrenexGame()
    {
        this.id = -1;
        this.promoted = -1;
        this.visibility = -1;
        this.name = "";
        this.logo = "";
        this.username = "";
        this.code = "";
        this.creator = "";
    }

    public DorrenexGame(Integer id, Integer promoted, Integer visibility, String name, String logo, String username, String code, String creator)
    {
        this.id = id;
        this.promoted = promoted;
        this.visibility = visibility;
        this.name = name;
        this.logo = logo;
        this.username = username;
        this.code = code;
        this.creator = creator;
    }

    public String idGame()
    {
        return String.valueOf(this.id);
    }

    /**
     * Only the value 1 counts; the default -1 and any other value read as false.
     */
    public boolean isPromoted(){
        return this.promoted==1;
    }
    public boolean isPrivate(){
        return this.visibility==1;
    }

    /**
     * An empty logo gives a fixed default image address, and a logo that is not a full URL, such
     * as a bare file name, is appended to a fixed logo base address.
     */
    public String logoUrl(){
        String url;

        // A valid URL is returned as given, since its path and query may be case-sensitive.
        url = this.logo;
        if(this.logo.isEmpty()){
            url = "https://assets.example/games/default-group-profile.png";
        }
        else if(!URLUtil.isValidUrl(url)){
            url = String.format("https://app.example/image/games/logo/%s", this.logo);
        }

        return url;
    }



    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof DorrenexGame)) return false;

        DorrenexGame dorrenexGame = (DorrenexGame) o;

        if (!id.equals(dorrenexGame.id)) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Equal games have equal ids, so they hash alike.
        return id.hashCode();
    }

    @Override
    public int compareTo(@NonNull DorrenexGame another)
    {
        return this.name.compareToIgnoreCase(another.name);
    }
}
