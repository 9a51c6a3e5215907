package com.elmetia.page;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kryptanium.plugin.sns.KTSNS;
import com.kryptanium.util.DialogUtil;
import com.elmetia.core.AppData;
import com.elmetia.core.ErrorFormatter;
import com.elmetia.data.UserModel;
import com.elmetia.login.LoginSettings;
import com.elmetia.observer.ObjectChangeListener;
import com.elmetia.observer.StringChangeListener;
import com.elmetia.observer.UserManager;
import com.elmetia.open.KTError;
import com.elmetia.res.KTRes;
import com.elmetia.res.R;
import com.elmetia.snslogin.LoginDeal;
import com.elmetia.tools.AppUtils;

/**
 * Login by nickname and password, a link to registration, and one button per SNS type of
 * R.array.elmetia_sns_types. A login (or a registration, which logs in) tells the settings'
 * listener onLoginResult(true, user, null) and closes the page; closing it any other way tells
 * onLoginResult(false, null, "Cancelled").
 */
public class LoginPage extends TitleBarPage {

    private LoginSettings settings;
    /** Set on success, so the page's closing is not reported as a cancel. */
    private boolean loggedIn;

    public LoginPage(Context context, LoginSettings settings) {
        super(context, true);
        this.settings = settings;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_page;
    }

    @Override
    protected int[] getClickableViewIds() {
        return new int[]{R.id.login_submit_button, R.id.login_register_link};
    }

    @Override
    protected void onViewCreated(Activity activity, View rootView) {
        // The page is always put over another one, so the title bar has its info.
        TitleBarInfo titleBarInfo = getTitleBarInfo();
        titleBarInfo.titleText = activity.getString(R.string.log_in);
        setTitleBarInfo(titleBarInfo);
    }

    @Override
    protected void onViewCreated(Context context, View rootView) {
        super.onViewCreated(context, rootView);
        // The page must be shown in an Activity; any other Context fails this cast.
        final Activity activity = (Activity) context;
        LinearLayout snsLayout = (LinearLayout) rootView.findViewById(R.id.login_sns_layout);
        String[] snsTypes = activity.getResources().getStringArray(R.array.elmetia_sns_types);
        for (final String snsType : snsTypes) {
            // The four-argument TextView constructor takes the style directly, without an
            // attribute set.
            TextView button = new TextView(activity, null, 0, R.style.action_button);
            button.setText(KTSNS.localizedName(activity, snsType, null));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An SNS account the server does not know leads to SNS registration.
                    LoginDeal.loginWithSns(LoginPage.this, activity, snsType, loginResult(activity), settings);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = DialogUtil.dpToPx(8);
            snsLayout.addView(button, lp);
        }
        // With no SNS types the heading is hidden, so no title sits over an empty area.
        if (snsTypes.length == 0) {
            rootView.findViewById(R.id.login_sns_title).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        final Activity activity = (Activity) getContext();
        if (id == R.id.login_submit_button) {
            loginWithEmail(activity);
        } else if (id == R.id.login_register_link) {
            // A registration logs in; the register page tells this listener after closing itself.
            AccountRegisterController controller = new AccountRegisterController(activity, settings, new ObjectChangeListener() {
                @Override
                public void onChanged(boolean success, int key, Object object) {
                    if (success) {
                        // The register page has already closed; finishLogin then reports and
                        // closes this page.
                        finishLogin(activity);
                    }
                }
            }, settings.forceLogin);
            pushController(activity, controller);
        }
    }

    /**
     * An empty nickname or password is refused before any request; a failed login shows the
     * server's message.
     */
    private void loginWithEmail(final Activity activity) {
        EditText nicknameEdit = (EditText) getView().findViewById(R.id.login_nickname_input);
        EditText passwordEdit = (EditText) getView().findViewById(R.id.login_password_input);
        String nickname = nicknameEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        // The nickname is checked first, so only one toast shows for a form with both fields
        // empty.
        if (TextUtils.isEmpty(nickname)) {
            AppUtils.showToast(KTRes.StringRes.nicknameEmpty);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            AppUtils.showToast(KTRes.StringRes.passwordEmpty);
            return;
        }
        // The keyboard is hidden before the loading state, so it does not cover it.
        DialogUtil.hideSoftInput(passwordEdit);
        startLoading();
        LoginDeal.loginWithEmail(this, activity, nickname, password, loginResult(activity));
    }

    /**
     * A login's outcome: success finishes the login, a failure shows the server's message; nothing
     * is shown once the page has closed.
     */
    private StringChangeListener loginResult(final Activity activity) {
        return new StringChangeListener() {
            @Override
            public void onChanged(boolean success, int errorCode, String message) {
                // Loading stops before the closed check, so it is cleared even when the page has
                // gone.
                stopLoading();
                // A result after the page closed is dropped; the cancel was already reported from
                // onDestroy.
                if (isClosed()) {
                    return;
                }
                if (success) {
                    finishLogin(activity);
                } else {
                    AppUtils.showToast(ErrorFormatter.format(errorCode, message));
                }
            }
        };
    }

    private void finishLogin(Activity activity) {
        // The guard keeps the listener from hearing success twice, for example from both the
        // register callback and a login result.
        if (loggedIn) {
            return;
        }
        // The flag is set before dismissing, so onDestroy does not also report "Cancelled".
        loggedIn = true;
        AppData.onLoginSuccess(activity);
        if (settings.loginListener != null) {
            UserModel user = UserManager.getInstance().getCurrentUser();
            // UserManager may have no user yet; the listener then gets success with a null user.
            settings.loginListener.onLoginResult(true, user != null ? user.toKTUser() : null, null);
        }
        dismissWithSlide(activity);
    }

    @Override
    public void onBackPressed(Context context) {
        // Back only closes the page; onDestroy reports the cancel.
        dismissWithSlide(context);
    }

    @Override
    protected void onDestroy(Context context) {
        super.onDestroy(context);
        // onDestroy runs on every way out, so this is where every close without a login is
        // reported, once. All three error fields carry the same text.
        if (!loggedIn && settings.loginListener != null) {
            String errorMsg = "Cancelled";
            settings.loginListener.onLoginResult(false, null, new KTError(errorMsg, errorMsg, errorMsg));
        }
    }
}
