/*
 * Shows and edits the signed-in user's profile: avatar, username, nickname, gender, password and
 * email status, a message-notify toggle, logout and a privacy-policy link. The constructor
 * registers the page with ChangeNotifier and UserManager and takes a snapshot of the current user.
 * onViewCreated fills the views through bindUserInfo, and onChange repeats that binding on the
 * remembered rootView when a change event arrives. onClick sends each tap to photo picking, an
 * EditUserProfilePage, logout, the gender sheet or the policy fetch. Profile edits go through
 * GameApi.modifyProfile wrapped in an AuthCheckListener, and on success they update UserManager
 * before notifying ChangeNotifier.
 */
package com.elmetia.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kryptanium.util.DateUtil;
import com.kryptanium.util.KTLog;
import com.kryptanium.util.bitmap.BitmapCallback;
import com.kryptanium.util.bitmap.BitmapUtil;
import com.elmetia.activity.GetPhotoActivity;
import com.elmetia.activity.PhotoCallback;
import com.elmetia.activity.PhotoResultHolder;
import com.elmetia.api.GameApi;
import com.elmetia.auth.AuthCheckListener;
import com.elmetia.core.ActivityTracker;
import com.elmetia.core.AppContext;
import com.elmetia.core.AppData;
import com.elmetia.core.ErrorFormatter;
import com.elmetia.data.BaseInfo;
import com.elmetia.data.ContentModel;
import com.elmetia.data.UserModel;
import com.elmetia.login.LoginSettings;
import com.elmetia.network.Response;
import com.elmetia.network.ResponseListener;
import com.elmetia.observer.ChangeEvent;
import com.elmetia.observer.ChangeNotifier;
import com.elmetia.observer.CommunitySettings;
import com.elmetia.observer.ImageCacheManager;
import com.elmetia.observer.UserManager;
import com.elmetia.open.KryptaniumFeatureManager;
import com.elmetia.res.Res;
import com.elmetia.snslogin.LoginConfirmDialog;
import com.elmetia.snslogin.LoginDeal;
import com.elmetia.tools.ActionSheet;
import com.elmetia.tools.AppUtils;
import com.elmetia.tools.ImageUrlUtils;
import com.elmetia.tools.Tools;
import com.elmetia.widget.TouchFeedbackListener;

import java.util.Date;
import java.util.HashMap;

public class UserProfilePage extends TitleBarPage implements CompoundButton.OnCheckedChangeListener, ChangeNotifier.ChangeListener, UserManager.LoginListener {

    /**
     * Used only when logging out with no bound email, where it is passed on to LoginConfirmDialog.
     */
    private LoginSettings settings;
    /**
     * Snapshot taken in the constructor, which supplies gender, email, password flag and avatar
     * URL. onHide sets it to null, and hasEmail, hasPassword, updateGender and the avatar upload
     * all dereference it, so they assume the page is still shown.
     */
    private UserModel     currentUser;
    /**
     * Holds the first view given to bindUserInfo; onChange rebinds into it because change events
     * carry no view.
     */
    private View          rootView;

    public UserProfilePage(Context context, LoginSettings settings) {
        super(context, true);
        this.settings = settings;
        // These registrations are paired with the unregister calls in dismissWithAnimation.
        ChangeNotifier.getInstance().addListener(this);
        UserManager.getInstance().addListener(this);
        currentUser = UserManager.getInstance().getCurrentUser();
    }

    @Override
    protected int getLayoutId() {
        return Res.LayoutRes.user_profile_page;
    }

    @Override
    protected void onViewCreated(Context context, View parentView) {
        super.onViewCreated(context, parentView);

        // Binding is skipped once the page is closed, so a view built after closing keeps its
        // layout defaults.
        if (!isClosed()) {
            bindUserInfo(parentView, true, null);
        }

    }

    /**
     * Does nothing while currentUser is null, such as after onHide. With isFirstLoad the
     * avatar is reset and loaded from the URL; later calls only take an "avatar" bitmap from the
     * change payload, if present.
     */
    private void bindUserInfo(View parentView, boolean isFirstLoad, HashMap<String, Object> userProfileChanges) {
        if (currentUser == null) {
            return;
        }
        // Only the first call sets rootView. A later call with another view binds that view, but
        // onChange keeps using the first.
        if (rootView == null) {
            rootView = parentView;
        }
        View logoutView = parentView.findViewById(Res.IdRes.logout_layout);
        // This is only ever set to GONE here, never back to visible, so once hidden in the
        // "state_game" state the logout row stays hidden for this view.
        if ("state_game".equals(AppData.getGameState())) {
            logoutView.setVisibility(View.GONE);
        }

        View nicknameArrow = parentView.findViewById(Res.IdRes.nickname_arrow);
        if (nicknameArrow != null) {
            // The flag value is passed to KryptaniumFeatureManager as it stands, and the arrow is
            // shown only when that feature is reported.
            boolean isNicknameModificationEnabled = KryptaniumFeatureManager.hasFeature(65536L);
            nicknameArrow.setVisibility(isNicknameModificationEnabled ? View.VISIBLE : View.GONE);
        }

        // Username and nickname are read fresh from UserManager rather than from the snapshot, so
        // a nickname stored there shows on the next rebind even though currentUser is unchanged.
        UserModel curUser = UserManager.getInstance().getCurrentUser();

        View usernameView = parentView.findViewById(Res.IdRes.username_layout);
        if (usernameView != null) {
            // An empty or null username hides the whole row. For example, "" sets the row to GONE
            // and leaves the text view untouched.
            boolean usernameAvailable = !TextUtils.isEmpty(curUser.username);
            usernameView.setVisibility(usernameAvailable ? View.VISIBLE : View.GONE);
            if (usernameAvailable) {
                TextView tv = (TextView) parentView.findViewById(Res.IdRes.username_text);
                if (tv != null) {
                    tv.setText(curUser.username);
                }
            }
        }

        // The cast assumes AppContext holds an Activity; it is used here only to load strings.
        final Activity mActivity = (Activity) AppContext.getContext();

        TextView nicknameView = (TextView) parentView.findViewById(Res.IdRes.nickname_text);
        nicknameView.setText(curUser.nickname);

        TextView genderTextView = (TextView) parentView.findViewById(Res.IdRes.gender_text);
        // Gender codes: 1 shows gender_male, 2 shows gender_female, and any other value, including
        // 0, shows not_set. updateGender sends the same codes.
        if (currentUser.gender == 1) {
            genderTextView.setText(mActivity.getString(Res.StringRes.gender_male));
        } else if (currentUser.gender == 2) {
            genderTextView.setText(mActivity.getString(Res.StringRes.gender_female));
        } else {
            genderTextView.setText(mActivity.getString(Res.StringRes.not_set));
        }

        // These two rows are wired here because getClickableViewIds does not list them.
        parentView.findViewById(Res.IdRes.gender_layout).setOnClickListener(this);
        parentView.findViewById(Res.IdRes.gender_layout).setOnTouchListener(new TouchFeedbackListener());
        parentView.findViewById(Res.IdRes.privacy_policy_layout).setOnClickListener(this);
        parentView.findViewById(Res.IdRes.privacy_policy_layout).setOnTouchListener(new TouchFeedbackListener());

        TextView passStatusView = (TextView) parentView.findViewById(Res.IdRes.password_status_text);
        // Any passwordFlag above zero counts as set; 0 or a negative value shows not_set.
        if (hasPassword()) {
            passStatusView.setText(mActivity.getResources().getString(Res.StringRes.password_set));
        } else {
            passStatusView.setText(mActivity.getResources().getString(Res.StringRes.not_set));
        }

        TextView emailStatusView = (TextView) parentView.findViewById(Res.IdRes.email_status_text);
        LinearLayout emailFlagView = (LinearLayout) parentView.findViewById(Res.IdRes.email_flag_layout);

        // With an email, the address is shown, the flag layout is hidden and the action label is
        // fixed. Without one, the label depends on whether Tools.getSession() returns a session.
        if (hasEmail()) {
            emailStatusView.setText(currentUser.email);
            emailFlagView.setVisibility(View.GONE);
            TextView emailView = (TextView) parentView.findViewById(Res.IdRes.email_action_text);
            emailView.setText(mActivity.getResources().getString(Res.StringRes.email_action_label));
        } else {
            emailFlagView.setVisibility(View.VISIBLE);
            emailStatusView.setText(mActivity.getResources().getString(Res.StringRes.email_not_bound));
            TextView emailView = (TextView) parentView.findViewById(Res.IdRes.email_action_text);
            if (Tools.getSession() != null) {
                emailView.setText(mActivity.getResources().getString(Res.StringRes.email_action_label));
            } else {
                emailView.setText(mActivity.getResources().getString(Res.StringRes.email_bind_label));
            }
        }

        final ImageView headImageView = (ImageView) parentView.findViewById(Res.IdRes.avatar_image);
        // On first load the default avatar is set before the asynchronous request for a 60 by 60
        // resized URL. The default stays if the load fails, since onLoadFailed does nothing.
        if (isFirstLoad) {
            headImageView.setImageResource(Res.DrawableRes.default_avatar);
            if (!TextUtils.isEmpty(currentUser.headUrl)) {
                ImageCacheManager.getThumbnailCache().load(ImageUrlUtils.resizeUrl(currentUser.headUrl, 60, 60), new BitmapCallback() {
                    @Override
                    public void onLoadFailed() {
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        // The bitmap can arrive after the page has closed; the isClosed check
                        // keeps it off a dismissed view.
                        if (bitmap != null && !isClosed()) {
                            headImageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        } else if (userProfileChanges != null) {
            // Later rebinds keep the current image unless the payload carries a Bitmap under
            // "avatar", which is what the avatar upload sends.
            Bitmap img = (Bitmap) userProfileChanges.get("avatar");
            if (img != null) {
                headImageView.setImageBitmap(img);
            }
        }

        CheckBox cbx = (CheckBox) parentView.findViewById(Res.IdRes.message_notify_checkbox);
        // The listener is attached before setChecked. If the stored value differs from the box's
        // state, setChecked fires onCheckedChanged, which writes the same value back to
        // CommunitySettings.
        cbx.setOnCheckedChangeListener(this);
        cbx.setChecked(CommunitySettings.getInstance().isAlwaysSendMessage());

        View avatarLayout = parentView.findViewById(Res.IdRes.avatar_layout);
        View passLayout = parentView.findViewById(Res.IdRes.password_layout);
        View emailLayout = parentView.findViewById(Res.IdRes.email_layout);

        avatarLayout.setOnTouchListener(new TouchFeedbackListener());
        passLayout.setOnTouchListener(new TouchFeedbackListener());
        emailLayout.setOnTouchListener(new TouchFeedbackListener());
    }

    @Override
    protected void onHide(Context context) {

        // From here on bindUserInfo returns at once, so change events that arrive while the page
        // is hidden update nothing.
        super.onHide(context);
        currentUser = null;
    }

    @Override
    protected void onViewCreated(Activity activity, View parentView) {

        // This overload only sets the title text from the current Activity's strings; the fields
        // are bound in the Context overload.
        final Activity mActivity = ActivityTracker.getCurrentActivity();
        TitleBarInfo titleBarInfo = getTitleBarInfo();
        titleBarInfo.titleText = mActivity.getString(Res.StringRes.user_profile_title);
        setTitleBarInfo(titleBarInfo);
    }

    private boolean hasEmail() {
        return !TextUtils.isEmpty(currentUser.email);
    }

    private boolean hasPassword() {
        return currentUser.passwordFlag > 0;
    }

    @Override
    public void dismissWithAnimation(Context context, Animation inAnimation, Animation outAnimation) {

        super.dismissWithAnimation(context, inAnimation, outAnimation);

        // super runs first, so the dismissal goes ahead even if unregistering throws; the
        // exception is only logged.
        try {
            // Both listeners added in the constructor are removed here.
            ChangeNotifier.getInstance().unregister(this);
            UserManager.getInstance().unregister(this);
        } catch (Exception e) {
            KTLog.e("YpSettingsPage", "onPageClosed failed", e);
        }
    }

    @Override
    public boolean onChange(ChangeEvent changes) {
        // The payload is cast unchecked to a String-to-Object map. A null event binds with a null
        // map, which on a non-first load leaves the avatar as it is. The method always returns
        // false.
        HashMap<String, Object> map = changes != null ? (HashMap<String, Object>) changes.payload : null;
        bindUserInfo(rootView, false, map);
        return false;
    }

    @Override
    public boolean onLoginChanged(boolean isLogin) {
        // On logout the title bar is hidden and true is returned. False is returned on login, or
        // when no title bar view exists yet.
        if (!isLogin) {
            if (getTitleBarView() == null) {
                return false;
            }
            getTitleBarView().setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int[] getClickableViewIds() {
        // gender_layout and privacy_policy_layout are not in this list; bindUserInfo attaches this
        // page as their click listener directly.
        return new int[] { Res.IdRes.profile_item, Res.IdRes.account_item, Res.IdRes.avatar_layout, Res.IdRes.password_layout,
                Res.IdRes.email_layout, Res.IdRes.nickname_layout, Res.IdRes.logout_layout, Res.IdRes.gender_text, };
    }

    /**
     * Sends a profile edit that changes only gender: the copy has headUrl cleared and no image is
     * passed. On success the gender is written into both currentUser and UserManager's user and
     * notifyEmpty is called; on failure the error code is mapped to a toast.
     */
    private void updateGender(final int gender) {

        final Activity activity = ActivityTracker.getCurrentActivity();
        startLoading();
        final UserModel um = currentUser.copy();
        um.headUrl = null;
        um.gender = gender;

        AuthCheckListener authCheckListener = new AuthCheckListener(this, new ResponseListener() {

            @Override
            public void onResponse(final Response responseObject) {
                // A response for a closed page is dropped. Otherwise the rest runs on the UI
                // thread, because it updates the user model and shows toasts.
                if (isClosed()) {
                    return;
                }
                stopLoading();
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (responseObject.isSuccess()) {
                            currentUser.gender = gender;

                            UserModel loginUser = UserManager.getInstance().getCurrentUser();
                            loginUser.gender = gender;
                            UserManager.getInstance().setCurrentUser(loginUser);
                            ChangeNotifier.getInstance().notifyEmpty();
                            AppUtils.showToast(Res.StringRes.modify_success);

                        } else {

                            KTLog.e("YpSettingsPage",
                                    "setEvent.netUserAccountModifyprofile failed, errorCode = " + responseObject.getErrorCode());
                            int errorCode = responseObject.getErrorCode();
                            // 150104 and 150101 show no message
                            if (errorCode != 150104 && errorCode != 150101) {
                                String errorMessage;
                                // For 150105 the message is either "0", shown as
                                // account_banned_forever, or a count of seconds multiplied by 1000
                                // into Date milliseconds. For example, "1000" becomes
                                // Date(1,000,000) and is formatted into account_banned_until. A
                                // message that is not a number makes parseLong throw.
                                if (errorCode == 150105) {
                                    if ("0".equals(responseObject.getMessage())) {
                                        errorMessage = activity.getString(Res.StringRes.account_banned_forever);
                                    } else {
                                        Date date = new Date(Long.parseLong(responseObject.getMessage()) * 1000);
                                        errorMessage = String.format(activity.getString(Res.StringRes.account_banned_until), DateUtil.formatDate(activity, date));
                                    }
                                } else {
                                    // Every other code shows ErrorFormatter's text.
                                    errorMessage = ErrorFormatter.format(responseObject);
                                }
                                AppUtils.showToast(errorMessage);
                            }
                        }
                    }
                });
            }
        }) {

            // Auth expiry only clears the loading state; there is no toast or retry here.
            @Override
            public void onAuthExpired() {
                stopLoading();
            }
        };
        startLoading();

        // gameId is turned into a string by concatenation. The image argument is null here,
        // whereas the avatar upload passes JPEG bytes in the same position.
        GameApi.getInstance().modifyProfile(BaseInfo.gameId + "", um, null, null, authCheckListener);
    }

    @Override
    public void onClick(View v) {
        // Each matched id leads to exactly one action; any other id does nothing.
        int id = v.getId();
        final Activity activity = ActivityTracker.getCurrentActivity();
        if (id == Res.IdRes.avatar_layout) {
            Intent intent = new Intent();
            intent.setClass(activity, GetPhotoActivity.class);
            // The crop request travels as the "need_crop" extra. The result comes back through the
            // static PhotoResultHolder.photoCallback, which is set before the activity starts and
            // is overwritten by each later avatar tap.
            intent.putExtra("need_crop", true);
            PhotoResultHolder.photoCallback = new PhotoCallback() {

                @Override
                public void onPhotoSelected(final Bitmap responseBitmap, String photoPath) {
                    // With a null bitmap nothing is sent and no loading state starts.
                    if (responseBitmap != null) {
                        // The snapshot is sent unchanged; only the image, converted to JPEG by
                        // BitmapUtil, carries the new avatar.
                        final UserModel um = currentUser.copy();
                        AuthCheckListener authCheckListener = new AuthCheckListener(UserProfilePage.this, new ResponseListener() {

                            @Override
                            public void onResponse(final Response responseObject) {
                                if (isClosed()) {
                                    return;
                                }
                                stopLoading();
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {

                                        if (responseObject.isSuccess()) {

                                            // 更新UserManager中的用户信息
                                            UserModel user = (UserModel) responseObject.parseResult();
                                            // Only headUrl is taken from the server's parsed user.
                                            // The picked bitmap itself goes out in the change
                                            // payload under "avatar", the key bindUserInfo reads
                                            // when rebinding.
                                            UserModel loginUser = UserManager.getInstance().getCurrentUser();
                                            loginUser.headUrl = user.headUrl;
                                            UserManager.getInstance().setCurrentUser(loginUser);
                                            // 发送UserProfileChanged通知
                                            ChangeEvent changes = new ChangeEvent();
                                            HashMap<String, Object> map = new HashMap<String, Object>();
                                            map.put("avatar", responseBitmap);
                                            changes.payload = map;
                                            ChangeNotifier.getInstance().notifyChange(changes);
                                            AppUtils.showToast(Res.StringRes.modify_success);

                                        } else {

                                            KTLog.e("YpSettingsPage", "setEvent.netUserAccountModifyprofile failed, errorCode = "
                                                    + responseObject.getErrorCode());
                                            String errorMessage = null;
                                            int errorCode = responseObject.getErrorCode();
                                            // Codes 150104 and 150101 leave errorMessage null.
                                            // 150105 builds the ban text the same way updateGender
                                            // does, and any other code falls back to
                                            // upload_avatar_failed.
                                            if (errorCode == 150104) {

                                            } else if (errorCode == 150101) {

                                            } else if (errorCode == 150105) {
                                                if ("0".equals(responseObject.getMessage())) {
                                                    errorMessage = activity.getString(Res.StringRes.account_banned_forever);
                                                } else {
                                                    Date date = new Date(Long.parseLong(responseObject.getMessage()) * 1000);
                                                    errorMessage = String
                                                            .format(activity.getString(Res.StringRes.account_banned_until), DateUtil.formatDate(activity, date));
                                                }
                                            } else {
                                                errorMessage = activity.getString(Res.StringRes.upload_avatar_failed);
                                            }
                                            // A non-empty ErrorFormatter text replaces whatever
                                            // was chosen above, the ban text included, so the
                                            // fallbacks show only when the formatter yields
                                            // nothing.
                                            String msg = ErrorFormatter.format(responseObject);
                                            if (!TextUtils.isEmpty(msg)) {
                                                errorMessage = msg;
                                            }
                                            AppUtils.showToast(errorMessage);

                                        }
                                    }
                                });
                            }
                        }) {

                            @Override
                            public void onAuthExpired() {
                                stopLoading();
                            }
                        };
                        startLoading();
                        GameApi.getInstance().modifyProfile(BaseInfo.gameId + "", um, null, BitmapUtil.bitmapToJpeg(responseBitmap),
                                authCheckListener);
                    }
                }
            };
            activity.startActivity(intent);
        } else if (id == Res.IdRes.password_layout) {
            // The password row opens EditUserProfilePage with argument 0 when a password exists
            // and 3 when it does not.
            if (hasPassword()) {
                EditUserProfilePage editUserProfileController = new EditUserProfilePage(0,
                        AppContext.getContext());
                pushController(AppContext.getContext(), editUserProfileController);
            } else {
                EditUserProfilePage editUserProfileController = new EditUserProfilePage(3,
                        AppContext.getContext());
                pushController(AppContext.getContext(), editUserProfileController);
            }
        } else if (id == Res.IdRes.email_layout) {
            // The email row opens EditUserProfilePage with argument 2 only when no email is bound;
            // otherwise the tap does nothing.
            if (!hasEmail()) {
                EditUserProfilePage editUserProfileController = new EditUserProfilePage(2,
                        AppContext.getContext());
                pushController(AppContext.getContext(), editUserProfileController);

            }

        } else if (id == Res.IdRes.logout_layout) {
            // Without a bound email, logout goes through a confirm dialog that receives settings.
            // With one, it logs out and dismisses at once, and that dismissal also unregisters
            // both listeners.
            if (!hasEmail()) {
                LoginConfirmDialog.showConfirmDialog(activity, this, Res.LayoutRes.logout_confirm_dialog, Res.StringRes.logout_confirm_message,
                        Res.StringRes.logout_confirm_ok, Res.StringRes.logout_confirm_cancel, settings);
            } else {
                UserManager.getInstance().logout();
                dismissWithAnimation(AppContext.getContext(), null, null);
            }
        } else if (id == Res.IdRes.gender_layout) {
            showGenderDialog();
        } else if (id == Res.IdRes.privacy_policy_layout) {
            showPrivacyPolicy(activity);
        } else if (id == Res.IdRes.nickname_layout) {
            // The nickname row always opens argument 1, whatever the feature flag that controls
            // its arrow.
            EditUserProfilePage editUserProfileController = new EditUserProfilePage(1,
                    AppContext.getContext());
            pushController(AppContext.getContext(), editUserProfileController);
        }
    }

    /**
     * Fetches the policy content for the game and pushes a DescriptionPage holding it. context
     * must be an Activity, since it is cast to call runOnUiThread.
     */
    private void showPrivacyPolicy(final Context context) {
        startLoading();
        GameApi.getInstance().getPrivacyPolicy(BaseInfo.gameId + "", new ResponseListener() {

            @Override
            public void onResponse(final Response responseObject) {
                if (isClosed()) {
                    return;
                }
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        stopLoading();
                        if (responseObject.isSuccess()) {
                            ContentModel policy = (ContentModel) responseObject.parseResult();

                            DescriptionPage page = new DescriptionPage(policy.getContent(), AppContext.getContext());
                            pushController(AppContext.getContext(), page);

                        } else {
                            KTLog.e("YpSettingsPage",
                                    "setEvent.netUserAccountPrivacypolicy failed, errorCode = " + responseObject.getErrorCode());

                            AppUtils.showToast(ErrorFormatter.format(responseObject));
                        }
                    }
                });
            }
        });
    }

    private void showGenderDialog() {
        // When LoginDeal.ensureLoggedIn returns false, the sheet is not shown.
        if (!LoginDeal.ensureLoggedIn(this)) {
            return;
        }
        ActionSheet.show(ActivityTracker.getCurrentActivity(),
                ActivityTracker.getRootView().findViewById(Res.IdRes.root_container), this, false, true,
                new ActionSheet.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int itemId, String content) {
                        // Items 1 and 2 send a request only when they differ from the current
                        // gender. Any other item sends 0, even when gender is already 0.
                        if (itemId == 1) {
                            if (currentUser.gender != 1) {
                                updateGender(1);
                            }
                        } else if (itemId == 2) {
                            if (currentUser.gender != 2) {
                                updateGender(2);
                            }
                        } else {
                            updateGender(0);
                        }
                    }
                });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        // Only the notify checkbox is handled, and its new state goes straight to
        // CommunitySettings.
        if (id == Res.IdRes.message_notify_checkbox) {
            CommunitySettings.getInstance().updateAlwaysSendMessage(isChecked);
        }
    }
}
