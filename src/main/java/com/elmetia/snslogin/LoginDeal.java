/*
 * Static helpers that run the SNS, email login and email registration flows against GameApi and
 * report results through a StringChangeListener. Each entry records the login type in AppData,
 * then hops back to the UI thread with runOnUiThread before touching pages, toasts or shared
 * state. All flows meet in handleLoginResponse, which applies the user to UserManager, sets the
 * CommunitySettings send options and stores a KTUser in AppData. The SNS path runs authorizeSns,
 * then loginBySns, and falls back to a registration controller when the server login fails.
 * Accounts with no nickname are completed from the SNS profile through updateUserFromSns and
 * loadSnsUserInfo, which cover their requests with LoadingDialog overlays.
 */
package com.elmetia.snslogin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.kryptanium.plugin.KTPluginError;
import com.kryptanium.plugin.KTPluginExecutor;
import com.kryptanium.plugin.sns.KTSNS;
import com.kryptanium.plugin.sns.KTSNSAccount;
import com.kryptanium.plugin.sns.KTSNSUser;
import com.kryptanium.util.KTLog;
import com.kryptanium.util.bitmap.BitmapCallback;
import com.kryptanium.util.bitmap.BitmapOptions;
import com.kryptanium.util.bitmap.BitmapUtil;
import com.elmetia.api.GameApi;
import com.elmetia.callback.KeyValueListener;
import com.elmetia.data.BaseInfo;
import com.elmetia.data.UserModel;
import com.elmetia.core.AppData;
import com.elmetia.core.AppContext;
import com.elmetia.login.LoginSettings;
import com.elmetia.network.Response;
import com.elmetia.network.ResponseListener;
import com.elmetia.observer.CommunitySettings;
import com.elmetia.observer.ObjectChangeListener;
import com.elmetia.observer.StringChangeListener;
import com.elmetia.observer.UserManager;
import com.elmetia.open.KTUser;
import com.elmetia.page.LoginPage;
import com.elmetia.page.SnsRegisterController;
import com.elmetia.page.TitleBarPage;
import com.elmetia.res.values.StringRes;
import com.elmetia.tools.AppUtils;
import com.elmetia.tools.BitmapLoader;

import java.util.LinkedHashMap;

public class LoginDeal {
    private static final String LOG_TAG = "YpLoginDeal";

    /**
     * 有些操作的前提是必须是登录状态, 判断是否登录,这里直接抽出来 若没有登录则显示登录页
     */
    public static boolean ensureLoggedIn(TitleBarPage page) {
        // A null page yields false with nothing shown; otherwise the login page is presented only
        // when UserManager has no current user.
        if (page != null) {
            if (UserManager.getInstance().getCurrentUser() == null) {
                showLoginPage(page);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Acts only when given a TitleBarPage; any other object, including an Activity, is ignored.
     * The login page is presented, not pushed, with forceLogin set.
     */
    public static void showLoginPage(Object context) {
        if (context instanceof TitleBarPage) {
            Context c = AppContext.getContext();
            LoginSettings settings = new LoginSettings();
            settings.forceLogin = true;
            LoginPage loginPage = new LoginPage(AppContext.getContext(), settings);
            ((TitleBarPage) context).presentController(c, loginPage);
        }
    }

    public static void loginWithSns(final TitleBarPage parentPage, final Activity activity, final String snsType,
            final StringChangeListener listener, final LoginSettings settings) {
        // Recorded before authorization starts, so the type is set even when authorization or
        // login later fails.
        AppData.getInstance().setLoginType("type_sns");

        authorizeSns(parentPage, activity, snsType, new KeyValueListener() {

            // Only reached when authorizeSns got a non-null SNS user id; with a null id the user
            // just sees a toast and no listener in this chain runs. The game id goes to loginBySns
            // as a decimal string built by concatenating with an empty string.
            @Override
            public void onKeyValue(String snsUserId, String accessToken) {
                // Both come from authorizeSns. A null token counts as an auth failure.
                if (accessToken != null) {
                    // 授权成功, 请求登录
                    GameApi.getInstance().loginBySns("" + BaseInfo.gameId, snsType, snsUserId, new ResponseListener() {
                        @Override
                        public void onResponse(final Response response) {
                            // Handling moves to the UI thread because each branch may push a page
                            // or invoke UI listeners.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On success the SNS type and id go along so an account
                                    // without a nickname can be filled in from the SNS profile.
                                    if (response.isSuccess()) {
                                        handleLoginResponse(activity, response, snsType, snsUserId, listener);
                                    } else if (snsUserId != null && snsType != null) {
                                        // 跳转到注册页
                                        KTSNS.requestUserInfo(activity, snsType, new KTPluginExecutor.Callback() {

                                            // Any failed server login with both ids present is
                                            // treated as an unregistered SNS account: the SNS
                                            // profile is fetched and a registration controller is
                                            // pushed, carrying the caller's listener and settings.
                                            @Override
                                            public void onExecutionSuccess(final Object obj) {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        SnsRegisterController controller = new SnsRegisterController(
                                                                activity, (KTSNSUser) obj, listener, settings,
                                                                settings.forceLogin);
                                                        parentPage.pushController(activity, controller);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onExecutionFailure(final KTPluginError obj) {
                                                // The logged code is the failed login response's,
                                                // not the plugin error passed in.
                                                KTLog.e(LOG_TAG,
                                                        "userSnsLogin.requestUserInfoForUser failed, errorCode = "
                                                                + response.getErrorCode());
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Registration still goes ahead with a bare user
                                                        // holding only the SNS id and type, with no other
                                                        // profile data set.
                                                        KTSNSUser user = new KTSNSUser();
                                                        user.setUserId(snsUserId);
                                                        user.setSnsType(snsType);
                                                        SnsRegisterController controller = new SnsRegisterController(
                                                                activity, user, listener, settings,
                                                                settings.forceLogin);
                                                        parentPage.pushController(activity, controller);
                                                    }
                                                });
                                            }
                                        });

                                    } else {
                                        // Reached only when the login failed and the SNS id or
                                        // type is null; the server's code and message are passed
                                        // on.
                                        KTLog.d(LOG_TAG, "sns login request failed");

                                        if (listener != null) {
                                            listener.onChanged(false, response.getErrorCode(), response.getMessage());
                                        }
                                    }
                                }
                            });

                        }
                    });
                } else {
                    // A null access token is reported as code -1 even though authorization
                    // returned a user id.
                    KTLog.d(LOG_TAG, "sns login auth failed");

                    if (listener != null) {
                        listener.onChanged(false, -1, "sns login auth failed");
                    }
                }
            }
        });
    }

    public static void loginWithEmail(final Object context, final Activity activity, final String nickname,
            final String password, final StringChangeListener listener) {
        // 记录邮箱类型
        AppData.getInstance().setLoginType("type_email");

        // Argument order here is nickname, password, game id, unlike registerByNickname, which
        // takes the game id first.
        GameApi.getInstance().loginByNickname(nickname, password, "" + BaseInfo.gameId, new ResponseListener() {
            @Override
            public void onResponse(final Response response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccess()) {
                            // Only a successful login remembers the nickname. Both outcomes go to
                            // handleLoginResponse with null SNS type and id, so an email login
                            // sets the CommunitySettings send type to null.
                            AppData.getInstance().setLastLoginNickname(nickname);
                        } else if (response.getErrorCode() == 150202) {
                        }

                        handleLoginResponse(activity, response, null, null, listener);
                    }
                });
            }
        });
    }

    public static void registerWithEmail(final Activity activity, final String nickname, final String password,
            final StringChangeListener listener) {
        // 记录邮箱类型
        AppData.getInstance().setLoginType("type_email");

        GameApi.getInstance().registerByNickname("" + BaseInfo.gameId, nickname, password, new ResponseListener() {
            @Override
            public void onResponse(final Response response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccess()) {
                            AppData.getInstance().setLastLoginNickname(nickname);
                        }

                        // Registration success is treated like a login: the new user is applied
                        // and stored as current by the shared handler.
                        handleLoginResponse(activity, response, null, null, listener);
                    }
                });

            }
        });
    }

    /**
     * 处理登录结果, 没有昵称的用户先用 SNS 账号信息补全资料
     */
    public static void handleLoginResponse(final Activity activity, final Response response, final String snsType,
            final String snsId, final StringChangeListener listener) {
        if (response.isSuccess()) {
            // The parsed result is assumed to be a UserModel; its snsType is overwritten with the
            // caller's value, which is null for email flows.
            UserModel user = (UserModel) response.parseResult();
            user.snsType = snsType;

            // 需要设置昵称
            if (user.nickname == null || user.nickname.trim().length() == 0) {
                // A null or whitespace-only nickname, such as "  ", triggers profile completion.
                // The login model is not applied here, and UserManager only gets the refreshed
                // model if the account update succeeds.
                updateUserFromSns(activity, user, snsType, snsId, new ObjectChangeListener() {
                    @Override
                    public void onChanged(boolean success, int code, Object obj) {
                        // On failure no user is applied, and AppData's current user is left as it
                        // was before this login.
                        if (success) {
                            // The updated user is applied by now; it gets the same settings and
                            // public user as a login with a nickname.
                            CommunitySettings setting = CommunitySettings.getInstance();
                            setting.setAlwaysSendToSns(true);
                            setting.setAlwaysSendMessage(true);
                            setting.setAlwaysSendToSnsType(snsType);
                            AppData.getInstance().setCurrentUser(UserManager.getInstance().getCurrentUser().toKTUser());
                        }
                        if (listener != null) {
                            listener.onChanged(success, -1, "unknow error");
                        }
                    }
                });
            } else {
                KTLog.d(LOG_TAG, "login success");
                // 设置平台项
                CommunitySettings setting = CommunitySettings.getInstance();
                setting.setAlwaysSendToSns(true);
                setting.setAlwaysSendMessage(true);
                setting.setAlwaysSendToSnsType(snsType);

                // applyUser runs before the KTUser is stored, so UserManager already holds the
                // user when AppData is updated and the listener fires.
                UserManager.getInstance().applyUser(user);

                KTUser ktUser = user.toKTUser();

                AppData.getInstance().setCurrentUser(ktUser);

                if (listener != null) {
                    // Success is signalled with code -1 and the server's message.
                    listener.onChanged(true, -1, response.getMessage());
                }
            }
        } else {
            KTLog.d(LOG_TAG, "login request failed");

            if (listener != null) {
                listener.onChanged(false, response.getErrorCode(), response.getMessage());
            }
        }
    }

    /**
     * Shows the page's loading state and raises the global authorizing flag, which both plugin
     * callbacks clear on their own thread before posting UI work. The page's loading state is
     * stopped on the UI thread in either outcome.
     */
    public static void authorizeSns(final TitleBarPage page, final Activity activity, final String snsType,
            final KeyValueListener listener) {

        if (page instanceof TitleBarPage) {
            page.startLoading();
        }
        AppContext.setAuthorizing(true);
        KTSNS.authorize(activity, snsType, new KTPluginExecutor.Callback() {
            @Override
            public void onExecutionSuccess(final Object obj) {
                AppContext.setAuthorizing(false);
                KTLog.d(LOG_TAG, "showSnsAuthPage Success");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        page.stopLoading();

                        KTSNSAccount account = (KTSNSAccount) obj;
                        // A null user id counts as failure, and only a toast is shown. Otherwise
                        // the listener receives the id and token, and the token may be null.
                        if (account.getUserId() == null) {
                            AppUtils.showToast(StringRes.authorizeFailed);
                        } else {
                            listener.onKeyValue(account.getUserId(), account.getAccessToken());
                        }

                    }
                });
            }

            @Override
            public void onExecutionFailure(final KTPluginError obj) {
                AppContext.setAuthorizing(false);
                KTLog.e(LOG_TAG, "showSnsAuthPage failed, errorCode = " + obj);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        page.stopLoading();

                        // Plugin error codes map to toasts: 11001 names the SNS through its
                        // localized name, 11008 shows the plugin's own recoverySuggestion text,
                        // and 11005, 11009 and every unlisted code show fixed resource strings.
                        switch (obj.code) {
                            case 11001: {
                                String s = activity.getString(StringRes.appNotInstalled);
                                Toast.makeText(activity, String.format(s, KTSNS.localizedName(activity, snsType,
                                        null)), Toast.LENGTH_SHORT).show();
                                break;
                            }
                            case 11005: {
                                String s = activity.getString(StringRes.networkError);
                                Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
                                break;
                            }
                            case 11008: {
                                activity.getString(StringRes.unsupportedVersion);
                                Toast.makeText(activity, obj.recoverySuggestion, Toast.LENGTH_SHORT).show();
                                break;
                            }
                            case 11009: {
                                String s = activity.getString(StringRes.requireOfficial);
                                Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
                                break;
                            }
                            default: {
                                String s = activity.getString(StringRes.networkError);
                                Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches the SNS profile and avatar, sends them as an account update authorized by the
     * logged-in user's token, and applies the server's refreshed model. The listener gets the
     * server's success flag, or false if the profile could not be read.
     */
    public static void updateUserFromSns(final Activity activity, final UserModel user, final String snsType,
            final String snsId, final ObjectChangeListener listener) {
        loadSnsUserInfo(activity, snsType, snsId, new AvatarCallback() {
            @Override
            public void onUserReady(final KTSNSUser snsUser, Bitmap appropriateAvatar) {
                // 获取 SNS 用户信息失败
                if (snsUser == null) {
                    // No account update is attempted when the profile fetch fails.
                    if (listener != null) {
                        listener.onChanged(false, 0, null);
                    }
                    return;
                }
                // 数据准备完毕,更新
                LinkedHashMap<String, Object> updateParams = new LinkedHashMap<String, Object>();
                // The avatar is optional: head_url is sent only when a bitmap was loaded,
                // converted by BitmapUtil.bitmapToJpeg. The map keeps insertion order, and its
                // last entry is keyed by the SNS type itself and holds the SNS user id.
                if (appropriateAvatar != null) {
                    updateParams.put("head_url", BitmapUtil.bitmapToJpeg(appropriateAvatar));
                }
                updateParams.put("gender", snsUser.getGender());
                updateParams.put("nickname", snsUser.getScreenName());
                updateParams.put(snsType, snsId);

                // If no root view is tracked, attach adds nothing and the later dismiss does
                // nothing either, since the view has no parent and there is no Dialog.
                final LoadingDialog dialog = new LoadingDialog();
                dialog.attach();

                GameApi.getInstance().updateAccount(updateParams, user.userToken, new ResponseListener() {
                    @Override
                    public void onResponse(final Response response) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Dismissed first so the overlay goes away on both outcomes.
                                dialog.dismiss();
                                if (response.isSuccess()) {
                                    UserModel newUserModel = (UserModel) response.parseResult();
                                    // The refreshed model gets the token from login so the applied
                                    // user keeps the same userToken.
                                    newUserModel.userToken = user.userToken;
                                    UserManager.getInstance().applyUser(newUserModel);
                                    KTLog.d(LOG_TAG, "login success");
                                } else {
                                    KTLog.e(LOG_TAG, "updateYopingUserFromSns failed, errorCode = "
                                            + response.getErrorCode());
                                }

                                if (listener != null) {
                                    listener.onChanged(response.isSuccess(), 0, null);
                                }

                            }
                        });
                    }
                });
            }
        });

    }

    /**
     * Covers the profile request and avatar download with one overlay that stays up until the
     * avatar callback or the plugin failure. onUserReady runs after it is dismissed, so the
     * overlay in updateUserFromSns never overlaps it.
     */
    public static void loadSnsUserInfo(final Activity activity, String snsType, String snsUid,
            final AvatarCallback listener) {
        final LoadingDialog dialog = new LoadingDialog();
        dialog.attach();

        KTSNS.requestUserInfo(activity, snsType, new KTPluginExecutor.Callback() {
            @Override
            public void onExecutionSuccess(Object obj) {
                final KTSNSUser snsUser = (KTSNSUser) obj;
                final BitmapLoader bitmapLoader = new BitmapLoader();
                bitmapLoader.setOptions(new BitmapOptions(1, 1));
                // Only onBitmapLoaded ends the flow on success; onLoadStart does nothing.
                bitmapLoader.load(snsUser.getAvatarUrl(), new BitmapCallback() {

                    @Override
                    public void onLoadStart() {
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        dialog.dismiss();
                        // The loader is released once its one callback has fired; a new loader is
                        // created per call.
                        bitmapLoader.release();
                        if (listener != null) {
                            listener.onUserReady(snsUser, bitmap);
                        }
                    }
                });
            }

            @Override
            public void onExecutionFailure(KTPluginError obj) {
                KTLog.e(LOG_TAG, "readySnsUserInfo failed, errorCode = " + obj);
                dialog.dismiss();
                // Failure is reported as a null user and null bitmap, which updateUserFromSns
                // treats as a failed profile fetch.
                listener.onUserReady(null, null);
            }
        });
    }

    /**
     * Package-private callback for loadSnsUserInfo; a null snsUser signals failure.
     */
    static interface AvatarCallback {
        void onUserReady(KTSNSUser snsUser, Bitmap appropriateAvatar);
    }
}
