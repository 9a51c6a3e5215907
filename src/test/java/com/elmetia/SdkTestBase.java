package com.elmetia;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.AppData;
import com.elmetia.data.BaseInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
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
        server = GameServer.start(18080, messageFile());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // static state outlives a test: the wait below must see this start's base info
        BaseInfo.parse("{\"enabled\":\"off\"}");
        // and the popup's queue must hold only this start's notices
        AppData.loginNotices.clear();
        AppContext.init(activity, "test-app-key", "test-app-secret");
        waitUntil(BaseInfo::isEnabled);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, so replies from the network thread arrive. */
    public static void waitUntil(BooleanSupplier condition) {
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
        ShadowLooper.idleMainLooper();
    }

    /** Every shown TextView under root whose text contains the given text. */
    public static List<TextView> findTexts(View root, String text) {
        List<TextView> found = new ArrayList<>();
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
}
