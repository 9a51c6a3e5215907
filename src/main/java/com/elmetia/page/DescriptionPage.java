/*
 * Shows a given text in a page with a title bar. The constructor stores the string, onViewCreated
 * puts it into the description text view, and onHide drops the reference, so the text must reach
 * the view before the page is hidden.
 */
package com.elmetia.page;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elmetia.res.Res;

public class DescriptionPage extends TitleBarPage {

    private String description;

    public DescriptionPage(String description, Context context) {
        super(context, true);
        this.description = description;
    }

    @Override
    protected void onViewCreated(Context context, View parentView) {

        super.onViewCreated(context, parentView);
        TextView tv = (TextView) parentView.findViewById(Res.IdRes.description_text);
        tv.setText(description);
    }

    @Override
    protected int getLayoutId() {
        return Res.LayoutRes.description_page;
    }

    @Override
    protected void onShow(Context context) {
        super.onShow(context);
    }

    @Override
    protected void onHide(Context context) {
        super.onHide(context);
        // If the view were built again after this point, onViewCreated would pass null to setText.
        description =  null;
    }

    @Override
    public int[] getClickableViewIds() {
        // Returns no clickable ids, and onClick is empty to match.
        return null;
    }

    @Override
    public void onClick(View v) {
    }

}
