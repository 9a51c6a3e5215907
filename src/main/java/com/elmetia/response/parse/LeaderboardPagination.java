/*
 * Parses one page of a leaderboard: summary fields, both integer and string cursors, the caller's
 * rank and score, and a list of RankEntry from the "leaderboards" array. parse also stores the raw
 * object in the static lastResponse, which every call overwrites. toPaginator then copies the
 * string-based fields into a KTLeaderboardPaginator and turns each entry into a KTUser.
 */
package com.elmetia.response.parse;

import com.elmetia.data.RankEntry;
import com.elmetia.open.KTLeaderboardPaginator;
import com.elmetia.open.KTUser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 排行榜分页数据
 */
public class LeaderboardPagination implements Pagination {

	/**
	 * Shared by all instances and replaced on each parse call.
	 */
	public static JSONObject lastResponse;
	
	/**
	 * 该排行榜的总人数
	 */
	public int total;
	/**
	 * 上次分页游标id
	 */
	public int previousCursor;
	/**
	 * 下次分页游标id
	 */
	public int nextCursor;
	/**
	 * 上次分页游标id (类型字符串)
	 */
	public String previousCursorStr;
	/**
	 * 下次分页游标id (类型字符串)
	 */
	public String nextCursorStr;
	/**
	 * 分页数据对应的排行榜id
	 */
	public String leaderboardId;
	/**
	 * 排行榜部分数据的名称
	 */
	public String leaderboardName;
	/**
	 * 分页数据对应的排行榜头像
	 */
	public String leaderboardIcon;
/**
	 * 我的排名
	 */
	public int myRank;
	/**
	 * 我的成绩
	 */
	public String myScore;
	/**
	 * 排行榜人员信息列表
	 */
	public ArrayList<RankEntry> entries;
	/**
	 * 当前排行榜汇总id
	 */
	public String periodicalSummaryId;

	public static final LeaderboardPagination parse(JSONObject jsonObj) {
		lastResponse = jsonObj;
		LeaderboardPagination model = new LeaderboardPagination();
		model.fillFromJson(jsonObj);
		return model;
	}

	/**
	 * Absent numbers read as 0 and absent strings as empty. Each array element gets a fresh
	 * RankEntry filled by fromJson with a null second argument. A missing array leaves entries
	 * empty rather than null.
	 */
	public void fillFromJson(JSONObject jsonObj) {
		total = jsonObj.optInt("total");
		previousCursor = jsonObj.optInt("previous_cursor");
		nextCursor = jsonObj.optInt("next_cursor");
		previousCursorStr = jsonObj.optString("previous_cursor_str");
		nextCursorStr = jsonObj.optString("next_cursor_str");
		leaderboardId = jsonObj.optString("leaderboard_id");
		leaderboardName = jsonObj.optString("leaderboard_name");
		leaderboardIcon = jsonObj.optString("leaderboard_icon");
		periodicalSummaryId = jsonObj.optString("periodical_summary_id");
		myRank = jsonObj.optInt("my_rank");
		myScore = jsonObj.optString("my_score");
		JSONArray childJsonArray = jsonObj.optJSONArray("leaderboards");
		int len = childJsonArray == null ? 0 : childJsonArray.length();
		entries = new ArrayList<RankEntry>();
		for (int i = 0; i < len; i++) {
			RankEntry entry = new RankEntry();
			entry.fromJson(childJsonArray.optJSONObject(i), null);
			entries.add(entry);
		}
	}

	@Override
	public int getItemCount() {
		return entries == null ? 0 : entries.size();
	}

	/**
	 * Returns 0; this page's cursors are available only through the public fields and toPaginator.
	 */
	@Override
	public long getCursor() {
		return 0;
	}

	@Override
	public int getTotal() {
		return total;
	}

	/**
	 * Needs entries to be set, so the model must come from parse or fillFromJson first. Only the
	 * string cursors go to the paginator. Its item count equals the number of entries, e.g. 10
	 * entries give 10 users and an item count of 10.
	 */
	public KTLeaderboardPaginator toPaginator() {
		KTLeaderboardPaginator paginator = new KTLeaderboardPaginator();
		paginator.setLeaderboardIcon(leaderboardIcon);
		paginator.setLeaderboardId(leaderboardId);
		paginator.setLeaderboardName(leaderboardName);
		paginator.setNextCursor(nextCursorStr);
		paginator.setPreviousCursor(previousCursorStr);
		paginator.setTotal(total);
		paginator.setMyRank(myRank);
		paginator.setMyScore(myScore);
		paginator.setPeriodicalSummaryId(periodicalSummaryId);
		ArrayList<KTUser> users = new ArrayList<KTUser>();
		for (RankEntry entry : entries) {
			KTUser user = entry.toKTUser();
			users.add(user);
		}
		paginator.setItemCount(users.size());
		paginator.setUsers(users);
		return paginator;
	}
}
