/*
 * View ids of the message rows and the player strip; each is copied unchanged from
 * com.elmetia.res.R and keeps its R name.
 */
package com.elmetia.sdk.res;

import com.elmetia.res.R;

/**
 * View ids of the message rows and the player strip.
 */
public final class IdRes {
    public static final int friendItemLayout = R.id.friendItemLayout;
    public static final int friendHeadImage = R.id.friendHeadImage;
    public static final int msgIcon = R.id.msgIcon;
    public static final int msgTitle = R.id.msgTitle;
    public static final int msgContent = R.id.msgContent;
    public static final int msgTime = R.id.msgTime;
    public static final int msgRewardButton = R.id.msgRewardButton;
    public static final int msgInviteButton = R.id.msgInviteButton;
    public static final int msgDeleteButton = R.id.msgDeleteButton;
    public static final int msgMoreText = R.id.msgMoreText;
    public static final int msgDeeplinkButton = R.id.msgDeeplinkButton;
    public static final int msgActionLayout = R.id.msgActionLayout;
}
