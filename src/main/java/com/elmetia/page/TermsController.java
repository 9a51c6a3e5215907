package com.elmetia.page;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.elmetia.login.LoginSettings;
import com.elmetia.res.KTRes;

/**
 * Shows the account terms the server sent as the privacy policy is shown; the title is the terms
 * clause of the register page.
 */
public class TermsController extends DescriptionPage {

    public TermsController(Context context, String content, LoginSettings settings) {
        // DescriptionPage takes content first and context second, the reverse of this constructor;
        // settings is not passed on.
        super(content, context);
    }

    @Override
    protected void onViewCreated(Activity activity, View rootView) {
        // The page is always put over another one, so the title bar has its info.
        TitleBarInfo titleBarInfo = getTitleBarInfo();
        // The title reuses the register page's link text for the terms.
        titleBarInfo.titleText = activity.getString(KTRes.StringRes.termsLinkText);
        setTitleBarInfo(titleBarInfo);
    }
}
