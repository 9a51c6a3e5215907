/*
 * Drives SNS login the way a player does: open the message center, tap the login text, then the
 * Facebook button, and either reach SnsRegisterController to pick a nickname or be logged straight
 * in. Each result the game's listener receives is collected, and assertToldAndClosed requires
 * exactly one success carrying the nickname, then LiteHomeMsgPage on top with no dialog over it. A
 * third test calls GameApi.registerBySns and LoginDeal.handleLoginResponse directly to check what
 * the login saves. Every test begins logged out.
 */
package com.elmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.elmetia.account.LoginLauncher;
import com.elmetia.api.GameApi;
import com.elmetia.core.AppData;
import com.elmetia.data.UserModel;
import com.elmetia.login.LoginManager;
import com.elmetia.observer.ChangeNotifier;
import com.elmetia.observer.CommunitySettings;
import com.elmetia.observer.UserManager;
import com.elmetia.open.KTUser;
import com.elmetia.page.LiteHomeMsgPage;
import com.elmetia.page.SnsRegisterController;
import com.elmetia.snslogin.LoginDeal;
import com.elmetia.res.R;
import com.kryptanium.plugin.KTPluginError;
import com.kryptanium.plugin.KTPluginExecutor;
import com.kryptanium.plugin.sns.KTSNS;
import com.kryptanium.util.LocalStorage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** SNS login and SNS register from an SNS button of LoginPage. */
public class SnsLoginTest extends SdkTestBase {
    /** What the game's KTLoginListener heard: {isSuccess, KTUser}. */
    private final List<Object[]> results = new ArrayList<>();
    /**
     * Set by each clickSnsButton and read by typeNicknameAndRegister, so a nickname can only be
     * typed after a button click.
     */
    private View root;

    @Before
    public void loggedOut() {
        UserManager.getInstance().applyUser(null);
    }

    @Test
    public void firstSnsLoginRegistersWithTheTypedNickname() {
        int[] profileUpdates = {0};
        // Counts every change it hears; because the count is raised before the comparison, it
        // returns true each time.
        ChangeNotifier.ChangeListener listener = change -> ++profileUpdates[0] > 0;
        ChangeNotifier.getInstance().addListener(listener);
        try {
            registerBySns("sky walker");
            assertEquals(activity.getString(R.string.nicknameInvalidChars), ShadowToast.getTextOfLatestToast());
            // A nickname with a space is refused by a toast, and no login happens.
            assertFalse(LoginManager.isLoggedIn());

            typeNicknameAndRegister("Skywalker");
            waitUntil(LoginManager::isLoggedIn);
            UserModel user = UserManager.getInstance().getCurrentUser();
            assertEquals("Skywalker", user.nickname);
            assertEquals("facebook", user.snsType);
            // The first SNS login stores "1" under the name-change key built from the user's id.
            assertEquals("1", LocalStorage.getString(activity, "rms_community_datacache_type",
                    "rms_community_datacache_name_change_isfrist_login" + user.userId, null));
            assertToldAndClosed("Skywalker");
            // the profile update goes out even though the SNS user has no avatar
            waitUntil(() -> profileUpdates[0] > 0);
        } finally {
            // Removed in finally, so the shared notifier drops this listener even when an
            // assertion fails.
            ChangeNotifier.getInstance().unregister(listener);
        }
    }

    @Test
    public void secondSnsLoginLogsStraightIn() {
        registerBySns("Skywalker");
        waitUntil(LoginManager::isLoggedIn);
        UserManager.getInstance().logout();
        // Clearing results leaves only the second login's result for assertToldAndClosed, which
        // expects exactly one.
        results.clear();

        clickSnsButton();
        waitUntil(LoginManager::isLoggedIn);
        assertEquals("Skywalker", UserManager.getInstance().getCurrentUser().nickname);
        assertToldAndClosed("Skywalker");
    }

    @Test
    public void snsLoginOfAnAccountWithoutNicknameSavesTheUserAndTheSettings() {
        AppData.getInstance().setCurrentUser(null);
        // Both are cleared first, so the asserts below show that handling the login response
        // restores them.
        CommunitySettings.getInstance().setAlwaysSendMessage(false);
        // Facebook is authorized first; both callbacks ignore the outcome.
        KTSNS.authorize(activity, "facebook", new KTPluginExecutor.Callback() {
            public void onExecutionSuccess(Object result) {
            }

            public void onExecutionFailure(KTPluginError error) {
            }
        });
        boolean[] told = {false};
        // An empty nickname is sent; the reply is handled on the UI thread, and the callback flags
        // the test only when ok is true.
        GameApi.getInstance().registerBySns("1001", "", "sky-id", "facebook", r -> activity.runOnUiThread(
                () -> LoginDeal.handleLoginResponse(activity, r, "facebook", "sky-id", (ok, code, message) -> told[0] = ok)));
        waitUntil(() -> told[0]);
        assertTrue(CommunitySettings.getInstance().isAlwaysSendMessage());
        // currentUser is read through reflection and must carry the nickname of UserManager's
        // user.
        KTUser saved = ReflectionHelpers.getField(AppData.getInstance(), "currentUser");
        assertEquals(UserManager.getInstance().getCurrentUser().nickname, saved.getNickname());
    }

    private void registerBySns(String nickname) {
        clickSnsButton();
        waitUntil(() -> LoginLauncher.getLoginWidget().getTopController() instanceof SnsRegisterController);
        // After the register page is on top, 400 ms of idling lets its animation finish before
        // checking that no loading dialog is left.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertNoDialogOverScreen();
        typeNicknameAndRegister(nickname);
    }

    private void clickSnsButton() {
        // Each call opens the message center again and replaces root.
        root = openMessageCenter((ok, user, error) -> results.add(new Object[] {ok, user}));
        click(root.findViewById(R.id.login_text));
        click(findTexts(root, "Facebook").get(0));
    }

    private void typeNicknameAndRegister(String nickname) {
        ((EditText) root.findViewById(R.id.snsNicknameInput)).setText(nickname);
        click(root.findViewById(R.id.snsRegisterButton));
    }

    private void assertToldAndClosed(String nickname) {
        assertEquals(1, results.size());
        assertEquals(true, results.get(0)[0]);
        assertEquals(nickname, ((KTUser) results.get(0)[1]).getNickname());
        // Idles past the closing animation before reading which page is on top.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertTrue(LoginLauncher.getLoginWidget().getTopController() instanceof LiteHomeMsgPage);
        assertNoDialogOverScreen();
    }
}
