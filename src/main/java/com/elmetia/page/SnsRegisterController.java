/*
 * Completes sign-up for a user who arrived from a social network. The page shows one nickname
 * field, pre-filled from the SNS profile when it has a nickname, checks the entered name and
 * registers it with GameApi along with the SNS user id and type. On a successful reply it records
 * the login type and passes the response to LoginDeal.handleLoginResponse with the caller's
 * listener. It then stores a per-user flag, marks the login and closes itself. Meanwhile it
 * downloads the SNS avatar and sends it, with city and gender, through modifyProfile, then copies
 * the returned fields into the current user. Failures are logged and shown as toasts, and back
 * presses are ignored.
 */
package com.elmetia.page;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.kryptanium.plugin.sns.KTSNSUser;
import com.kryptanium.util.DialogUtil;
import com.kryptanium.util.KTLog;
import com.kryptanium.util.LocalStorage;
import com.kryptanium.util.bitmap.BitmapCallback;
import com.kryptanium.util.bitmap.BitmapUtil;
import com.elmetia.api.GameApi;
import com.elmetia.auth.AuthCheckListener;
import com.elmetia.core.ActivityTracker;
import com.elmetia.core.AppContext;
import com.elmetia.core.AppData;
import com.elmetia.core.ErrorFormatter;
import com.elmetia.data.BaseInfo;
import com.elmetia.data.UserModel;
import com.elmetia.login.LoginManager;
import com.elmetia.login.LoginSettings;
import com.elmetia.res.KTRes.DrawableRes;
import com.elmetia.res.KTRes.IdRes;
import com.elmetia.res.KTRes.LayoutRes;
import com.elmetia.res.KTRes.StringRes;
import com.elmetia.network.Response;
import com.elmetia.network.ResponseListener;
import com.elmetia.observer.ChangeNotifier;
import com.elmetia.observer.StringChangeListener;
import com.elmetia.observer.UserManager;
import com.elmetia.snslogin.LoginDeal;
import com.elmetia.tools.AppUtils;
import com.elmetia.tools.BitmapLoader;
import com.elmetia.tools.Tools;

/**
 * 用户注册界面
 *
 */
public class SnsRegisterController extends TitleBarPage {


    /**
     * SNS profile that supplies the user id, type, nickname, city, gender and avatar URL used
     * during registration.
     */
    private KTSNSUser snsUser;

    /**
     * Passed to LoginDeal.handleLoginResponse on success; this class never calls it directly.
     */
    private StringChangeListener listener;

    /**
     * Read only for the skin id.
     */
    LoginSettings settings;

    /**
     * snsUser must not be null, since onViewCreated and the register flow read from it without a
     * check.
     */
    public SnsRegisterController(Context context, KTSNSUser snsUser, StringChangeListener listener, LoginSettings settings, boolean useTitleBar) {
        super(context, useTitleBar);
        this.snsUser = snsUser;
        this.listener = listener;
        this.settings = settings;
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.snsRegisterPage;
    }

    @Override
    protected int[] getClickableViewIds() {
        // Only the register button is wired to onClick.
        return new int[]{IdRes.snsRegisterButton};
    }

    @Override
    protected void onViewCreated(Context context, View rootView) {
        super.onViewCreated(context, rootView);

        EditText nicknameEdit = (EditText) rootView.findViewById(IdRes.snsNicknameInput);
        Activity mActivity = ActivityTracker.getCurrentActivity();
        // A null or empty SNS nickname leaves the field blank and sets a hint; otherwise the field
        // is pre-filled and no hint is set.
        if (snsUser.getNickname() != null && !"".equals(snsUser.getNickname())) {
            nicknameEdit.setText(snsUser.getNickname());
        } else {
            String nickHintTemp = mActivity.getString(StringRes.nicknameHint);
            // The hint is a format string filled with the same 2 and 30 limits that
            // validateNickname enforces.
            String nickHint = String.format(nickHintTemp, 2, 30);
            nicknameEdit.setHint(nickHint);
        }
    }

    /**
     * Returns true only when the nickname is non-empty, its Tools.getCharCount value is within
     * 2..30 and every code point passes the character check. Each failure shows its own toast and
     * returns false.
     */
    private boolean validateNickname(String nickname) {
        boolean valid = false;
        if (nickname == null || nickname.length() < 1) {
            AppUtils.showToast(StringRes.nicknameRequired);
        } else if (Tools.getCharCount(nickname) > 30 || Tools.getCharCount(nickname) < 2) {
            AppUtils.showToast(StringRes.nicknameLengthInvalid);
        } else {
            // only ASCII letters, digits and CJK ideographs are allowed
            for (int i = 0; i < nickname.length(); i++) {
                // The index advances one char at a time, so a character outside the basic plane is
                // read whole at its high surrogate as a value above 0x9fbb and rejected there.
                int codePoint = nickname.codePointAt(i);
                // Each clause rejects one gap between allowed ranges. For example '_' is 95, in
                // the 91..96 gap, and a space is 32, below 48, so both are refused.
                if (codePoint < 48
                        || (codePoint > 57 && codePoint < 65)
                        || (codePoint > 90 && codePoint < 97)
                        || (codePoint > 122 && codePoint < 0x3400)
                        || (codePoint > 0x4db5 && codePoint < 0x4e00)
                        || (codePoint > 0x9fbb)) {
                    AppUtils.showToast(StringRes.nicknameInvalidChars);
                    return valid;
                }
            }
            valid = true;
        }
        return valid;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.snsRegisterButton) {
            // The soft keyboard is hidden on every register click, whether or not validation
            // passes.
            DialogUtil.hideSoftInput(v);
            // getContext must be an Activity; every reply handler below posts back to this
            // activity's UI thread.
            final Activity activity = (Activity) getContext();
            EditText nicknameEdit = (EditText) getView().findViewById(IdRes.snsNicknameInput);
            String nickName = nicknameEdit.getText().toString();
            if (validateNickname(nickName)) {
                // Logs the game id, nickname, SNS user id and SNS type for each attempt that
                // passes validation.
                KTLog.d("Register", "id=" + BaseInfo.gameId + " nickName=" + nickName + " userId=" + snsUser.getUserId() + " snstype=" + snsUser.getSnsType());
                GameApi.getInstance().registerBySns("" + BaseInfo.gameId, nickName, snsUser.getUserId(), snsUser.getSnsType(), new ResponseListener() {

                    @Override
                    public void onResponse(final Response responseObject) {

                        // A reply that arrives after the page has closed is ignored entirely, even
                        // a successful registration.
                        if (!isClosed()) {
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    if (responseObject.isSuccess()) {

                                        AppData.getInstance().setLoginType("type_sns");
                                        final UserModel userModel = (UserModel) responseObject.parseResult();
                                        // City and gender from the SNS profile are copied onto the
                                        // parsed user, so the later modifyProfile call carries
                                        // them.
                                        userModel.city = snsUser.getCity();
                                        userModel.gender = snsUser.getGender();
                                        final BitmapLoader bitLoader = new BitmapLoader();
                                        final String url = snsUser.getAvatarUrl();

                                        // LoginDeal gets the whole response and the caller's
                                        // listener; here the tracked current activity is passed,
                                        // while activity is used for the rest of the flow.
                                        LoginDeal.handleLoginResponse(ActivityTracker.getCurrentActivity(), responseObject, snsUser.getSnsType(), snsUser.getUserId(), listener);
                                        // Stores "1" under a key made of a fixed prefix plus the
                                        // new user id, so each registered user gets a separate
                                        // flag.
                                        LocalStorage.putString(ActivityTracker.getCurrentActivity(),
                                                "rms_community_datacache_type", "rms_community_datacache_name_change_isfrist_login"
                                                        + userModel.userId, "1");
                                        AppData.onLoginSuccess(activity);
                                        // The avatar download starts after login has been marked,
                                        // and its callback may run after dismissWithAnimation
                                        // below has closed the page. If the load fails,
                                        // onLoadFailed does nothing and no profile update is sent.
                                        bitLoader.load(url, new BitmapCallback() {

                                            @Override
                                            public void onBitmapLoaded(Bitmap bitmap) {
                                                byte[] jpegData = null;
                                                // With no bitmap the profile is still updated, just
                                                // with null image data. The image is encoded as JPEG
                                                // at quality 60.
                                                if (bitmap != null) {
                                                    jpegData = BitmapUtil.bitmapToJpeg(bitmap, 60);
                                                }
                                                // Wraps the profile-update reply in an
                                                // AuthCheckListener tied to this page. onAuthExpired
                                                // has an empty body, so an expired session does
                                                // nothing here.
                                                AuthCheckListener authCheckListener = new AuthCheckListener(SnsRegisterController.this, new ResponseListener() {

                                                    @Override
                                                    public void onResponse(final Response responseObject) {

                                                        // This reply is not checked against isClosed, so
                                                        // it can update the current user after the page has
                                                        // closed. It only copies head URL, city and gender
                                                        // into the stored user, then notifies observers.
                                                        activity.runOnUiThread(new Runnable() {

                                                            @Override
                                                            public void run() {

                                                                if (responseObject.isSuccess()) {
                                                                    UserModel userModelChange = (UserModel) responseObject.parseResult();
                                                                    UserModel loginUser = UserManager.getInstance().getCurrentUser();
                                                                    // If either the parsed reply or the current user is
                                                                    // null, nothing is changed and no notification is
                                                                    // sent.
                                                                    if (userModelChange != null && loginUser != null) {
                                                                        loginUser.headUrl = userModelChange.headUrl;
                                                                        loginUser.city = userModelChange.city;
                                                                        loginUser.gender = userModelChange.gender;
                                                                        UserManager.getInstance().setCurrentUser(loginUser);
                                                                        ChangeNotifier.getInstance().notifyEmpty();
                                                                    }
                                                                } else {
                                                                    KTLog.d("KTSNSRegisterController", "setValueAndEventNickName.netUserAccountModifyprofile failed, errorCode = "
                                                                            + responseObject.getErrorCode());
                                                                }
                                                            }
                                                        });

                                                    }
                                                }) {

                                                    @Override
                                                    public void onAuthExpired() {

                                                    }
                                                };


                                                // Sends the user model with the SNS city and gender,
                                                // null as the third argument and the JPEG bytes,
                                                // which are null when no bitmap arrived.
                                                GameApi.getInstance().modifyProfile("" + BaseInfo.gameId, userModel, null, jpegData, authCheckListener);
                                            }

                                            @Override
                                            public void onLoadFailed() {

                                            }

                                        });
                                        // The page closes as soon as registration succeeds,
                                        // without waiting for the avatar download or the profile
                                        // update.
                                        dismissWithAnimation(activity, null, null);
                                    } else {
                                        KTLog.d("KTSNSRegisterController", "setValueAndEventNickName.netUserRegisterBySNS failed, errorCode = "
                                                + responseObject.getErrorCode());
                                        // On failure the page stays open, so the user can edit the
                                        // nickname and try again.
                                        String errorMessage = ErrorFormatter.format(responseObject);
                                        AppUtils.showToast(errorMessage);
                                    }
                                }
                            });

                        }
                    }
                });
            }
        }
    }

    /**
     * Overload taking an Activity that only sets the title bar text from the given activity.
     */
    @Override
    protected void onViewCreated(Activity context, View rootView) {
        TitleBarInfo title = getTitleBarInfo();
        title.titleText = context.getString(StringRes.snsRegisterTitle);
        setTitleBarInfo(title);
    }

    /**
     * The empty body means the back key does nothing through this handler while this page is
     * shown.
     */
    @Override
    public void onBackPressed(Context context) {
        // do nothing
    }

    @Override
    protected int getSkinId() {
        return settings.skinId;
    }

    @Override
    protected void onSkinApplied(Context context, View rootview, int skinId) {
        // Only skin 1 is restyled: the nickname input gets style 0, the register button 1 and the
        // terms text 2, and the logo image is replaced.
        if (skinId == 1) {
            View emailView = rootview.findViewById(IdRes.snsNicknameInput);
            LoginManager.applyStyle(context, emailView, skinId, 0);
            View registerView = rootview.findViewById(IdRes.snsRegisterButton);
            LoginManager.applyStyle(context, registerView, skinId, 1);
            ImageView ktlogo = (ImageView) rootview.findViewById(IdRes.logo);
            ktlogo.setImageResource(DrawableRes.customSkinLogo);

            // When Tools.getLogoUrl is non-empty, the logo is centred horizontally, using new
            // wrap-content FrameLayout parameters if it has none. The cast expects its existing
            // parameters to be FrameLayout ones.
            if (!TextUtils.isEmpty(Tools.getLogoUrl())) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ktlogo.getLayoutParams();
                if (params == null) {
                    params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                }
                params.gravity = Gravity.CENTER_HORIZONTAL;
                ktlogo.setLayoutParams(params);
            }

            View termsView = rootview.findViewById(IdRes.snsTermsText);
            LoginManager.applyStyle(context, termsView, skinId, 2);
        }
    }
}
