/*
 * Logs a player in through LoginDeal, opens the message center and taps its account icon to reach
 * UserProfilePage, then drives the profile's rows and the edit forms they open. Each form is
 * filled through shared primary and secondary inputs and a submit button. GameServer.failNext
 * makes the next request to a path fail with a code and a value, so every form is first checked
 * against a refusal toast and then submitted again to succeed. Which page is current comes from
 * the top controller of LoginLauncher's widget, and every test ends logged out.
 */
package com.elmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.account.LoginLauncher;
import com.elmetia.activity.GetPhotoActivity;
import com.elmetia.activity.PhotoResultHolder;
import com.elmetia.api.GameApi;
import com.elmetia.data.UserModel;
import com.elmetia.observer.CommunitySettings;
import com.elmetia.observer.UserManager;
import com.elmetia.page.EditUserProfilePage;
import com.elmetia.page.UserProfilePage;
import com.elmetia.res.R;
import com.elmetia.snslogin.LoginDeal;
import com.elmetia.widget.ViewController;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/** The profile opened from the message center's account icon, and its edit forms. */
public class UserProfileTest extends SdkTestBase {
    /**
     * The message center's view; the pages pushed on top are found under it, so text and submit
     * look up ids here.
     */
    private View root;

    @After
    public void logout() {
        UserManager.getInstance().applyUser(null);
    }

    /** Logs player1 in and opens the profile from the message center. */
    private void openProfile() {
        UserManager.getInstance().applyUser(null);
        LoginDeal.loginWithEmail(null, activity, "player1", "pass1234", null);
        // Opening only after the login has set a user makes the profile show the server's player1.
        waitUntil(() -> UserManager.getInstance().getCurrentUser() != null);
        openFromMessageCenter();
    }

    private void openFromMessageCenter() {
        root = openMessageCenter(null);
        // This overload finds the id in the top page, here still the message center.
        click(R.id.account_icon);
        assertTrue(top() instanceof UserProfilePage);
    }

    private Object top() {
        return LoginLauncher.getLoginWidget().getTopController();
    }

    /** Taps the view of the top page. */
    private void click(int id) {
        // Looking only in the top page's view sends the tap to the page now shown.
        click(((ViewController) top()).getView().findViewById(id));
    }

    /** Back, as the widget's dialog passes it on. */
    private void back() {
        LoginLauncher.getLoginWidget().close(activity);
        // 600 ms of idling lets the closing animation finish before the next tap.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Fills the open form's inputs and presses its submit button. */
    private void submit(String primary, String secondary) {
        ((EditText) root.findViewById(R.id.primary_input)).setText(primary);
        ((EditText) root.findViewById(R.id.secondary_input)).setText(secondary);
        click(R.id.submit_button);
    }

    /** The next request to path is refused for a banned account; its form shows the ban's end. */
    private void submitBanned(String path, String primary, String secondary) {
        // The refusal's value makes the toast say "restricted until", which submitBanned waits for
        // before the caller retries.
        server.failNext(path, 150105, "1700000000");
        submit(primary, secondary);
        waitForToast("restricted until");
    }

    private void waitForToast(String part) {
        // String.valueOf turns a missing toast into "null", so contains works before any toast is
        // shown.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(part));
    }

    @Test
    public void profileShowsTheServersUserAndKeepsTheNotifySetting() {
        openProfile();
        assertEquals("player1", text(R.id.nickname_text));
        assertEquals("player1", text(R.id.username_text));
        assertEquals("Not set", text(R.id.gender_text));
        assertEquals("Set", text(R.id.password_status_text));
        assertEquals("Not bound", text(R.id.email_status_text));
        ImageView avatar = root.findViewById(R.id.avatar_image);
        // A user without an avatar is shown the default_avatar resource.
        assertEquals(R.drawable.default_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        CheckBox notify = root.findViewById(R.id.message_notify_checkbox);
        assertTrue(notify.isChecked());
        notify.performClick();
        CommunitySettings.getInstance().destroy();
        // Unchecking stores false, and the reloaded settings instance reads it back.
        assertFalse(CommunitySettings.getInstance().isAlwaysSendMessage());
    }

    @Test
    public void genderChangeAndBanTexts() {
        openProfile();
        click(R.id.gender_layout);
        // Item 1 is "Female", stored as gender 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitUntil(() -> text(R.id.gender_text).equals("Female"));
        assertNoDialogOverScreen();
        assertEquals(2, UserManager.getInstance().getCurrentUser().gender);

        // A value of "0" gives the "restricted for good" toast; the other value gives "restricted
        // until" with a date whose year is 2023.
        server.failNext("user/account/modifyprofile", 150105, "0");
        click(R.id.gender_layout);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitForToast("restricted for good");
        server.failNext("user/account/modifyprofile", 150105, "1700000000");
        click(R.id.gender_layout);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitForToast("restricted until");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("2023"));
        // Both refused changes leave the gender as Female.
        assertEquals("Female", text(R.id.gender_text));
    }

    @Test
    public void avatarFromPickedBitmapIsSentAsJpegAndShown() throws Exception {
        openProfile();
        click(R.id.avatar_layout);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GetPhotoActivity.class.getName(), intent.getComponent().getClassName());
        // The photo picker is asked to crop.
        assertTrue(intent.getBooleanExtra("need_crop", false));

        Bitmap picked = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // The first picked bitmap is refused with "0"; the second is sent and must end up shown as
        // that same Bitmap instance.
        server.failNext("user/account/modifyprofile", 150105, "0");
        PhotoResultHolder.photoCallback.onPhotoSelected(picked, null);
        waitForToast("restricted for good");
        PhotoResultHolder.photoCallback.onPhotoSelected(picked, null);
        ImageView avatar = root.findViewById(R.id.avatar_image);
        waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap() == picked);
        String url = UserManager.getInstance().getCurrentUser().headUrl;
        // The uploaded avatar is fetched from headUrl and must start with the JPEG start-of-image
        // marker bytes.
        try (InputStream in = new URL(url).openStream()) {
            byte[] head = in.readNBytes(2);
            assertEquals((byte) 0xFF, head[0]);
            assertEquals((byte) 0xD8, head[1]);
        }
        // opened again, the profile loads the uploaded avatar
        back();
        // After back the message center is on top again, so its account icon reopens the profile.
        click(R.id.account_icon);
        ImageView loaded = root.findViewById(R.id.avatar_image);
        // The reopened profile loads the uploaded avatar from its URL instead of the default
        // resource.
        waitUntil(() -> shadowOf(loaded.getDrawable()).getCreatedFromResId() != R.drawable.default_avatar);
    }

    @Test
    public void privacyPolicyShownInDescriptionPage() {
        openProfile();
        click(R.id.privacy_policy_layout);
        waitUntil(() -> !findTexts(root, "We never sell your data").isEmpty());
    }

    @Test
    public void nicknameFormRefusesEmptyAndSavesNewName() {
        openProfile();
        click(R.id.nickname_layout);
        submit("", "");
        // An empty nickname is refused by a toast with no request to wait for.
        assertEquals("Please enter a nickname.", ShadowToast.getTextOfLatestToast());
        // The nickname form sends to game/user/modify_profile, not the path the other profile
        // edits use.
        submitBanned("game/user/modify_profile", "Hero", "");
        submit("Hero", "");
        waitUntil(() -> top() instanceof UserProfilePage);
        assertEquals("Hero", text(R.id.nickname_text));
    }

    @Test
    public void passwordFormChecksBothFieldsAndTheCurrentPassword() {
        openProfile();
        click(R.id.password_layout);
        assertTrue(top() instanceof EditUserProfilePage);
        submit("pass1234", "new-pass");
        // "new-pass" has a hyphen, so the form refuses it before sending.
        assertEquals("Password may contain only letters, digits and underscores.", ShadowToast.getTextOfLatestToast());
        submitBanned("user/account/resetpwd", "pass1234", "newpass1");
        submit("wrong12", "newpass1");
        // A wrong current password is refused by the server with a "Password error" toast.
        waitForToast("Password error");
        submit("pass1234", "newpass1");
        waitUntil(() -> top() instanceof UserProfilePage);
    }

    @Test
    public void emailFormRefusesMalformedAndBindsEmail() {
        openProfile();
        click(R.id.email_layout);
        submit("me@example", "");
        // "me@example" is refused as not valid by the form.
        assertEquals("This email address is not valid.", ShadowToast.getTextOfLatestToast());
        submitBanned("user/account/modifyprofile", "me@example.com", "");
        submit("me@example.com", "");
        waitUntil(() -> top() instanceof UserProfilePage);
        assertEquals("me@example.com", text(R.id.email_status_text));
    }

    @Test
    public void userWithoutPasswordIsAskedForOneWhenBindingAndCanSetIt() {
        UserManager.getInstance().applyUser(null);
        // Registering through SNS with nickname Sky gives a user without a password, shown as "Not
        // set".
        GameApi.getInstance().registerBySns("1001", "Sky", "sky-id", "facebook",
                r -> activity.runOnUiThread(() -> LoginDeal.handleLoginResponse(activity, r, "facebook", "sky-id", null)));
        waitUntil(() -> UserManager.getInstance().getCurrentUser() != null);
        openFromMessageCenter();
        assertEquals("Not set", text(R.id.password_status_text));

        click(R.id.email_layout);
        // For such a user the email form also shows the second input, for a password.
        assertTrue(root.findViewById(R.id.secondary_input).isShown());
        submit("sky@example.com", "");
        assertEquals("Please enter a password.", ShadowToast.getTextOfLatestToast());
        back();

        click(R.id.password_layout);
        submit("abc", "");
        // "abc" has 3 characters, below the 6 required, so the form refuses it locally.
        assertEquals("Password must be 6–18 characters.", ShadowToast.getTextOfLatestToast());
        submitBanned("user/account/modifyprofile", "secret1", "");
        submit("secret1", "");
        waitUntil(() -> top() instanceof UserProfilePage);
        assertEquals("Set", text(R.id.password_status_text));
    }
}
