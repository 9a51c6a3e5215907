/*
 * Drives the login, register, terms and profile pages through their views, all looked up under
 * root, the message-center view that each test opens first. type sets an EditText's text, and
 * submit taps a button and waits for the toast it should lead to. The game-facing login callback
 * is recorded in results, so each test can check that exactly one outcome was reported. Before
 * each test the current user is cleared, so a login from an earlier test does not carry over.
 */
package com.elmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elmetia.account.LoginLauncher;
import com.elmetia.login.LoginManager;
import com.elmetia.observer.UserManager;
import com.elmetia.open.KTError;
import com.elmetia.open.KTUser;
import com.elmetia.page.AccountRegisterController;
import com.elmetia.page.LiteHomeMsgPage;
import com.elmetia.page.LoginPage;
import com.elmetia.page.TermsController;
import com.elmetia.res.R;
import com.elmetia.snslogin.LoginDeal;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Login and register by nickname, the terms page, logout from the profile. */
public class LoginAndRegisterTest extends SdkTestBase {
    /** What the game's KTLoginListener heard: {isSuccess, KTUser, KTError}. */
    private final List<Object[]> results = new ArrayList<>();
    /**
     * Set by openMessageCenter; the login widget's pages are found through it, so their views sit
     * inside this hierarchy.
     */
    private View root;

    @Before
    public void loggedOut() {
        UserManager.getInstance().applyUser(null);
    }

    @Test
    public void loginRefusesEmptyAndWrongPasswordThenLogsIn() {
        openLoginPage();
        type(R.id.login_nickname_input, "player1");
        submit(R.id.login_submit_button, activity.getString(R.string.password_empty));
        type(R.id.login_password_input, "wrong");
        // A wrong password is refused with that text and leaves the user on LoginPage, logged out.
        submit(R.id.login_submit_button, "Wrong nickname or password");
        assertFalse(LoginManager.isLoggedIn());
        assertTrue(LoginLauncher.getLoginWidget().getTopController() instanceof LoginPage);

        type(R.id.login_password_input, "pass1234");
        // A plain click, not submit: success is waited for through the login state, not a toast.
        click(root.findViewById(R.id.login_submit_button));
        waitUntil(LoginManager::isLoggedIn);
        assertEquals("player1", UserManager.getInstance().getCurrentUser().nickname);
        assertLoggedInAndTold("player1");
        assertNoDialogOverScreen();
    }

    @Test
    public void backOnLoginPageCancels() {
        openLoginPage();
        // Back with LoginPage on top lets the page cancel: exactly one failure is reported,
        // described as Cancelled.
        LoginLauncher.getLoginWidget().close(activity);
        assertEquals(1, results.size());
        assertEquals(false, results.get(0)[0]);
        assertEquals("Cancelled", ((KTError) results.get(0)[2]).description);
    }

    @Test
    public void registerChecksInOrderShowsServerRefusalsThenLogsIn() {
        openRegisterPage();
        // the nickname's length is checked before the password's
        type(R.id.nicknameInput, "a");
        type(R.id.passwordInput, "abc");
        submit(R.id.registerButton, activity.getString(R.string.nicknameLengthInvalid));
        type(R.id.nicknameInput, "newbie");
        type(R.id.passwordInput, "abc-123");
        submit(R.id.registerButton, activity.getString(R.string.password_invalid));
        type(R.id.passwordInput, "abc123");
        server.failNext("user/account/register_by_nickname", 150204, "server text");
        // A password that gets past the earlier check still gets the password_invalid toast when
        // the server refuses it with 150204, not the server's own text.
        submit(R.id.registerButton, activity.getString(R.string.password_invalid));
        type(R.id.nicknameInput, "player1");
        // A nickname that already has an account (player1 logs in elsewhere) is refused with that
        // message.
        submit(R.id.registerButton, "Nickname already taken");
        assertFalse(LoginManager.isLoggedIn());

        type(R.id.nicknameInput, "newbie");
        submit(R.id.registerButton, activity.getString(R.string.registerSuccess));
        waitUntil(LoginManager::isLoggedIn);
        assertLoggedInAndTold("newbie");
    }

    @Test
    public void termsLinkShowsTheServersTerms() {
        openRegisterPage();
        TextView terms = root.findViewById(R.id.termsText);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        waitUntil(() -> LoginLauncher.getLoginWidget().getTopController() instanceof TermsController);
        // Runs the main-looper tasks due within the next 400 ms before the page's text is
        // searched; exactly one copy of it must be under root.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(1, findTexts(root, "Be kind to other players").size());
        assertNoDialogOverScreen();
    }

    @Test
    public void logoutConfirmsWithoutEmailAndNotWithEmail() {
        List<Boolean> heard = new ArrayList<>();
        // heard gets each login state change; logging in and out twice must give true, false,
        // true, false.
        UserManager.LoginListener listener = loggedIn -> heard.add(loggedIn);
        UserManager.getInstance().addListener(listener);
        try {
            openProfileLoggedIn(null);
            // Without an email, logout first asks for confirmation, so the user is still logged in
            // until the dialog's negative button is tapped.
            click(root.findViewById(com.elmetia.res.Res.IdRes.logout_layout));
            assertTrue(LoginManager.isLoggedIn());
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            click(confirm.getButton(DialogInterface.BUTTON_NEGATIVE));
            assertLoggedOutShown();

            openProfileLoggedIn("player1@example.com");
            // With an email set, the same tap logs out at once, with no dialog.
            click(root.findViewById(com.elmetia.res.Res.IdRes.logout_layout));
            assertLoggedOutShown();
            assertEquals(List.of(true, false, true, false), heard);
        } finally {
            // The listener is removed even when an assertion fails, so it does not hear later
            // tests.
            UserManager.getInstance().unregister(listener);
        }
    }

    private void openProfileLoggedIn(String email) {
        // Logs in directly rather than through the pages, then sets the email that decides which
        // logout path the profile takes.
        LoginDeal.loginWithEmail(null, activity, "player1", "pass1234", null);
        waitUntil(LoginManager::isLoggedIn);
        UserManager.getInstance().getCurrentUser().email = email;
        root = openMessageCenter(null);
        click(root.findViewById(R.id.account_icon));
    }

    private void assertLoggedOutShown() {
        assertFalse(LoginManager.isLoggedIn());
        assertTrue(LoginLauncher.getLoginWidget().getTopController() instanceof LiteHomeMsgPage);
        assertTrue(root.findViewById(R.id.login_text).isShown());
        assertFalse(root.findViewById(R.id.account_icon).isShown());
    }

    private void assertLoggedInAndTold(String nickname) {
        assertEquals(1, results.size());
        assertEquals(true, results.get(0)[0]);
        assertEquals(nickname, ((KTUser) results.get(0)[1]).getNickname());
        assertNull(results.get(0)[2]);
        assertTrue(LoginLauncher.getLoginWidget().getTopController() instanceof LiteHomeMsgPage);
        assertTrue(root.findViewById(R.id.account_icon).isShown());
        assertFalse(root.findViewById(R.id.login_text).isShown());
    }

    private void openLoginPage() {
        root = openMessageCenter((ok, user, error) -> results.add(new Object[] {ok, user, error}));
        click(root.findViewById(R.id.login_text));
    }

    private void openRegisterPage() {
        openLoginPage();
        click(root.findViewById(R.id.login_register_link));
        assertTrue(LoginLauncher.getLoginWidget().getTopController() instanceof AccountRegisterController);
    }

    private void type(int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Taps the button and waits for the toast it leads to. */
    private void submit(int id, String toast) {
        // Clears earlier toasts so the wait cannot match an old one: the register test expects the
        // password_invalid toast twice in a row.
        ShadowToast.reset();
        click(root.findViewById(id));
        waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }
}
