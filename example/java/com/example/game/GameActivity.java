/*
 * Starts the SDK with AppContext.init in onCreate, then builds a vertical layout in code with
 * three buttons above a text view. Each button calls one SDK entry point. That call's callback
 * appends a line through say, and ExampleRun polls this text to know when each step is done. The
 * score sent and the leaderboard name are fixed.
 */
package com.example.game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetia.account.LoginLauncher;
import com.elmetia.core.AppContext;
import com.elmetia.leaderboard.LeaderboardApi;
import com.elmetia.open.KTUser;

/**
 * The game's side of the SDK: start it, open the community, report a score and read the
 * leaderboard. Every answer of the SDK is added to the text at the bottom.
 */
public class GameActivity extends Activity {
    /**
     * The same name is used for reporting and for reading, so both requests address one
     * leaderboard.
     */
    static final String LEADERBOARD = "weekly";

    private TextView answers;
    private final long score = 1200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any button exists, so no SDK call can come before the start.
        AppContext.init(this, "example-app-key", "example-app-secret");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        addButton(layout, "Community", this::openCommunity);
        addButton(layout, "Report score", this::reportScore);
        addButton(layout, "Leaderboard", this::showLeaderboard);
        answers = new TextView(this);
        layout.addView(answers);
        setContentView(layout);
    }

    private void addButton(LinearLayout layout, String text, Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> action.run());
        layout.addView(button);
    }

    /** The SDK's answers so far, one a line. */
    public CharSequence getAnswers() {
        return answers.getText();
    }

    private void say(String line) {
        answers.append(line + "\n");
    }

    private void openCommunity() {
        // The line begins with "login:" whether or not the login worked: the nickname on success,
        // the error's description otherwise.
        LoginLauncher.login(true, 0, (ok, user, error) ->
                say("login: " + (ok ? user.getNickname() : error.description)));
    }

    private void reportScore() {
        LeaderboardApi.reportScore(score, LEADERBOARD, (ok, id, s, error) ->
                say("score report: " + s + " to " + id + " -> " + (ok ? "ok" : "failed " + error.description)));
    }

    private void showLeaderboard() {
        // A failed read prints one line and returns before the page is touched. A successful one
        // prints the row count and then one line per user with rank, nickname and score.
        LeaderboardApi.getLeaderboard(LEADERBOARD, 0, 10, (ok, id, page, error) -> {
            if (!ok) {
                say("leaderboard: failed " + error.description);
                return;
            }
            say("leaderboard " + id + ": " + page.getUsers().size() + " rows");
            for (KTUser user : page.getUsers()) {
                say("  #" + user.getRank() + " " + user.getNickname() + " " + user.getScore());
            }
        });
    }
}
