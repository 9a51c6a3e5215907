/*
 * Checks three pieces that run without a started SDK: BaseInfo, whose values live in static fields
 * that the tests read back; the ResponseParser, which must turn each reply type code into a model
 * whose fields are read by reflection; and AuthCheckListener, which must send token errors to
 * onAuthExpired and pass everything else on. BaseInfo is reset after every test because its static
 * state outlives the test.
 */
package com.elmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elmetia.auth.AuthCheckListener;
import com.elmetia.data.BaseInfo;
import com.elmetia.network.Response;
import com.elmetia.response.parse.ResponseParser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Base info, the response parser and the auth check: they need no started SDK. */
@RunWith(RobolectricTestRunner.class)
public class DataAndParserTest {

    @After
    public void disableBaseInfo() {
        // a later SDK start then waits for its own base info
        BaseInfo.parse("{\"enabled\":\"off\"}");
    }

    @Test
    public void savedBaseInfoIsLoadedBack() {
        Context context = RuntimeEnvironment.getApplication();
        // The second parse overwrites the fields with game id 9, so reading 7 after load shows
        // that load restores the saved copy rather than keeping the current values.
        BaseInfo.parse("{\"app_info\":{\"game_id\":7,\"app_name\":\"Seven\"},"
                + "\"thirdparty_keys\":{\"analytics_game\":\"g7\"}}");
        BaseInfo.save(context);
        BaseInfo.parse("{\"app_info\":{\"game_id\":9,\"app_name\":\"Nine\"},"
                + "\"thirdparty_keys\":{\"analytics_game\":\"g9\"}}");
        assertEquals(9, BaseInfo.gameId);

        BaseInfo.load(context);
        assertEquals(7, BaseInfo.gameId);
        assertEquals("Seven", BaseInfo.appName);
        assertEquals("g7", BaseInfo.gameAnalyticsKey);
    }

    @Test
    public void onlyEnabledOffDisables() {
        BaseInfo.parse("{\"enabled\":\"off\"}");
        assertFalse(BaseInfo.isEnabled());
        BaseInfo.parse("{\"enabled\":\"on\"}");
        assertTrue(BaseInfo.isEnabled());
        BaseInfo.parse("{\"enabled\":\"off\"}");
        // After "off", parsing a reply with no enabled key turns it back on: a missing key counts
        // as enabled.
        BaseInfo.parse("{}");
        assertTrue(BaseInfo.isEnabled());
    }

    @Test
    public void storeConfigWithoutTriggersStillParsesTheRest() {
        // An empty store_config must not stop parsing: the key after it is still read.
        BaseInfo.parse("{\"store_config\":{},\"thirdparty_keys\":{\"analytics_game\":\"after-store\"}}");
        assertEquals("after-store", BaseInfo.gameAnalyticsKey);
        assertTrue(BaseInfo.isEnabled());
    }

    @Test
    public void parserGivesEachTypeItsModel() throws Exception {
        String user = "{\"nickname\":\"nick\"}";
        String gameUsers = "{\"time\":77,\"users\":[{\"user_id\":\"g1\"}]}";
        String notices = "{\"last_msg_id\":\"0\",\"contents\":[{\"msg_id\":\"42\",\"title\":\"hello\"}]}";
        String rewards = "{\"contents\":[{\"id\":\"coin\",\"count\":3}]}";
        // Each row is {type code, reply JSON, dotted field path, expected value}; several codes
        // share one body to show they build the same kind of model. 77L must be a Long because
        // assertEquals compares the boxed field value, so an int time field would read back as
        // Integer and fail.
        Object[][] cases = {
                {90114, "{\"content\":\"text\"}", "content", "text"},
                {500017, "{\"users\":[{\"user_id\":\"u5\"}]}", "users.0.userId", "u5"},
                {50003, gameUsers, "users.0.userId", "g1"},
                {80301, gameUsers, "time", 77L},
                {80105, "{\"installations\":\"1000\"}", "installations", "1000"},
                {50001, "{\"leaderboard_id\":\"weekly\"}", "leaderboardId", "weekly"},
                {80302, user, "nickname", "nick"},
                {80303, user, "nickname", "nick"},
                {80304, user, "nickname", "nick"},
                {80307, user, "nickname", "nick"},
                {80308, user, "nickname", "nick"},
                {80313, user, "nickname", "nick"},
                {80305, "{\"games\":[{\"name\":\"Go\"}]}", "games.0.name", "Go"},
                {80306, "{\"email\":\"a@b.c\"}", "email", "a@b.c"},
                {60003, notices, "lastMsgId", "42"},
                {60004, notices, "notices.0.title", "hello"},
                {60005, rewards, "rewards.0.id", "coin"},
                {60006, rewards, "rewards.0.count", 3},
                {600012, "{\"contents\":{\"link_schems\":\"game://open\"}}", "link", "game://open"},
        };
        ResponseParser parser = new ResponseParser();
        for (Object[] c : cases) {
            Object model = parser.parse(reply((Integer) c[0], (String) c[1]));
            // The message names the type code so a failing row can be found.
            assertEquals("type " + c[0], c[3], read(model, (String) c[2]));
        }
        // An unknown type code yields no model.
        assertNull(parser.parse(reply(12345, "{\"content\":\"text\"}")));
    }

    @Test
    public void authCheckDivertsOnlyTheTokenErrors() {
        List<Integer> passed = new ArrayList<>();
        List<Integer> expired = new ArrayList<>();
        // passed collects the error code of every response the check forwards to the wrapped
        // listener.
        AuthCheckListener check = new AuthCheckListener(null, r -> passed.add(r.getErrorCode())) {
            @Override
            public void onAuthExpired() {
                expired.add(1);
            }
        };
        // 150101, 150102 and 150104 count as expired and are not forwarded; 150103 is forwarded,
        // and so is the successful reply, whose error code reads 0.
        for (int code : new int[] {150101, 150102, 150104, 150103}) {
            check.onResponse(new Response(1, false, code));
        }
        check.onResponse(new Response(1, true));
        assertEquals(3, expired.size());
        assertEquals(List.of(150103, 0), passed);
    }

    private static Response reply(int type, String json) throws Exception {
        Response response = new Response(type, true);
        response.setJsonData(new JSONObject(json));
        return response;
    }

    /** Follows a dotted path of field names and list indexes. */
    private static Object read(Object target, String path) throws Exception {
        // Splits on a literal dot: "users.0.userId" reads field users, takes index 0 of that list,
        // then reads its userId field. getDeclaredField sees only fields declared on the object's
        // own class, not inherited ones.
        for (String part : path.split("\\.")) {
            if (target instanceof List) {
                target = ((List<?>) target).get(Integer.parseInt(part));
            } else {
                Field field = target.getClass().getDeclaredField(part);
                // Lets private model fields be read.
                field.setAccessible(true);
                target = field.get(target);
            }
        }
        return target;
    }
}
