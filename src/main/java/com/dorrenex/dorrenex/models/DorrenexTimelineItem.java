/*
 * Holds one entry of a game's timeline, with its author, action, like and comment counts and post
 * content, and can be passed whole through Java serialization. The no-argument constructor fills
 * every field with a sentinel, the twelve-argument one copies each argument as given, and two
 * helpers turn the stored strings into a Date and a social flag.
 */
package com.dorrenex.dorrenex.models;

import com.dorrenex.dorrenex.utils.Utils;

import java.io.Serializable;
import java.util.Date;

public class DorrenexTimelineItem implements Serializable {

    public Integer id;
    public Integer idGame;
    public String isoDate;
    public String action;
    public String parameters;
    public String userName;
    public String socialId;
    public Integer countLikes;
    public Integer totalCountLikes;
    public Integer totalCountComments;
    public String postText;
    public String postImageUrl;

    //constructor
    public DorrenexTimelineItem() {
        // Numeric ids and counts start at -1 and text at empty strings, so isSocial never meets a
        // null socialId after this constructor.
        id = -1;
        idGame = -1;
        isoDate = "";
        action = "";
        parameters = "";
        userName = "";
        socialId = "";
        countLikes = -1;
        totalCountLikes = -1;
        totalCountComments = -1;
        postText = "";
        postImageUrl = "";
    }

    public DorrenexTimelineItem(Integer itemId, Integer gameId, String date, String itemAction, String itemParameters, String name,
                              String social, Integer likes, Integer totalLikes, Integer totalComments, String text, String imageUrl)
    {
        id = itemId;
        idGame = gameId;
        isoDate = date;
        action = itemAction;
        parameters = itemParameters;
        userName = name;
        socialId = social;
        countLikes = likes;
        totalCountLikes = totalLikes;
        totalCountComments = totalComments;
        postText = text;
        postImageUrl = imageUrl;
    }

    /**
     * Parsing is left entirely to Utils.isoDateToDate, which decides the result for an empty or
     * malformed isoDate.
     */
    public Date timestamp(){
        return Utils.isoDateToDate(isoDate);
    }

    /**
     * A null socialId, possible through the second constructor, makes this throw.
     */
    public boolean isSocial(){
        return !socialId.isEmpty();
    }
}
