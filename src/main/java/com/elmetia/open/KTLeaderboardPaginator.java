package com.elmetia.open;

import java.util.ArrayList;

/**
 * One page of a leaderboard: its users in rank order, and the cursors for the pages around it.
 */
public class KTLeaderboardPaginator {
    private String leaderboardIcon;
    private String leaderboardId;
    private String leaderboardName;
    private String nextCursor;
    private String previousCursor;
    private int total;
    private int myRank;
    private String myScore;
    private String periodicalSummaryId;
    private int itemCount;
    private ArrayList<KTUser> users;

    public String getLeaderboardIcon() {
        return leaderboardIcon;
    }

    public void setLeaderboardIcon(String leaderboardIcon) {
        this.leaderboardIcon = leaderboardIcon;
    }

    public String getLeaderboardId() {
        return leaderboardId;
    }

    public void setLeaderboardId(String leaderboardId) {
        this.leaderboardId = leaderboardId;
    }

    public String getLeaderboardName() {
        return leaderboardName;
    }

    public void setLeaderboardName(String leaderboardName) {
        this.leaderboardName = leaderboardName;
    }

    public String getNextCursor() {
        return nextCursor;
    }

    public void setNextCursor(String nextCursor) {
        this.nextCursor = nextCursor;
    }

    public String getPreviousCursor() {
        return previousCursor;
    }

    public void setPreviousCursor(String previousCursor) {
        this.previousCursor = previousCursor;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getMyRank() {
        return myRank;
    }

    public void setMyRank(int myRank) {
        this.myRank = myRank;
    }

    public String getMyScore() {
        return myScore;
    }

    public void setMyScore(String myScore) {
        this.myScore = myScore;
    }

    public String getPeriodicalSummaryId() {
        return periodicalSummaryId;
    }

    public void setPeriodicalSummaryId(String periodicalSummaryId) {
        this.periodicalSummaryId = periodicalSummaryId;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public ArrayList<KTUser> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<KTUser> users) {
        this.users = users;
    }
}
