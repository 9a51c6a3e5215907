/*
 * Shows a tip page under a title bar. Once the view is created, the description given to the
 * constructor fills the layout's describe_text view. The page registers no clickable views, and
 * releasing it drops the description.
 */
package com.elmetia.page;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elmetia.res.R;

/**
 * 带副标题的提示页
 *
 */
public class DescribedTipPage extends TitleBarPage {

	private String description;

	public DescribedTipPage(Context context,String description) {
		super(context, true);
		this.description = description;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.described_tip_page;
	}

	@Override
	protected void onViewCreated(Context context, View view) {
		super.onViewCreated(context, view);
		TextView tv = (TextView)view.findViewById(R.id.describe_text);
		tv.setText(description);
	}

	@Override
	public int[] getClickableViewIds() {
		return null;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onRelease(Context context) {
		super.onRelease(context);
		// The description is only read in onViewCreated, so clearing it here has no effect on text
		// already shown.
		description = null;
	}

	@Override
    protected void onShow(Context context) {
        super.onShow(context);
    }
}
