package com.elmetia;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmetia.account.LoginLauncher;
import com.elmetia.core.AppContext;
import com.elmetia.core.AppData;
import com.elmetia.data.BaseInfo;
import com.elmetia.open.KTAccountManager;
import com.elmetia.tools.ClickGuard;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.GameServer;

/**
 * Starts the stand-in server and the SDK the way a game does: an Activity calls AppContext.init.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected GameServer server;
    protected Activity activity;

    /** The message file the server starts with; null is its default file. */
    protected String messageFile() {
        return null;
    }

    @Before
    public void startSdk() {
        // Started before AppContext.init below, so the SDK's first requests find the server
        // listening.
        server = GameServer.start(18080, messageFile());
        // the clock starts again in each test, ClickGuard's last click time does not
        ReflectionHelpers.setStaticField(ClickGuard.class, "lastClickTime", -1000L);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // static state outlives a test: the wait below must see this start's base info
        BaseInfo.parse("{\"enabled\":\"off\"}");
        // and the popup's queue must hold only this start's notices
        AppData.loginNotices.clear();
        AppContext.init(activity, "test-app-key", "test-app-secret");
        // Returns only once this start's base info has come back enabled; a reply with enabled off
        // ends in a timeout.
        waitUntil(BaseInfo::isEnabled);
    }

    @After
    public void stopServer() {
        // a widget left to the next test would be dismissed there, on a looper that is gone
        LoginLauncher.clearLoginWidget();
        server.stop();
    }

    /** Runs the main looper until the condition holds, so replies from the network thread arrive. */
    public static void waitUntil(BooleanSupplier condition) {
        // The 15 s limit is wall-clock time, not the looper's clock, since replies come from a
        // real network thread.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more pass, so tasks posted together with the reply that met the condition run before
        // the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** Every shown TextView under root whose text contains the given text. */
    public static List<TextView> findTexts(View root, String text) {
        List<TextView> found = new ArrayList<>();
        // isShown also drops views under a hidden parent; the match is by substring, so "Face"
        // also finds "Facebook".
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            found.add((TextView) root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(findTexts(group.getChildAt(i), text));
            }
        }
        return found;
    }

    /** A user's tap: past ClickGuard's interval first, then through the 300 ms page animations. */
    public static void click(View v) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // performClick is false when no click listener is set, so a view that does nothing on a
        // tap fails here.
        Assert.assertTrue(v.performClick());
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    /** LoginLauncher.login as a game calls it; returns the message center's screen once shown. */
    public static View openMessageCenter(KTAccountManager.KTLoginListener listener) {
        LoginLauncher.login(true, 0, listener);
        // The widget can exist before it shows, so both are checked.
        waitUntil(() -> LoginLauncher.getLoginWidget() != null && LoginLauncher.getLoginWidget().isShowing());
        return LoginLauncher.getLoginWidget().getView();
    }

    /** Fails while a dialog other than the SDK screen's own shows (a loading indicator left on). */
    public static void assertNoDialogOverScreen() {
        View screen = LoginLauncher.getLoginWidget().getView().getRootView();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // getShownDialogs keeps dialogs already dismissed, so only those still showing count.
            Assert.assertTrue(!d.isShowing() || d.getWindow().getDecorView() == screen);
        }
    }
}
