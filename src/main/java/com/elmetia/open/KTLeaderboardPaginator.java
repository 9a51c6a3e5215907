/*
 * Holds one page of a leaderboard as the game receives it. Whoever builds it fills each field
 * through its setter; of its fields, only the users list can be read back through this class.
 */
package com.elmetia.open;

import java.util.ArrayList;

/**
 * One page of a leaderboard: its users in rank order, and the cursors for the pages around it.
 */
public class KTLeaderboardPaginator {
    private String leaderboardIcon;
    private String leaderboardId;
    private String leaderboardName;
    /**
     * Cursors are kept as the strings given; nothing here checks or parses them.
     */
    private String nextCursor;
    private String previousCursor;
    private int total;
    private int myRank;
    /**
     * The own score is text, like KTUser's score, while the own rank is a number.
     */
    private String myScore;
    private String periodicalSummaryId;
    private int itemCount;
    private ArrayList<KTUser> users;

    public void setLeaderboardIcon(String leaderboardIcon) {
        this.leaderboardIcon = leaderboardIcon;
    }

    public void setLeaderboardId(String leaderboardId) {
        this.leaderboardId = leaderboardId;
    }

    public void setLeaderboardName(String leaderboardName) {
        this.leaderboardName = leaderboardName;
    }

    public void setNextCursor(String nextCursor) {
        this.nextCursor = nextCursor;
    }

    public void setPreviousCursor(String previousCursor) {
        this.previousCursor = previousCursor;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setMyRank(int myRank) {
        this.myRank = myRank;
    }

    public void setMyScore(String myScore) {
        this.myScore = myScore;
    }

    public void setPeriodicalSummaryId(String periodicalSummaryId) {
        this.periodicalSummaryId = periodicalSummaryId;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    /**
     * The same list setUsers stored, or null when it was never set.
     */
    public ArrayList<KTUser> getUsers() {
        return users;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getUsers.
     */
    public void setUsers(ArrayList<KTUser> users) {
        this.users = users;
    }
}
