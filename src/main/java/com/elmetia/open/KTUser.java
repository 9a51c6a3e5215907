package com.elmetia.open;

/**
 * A user as the game sees it: the logged-in user, or a row of a leaderboard.
 */
public class KTUser {
    private String userId;
    private String nickname;
    private String headerUrl;
    /**
     * The score is kept as the text it arrived as, so it is shown as given and never added up.
     */
    private String score;
    /**
     * Rank is 0 until set.
     */
    private long rank;
    private String city;
    /** 0 not set, 1 male, 2 female */
    private int gender;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public long getRank() {
        return rank;
    }

    public void setRank(long rank) {
        this.rank = rank;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * The value is stored as given; nothing checks it against 0, 1 or 2.
     */
    public void setGender(int gender) {
        this.gender = gender;
    }
}
