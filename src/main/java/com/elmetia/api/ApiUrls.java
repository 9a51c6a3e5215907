/*
 * Holds the relative endpoint paths of the server API as string constants, grouped by feature:
 * general info, topics and their replies, the image feed, user accounts, the message box and
 * rewards, leaderboards, friend lists, sharing and deep links. GameApi passes one of these
 * constants to resolveUrl, which adds the server base URL from ServerConfig at call time, and
 * hands the result to an HttpConnInfo. The class sends no requests itself; it only stores paths
 * and does the final string join.
 */
package com.elmetia.api;

import com.elmetia.core.ServerConfig;

/**
 * 
 * @Description KT API address list.
 */
public class ApiUrls {

	/**
	 * Prefix prepended to the paths below when this class is initialized.
	 */
	public static String baseUrl = "";

	// Paths of APIs
	public static final String BASE_INFO = baseUrl + "game/general/baseinfo";
	/**
	 * Static initializers run in textual order, so each constant is computed while baseUrl is
	 * still the empty string and holds just its bare path; for example, BASE_INFO equals
	 * game/general/baseinfo. Assigning baseUrl afterwards changes none of them, and the host is
	 * added only by resolveUrl.
	 */
	public static final String STATISTICS_USERS = baseUrl
			+ "game/statistics/users";

	// topic
	public static final String TOPIC_LIST = baseUrl + "game/topic/list";
	public static final String TOPIC_CREATE = baseUrl + "game/topic/create";
	public static final String TOPIC_DELETE = baseUrl + "game/topic/delete";
	public static final String IMAGE_DELETE = baseUrl + "game/image/delete";
	public static final String TOPIC_SEARCH = baseUrl + "game/topic/search";
	public static final String SEARCH_LIST = baseUrl + "game/search/list";
	/**
	 * Reply, like and user-account paths start at the root with no game/ segment, unlike the topic
	 * and image list paths. The paths here don't share one common prefix, so each must be kept
	 * exactly as written.
	 */
	public static final String TOPIC_REPLY_LIST = baseUrl
			+ "topic/reply/list";
	public static final String TOPIC_REPLY_CREATE = baseUrl
			+ "topic/reply/create";
	public static final String TOPIC_REPLY_DELETE = baseUrl
			+ "topic/reply/delete";
	public static final String TOPIC_REPLY_LIKE = baseUrl + "topic/reply/like";
	public static final String IMAGE_REPLY_LIKE = baseUrl
			+ "image/reply/like";
	public static final String TOPIC_LIKE = baseUrl + "game/topic/like";

	/**
	 * The versioned suffix is part of the path itself and is sent as written.
	 */
	public static final String MAINPAGE_CONTENT = baseUrl
			+ "game/mainpage/content_v_1_3_4";
	public static final String STORE_CONTENT = baseUrl
			+ "game/store/content";
	// image feed APIs
	public static final String IMAGE_LIST = baseUrl + "game/image/list";
	public static final String IMAGE_CREATE = baseUrl + "game/image/create";
	public static final String IMAGE_LIKE = baseUrl + "game/image/like";
	public static final String IMAGE_REPLY_LIST = baseUrl
			+ "image/reply/list";
	public static final String IMAGE_REPLY_CREATE = baseUrl
			+ "image/reply/create";
	public static final String IMAGE_REPLY_DELETE = baseUrl
			+ "image/reply/delete";

	public static final String GAME_USER_LIST = baseUrl + "game/user/list";
	public static final String USER_ACCOUNT_LIST = baseUrl
			+ "user/account/list";
	public static final String REGISTER_BY_NICKNAME = baseUrl
			+ "user/account/register_by_nickname";
	public static final String LOGIN_BY_NICKNAME = baseUrl
			+ "user/account/login_by_nickname";
	public static final String ACCOUNT_UPDATE = baseUrl
			+ "user/account/update";
	public static final String RESET_PWD = baseUrl + "user/account/resetpwd";
	public static final String BIND_EMAIL = baseUrl + "user/account/bind_email";
	public static final String MODIFY_PROFILE = baseUrl
			+ "user/account/modifyprofile";
	public static final String GAME_USER_MODIFY_PROFILE = baseUrl
			+ "game/user/modify_profile";

	public static final String UNBIND_SNS = baseUrl
			+ "user/account/unbind_sns";
	public static final String BIND_SNS = baseUrl + "user/account/bind_sns";
	public static final String FORGET_PWD = baseUrl + "user/account/forgetpwd";
	/**
	 * Same path as GAME_USER_LIST, so both names resolve to one endpoint.
	 */
	public static final String GAME_USER_LIST_ALIAS = baseUrl
			+ "game/user/list";
	public static final String POPULAR_USER_LIST = baseUrl
			+ "game/user/popularlist";
	public static final String ACCOUNT_PROFILE = baseUrl
			+ "user/account/profile";
	public static final String USER_TOPIC_FOLLOW_LIST = baseUrl
			+ "user/topicfollow/list";
	public static final String USER_TOPIC_REPLY_LIST = baseUrl
			+ "user/topic/replylist";
	public static final String USER_IMAGE_LIST = baseUrl + "user/image/list";
	public static final String USER_LIKER_LIST = baseUrl + "user/liker/list";
	public static final String USER_GAME_LIST = baseUrl
			+ "user/game/list";
	public static final String LOGIN_BY_SNS = baseUrl
			+ "user/account/login_by_sns";
	public static final String REPORT_CREATE = baseUrl
			+ "message/report/create";

	public static final String STATE_MESSAGES = baseUrl + "query/state/messages";

	public static final String REGISTER_BY_SNS = baseUrl
			+ "user/account/register_by_sns";

	public static final String PRIVACY_POLICY = baseUrl
			+ "user/account/privacypolicy";

	public static final String TERMS = baseUrl + "user/account/terms";

    // Push/Reward
    public static final String STARTUP_UPLOAD = baseUrl + "game/startup/upload";
    @Deprecated
    public static final String PUSH_TOKEN_UPLOAD = baseUrl + "game/push_token/upload";
    public static final String MSGBOX_LATEST = baseUrl + "game/msgbox/latest";
    public static final String MSGBOX_LIST = baseUrl + "game/msgbox/list";
    public static final String REWARDS_REQUEST = baseUrl + "game/rewards/request";
    public static final String MSGBOX_READ = baseUrl + "game/msgbox/read";
    public static final String MSGBOX_DELETE = baseUrl + "game/msgbox/delete";
    public static final String MSGBOX_EMPTY = baseUrl + "game/msgbox/empty";

	// LeaderBoard
    public static final String FRIENDS_LIST = baseUrl + "leaderboard/friends/list";
    /**
     * Leaderboard paths likewise begin at the root. GameApi uses LEADERBOARD_USERS_LIST in
     * getLeaderboardUsers and LEADERBOARD_SCORE_SUBMIT in submitScore.
     */
    public static final String LEADERBOARD_USERS_LIST = baseUrl + "leaderboard/users/list";
    public static final String LEADERBOARD_SCORE_SUBMIT = baseUrl + "leaderboard/score/submit";

    // Friends
	public static final String FRIEND_SEARCH = baseUrl + "friendlist/user/search";
	/**
	 * All friendship operations live under friendlist/, and GameApi calls none of them.
	 */
	public static final String FRIEND_SPECIFY = baseUrl + "friendlist/user/specify";
	public static final String FRIEND_RECOMMEND = baseUrl + "friendlist/user/recommend";
	public static final String FRIENDSHIP_REQUEST = baseUrl + "friendlist/friendships/request";
	public static final String FRIENDSHIP_ACCEPT = baseUrl + "friendlist/friendships/accept";
	public static final String FRIENDSHIP_DENY = baseUrl + "friendlist/friendships/deny";
	public static final String FRIENDSHIP_DENY_ALL = baseUrl + "friendlist/friendships/denyall";
	public static final String FRIENDSHIP_REQUESTS_LIST = baseUrl + "friendlist/friendship_requests/list";
	public static final String FRIENDSHIP_SHOW = baseUrl + "friendlist/friendships/show";
	public static final String FRIENDS_ADD_LIST = baseUrl + "friendlist/friends/add_list";
	public static final String FRIENDSHIP_REMOVE = baseUrl + "friendlist/friendships/remove";
	public static final String SNS_FRIENDS_LIST_BY = baseUrl + "friendlist/sns_friends/list_by";
	public static final String FRIENDS_LIST_BY = baseUrl + "friendlist/friends/list_by";
	public static final String FRIENDS_INVITE_TO_PLAY = baseUrl + "friendlist/friends/invite_to_play";
	public static final String FRIENDSHIP_REQUEST_CHECK = baseUrl + "friendlist/friendship_requests/check";

	public static final String GAME_USER_RANDOM_LIST = baseUrl
			+ "game/user/randomlist";
	public static final String LOGIN_REGISTER_BY_SNS = baseUrl
			+ "user/account/login_register_by_sns";

	public static final String LOGIN_REGISTER_BY_CHANNEL = baseUrl
			+ "user/account/login_register_by_channel";
	public static final String LOGIN_REGISTER_BY_DEVICE = baseUrl
			+ "user/account/login_register_by_device";

	public static final String SHARED = baseUrl + "game/share/shared";
    /**
     * Used by GameApi.requestDeeplink. The promotion-message path that GameApi calls has no
     * constant here and is passed to resolveUrl as a literal.
     */
    public static final String DEEPLINK_REQUEST = baseUrl + "game/deeplink/request";

	/**
	 * Joins ServerConfig.getBaseUrl() and the given path with no separator and no encoding. It
	 * reads the base on every call, so a changed server configuration applies to the next request.
	 * With a base ending in a slash, resolveUrl(TERMS) gives that base followed by
	 * user/account/terms; without the slash, the two parts run together. A null base or path
	 * becomes the text null in the result.
	 */
	public static String resolveUrl(String url) {
		return ServerConfig.getBaseUrl() + url;
	}
}
