/*
 * Checks the SDK start and leaderboard calls against GameServer; the base class has already
 * started the server and waited until BaseInfo is enabled. Players log in or register by email
 * through LoginDeal and the tests wait for LoginManager, while scores and pages go through
 * LeaderboardApi with callbacks captured in AtomicReferences that waitUntil polls.
 */
package com.elmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elmetia.api.GameApi;
import com.elmetia.core.AppContext;
import com.elmetia.data.BaseInfo;
import com.elmetia.leaderboard.LeaderboardApi;
import com.elmetia.login.LoginManager;
import com.elmetia.network.Response;
import com.elmetia.observer.UserManager;
import com.elmetia.open.KTError;
import com.elmetia.open.KTLeaderboardPaginator;
import com.elmetia.snslogin.LoginDeal;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.GameServer;

/** The start and the leaderboard against the stand-in server. */
public class StartAndLeaderboardTest extends SdkTestBase {

    @Test
    public void startFetchesBaseInfoAndQueuesNotices() {
        assertTrue(BaseInfo.isEnabled());
        assertEquals(GameServer.GAME_ID, BaseInfo.gameId);
        // the latest messages are asked for once and queued for the login notice popup
        waitUntil(() -> !com.elmetia.core.AppData.loginNotices.isEmpty());
    }

    @Test
    public void disabledBaseInfoDisablesTheSdk() {
        // The server now answers disabled, so a second init fetches base info again and the wait
        // below ends once the SDK sees it off.
        server.setEnabled(false);
        AppContext.init(activity, "test-app-key", "test-app-secret");
        waitUntil(() -> !BaseInfo.isEnabled());
        AtomicReference<KTError> reported = new AtomicReference<>();
        LeaderboardApi.reportScore(10, "weekly", (ok, id, score, error) -> reported.set(error));
        // Checked right after the call without waiting, so a disabled SDK reports both errors
        // before returning.
        assertNotNull(reported.get());
        AtomicReference<KTError> fetched = new AtomicReference<>();
        LeaderboardApi.getLeaderboard("weekly", 0, 10, (ok, id, page, error) -> fetched.set(error));
        assertNotNull(fetched.get());
    }

    private void login(String nickname, String password, boolean register) {
        // Logging out first keeps the wait below from passing at once on the previous player's
        // session.
        UserManager.getInstance().applyUser(null);
        if (register) {
            LoginDeal.registerWithEmail(activity, nickname, password, (ok, code, message) -> { });
        } else {
            LoginDeal.loginWithEmail(null, activity, nickname, password, (ok, code, message) -> { });
        }
        waitUntil(LoginManager::isLoggedIn);
    }

    private void report(long score) {
        AtomicReference<Boolean> done = new AtomicReference<>();
        LeaderboardApi.reportScore(score, "weekly", (ok, id, s, error) -> done.set(ok));
        // done stays null until the callback runs, so the wait ends on any answer and only then is
        // success required.
        waitUntil(() -> done.get() != null);
        assertTrue(done.get());
    }

    @Test
    public void reportedScoresAreRanked() {
        login("player1", "pass1234", false);
        report(300);
        login("runner", "secret12", true);
        // player1 reports 300 and runner 500, so the page ranks runner first with rank 1 and score
        // "500", and player1 second.
        report(500);

        AtomicReference<KTLeaderboardPaginator> page = new AtomicReference<>();
        LeaderboardApi.getLeaderboard("weekly", 0, 10, (ok, id, p, error) -> page.set(p));
        waitUntil(() -> page.get() != null);
        assertEquals(2, page.get().getUsers().size());
        assertEquals("runner", page.get().getUsers().get(0).getNickname());
        assertEquals(1, page.get().getUsers().get(0).getRank());
        assertEquals("500", page.get().getUsers().get(0).getScore());
        assertEquals("player1", page.get().getUsers().get(1).getNickname());
        assertEquals(2, page.get().getUsers().get(1).getRank());
    }

    @Test
    public void reportingLoggedOutFailsWithNeedLogin() {
        UserManager.getInstance().applyUser(null);
        AtomicReference<KTError> error = new AtomicReference<>();
        LeaderboardApi.reportScore(10, "weekly", (ok, id, s, e) -> error.set(e));
        waitUntil(() -> error.get() != null);
        // 11101 is the error code this test expects when reporting while logged out.
        assertEquals(11101, error.get().code);
    }

    @Test
    public void aDeadServerEndsInAFailedResponse() {
        server.stop();
        AtomicReference<Response> reply = new AtomicReference<>();
        GameApi.getInstance().getTerms("" + BaseInfo.gameId, reply::set);
        waitUntil(() -> reply.get() != null);
        assertFalse(reply.get().isSuccess());
        // The server is started again so the base class's @After has a running server to stop.
        server = GameServer.start(18080, null);
    }
}
