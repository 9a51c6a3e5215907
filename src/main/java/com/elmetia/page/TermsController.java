package com.elmetia.page;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elmetia.login.LoginSettings;
import com.elmetia.res.KTRes;
import com.elmetia.res.Res;

/**
 * Shows the account terms the server sent, in the same layout as the privacy policy; the title is
 * the terms clause of the register page.
 */
public class TermsController extends TitleBarPage {

    private String content;
    private LoginSettings settings;

    public TermsController(Context context, String content, LoginSettings settings) {
        super(context, true);
        this.content = content;
        this.settings = settings;
    }

    @Override
    protected int getLayoutId() {
        return Res.LayoutRes.description_page;
    }

    @Override
    protected void onViewCreated(Activity activity, View rootView) {
        TitleBarInfo titleBarInfo = getTitleBarInfo();
        if (titleBarInfo != null) {
            titleBarInfo.titleText = activity.getString(KTRes.StringRes.termsLinkText);
            setTitleBarInfo(titleBarInfo);
        }
    }

    @Override
    protected void onViewCreated(Context context, View rootView) {
        super.onViewCreated(context, rootView);
        TextView tv = (TextView) rootView.findViewById(Res.IdRes.description_text);
        tv.setText(content);
    }

    @Override
    protected int getSkinId() {
        return settings != null ? settings.skinId : 0;
    }

    @Override
    protected int[] getClickableViewIds() {
        return null;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onRelease(Context context) {
        super.onRelease(context);
        content = null;
    }
}
