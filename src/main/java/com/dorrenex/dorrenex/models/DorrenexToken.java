package com.dorrenex.dorrenex.models;

/**
 * Missing values are empty strings, never null, in every constructor default.
 */
public class DorrenexToken {
    public String token;
    public String username;
    public String socialid;
    public String rankingsJson;

    public DorrenexToken() {

        token = "";
        username = "";
        socialid = "";
        rankingsJson = "";
    }

    public DorrenexToken(String t, String u) {

        token = t;
        username = u;
        socialid = "";
        rankingsJson = "";
    }

    public DorrenexToken(String t, String u, String s) {
        token = t;
        username = u;
        socialid = s;
        rankingsJson = "";
    }

    public DorrenexToken(String t, String u, String s, String rk) {
        token = t;
        username = u;
        socialid = s;
        rankingsJson = rk;
    }

    /**
     * A null s passed to a three- or four-argument constructor makes this throw.
     */
    public boolean isSocial(){
        return !socialid.isEmpty();
    }
}
