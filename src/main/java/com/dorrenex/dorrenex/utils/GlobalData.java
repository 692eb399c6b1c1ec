/*
 * Lazily created singleton that carries references from one screen to the next. A screen writes
 * through a setter and a later one reads the same object back through the getter. Nothing is
 * copied or persisted, so every reader sees the exact list or object that was stored last, and
 * null until something is stored.
 */
package com.dorrenex.dorrenex.utils;

import com.dorrenex.dorrenex.models.DorrenexRankingGamer;
import com.dorrenex.dorrenex.models.DorrenexRankingUser;
import com.dorrenex.dorrenex.models.apifootball.ApiFootballFixture;
import com.dorrenex.dorrenex.models.apifootball.ApiFootballFixturesLiveResponse;

import java.util.List;

/**
 * Process-wide holder for data handed between screens (gamecast fixture, share dialogs, rankings).
 * Values live only in memory and are lost when the process ends.
 */
public class GlobalData {

    /**
     * The tests' AppDriver.prepare clears this field by reflection by its name, so each test gets
     * a fresh instance. Renaming it would break that reset.
     */
    private static GlobalData instance;

    private ApiFootballFixture selectedGamecastFixture;
    private ApiFootballFixturesLiveResponse fixturesLiveResponse;

    private List<DorrenexRankingUser> jutbolRankingUserList;
    private String imageGroup;
    private String groupName;
    private String tournamentName;
    // -1 while the user's own position in the ranking is unknown.
    private int myPositionInRanking = -1;

    private List<DorrenexRankingGamer> dorrenexRankingGamerList;

    private String shareTimelineText;
    private String shareTimelineType;

    private GlobalData() {
    }

    /**
     * Synchronized so that two threads calling this for the first time cannot create two
     * instances. The getters and setters themselves are not synchronized.
     */
    public static synchronized GlobalData getInstance() {
        if (instance == null) {
            instance = new GlobalData();
        }
        return instance;
    }

    public ApiFootballFixture getSelectedGamecastFixture() {
        return selectedGamecastFixture;
    }

    public void setSelectedGamecastFixture(ApiFootballFixture selectedGamecastFixture) {
        this.selectedGamecastFixture = selectedGamecastFixture;
    }

    public void setFixturesLiveResponse(ApiFootballFixturesLiveResponse fixturesLiveResponse) {
        this.fixturesLiveResponse = fixturesLiveResponse;
    }

    public List<DorrenexRankingUser> getjutbolRankingUserList() {
        return jutbolRankingUserList;
    }

    public void setjutbolRankingUserList(List<DorrenexRankingUser> jutbolRankingUserList) {
        // Stores the caller's list itself, so later changes the caller makes to that list are seen
        // by every reader.
        this.jutbolRankingUserList = jutbolRankingUserList;
    }

    public String getImageGroup() {
        return imageGroup;
    }

    public void setImageGroup(String imageGroup) {
        this.imageGroup = imageGroup;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getTournamentName() {
        return tournamentName;
    }

    public void setTournamentName(String tournamentName) {
        this.tournamentName = tournamentName;
    }

    /**
     * Stays -1 until a screen sets it, so callers must treat -1 as an unknown position rather than
     * as an index.
     */
    public int getMyPositionInRanking() {
        return myPositionInRanking;
    }

    public void setMyPositionInRanking(int myPositionInRanking) {
        this.myPositionInRanking = myPositionInRanking;
    }

    /**
     * The log-in test expects one entry per tournament of each game the user plays, 3 for its test
     * user.
     */
    public List<DorrenexRankingGamer> getDorrenexRankingGamerList() {
        return dorrenexRankingGamerList;
    }

    public void setDorrenexRankingGamerList(List<DorrenexRankingGamer> dorrenexRankingGamerList) {
        this.dorrenexRankingGamerList = dorrenexRankingGamerList;
    }

    public String getShareTimelineText() {
        return shareTimelineText;
    }

    public void setShareTimelineText(String shareTimelineText) {
        this.shareTimelineText = shareTimelineText;
    }

    public String getShareTimelineType() {
        return shareTimelineType;
    }

    public void setShareTimelineType(String shareTimelineType) {
        this.shareTimelineType = shareTimelineType;
    }
}
