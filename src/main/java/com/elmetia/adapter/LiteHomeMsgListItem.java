/*
 * Renders one message row of the lite home message list and runs its actions. getView inflates or
 * reuses the row, bindView fills it from the NotificationMessage according to getItemType, and
 * setListeners wires that type's action button, if any. It also wires icon preview, delete, and a
 * one-shot layout pass that decides whether a "more" link is needed. Reward claims, deletes,
 * deeplink lookups and promotion reports go through GameApi with listeners wrapped in
 * AuthCheckListener, and failures become toasts. A static delete-mode flag is shared by every row:
 * long clicks toggle it, while row clicks, deletes and each getView call clear it, and refreshList
 * makes the adapter rebind all rows.
 */
package com.elmetia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kryptanium.util.DateUtil;
import com.kryptanium.util.KTLog;
import com.kryptanium.util.SysUtils;
import com.elmetia.api.GameApi;
import com.elmetia.auth.AuthCheckListener;
import com.elmetia.core.ActivityTracker;
import com.elmetia.core.AppContext;
import com.elmetia.core.AppData;
import com.elmetia.core.ErrorFormatter;
import com.elmetia.core.GalleryItem;
import com.elmetia.data.BaseInfo;
import com.elmetia.data.NotificationMessage;
import com.elmetia.data.UserModel;
import com.elmetia.sdk.res.ColorRes;
import com.elmetia.sdk.res.DimenIds;
import com.elmetia.sdk.res.DrawableRes;
import com.elmetia.sdk.res.IdRes;
import com.elmetia.sdk.res.LayoutRes;
import com.elmetia.sdk.res.StringRes;
import com.elmetia.network.Response;
import com.elmetia.network.ResponseListener;
import com.elmetia.observer.ImageCacheManager;
import com.elmetia.observer.UserManager;
import com.elmetia.page.ImagePreviewPage;
import com.elmetia.page.LiteHomeMsgPage;
import com.elmetia.page.PageDialogManager;
import com.elmetia.response.parse.DeepLinkPagination;
import com.elmetia.response.parse.RewardsPagination;
import com.elmetia.snslogin.LoginDeal;
import com.elmetia.tools.BitmapLoader;
import com.elmetia.tools.ImageUrlUtils;
import com.elmetia.tools.Tools;
import com.elmetia.widget.TouchFeedbackListener;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LiteHomeMsgListItem extends GalleryItem {
    
    /**
     * The message this row shows. bindView reads its fields, while markRead, the expand handlers
     * and the reward flow write status and expanded back to it, so that state stays with the
     * message rather than with a recycled view.
     */
    protected NotificationMessage model;
    private ImageUrlUtils imageLoader;
    /**
     * Static, so one flag is shared by every row of every list rather than kept per row; each
     * getView call sets it back to false.
     */
    private static boolean deleteModeActive = false;

    /**
     * The hosting page, used for login checks, the loading indicator, removing this row after a
     * delete, and building each AuthCheckListener; the loading calls are guarded against null.
     */
    private LiteHomeMsgPage controller;

    public LiteHomeMsgListItem(NotificationMessage model, LiteHomeMsgPage controller)
    {
        this.model = model;
        this.controller = controller;

        // Each row gets its own ImageUrlUtils over the thumbnail cache from ImageCacheManager,
        // with the default message icon as its placeholder image.
        BitmapLoader bmpLoad = ImageCacheManager.getInstance().getThumbnailCache();
        this.imageLoader = new ImageUrlUtils(this, bmpLoad);
        this.imageLoader.setDefaultImage(DrawableRes.defaultMessageIcon);
    }

    @Override
    public View getView(View convertView, boolean isScrolling)
    {
    	ViewHolder holder = null;
        
        // See if there is a reusable view we can use
        if (convertView == null)
        {
            Context context = AppContext.getContext();            
            convertView = LayoutInflater.from(context).inflate(LayoutRes.liteHomeMsgListItem, null);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }
        
        prepareView();
        // bindView sets texts and visibility first; setListeners then attaches handlers for the
        // same item type that bindView used.
        bindView(holder, isScrolling);
        setListeners(holder);
        
        // The row long-click toggles delete mode. Leaving it only rebinds every row through
        // refreshList, while entering it swaps this row's action buttons for its delete button.
        OnLongClickListener lListener = new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(deleteModeActive == true)
				{
					deleteModeActive = false;
					refreshList();
				}else{
					setDeleteButtonsVisible(v,true);
					deleteModeActive = true;
				}
				return true;
			}
		};
        
        convertView.setOnLongClickListener(lListener);
        
        // A plain click on the row leaves delete mode and rebinds the list; bindView hides the
        // delete button on every rebound row.
        OnClickListener cListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteModeActive = false;
				refreshList();
			}
		};
		convertView.setOnClickListener(cListener);
			
        // Runs on every bind, so a delete button revealed by a long click lasts only until some
        // row is bound again, and the flag ends up false after each rebind.
        deleteModeActive = false;
        
        return convertView;
    }

    /**
     * Looks up each child view once so later binds skip repeated findViewById calls; every ID must
     * exist in the liteHomeMsgListItem layout, since bindView uses the fields without null checks.
     */
    private ViewHolder createViewHolder(View convertView)
    {
        ViewHolder holder = new ViewHolder();
        
        //初始化ListItem的视图ID
        holder.icon = (ImageView)convertView.findViewById(IdRes.msgIcon);
        holder.title = (TextView)convertView.findViewById(IdRes.msgTitle);
        holder.content = (TextView)convertView.findViewById(IdRes.msgContent);
        holder.timeText = (TextView)convertView.findViewById(IdRes.msgTime);
        holder.rewardButton = (TextView)convertView.findViewById(IdRes.msgRewardButton);
        holder.inviteButton = (TextView)convertView.findViewById(IdRes.msgInviteButton);
        holder.deleteButton = (TextView)convertView.findViewById(IdRes.msgDeleteButton);
        holder.moreText = (TextView)convertView.findViewById(IdRes.msgMoreText);
        holder.deeplinkButton = (TextView)convertView.findViewById(IdRes.msgDeeplinkButton);
        holder.actionLayout = (RelativeLayout)convertView.findViewById(IdRes.msgActionLayout);

        return holder;
    }

    protected class ViewHolder
    {
        ImageView icon;
        TextView title;
        TextView content;
        TextView timeText;
        TextView rewardButton;
        TextView inviteButton;
        TextView deleteButton;
        TextView moreText;
        TextView deeplinkButton;
        RelativeLayout actionLayout;
    }

    /**
     * Maps the message type to an action kind: reward is 1, notification is 2 only when
     * downloadUrl is non-empty, invite is 3, deeplink is 4, and anything else is 0. For example, a
     * notification with an empty downloadUrl yields 0, so it gets no action button and a zero
     * right margin in bindView.
     */
    private int getItemType()
    {
        int itemType = 0;
        if("reward".equals(model.type)){
        	//reward
        	itemType = 1;
        }else if("notification".equals(model.type)){
        	if(TextUtils.isEmpty(model.downloadUrl) == false)
			{
	        	//notification
	        	itemType = 2;
			}
        }else if("invite".equals(model.type)){
        	//invite
        	itemType = 3;
        }else if("deeplink".equals(model.type)){
        	//deeplink
        	itemType = 4;
        }
        
        return itemType;
    }

    /**
     * Sets status to "2", which bindView treats as read (gray text) and, for reward rows, as
     * claimed, then rebinds the list so the new state shows.
     */
    private void markRead(ViewHolder viewHolder)
    {
        model.status = "2";
        refreshList();
    }
    
	private void bindView(ViewHolder viewHolder,boolean isScrolling)
    {
        // Nothing is bound without a model or holder. status must also be non-null further down,
        // since equals is called on it directly.
        if(model == null || viewHolder == null)
            return;
        
        Context context = AppContext.getContext();
        // A null or empty icon URL hides the icon. Otherwise the URL is resized to 120 by 120 and
        // loaded, with the loader's last argument false while the list is scrolling.
        if(TextUtils.isEmpty(model.iconUrl))
		{
	        viewHolder.icon.setVisibility(View.GONE);
		}else{
			String iconUrlResize = ImageUrlUtils.resizeUrl(model.iconUrl, 120, 120);
	        imageLoader.loadImage(iconUrlResize, viewHolder.icon, !isScrolling);
	        viewHolder.icon.setVisibility(View.VISIBLE);
	        }
	        
	        viewHolder.title.setText(model.title + "");

	        viewHolder.content.setText(model.content + "");
	        int blackColor = context.getResources().getColor(ColorRes.textBlack);
	        int grayColor = context.getResources().getColor(ColorRes.textGray);
	        
	        // The action area's right margin is set from the dimension on every bind because the
	        // layout params travel with a recycled view; the default case below sets it back to 0
	        // for rows without actions.
	        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams)viewHolder.actionLayout.getLayoutParams();
	        int offset = AppContext.getContext().getResources().getDimensionPixelSize(DimenIds.msgActionMarginRight);
	        rp.rightMargin = offset;
	        viewHolder.actionLayout.setLayoutParams(rp);
	        
	        //status "0" (unread) is shown in black, everything else in gray
	        viewHolder.title.setTextColor(model.status.equals("0")? blackColor: grayColor);
	        viewHolder.content.setTextColor(model.status.equals("0")? blackColor: grayColor);
	        // createTime holds seconds and is scaled to milliseconds before formatting; for
	        // example, 90 becomes 90000.
	        viewHolder.timeText.setText(Tools.formatTime(context, model.createTime * 1000L) + "");

	        //hide action components
	        viewHolder.deleteButton.setVisibility(View.GONE);
	        // All action views start hidden on each bind so a recycled view does not keep a button
	        // from the message it showed before; the switch below turns the one this type needs
	        // back on.
	        viewHolder.inviteButton.setVisibility(View.GONE);
	        viewHolder.rewardButton.setVisibility(View.GONE);
	        viewHolder.deeplinkButton.setVisibility(View.GONE);
	        viewHolder.moreText.setVisibility(View.GONE);

	        // Rows not yet expanded are collapsed to two ellipsized lines. Once a row is expanded
	        // (expanded true), the values set by the expand handler are not reapplied here.
	        if(model.expanded == false)
			{
		        viewHolder.content.setEllipsize(TextUtils.TruncateAt.END);
		        viewHolder.content.setMaxLines(2);
		        viewHolder.moreText.setVisibility(View.GONE);
			}
	        
	        // At most one action button is shown per type: 1 shows the reward button, 2 and 3
	        // share the invite button, 4 shows the deeplink button, and 0 shows none and drops the
	        // margin.
	        switch(getItemType())
	        {
	            //reward
	            case 1:
	                // A reward row with status "2" counts as claimed, so its button is disabled
	                // and shows the claimed text; any other status leaves it clickable with the
	                // claim text.
	                viewHolder.rewardButton.setEnabled(!model.status.equals("2"));
	                if(model.status.equals("2"))
	                    viewHolder.rewardButton.setText(StringRes.rewardClaimed);
	                else
	                    viewHolder.rewardButton.setText(StringRes.claimReward);
	                
	                viewHolder.rewardButton.setVisibility(View.VISIBLE);
	                
	                break;

	            //notification & invite
	            case 2:
		        case 3:
	                viewHolder.inviteButton.setEnabled(true);
	                viewHolder.inviteButton.setVisibility(View.VISIBLE);
	                break;
	            
	            //deeplink
	            case 4:
	            	viewHolder.deeplinkButton.setEnabled(true);
	            	viewHolder.deeplinkButton.setVisibility(View.VISIBLE);
	            	break;
	            
	            default:
	                //hide action components if there aren't any
	                rp.rightMargin = 0;
	                viewHolder.actionLayout.setLayoutParams(rp);
	                viewHolder.deeplinkButton.setVisibility(View.GONE);
	                viewHolder.inviteButton.setVisibility(View.GONE);
	                viewHolder.rewardButton.setVisibility(View.GONE);
	                break;
	        }
    }

    /**
     * Handlers are chosen by the same getItemType result as in bindView, so each click handler
     * lands on the button that bindView made visible.
     */
    private void setListeners(final ViewHolder viewHolder)
    {
        if (viewHolder != null)
        {
            switch(getItemType())
            {
                case 1: //reward
                	viewHolder.rewardButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            claimReward(viewHolder);
                        }
                    });
                	viewHolder.rewardButton.setOnTouchListener(new TouchFeedbackListener());
                    break;

                case 2: //notification
                case 3: //invite
                	// Notification and invite rows both open downloadUrl through openUrl.
                	viewHolder.inviteButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        	openUrl();
                        }
                    });
                	viewHolder.inviteButton.setOnTouchListener(new TouchFeedbackListener());
                    break;
                case 4:
                	viewHolder.deeplinkButton.setOnClickListener(new OnClickListener() {
                		@Override
                		public void onClick(View v) {
                			//request the deeplink of this message
							String msgId = model.msgId;
                			// On success, the reply is parsed into a DeepLinkPagination whose link
                			// AppData opens, and then ActivityTracker.dismiss runs. A
                			// JSONException while reading the contents object skips both steps and
                			// only prints the trace.
                			ResponseListener requestListener = new ResponseListener(){
								@Override
								public void onResponse(Response responseObject) {
									Context context = AppContext.getContext();
					        		if(responseObject.isSuccess())
									{
										try {
											JSONObject json = responseObject.getJsonData();
											JSONObject content = json.getJSONObject("contents");
											String scheme = content.optString("link_schems");
											DeepLinkPagination deepLinkPagination = (DeepLinkPagination)responseObject.parseResult();
	                		                AppData.getInstance().openDeeplink(deepLinkPagination.getLink());
	                		                ActivityTracker.dismiss();
										} catch (JSONException e) {
											e.printStackTrace();
										}

									}else{
										KTLog.e("KTLiteHomeMsgListAdapterItem", "getRewards failed, errorCode = " + responseObject.getErrorCode());
		                                String errorMessage = null;
		                                int errorCode = responseObject.getErrorCode();
		                                // Failure codes choose the toast text. For 150803 the
		                                // server message is shown as is. For 150105 the
		                                // restricted-account text is used, and a non-empty message
		                                // is read as seconds and multiplied by 1000 for the date,
		                                // so "120" becomes 120000 ms. Any other code goes through
		                                // ErrorFormatter.
		                                switch(errorCode)
		                                {
		                                case 150803:
		                                    errorMessage = responseObject.getMessage();
		                                    break;
		                                  case 150105:
		                                    if(TextUtils.isEmpty(responseObject.getMessage()))
		                                        errorMessage = context.getString(StringRes.accountRestricted);
		                                    else
		                                        errorMessage = String.format( context.getString(StringRes.accountRestrictedUntil), DateUtil.formatDate(context, new Date(Long.parseLong(responseObject.getMessage()) * 1000)));
		                                      break;
		                                default:
		                                	
		                                    errorMessage = ErrorFormatter.format(responseObject);
		                                    break;
		                                }
										
		                                // No toast appears when the chosen text is null or empty.
		                                if(errorMessage != null && !errorMessage.equals(""))
		                                {
		                                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
										}
									}
								}
                				
                			};
							// The handler above is wrapped in an AuthCheckListener built with the
							// controller before the deeplink request is sent.
							requestListener = new AuthCheckListener(controller,requestListener);
							GameApi.getInstance().requestDeeplink(String.valueOf(BaseInfo.gameId),
									SysUtils.generateDeviceId(AppContext.getContext()),msgId,
									UserManager.getInstance().getToken(),SysUtils.generateDeviceId(AppContext.getContext()),
									requestListener);
            			}
                	});
                	break;
            }
            
            // The icon opens a preview of the original, unresized iconUrl, and does nothing when
            // no URL is set.
            viewHolder.icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                	if(TextUtils.isEmpty(model.iconUrl) == false)
					{
	                    ImagePreviewPage imgPreviewPage = new ImagePreviewPage(AppContext.getContext(), null, model.iconUrl);
	                    PageDialogManager.show(imgPreviewPage);
					}
                }
            });
            
            // The delete button is wired on every row regardless of type; it stays hidden until
            // delete mode reveals it.
            viewHolder.deleteButton.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    deleteItem();
                }
            });
            
            viewHolder.deleteButton.setOnTouchListener(new TouchFeedbackListener());

            ViewTreeObserver viewTreeObserver = viewHolder.content.getViewTreeObserver();
            // Line metrics are only known after layout, so this listener waits for the next global
            // layout. It removes itself on its first run so it fires once per setListeners call,
            // then decides whether the content overflows two lines.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                
                @Override
                public void onGlobalLayout() {
                    viewHolder.content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    final int textViewWidth = viewHolder.content.getWidth();
                    String text = (String) viewHolder.content.getText();
                    int lines = viewHolder.content.getLineCount();
                    Paint textPaint = viewHolder.content.getPaint();
                    final float textWidth = textPaint.measureText(viewHolder.content.getText().toString());
                    // The more link appears when the measured single-line text width exceeds twice
                    // the view width, and the view either shows 2 lines or its lines cannot hold
                    // the text. For example, a width of 300 and text of 750 with 2 lines passes,
                    // since 750 > 600.
                    if(textWidth > (textViewWidth * 2) && (lines == 2 || (lines*textViewWidth < textWidth)))
                    {
                        viewHolder.moreText.setVisibility(View.VISIBLE);
                        viewHolder.moreText.setOnClickListener(new OnClickListener() {
                            
                            @Override
                            public void onClick(View arg0) {
                                if(viewHolder.moreText.getVisibility() == View.VISIBLE)
                                {
                                	viewHolder.content.setEllipsize(null);
                					// Expansion drops the ellipsis and allows the width ratio plus
                					// two lines: 750 over 300 gives (int)2.5 + 2 = 4 lines.
                					// Setting model.expanded stops later binds from collapsing the
                					// row again.
                					viewHolder.content.setMaxLines((int)(textWidth/textViewWidth) + 2);
                					viewHolder.moreText.setVisibility(View.GONE);
                					model.expanded = true;
                                }
                                
                            }
                        });
                        
                        // Tapping the content expands it the same way as the more link, but only
                        // while that link is still visible.
                        viewHolder.content.setOnClickListener(new OnClickListener() {
                            
                            @Override
                            public void onClick(View arg0) {
                                if(viewHolder.moreText.getVisibility() == View.VISIBLE)
                                {
                                	viewHolder.content.setEllipsize(null);
                					viewHolder.content.setMaxLines((int)(textWidth/textViewWidth) + 2);
                					viewHolder.moreText.setVisibility(View.GONE);
                					model.expanded = true;
                                }
                                
                            }
                        });
                    }else{
                        viewHolder.moreText.setVisibility(View.GONE);
                    }
                    // The content long-click toggles delete mode on this row directly. Entering
                    // hides all three action buttons and shows delete. Leaving restores all three
                    // and then rebinds the list, and bindView re-hides any this type does not use.
                    viewHolder.content.setOnLongClickListener(new OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							if(deleteModeActive == true)
							{
								deleteModeActive = false;
								viewHolder.deleteButton.setVisibility(View.GONE);
								viewHolder.rewardButton.setVisibility(View.VISIBLE);
								viewHolder.inviteButton.setVisibility(View.VISIBLE);
								viewHolder.deeplinkButton.setVisibility(View.VISIBLE);
								refreshList();
							}else{
								deleteModeActive = true;
								viewHolder.deleteButton.setVisibility(View.VISIBLE);
								viewHolder.rewardButton.setVisibility(View.GONE);
								viewHolder.inviteButton.setVisibility(View.GONE);
								viewHolder.deeplinkButton.setVisibility(View.GONE);
							}
							return true;
						}
					});
                }
            });
            
        }
    }

    /**
     * Claims the reward only after LoginDeal confirms a login; the token stays null when there is
     * no current user. The loading indicator started here is stopped either in the response
     * handler or in onAuthExpired.
     */
    private void claimReward(final ViewHolder viewHolder)
    {
        if(LoginDeal.ensureLoggedIn(controller))
        {
            String gameId = "" + BaseInfo.gameId;
            String deviceId = SysUtils.generateDeviceId(AppContext.getContext());
            String msgId = model.msgId;
            String userToken = null;
            UserModel user = UserManager.getInstance().getCurrentUser();
            if(user != null)
                userToken = user.userToken;
            
            if(controller != null)
                controller.startLoading();
            
            ResponseListener requestListener = new ResponseListener() {
                
                public void onResponse(Response responseObject) {
                    if(controller != null)
                        controller.stopLoading();
                    
                    // Error toasts use the current activity as context, while the success toast
                    // uses the application context.
                    Context context = ActivityTracker.getCurrentActivity();
                    String errorMessage = null;
                    if(responseObject.isSuccess())
                    {
                        Toast.makeText(AppContext.getContext(),AppContext.getContext().getResources().getString(StringRes.rewardReceived), Toast.LENGTH_SHORT).show();
                        // The row is marked read before the rewards are handed to AppData, so its
                        // status is already "2" when dispatchRewards runs.
                        RewardsPagination rewardsPagination = (RewardsPagination)responseObject.parseResult();

                        //mark current item as read
                        markRead(viewHolder);

                        //callback to developer
                        AppData.getInstance().dispatchRewards(rewardsPagination.getRewards());
                    } else {
                        KTLog.e("KTLiteHomeMsgListAdapterItem", "getRewards failed, errorCode = " + responseObject.getErrorCode());
                        int errorCode = responseObject.getErrorCode();
                        switch(errorCode)
                        {
                            case 150803:
                                errorMessage = responseObject.getMessage();
                                break;
                                
                            case 150105:
                                if(TextUtils.isEmpty(responseObject.getMessage()))
                                    errorMessage = context.getString(StringRes.accountRestricted);
                                else
                                    errorMessage = String.format( context.getString(StringRes.accountRestrictedUntil), DateUtil.formatDate(context, new Date(Long.parseLong(responseObject.getMessage()) * 1000)));
                                break;
                                
                            default:
                            	
                                errorMessage = ErrorFormatter.format(responseObject);
                                break;
                        }
						
                        if(errorMessage != null && !errorMessage.equals(""))
                        {
                            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
						}
                    }
                }
            };
            
            // The wrapper's onAuthExpired override also stops the loading indicator, so it is
            // cleared on that path as well as after a normal response.
            requestListener = new AuthCheckListener(controller, requestListener) {
                @Override
                public void onAuthExpired() {
                    if(controller != null)
                        controller.stopLoading();
                }
            };
            
            GameApi.getInstance().requestReward(deviceId, deviceId, gameId, msgId, userToken, requestListener);
        }
    }
    
    /**
     * Asks the adapter to redraw every row, so each visible row goes through getView and bindView
     * again, which also clears delete mode.
     */
    public void refreshList()
    {
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Deletes the message on the server after a login check, with the loading indicator shown
     * meanwhile. Delete mode is cleared at the end whether or not the login check passed, without
     * waiting for the reply.
     */
    private void deleteItem()
    {
    	if(LoginDeal.ensureLoggedIn(controller))
        {
            if(controller != null)
                controller.startLoading();

            String userToken = null;
            
            UserModel user = UserManager.getInstance().getCurrentUser();
            if(user != null)
                userToken = user.userToken;

            final Context context = AppContext.getContext();

            ResponseListener responseListener = new ResponseListener() {
            	@Override
            	public void onResponse(Response responseObject) {
            		if(controller != null)
            			controller.stopLoading();

            		Context context = AppContext.getContext();
            		String errorMessage = null;

            		if(responseObject.isSuccess())
            		{
            			// On success this row leaves the list.
            			controller.removeItem(LiteHomeMsgListItem.this);
                    	
            			errorMessage = context.getString(StringRes.messageDeleted);

            			Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();

            		} else {
            			KTLog.e("KTLiteHomeMsgListAdapterItem", "deleteItem failed, errorCode = " + responseObject.getErrorCode());
            			int errorCode = responseObject.getErrorCode();
            			switch(errorCode)
            			{
            			case 150105:
            				// An empty message or "0" gets the generic restricted text. Any other
            				// value is parsed as a seconds timestamp.
            				if(TextUtils.isEmpty(responseObject.getMessage()) || "0".equals(responseObject.getMessage()))
            					errorMessage = context.getString(StringRes.accountRestricted);
            				else
            					errorMessage = String.format( context.getString(StringRes.accountRestrictedUntil), DateUtil.formatDate(context, new Date(Long.parseLong(responseObject.getMessage()) * 1000)));
            				break;

            			default:
            				errorMessage = ErrorFormatter.format(responseObject);
            				break;
            			}

            			Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            		}
            	}
            };

            responseListener = new AuthCheckListener(controller, responseListener) {
            	@Override
            	public void onAuthExpired() {
            		if(controller != null)
            			controller.stopLoading();
            	}
            };

            GameApi.getInstance().deleteMessage(SysUtils.generateDeviceId(context), SysUtils.generateDeviceId(context), model.msgId,"" + BaseInfo.gameId, userToken, responseListener);
        }
    	deleteModeActive = false;
    }

    //show or hide delete buttons
	public void setDeleteButtonsVisible(View convertView,boolean isShowDeleteButton) {

		ViewHolder holder = null;
		// Without a view, a fresh row is inflated and tagged so the holder lookup has a target; a
		// passed view must carry this class's ViewHolder tag.
		if (convertView == null) {
			Context context = AppContext.getContext();
			convertView = LayoutInflater.from(context).inflate(LayoutRes.liteHomeMsgListItem, null);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// For rows with an action, the delete button and the action buttons are set as opposites:
		// true hides reward, invite and deeplink and shows delete. Rows of type 0 keep reward and
		// invite hidden and only toggle delete.
		switch(getItemType())
		{
        case 1:
        case 2:
        case 3:
        case 4:
			holder.rewardButton.setVisibility(isShowDeleteButton==true? View.GONE: View.VISIBLE);
			holder.inviteButton.setVisibility(isShowDeleteButton==true? View.GONE: View.VISIBLE);
			holder.deeplinkButton.setVisibility(isShowDeleteButton==true? View.GONE: View.VISIBLE);
			holder.deleteButton.setVisibility(isShowDeleteButton==true? View.VISIBLE:View.GONE);
			
			break;
		default:
			holder.rewardButton.setVisibility(View.GONE);
			holder.inviteButton.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(isShowDeleteButton==true? View.VISIBLE:View.GONE);
		}
	}
    

	/**
	 * Opens downloadUrl in a viewing activity, then reports the open to the server by message id;
	 * nothing happens without a model or when the network is unavailable. Only a failed report
	 * leads to a toast.
	 */
	private void openUrl()
    {
		if(model!=null)
		{
			if(Tools.isNetworkAvailable(AppContext.getContext()))
			{
				Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse(model.downloadUrl));
				AppContext.getContext().startActivity(it);

				ResponseListener promotionListener = new ResponseListener() {
					@Override
					public void onResponse(Response responseObject) {
						Context context = AppContext.getContext();
						String errorMessage = null;

						if(!responseObject.isSuccess()) {
							KTLog.e("KTLiteHomeMsgListAdapterItem", "game/message/promotion failed, errorCode = " + responseObject.getErrorCode());
							int errorCode = responseObject.getErrorCode();
							switch(errorCode)
							{
							case 150105:
								if(TextUtils.isEmpty(responseObject.getMessage()))
									errorMessage = context.getString(StringRes.accountRestricted);
								else
									errorMessage = String.format( context.getString(StringRes.accountRestrictedUntil), DateUtil.formatDate(context, new Date(Long.parseLong(responseObject.getMessage()) * 1000)));
								break;

							case 150803:
								errorMessage = responseObject.getMessage();
								break;

							default:
								errorMessage = ErrorFormatter.format(responseObject);
								break;
							}

							if(errorMessage != null && !errorMessage.equals(""))
							{
								Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
							}

						}
					}
				};

				promotionListener = new AuthCheckListener(controller, promotionListener);
				GameApi.getInstance().getPromotionMessage(model.msgId,promotionListener);
			}
		}
	}
}
