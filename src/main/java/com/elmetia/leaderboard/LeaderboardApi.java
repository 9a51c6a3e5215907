/*
 * Public leaderboard calls that check the portal-side enable flag and then go through GameApi,
 * turning each Response into a listener callback. When the feature is disabled, the listener is
 * told of failure at once with a fixed message and no request is sent. On a server failure, the
 * response message fills all three KTError fields and the response's error code is copied onto the
 * error. Every callback is skipped when the listener is null.
 */
package com.elmetia.leaderboard;

import com.elmetia.api.GameApi;
import com.elmetia.data.BaseInfo;
import com.elmetia.login.LoginManager;
import com.elmetia.network.Response;
import com.elmetia.network.ResponseListener;
import com.elmetia.open.KTError;
import com.elmetia.open.KTLeaderboard;
import com.elmetia.response.parse.LeaderboardPagination;

public class LeaderboardApi {
	/**
	 * The score is sent as its decimal string, for example 1500 becomes "1500". The listener gets
	 * back the same long value and leaderboard id.
	 */
	public static void reportScore(final long score, final String leaderboardId, final KTLeaderboard.OnReportScoreListener listener) {
		if (!BaseInfo.isEnabled()) {
			if (listener != null) {
				String errorMsg = "ElmeTia is disabled on portal side";
				listener.onReportScoreResult(false, leaderboardId, score, new KTError(errorMsg, errorMsg, errorMsg));
			}
			return;
		}
		// The game id also goes as a string; the anonymous listener turns the response into the
		// single callback.
		GameApi.getInstance().submitScore(String.valueOf(BaseInfo.gameId), leaderboardId, String.valueOf(score), new ResponseListener() {
			
			@Override
			public void onResponse(Response response) {
				if (response.isSuccess()) {
					if (listener != null) {
						listener.onReportScoreResult(true, leaderboardId, score, null);
					}
				} else {
					if (listener != null) {
						String msg = response.getMessage();
						KTError ktError = new KTError(msg, msg, msg);
						ktError.code = response.getErrorCode();
						listener.onReportScoreResult(false, leaderboardId, score, ktError);
					}
				}
			}
		});
	}
	
	
	/**
	 * startIndex and count pass through unchanged for paging; on success the listener gets the
	 * paginator built from the parsed response.
	 */
	public static void getLeaderboard(final String leaderboardId, int startIndex, int count, final KTLeaderboard.OnGetLeaderboardListener listener) {
		if (!BaseInfo.isEnabled()) {
			if (listener != null) {
				String errorMsg = "ElmeTia is disabled on portal side";
				listener.onGetLeaderboardResult(false, leaderboardId, null, new KTError(errorMsg, errorMsg, errorMsg));
			}
			return;
		}
		// The current user's id is sent only when someone is logged in and is null otherwise; the
		// fourth argument is always null here.
		GameApi.getInstance().getLeaderboardUsers(String.valueOf(BaseInfo.gameId), LoginManager.isLoggedIn() ? LoginManager.getCurrentUser().userId : null, leaderboardId, null, startIndex, count, new ResponseListener() {
			
			@Override
			public void onResponse(Response responseObject) {
				if (responseObject.isSuccess()) {
					if (listener != null) {
						// parseResult is cast to LeaderboardPagination, so a successful response
						// must parse to that type; parsing happens only when a listener exists.
						LeaderboardPagination pagination = (LeaderboardPagination) responseObject.parseResult();
						listener.onGetLeaderboardResult(true, leaderboardId, pagination.toPaginator(), null);
			        }
				} else {
					if (listener != null) {
						String msg = responseObject.getMessage();
						KTError ktError = new KTError(msg, msg, msg);
						ktError.code = responseObject.getErrorCode();
						listener.onGetLeaderboardResult(false, leaderboardId, null, ktError);
					}
				}
			}
		});
	}
}
