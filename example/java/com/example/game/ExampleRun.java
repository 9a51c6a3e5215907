/*
 * Plays the game's SDK flow from start to end in Robolectric. It waits for the base info, opens
 * the community and logs in through the login widget, saves a picture of that screen, then reports
 * a score and reads the leaderboard. After each step it polls the activity's answer text while
 * idling the main looper. The helpers find buttons by label, count the community rows and render a
 * view to PNG.
 */
package com.example.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.elmetia.account.LoginLauncher;
import com.elmetia.data.BaseInfo;
import com.elmetia.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.GameServer;

/**
 * Runs GameActivity under Robolectric against the stand-in server, as a player would use it, prints
 * what the SDK answered and saves the community screen to target/example/community.png.
 * Only the Maven profile "example" runs it: mvn -B test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // Starts a local server on port 18080 for the SDK to call; the finally block stops it even
        // when a wait times out.
        GameServer server = GameServer.start(18080, null);
        try {
            // setup() takes the activity through create, start and resume, so AppContext.init has
            // already run when this returns.
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            waitUntil(BaseInfo::isEnabled);
            System.out.println("base info: enabled=" + BaseInfo.isEnabled() + ", game id=" + BaseInfo.gameId);

            // the player opens the community and logs in from it
            click(game, "Community");
            // The widget check comes first because rows() reads through the widget and would throw
            // while it is still null.
            waitUntil(() -> LoginLauncher.getLoginWidget() != null && rows() > 0);
            View root = LoginLauncher.getLoginWidget().getView();
            root.findViewById(R.id.login_text).performClick();
            idle();
            ((EditText) root.findViewById(R.id.login_nickname_input)).setText("player1");
            ((EditText) root.findViewById(R.id.login_password_input)).setText("pass1234");
            root.findViewById(R.id.login_submit_button).performClick();
            // GameActivity writes a "login:" line on success and on failure alike, so this wait
            // ends either way; the outcome only shows in the printed answers.
            waitUntil(() -> game.getAnswers().toString().contains("login:"));
            idle();
            System.out.println("community: " + rows() + " messages");
            save(root, new File("target/example/community.png"));
            LoginLauncher.getLoginWidget().close(game);

            click(game, "Report score");
            waitUntil(() -> game.getAnswers().toString().contains("score report:"));
            click(game, "Leaderboard");
            waitUntil(() -> game.getAnswers().toString().contains("leaderboard"));
            System.out.print(game.getAnswers());
        } finally {
            server.stop();
        }
    }

    /**
     * Gives 0 while the list or its adapter is missing, so waitUntil keeps polling; the login
     * widget must already exist.
     */
    private static int rows() {
        ListView list = LoginLauncher.getLoginWidget().getView().findViewById(R.id.msg_list);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private static void click(GameActivity game, String text) {
        // The content view's first child is the vertical layout GameActivity built; each Button
        // whose label equals the text exactly is clicked.
        ViewGroup layout = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
                v.performClick();
            }
        }
        idle();
    }

    /** Runs the main looper past the click guard and the page animations. */
    private static void idle() {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    /**
     * Polls every 5 ms for up to 15000 ms, running the main looper between checks. The final idle
     * runs what the step that met the condition queued.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        ShadowLooper.idleMainLooper();
    }

    private static void save(View view, File file) throws Exception {
        // Draws the view at its laid-out size; with NATIVE graphics mode the pixels are really
        // rendered, and mkdirs creates target/example when it is missing.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getPath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
