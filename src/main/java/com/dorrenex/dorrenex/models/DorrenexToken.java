/*
 * Holds the signed-in user's session credentials, a token and a username, plus an optional social
 * id and a rankings JSON string. Each shorter constructor sets every field it does not take to an
 * empty string, so callers pick the variant that matches what they have. isSocial then reports
 * whether a social id is present by testing for a non-empty string.
 */
package com.dorrenex.dorrenex.models;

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

    public DorrenexToken(String token, String username) {

        this.token = token;
        this.username = username;
        socialid = "";
        rankingsJson = "";
    }

    public DorrenexToken(String token, String username, String socialid) {
        this.token = token;
        this.username = username;
        this.socialid = socialid;
        rankingsJson = "";
    }

    public DorrenexToken(String token, String username, String socialid, String rankingsJson) {
        this.token = token;
        this.username = username;
        this.socialid = socialid;
        this.rankingsJson = rankingsJson;
    }

    /**
     * A null socialid passed to a three- or four-argument constructor makes this throw.
     */
    public boolean isSocial(){
        return !socialid.isEmpty();
    }
}
