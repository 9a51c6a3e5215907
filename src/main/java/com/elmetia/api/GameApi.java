/*
 * Builds and sends the SDK's HTTP calls for accounts, profiles, the message box and rewards,
 * leaderboards and deep links, through one lazily created singleton. Most request methods follow
 * the same path: buildCommonParams supplies app, device and locale fields, the method adds or
 * replaces its own fields, and, for signed calls, signParams hashes the sorted entries with the
 * app secret and the result is put last. The map is then attached to an HttpConnInfo as query or
 * post parameters, addExtraParams runs, and request is called with a numeric code, a fresh
 * ResponseParser and the caller's listener. Results arrive only through the listener.
 */
package com.elmetia.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.kryptanium.util.HashUtils;
import com.kryptanium.util.SysUtils;
import com.elmetia.core.AppContext;
import com.elmetia.core.AppData;
import com.elmetia.core.SdkInfo;
import com.elmetia.data.BaseInfo;
import com.elmetia.data.UserModel;
import com.elmetia.http.HttpConnInfo;
import com.elmetia.http.HttpRequest;
import com.elmetia.login.LoginManager;
import com.elmetia.network.Destroyable;
import com.elmetia.network.ManagerHub;
import com.elmetia.network.Response;
import com.elmetia.network.ResponseListener;
import com.elmetia.observer.UserManager;
import com.elmetia.response.parse.ResponseParser;
import com.elmetia.tools.Tools;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * Extends HttpRequest for addRequestParams and implements Destroyable, whose destroy clears the
 * singleton.
 */
public class GameApi extends HttpRequest implements Destroyable {
	private static GameApi instance = null;

	/**
	 * Registers the new instance with ManagerHub under the fully qualified class name. If the hub
	 * has no instance yet, registration is skipped and the object still works.
	 */
	private GameApi() {
		if (ManagerHub.getInstance() != null) {
			ManagerHub.getInstance().register(GameApi.class.getName(), this);
		}
	}

	/**
	 * Delegates to HttpRequest.addRequestParams with the application context. Each request method
	 * calls it after the map, including any signature, is on the connection; signParams sees only
	 * the map, so whatever this adds is not covered by the signature.
	 */
	protected void addExtraParams(HttpConnInfo conn) {
		super.addRequestParams(AppContext.getContext(), conn);
	}

	/**
	 * Creates the instance on first use and returns the same one afterwards, until destroy clears
	 * it. The null check and the assignment are not synchronized.
	 */
	public static GameApi getInstance() {
		if (instance == null) {
			instance = new GameApi();
		}
		return instance;
	}

	// ////////////////////////////////////////////////////////////////////////////////
	// //////// Override
	// ////////////////////////////////////////////////////////////////////////////////
	@Override
	public void destroy() {
		// Only clears the static reference; the next getInstance builds a new object, which
		// registers itself with ManagerHub again.
		instance = null;
	}

	/**
	 * Returns false when BaseInfo reports the service disabled, first handing a non-null listener
	 * a failed Response with a message, directly on the caller's thread. A null listener simply
	 * gets no callback. Only getLeaderboardUsers consults this check.
	 */
	private static final boolean checkEnabled(
			final ResponseListener responseListener) {
		if (!BaseInfo.isEnabled()) {
			if (null != responseListener) {
				Response response = new Response(false);
				response.setMessage("ElmeTia is disabled on portal side");
				responseListener.onResponse(response);
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns a new map on each call, so request methods can add and overwrite entries freely.
	 * LinkedHashMap keeps insertion order, and a later put on an existing key keeps the key's
	 * first position while replacing its value, as getProfile does with game_id.
	 */
	private static final LinkedHashMap<String, Object> buildCommonParams() {
		Context context = AppContext.getContext();
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("app_key", AppContext.getAppKey());
		// A game id of 0 leaves game_id out of the map, and so out of the signature. An empty
		// sdkSign leaves s_s out, which signParams skips in any case.
		if (BaseInfo.gameId != 0) {
			params.put("game_id", "" + BaseInfo.gameId);
		}
		if (!TextUtils.isEmpty(BaseInfo.sdkSign)) {
			params.put("s_s", BaseInfo.sdkSign);
		}
		params.put("channel_id", AppData.channelId);
		params.put("os", "android");
		params.put("platform", "android");
		params.put("os_version", Build.VERSION.RELEASE);
		params.put("app_name", SysUtils.getAppName(context));
		params.put("app_version", SysUtils.getVersionName(context));
		params.put("package_name", SysUtils.getPacakgeName(context));
		params.put("device_id",
				SysUtils.generateDeviceId(AppContext.getContext()));
		params.put("sdk_versioncode", "" + SdkInfo.getVersionCode());
		params.put("sdk_version", SdkInfo.getVersionName());
		params.put("language", SysUtils.iOSStyleLanguage());
		params.put("country", Locale.getDefault().getCountry());
		return params;
	}

	/**
	 * When LoginManager reports no session, a non-null listener gets a failed Response with error
	 * code 11101 and the message Need Login, and the method returns false. Only submitScore uses
	 * this check.
	 */
	private boolean checkLoggedIn(final ResponseListener responseListener) {
		if (!LoginManager.isLoggedIn()) {
			if (null != responseListener) {
				Response response = new Response(false);
				response.setErrorCode(11101);
				response.setMessage("Need Login");
				responseListener.onResponse(response);
			}
			return false;
		} else {
			return true;
		}
	}

	// Falls back to the current user's token when none is given
	private static final String resolveToken(String token) {
		// A null or empty token, or the literal text null in any letter case (for example NULL),
		// is replaced by UserManager's current token. Any other value is returned unchanged.
		if (TextUtils.isEmpty(token) || "null".equalsIgnoreCase(token)) {
			return UserManager.getInstance().getToken();
		} else {
			return token;
		}
	}

	public final void getProfile(int gameId, String userId,
			final ResponseListener responseListener) {
		LinkedHashMap<String, Object> params = buildCommonParams();
		// String concatenation turns a null userId into the text null. The game_id put here
		// replaces the value from buildCommonParams, even when gameId is 0.
		params.put("user_id", "" + userId);
		params.put("game_id", "" + gameId);

		HttpConnInfo conn = new HttpConnInfo(
				ApiUrls.resolveUrl(ApiUrls.ACCOUNT_PROFILE));
		conn.setQueryParams(params);
		addExtraParams(conn);
		conn.request(80307, new ResponseParser(),
				responseListener);
	}

	public final void registerBySns(String game_id, String nickname,
			String sns_user_id, String snstype,
			final ResponseListener responseListener) {
		LinkedHashMap<String, Object> params = buildCommonParams();

		params.put("game_id", game_id);
		params.put("sns_user_id", sns_user_id);
		params.put("nickname", nickname);
		params.put("snstype", snstype);
		// Sign
		params.put("signature", signParams(params));

		HttpConnInfo conn = new HttpConnInfo(
				ApiUrls.resolveUrl(ApiUrls.REGISTER_BY_SNS));
		// Every signed call here posts its parameters, and every unsigned one sends them in the
		// query string.
		conn.setPostParams(params);
		addExtraParams(conn);
		conn.request(80313, new ResponseParser(),
				responseListener);

	}

	/**
	 * Update current user's profile
	 */
	public final void modifyProfile(String game_id, UserModel model,
			String password, byte[] headData,
			final ResponseListener responseListener) {
		LinkedHashMap<String, Object> params = buildCommonParams();

		Tools.putParam(params, "city", model.city);
		Tools.putParam(params, "email", model.email);
		Tools.putParam(params, "gender", model.gender);
		// The token goes through resolveToken, so a null or empty userToken in the model falls
		// back to the logged-in user's token.
		Tools.putParam(params, "user_token", resolveToken(model.userToken));

		Tools.putParam(params, "nickname", model.nickname);

		Tools.putParam(params, "email", model.email);

		// The password is hashed with HashUtils and sent only when non-empty; otherwise the key is
		// absent.
		if (!TextUtils.isEmpty(password)) {
			params.put("password", HashUtils.hash(password));
		}

		Tools.putParam(params, "game_id", game_id);

		// headdata holds the byte array. signParams drops this key, so the bytes never enter the
		// signed string, and the connection is switched to multipart before the parameters are
		// set.
		Tools.putParam(params, "headdata", headData);

		// Sign
		params.put("signature", signParams(params));

		HttpConnInfo conn = new HttpConnInfo(
				ApiUrls.resolveUrl(ApiUrls.MODIFY_PROFILE));
		conn.setMultipart(true);
		conn.setPostParams(params);
		addExtraParams(conn);
		conn.request(80308, new ResponseParser(),
				responseListener);
	}

	public final void resetPassword(String game_id, String password,
			String newpassword, String token,
			final ResponseListener responseListener) {
		LinkedHashMap<String, Object> params = buildCommonParams();
		params.put("game_id", game_id);
		// Both the current and the new password are hashed before they are signed and sent.
		params.put("password", HashUtils.hash(password));
		params.put("newpassword", HashUtils.hash(newpassword));
		params.put("user_token", resolveToken(token));
		// Sign
		params.put("signature", signParams(params));

		HttpConnInfo conn = new HttpConnInfo(
				ApiUrls.resolveUrl(ApiUrls.RESET_PWD));
		conn.setPostParams(params);
		addExtraParams(conn);
		conn.request(80313, new ResponseParser(), responseListener);
	}

	public final void loginBySns(String game_id, String snsType, String snsId,
			final ResponseListener responseListener) {
		LinkedHashMap<String, Object> params = buildCommonParams();
		params.put("snstype", snsType);
		params.put("game_id", game_id);
		params.put("sns_user_id", snsId);
		// Sign
		params.put("signature", signParams(params));
		// Http
		HttpConnInfo conn = new HttpConnInfo(
				ApiUrls.resolveUrl(ApiUrls.LOGIN_BY_SNS));
		conn.setPostParams(params);
		addExtraParams(conn);
		conn.request(80313, new ResponseParser(), responseListener);
	}

	public final void loginByNickname(final String username,
			final String password, String game_id,
			final ResponseListener responseListener) {
		LinkedHashMap<String, Object> params = buildCommonParams();
		params.put("username", username);
		params.put("password", HashUtils.hash(password));
		params.put("game_id", game_id);

		// Sign
		params.put("signature", signParams(params));
		// Http
		HttpConnInfo conn = new HttpConnInfo(
				ApiUrls.resolveUrl(ApiUrls.LOGIN_BY_NICKNAME));
		conn.setPostParams(params);
		addExtraParams(conn);
		conn.request(80303, new ResponseParser(),
				responseListener);
	}

	public final void getPrivacyPolicy(String game_id,
			final ResponseListener responseListener) {
		LinkedHashMap<String, Object> params = buildCommonParams();
		params.put("game_id", game_id);

		HttpConnInfo conn = new HttpConnInfo(
				ApiUrls.resolveUrl(ApiUrls.PRIVACY_POLICY));
		conn.setQueryParams(params);
		addExtraParams(conn);
		conn.request(90114, new ResponseParser(),
				responseListener);
	}

	public final void getTerms(String game_id,
			final ResponseListener responseListener) {
		LinkedHashMap<String, Object> params = buildCommonParams();
		params.put("game_id", game_id);

		HttpConnInfo conn = new HttpConnInfo(
				ApiUrls.resolveUrl(ApiUrls.TERMS));
		conn.setQueryParams(params);
		addExtraParams(conn);
		conn.request(90114, new ResponseParser(), responseListener);
	}

	public final void registerByNickname(String game_id, String nickname,
			String password, final ResponseListener responseListener) {
		LinkedHashMap<String, Object> params = buildCommonParams();
		params.put("password", HashUtils.hash(password));
		params.put("username", nickname);
		params.put("game_id", game_id);

		// Sign
		params.put("signature", signParams(params));
		// Request
		HttpConnInfo conn = new HttpConnInfo(
				ApiUrls.resolveUrl(ApiUrls.REGISTER_BY_NICKNAME));
		conn.setMultipart(true);
		conn.setPostParams(params);
		addExtraParams(conn);
		conn.request(80302, new ResponseParser(),
				responseListener);
	}

	public final void updateAccount(LinkedHashMap<String, Object> params,
			String token, final ResponseListener responseListener) {
		// Works on the caller's map directly instead of on buildCommonParams, so the caller must
		// supply any common fields it needs. After the call, the map still holds user_token and
		// signature.
		params.put("user_token", resolveToken(token));

		// Sign
		params.put("signature", signParams(params));

		HttpConnInfo conn = new HttpConnInfo(
				ApiUrls.resolveUrl(ApiUrls.ACCOUNT_UPDATE));
		conn.setPostParams(params);
		addExtraParams(conn);
		conn.request(80304, new ResponseParser(),
				responseListener);
	}

	public final void forgetPassword(String game_id, String email,
			final ResponseListener responseListener) {
		LinkedHashMap<String, Object> params = buildCommonParams();
		params.put("game_id", game_id);
		params.put("email", email);

		// Sign
		params.put("signature", signParams(params));
		// Request
		HttpConnInfo conn = new HttpConnInfo(
				ApiUrls.resolveUrl(ApiUrls.FORGET_PWD));
		conn.setPostParams(params);
		addExtraParams(conn);
		conn.request(80306, new ResponseParser(), responseListener);
	}

	/**
	 * Get BaseInfo
	 */
	public void getBaseInfo(String appKey, String version, String channelId,
			final ResponseListener responseListener) {
		LinkedHashMap<String, Object> params = buildCommonParams();

		// The arguments replace app_key, app_version and channel_id from buildCommonParams, and a
		// null version becomes the text null. This call is not signed.
		params.put("app_key", appKey);
		params.put("app_version", "" + version);
		params.put("channel_id", channelId);
		// Http
		HttpConnInfo conn = new HttpConnInfo(
				ApiUrls.resolveUrl(ApiUrls.BASE_INFO));
		conn.setQueryParams(params);
		addExtraParams(conn);
		conn.request(70001, new ResponseParser(), responseListener);
	}

	public void uploadStartupInfo(String open_udid, String device_id,
			String game_id, String user_token,
			final ResponseListener responseListener) {
		LinkedHashMap<String, Object> params = buildCommonParams();

		params.put("device_id", device_id);
		params.put("open_udid", open_udid);
		params.put("game_id", game_id);

		// A null token leaves user_token out entirely, while an empty one is still sent, replaced
		// by the current user's token through resolveToken.
		if (user_token != null) {
			params.put("user_token", resolveToken(user_token));
		}
		// Sign
		params.put("signature", signParams(params));

		HttpConnInfo conn = new HttpConnInfo(
				ApiUrls.resolveUrl(ApiUrls.STARTUP_UPLOAD));
		conn.setPostParams(params);
		addExtraParams(conn);
		conn.request(60001, new ResponseParser(),
				responseListener);
	}

	public void getMsgboxList(String open_udid, String device_id,
			String game_id, int last_msg_id, int pagesize, String user_token,
			final ResponseListener responseListener) {
		LinkedHashMap<String, Object> params = buildCommonParams();

		params.put("device_id", device_id);
		params.put("open_udid", open_udid);
		params.put("game_id", game_id);
		// Numeric paging values are sent as decimal strings.
		params.put("last_msg_id", "" + last_msg_id);
		params.put("pagesize", "" + pagesize);

		if (user_token != null) {
			params.put("user_token", resolveToken(user_token));
		}

		HttpConnInfo conn = new HttpConnInfo(
				ApiUrls.resolveUrl(ApiUrls.MSGBOX_LIST));
		conn.setQueryParams(params);
		addExtraParams(conn);
		conn.request(60004, new ResponseParser(),
				responseListener);
	}

	public void getLatestMsgbox(String open_udid, String device_id,
			String game_id, String last_msg_id, String user_token,
			final ResponseListener responseListener) {
		LinkedHashMap<String, Object> params = buildCommonParams();
		params.put("device_id", device_id);
		params.put("open_udid", open_udid);
		params.put("game_id", game_id);
		params.put("last_msg_id", last_msg_id);
		if (user_token != null) {
			params.put("user_token", resolveToken(user_token));
		}

		HttpConnInfo conn = new HttpConnInfo(
				ApiUrls.resolveUrl(ApiUrls.MSGBOX_LATEST));
		conn.setQueryParams(params);
		addExtraParams(conn);
		conn.request(60003, new ResponseParser(),
				responseListener);
	}

	public void requestReward(String device_id, String open_udid,
			String game_id, String msg_id, String user_token,
			final ResponseListener responseListener) {
		LinkedHashMap<String, Object> params = buildCommonParams();
		params.put("device_id", device_id);
		params.put("open_udid", open_udid);
		params.put("game_id", game_id);
		params.put("msg_id", msg_id);
		if (user_token != null) {
			params.put("user_token", resolveToken(user_token));
		}
		// Sign
		params.put("signature", signParams(params));

		HttpConnInfo conn = new HttpConnInfo(
				ApiUrls.resolveUrl(ApiUrls.REWARDS_REQUEST));
		conn.setMultipart(true);
		conn.setPostParams(params);
		addExtraParams(conn);
		conn.request(60005, new ResponseParser(),
				responseListener);
	}

	public void readMessages(String device_id, String open_udid,
			String game_id, String msg_ids, String user_token,
			final ResponseListener responseListener) {
		LinkedHashMap<String, Object> params = buildCommonParams();
		params.put("device_id", device_id);
		params.put("open_udid", open_udid);
		params.put("game_id", game_id);
		params.put("msg_ids", msg_ids);
		if (user_token != null) {
			params.put("user_token", resolveToken(user_token));
		}
		// Sign
		params.put("signature", signParams(params));

		HttpConnInfo conn = new HttpConnInfo(
				ApiUrls.resolveUrl(ApiUrls.MSGBOX_READ));
		conn.setMultipart(true);
		conn.setPostParams(params);
		addExtraParams(conn);
		conn.request(60006, new ResponseParser(),
				responseListener);
	}

	public void deleteMessage(String open_udid, String device_id,
			String msg_id, String game_id, String user_token,
			final ResponseListener responseListener) {
		LinkedHashMap<String, Object> params = buildCommonParams();
		params.put("device_id", device_id);
		params.put("open_udid", open_udid);
		params.put("msg_id", msg_id);
		params.put("game_id", game_id);
		if (user_token != null) {
			params.put("user_token", resolveToken(user_token));
		}
		// Sign
		params.put("signature", signParams(params));

		HttpConnInfo conn = new HttpConnInfo(
				ApiUrls.resolveUrl(ApiUrls.MSGBOX_DELETE));
		conn.setPostParams(params);
		addExtraParams(conn);
		conn.request(600010, new ResponseParser(),
				responseListener);
	}

	public void getRandomUsers(String game_id, int count,
			final ResponseListener responseListener) {
		LinkedHashMap<String, Object> params = buildCommonParams();
		params.put("game_id", game_id);
		params.put("count", "" + count);

		HttpConnInfo conn = new HttpConnInfo(
				ApiUrls.resolveUrl(ApiUrls.GAME_USER_RANDOM_LIST));
		conn.setQueryParams(params);
		addExtraParams(conn);
		conn.request(500017, new ResponseParser(),
				responseListener);
	}

	public void requestDeeplink(String game_id, String device_id,
			String msg_id, String sign, String open_udid,
			final ResponseListener responseListener) {
		LinkedHashMap<String, Object> params = buildCommonParams();
		params.put("game_id", game_id);
		params.put("device_id", device_id);
		params.put("msg_id", msg_id);
		// Concatenation turns a null open_udid into the text null, and that text is what gets
		// signed. device_id above replaces the generated value from buildCommonParams.
		params.put("open_udid", "" + open_udid);

		// Sign
		params.put("signature", signParams(params));

		HttpConnInfo conn = new HttpConnInfo(
				ApiUrls.resolveUrl(ApiUrls.DEEPLINK_REQUEST));
		conn.setPostParams(params);
		addExtraParams(conn);
		conn.request(600012, new ResponseParser(),
				responseListener);
	}

	public void getPromotionMessage(String messageId,
			final ResponseListener responseListener) {
		LinkedHashMap<String, Object> params = buildCommonParams();
		params.put("msg_id", messageId);
		// Sign
		params.put("signature", signParams(params));
		HttpConnInfo conn = new HttpConnInfo(
				ApiUrls.resolveUrl("game/message/promotion"));
		conn.setPostParams(params);

		addExtraParams(conn);
		conn.request(500016, new ResponseParser(),
				responseListener);
	}

	/**
	 * Builds the signature from every map entry except s_s, images0 and headdata. The TreeSet
	 * sorts keys in natural string order; each entry is written as key%3Dvalue, the entries are
	 * joined with %26, the app secret is put in front, and HashUtils hashes the result. Values are
	 * written by string concatenation, so numbers appear in decimal and null as null. With entries
	 * app_key=K, os=android and game_id=7 and secret S, the hashed string is
	 * Sapp_key%3DK%26game_id%3D7%26os%3Dandroid.
	 */
	private static final String signParams(
			LinkedHashMap<String, Object> params) {
		String appSecret = AppContext.getAppSecret();
		Set<String> sortedKeySets = new TreeSet<String>(params.keySet());
		// "s_s" is not part of the signature
		if (sortedKeySets.contains("s_s")) {
			sortedKeySets.remove("s_s");
		}
		// Should remove "images0" and "headdata" params
		if (sortedKeySets.contains("images0")) {
			sortedKeySets.remove("images0");
		}
		if (sortedKeySets.contains("headdata")) {
			sortedKeySets.remove("headdata");
		}

		String signatureParams = "";
		boolean firstIteration = true;
		// firstIteration keeps %26 off the front. The string is rebuilt for each key, so its cost
		// grows with the number of entries.
		for (String key : sortedKeySets) {
			signatureParams = signatureParams
					+ (firstIteration ? "" : "%26") + key + "%3D"
					+ params.get(key);
			firstIteration = false;
		}

		// Callers put signature into the map only after this returns, so it is never part of its
		// own input.
		return HashUtils.hash(appSecret + signatureParams);
	}

	/**
	 * Update the user's nickname for the current game
	 */
	public final void updateProfile(UserModel user,
			final ResponseListener responseListener) {
		LinkedHashMap<String, Object> params = buildCommonParams();

		Tools.putParam(params, "nickname", user.nickname);
		// game_id comes from BaseInfo.gameId, not from an argument. user_token comes from the
		// model and falls back to the current token when it is empty.
		Tools.putParam(params, "game_id", BaseInfo.gameId);
		Tools.putParam(params, "user_token", resolveToken(user.userToken));

		params.put("signature", signParams(params));

		HttpConnInfo conn = new HttpConnInfo(
				ApiUrls.resolveUrl(ApiUrls.GAME_USER_MODIFY_PROFILE));
		conn.setMultipart(true);
		conn.setPostParams(params);
		addExtraParams(conn);
		conn.request(80308, new ResponseParser(),
				responseListener);
	}

	public void getLeaderboardUsers(String gameId, String userId,
			String leaderboardId, String type, int cursor, int count,
			ResponseListener responseListener) {
		// Returns without a request when the service is disabled; the listener has already
		// received a failed response.
		if (!checkEnabled(responseListener)) {
			return;
		}

		LinkedHashMap<String, Object> params = buildCommonParams();

		params.put("game_id", gameId);

		if (userId != null) {
			params.put("user_id", userId);
		}

		params.put("leaderboard_id", leaderboardId);

		// Set type
		if (type != null) {
			params.put("type", type);
		}

		// cursor and count go in as boxed Integers, not as strings as in the other methods.
		params.put("cursor", cursor);
		params.put("count", count);

		// Http
		HttpConnInfo conn = new HttpConnInfo(
				ApiUrls.resolveUrl(ApiUrls.LEADERBOARD_USERS_LIST));
		conn.setQueryParams(params);
		addExtraParams(conn);
		conn.request(50001, new ResponseParser(),
				responseListener);
	}

	public void submitScore(String game_id, String leaderboard_id,
			String scores, final ResponseListener responseListener) {
		// Returns early, after reporting error 11101, when nobody is logged in.
		if (!checkLoggedIn(responseListener)) {
			return;
		}

		LinkedHashMap<String, Object> params = buildCommonParams();
		params.put("game_id", game_id);
		// Passing null makes resolveToken always use the current user's token.
		params.put("user_token", resolveToken(null));
		params.put("leaderboard_id", leaderboard_id);
		params.put("scores", scores);
		// Sign
		params.put("signature", signParams(params));

		HttpConnInfo conn = new HttpConnInfo(
				ApiUrls.resolveUrl(ApiUrls.LEADERBOARD_SCORE_SUBMIT));
		conn.setPostParams(params);
		addExtraParams(conn);
		conn.request(500014, new ResponseParser(),
				responseListener);
	}
}
