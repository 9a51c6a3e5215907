/*
 * Presents a registration form where the user enters a nickname and password. The values are read
 * from the views, checked locally, and passed to LoginDeal.registerWithEmail while a loading
 * dialog is shown. On success the page records the login, closes with animation and tells the
 * supplied listener; on failure it shows a toast. A link in the terms text fetches the terms from
 * GameApi and presents a TermsController over this page. The nickname and password fields are
 * refilled by readInputs on each register click and read right after, so they only ever hold the
 * latest attempt.
 */
package com.elmetia.page;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.kryptanium.util.DialogUtil;
import com.kryptanium.util.KTLog;
import com.elmetia.api.GameApi;
import com.elmetia.core.ActivityTracker;
import com.elmetia.core.AppContext;
import com.elmetia.core.AppData;
import com.elmetia.core.ErrorFormatter;
import com.elmetia.data.BaseInfo;
import com.elmetia.data.ContentModel;
import com.elmetia.login.LoginManager;
import com.elmetia.login.LoginSettings;
import com.elmetia.res.KTRes.DrawableRes;
import com.elmetia.res.KTRes.IdRes;
import com.elmetia.res.KTRes.LayoutRes;
import com.elmetia.res.KTRes.StringRes;
import com.elmetia.network.Response;
import com.elmetia.network.ResponseListener;
import com.elmetia.observer.ObjectChangeListener;
import com.elmetia.observer.StringChangeListener;
import com.elmetia.snslogin.LoadingDialog;
import com.elmetia.snslogin.LoginDeal;
import com.elmetia.tools.AppUtils;
import com.elmetia.tools.Tools;
import com.elmetia.widget.KTLinkableTextView;

/**
 * Title-bar page built from settings that supply the skin and are passed on to the terms page,
 * with a listener that hears of a successful registration.
 */
public class AccountRegisterController extends TitleBarPage {

    /**
     * Read for the skin id and handed to TermsController; getSkinId dereferences it without a
     * check, so it must be non-null.
     */
    private LoginSettings settings;

    /**
     * May be null; it is called only after a successful registration, always with (true, 0, null).
     */
    private ObjectChangeListener listener;


    public AccountRegisterController(Context context, LoginSettings settings, ObjectChangeListener listener, boolean useTitleBar) {
        super(context, useTitleBar);
        this.listener = listener;
        this.settings = settings;
    }
    /**
     * Snapshots of the form fields, overwritten by readInputs on each register click and never
     * cleared afterwards.
     */
    private String nickname;
    private String password;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The page context is cast to Activity, so this page must be built with an Activity
        // context or every click throws.
        final Activity activity = (Activity) getContext();
        if (id == IdRes.registerButton) {
            // Fields must be read before validation, because validateInput checks the snapshot
            // values rather than the views.
            readInputs();
            if (validateInput(nickname, password)) {
                final LoadingDialog dialog = new LoadingDialog();
                dialog.show();
                LoginDeal.registerWithEmail(activity, nickname, password, new StringChangeListener() {

                    @Override
                    public void onChanged(boolean isSuccess, int errorCode, String errorDescription) {
                        // The dialog is dismissed first on both outcomes, so it never outlives the
                        // reply.
                        dialog.dismiss();
                        if (isSuccess) {
                            AppUtils.showToast(StringRes.registerSuccess);
                            // Login state is recorded before the page closes and before the
                            // listener runs, so the listener already sees the new login.
                            AppData.onLoginSuccess(activity);
                            dismissWithAnimation(activity, null, null);
                            if (listener != null) {
                                listener.onChanged(true, 0, null);
                            }
                        } else {
                            String errorMessage;
                            // Error code 150204 is shown as the local invalid-password message;
                            // any other code goes through ErrorFormatter with the description from
                            // the reply.
                            if (errorCode == 150204) {
                                errorMessage = activity.getString(StringRes.invalidPassword);
                            } else {
                                errorMessage = ErrorFormatter.format(errorCode, errorDescription);
                            }
                            AppUtils.showToast(errorMessage);
                        }
                    }
                });
            }
        } else if (id == IdRes.loginButton) {
            // The login button closes this page through dismiss, not dismissWithAnimation, and
            // sends no result to the listener.
            dismiss(activity);
        }
    }

    @Override
    protected int[] getClickableViewIds() {
        return new int[]{IdRes.loginButton, IdRes.registerButton};
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.registerPage;
    }

    @Override
    protected void onViewCreated(Context context, View rootView) {
        super.onViewCreated(context, rootView);
        final Activity activity = (Activity) context;
        View back2Login = rootView.findViewById(IdRes.backToLogin);
        if (back2Login != null) {
            // With a title bar the back-to-login view is hidden, otherwise shown; the null check
            // lets a layout leave that view out.
            back2Login.setVisibility(hasTitleBar ? View.GONE : View.VISIBLE);
        }
        KTLinkableTextView policyView = (KTLinkableTextView) rootView.findViewById(IdRes.termsText);
        final String full = activity.getString(StringRes.termsFullText);
        final String clause = activity.getString(StringRes.termsLinkText);
        // Only the clause string becomes a link, and the click handler compares the clicked text
        // with it, so any other link text is ignored.
        policyView.setLinkText(clause);
        policyView.setOnLinkClickListener(new KTLinkableTextView.OnLinkClickListener() {

            @Override
            public void onLinkClick(View view, String which) {
                if (clause.equals(which)) {
                    showTerms(activity);
                }
            }
        });
        policyView.setFullText(full);

        // Hints are loaded through the tracked current activity rather than the context argument,
        // so a current activity must exist when the view is created.
        Activity mActivity = ActivityTracker.getCurrentActivity();
        String nickHint = mActivity.getString(StringRes.nicknameHint);
        String passHint = mActivity.getString(StringRes.passwordHint);

        EditText nicknameEdit = (EditText) rootView.findViewById(IdRes.nicknameInput);
        EditText passwordEdit = (EditText) rootView.findViewById(IdRes.passwordInput);
        passwordEdit.setHint(passHint);
        nicknameEdit.setHint(nickHint);
    }

    /**
     * Looks the inputs up in the current root view, so it can only run after the view exists.
     */
    private void readInputs() {
        View rootView = getView();
        EditText nicknameEdit = (EditText) rootView.findViewById(IdRes.nicknameInput);
        EditText passwordEdit = (EditText) rootView.findViewById(IdRes.passwordInput);
        nickname = nicknameEdit.getEditableText().toString();
        password = passwordEdit.getEditableText().toString();
    }

    /**
     * Checks run in a fixed order and stop at the first failure with one toast. The order is:
     * empty nickname, empty password, nickname count outside 2..30, password count outside 6..18,
     * then password characters. For example 'pass-word1' gets past the emptiness checks and, if
     * its count is in range, fails the regex because '-' is not a letter, digit or underscore.
     */
    private boolean validateInput(String nickname, String password) {
        boolean valid = false;
        Activity mActivity = ActivityTracker.getCurrentActivity();

        if (nickname == null || nickname.length() < 1) {
            AppUtils.showToast(StringRes.nicknameEmpty);
        } else if (password == null || password.length() < 1) {
            AppUtils.showToast(StringRes.passwordEmpty);
        } else if (Tools.getCharCount(nickname) > 30 || Tools.getCharCount(nickname) < 2) {
            AppUtils.showToast(StringRes.nicknameLengthInvalid);
        } else if (Tools.getCharCount(password) > 18 || Tools.getCharCount(password) < 6) {
            // The message is a format string filled with the same 6 and 18 used in the check
            // above, so the two must change together.
            String temp = mActivity.getString(StringRes.passwordLengthRange);
            String showText = String.format(temp, 6, 18);
            AppUtils.showToast(showText);
        } else if (!password.matches("^[a-zA-Z0-9_]+$")) {
            AppUtils.showToast(StringRes.invalidPassword);
        } else {
            valid = true;
        }
        return valid;
    }

    // Loads the account terms and shows them in a separate page
    private void showTerms(Context context) {
        // The loading indicator is stopped only inside the UI-thread runnable below, which runs
        // only if the page is still open when the reply arrives.
        startLoading();
        GameApi.getInstance().getTerms("" + BaseInfo.gameId, new ResponseListener() {

            @Override
            public void onResponse(final Response responseObject) {
                // Replies that arrive after the page has closed are dropped, so nothing is
                // presented over a closed page.
                if (!AccountRegisterController.this.isClosed()) {
                    ((Activity) context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            stopLoading();
                            if (responseObject.isSuccess()) {
                                // A successful reply is cast to ContentModel; its content string
                                // becomes the body of the terms page.
                                ContentModel terms = (ContentModel) responseObject.parseResult();
                                TermsController controller = new TermsController(context, terms.getContent(), settings);
                                // The terms page is presented over this page.
                                presentController(context, controller);
                            } else {
                                AppUtils.showToast(ErrorFormatter.format(responseObject));
                                KTLog.d("KTRegisterController", "setEvent.netUserAccountTerms failed, errorCode = " + responseObject.getErrorCode());
                            }
                        }
                    });
                }
            }

        });
    }

    /**
     * Overload taking an Activity that sets only the title text, read through the tracked current
     * activity rather than the parameter.
     */
    @Override
    protected void onViewCreated(Activity activity, View rootView) {
        Activity mActivity = ActivityTracker.getCurrentActivity();
        TitleBarInfo titleBarInfo = getTitleBarInfo();
        titleBarInfo.titleText = mActivity.getString(StringRes.registerTitle);
        setTitleBarInfo(titleBarInfo);
    }

    @Override
    protected int getSkinId() {
        return settings.skinId;
    }

    @Override
    protected void onSkinApplied(Context context, View rootview, int skinId) {
        // Only skin 1 is restyled; other ids keep the layout's own look. The last argument picks
        // the style: 0 for both inputs, 1 for the register button, 3 for the login button and 2
        // for the terms text.
        if (skinId == 1) {
            View emailView = rootview.findViewById(IdRes.nicknameInput);
            LoginManager.applyStyle(context, emailView, skinId, 0);
            View passwordView = rootview.findViewById(IdRes.passwordInput);
            LoginManager.applyStyle(context, passwordView, skinId, 0);
            View registerView = rootview.findViewById(IdRes.registerButton);
            LoginManager.applyStyle(context, registerView, skinId, 1);
            View loginView = rootview.findViewById(IdRes.loginButton);
            LoginManager.applyStyle(context, loginView, skinId, 3);
            View termsView = rootview.findViewById(IdRes.termsText);
            LoginManager.applyStyle(context, termsView, skinId, 2);
            ImageView ktlogo = (ImageView) rootview.findViewById(IdRes.logo);
            ktlogo.setImageResource(DrawableRes.customSkinLogo);
        }
    }

}
