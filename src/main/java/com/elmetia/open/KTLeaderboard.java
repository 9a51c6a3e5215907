package com.elmetia.open;

/**
 * Leaderboard API for the game; the calls are in leaderboard.LeaderboardApi.
 */
public class KTLeaderboard {

    /**
     * Each result carries the leaderboardId it is for, so one listener can serve several boards.
     */
    public interface OnReportScoreListener {
        public void onReportScoreResult(boolean isSuccess, String leaderboardId, long score, KTError error);
    }

    public interface OnGetLeaderboardListener {
        public void onGetLeaderboardResult(boolean isSuccess, String leaderboardId, KTLeaderboardPaginator paginator,
                KTError error);
    }
}
