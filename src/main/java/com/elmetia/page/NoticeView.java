/*
 * Shows one NotificationMessage as a full-page notice and wires its action button according to the
 * message type. The constructor stores the message, settings and close listener, caps the
 * recommended-player strip by orientation and subscribes to the user-token-expired notification.
 * onViewCreated fills in the text and picture and marks the message read on the server. It then
 * chooses the button label and handler: download or enter game for "notification", reward claim
 * for "reward", or deeplink request for "deeplink". loadFriends gathers up to the cap of distinct
 * users over a bounded number of requests and hands them to showFriendGallery. claimReward is
 * reached directly, or through the login listener once login succeeds, and flips the message
 * status to "2".
 */
package com.elmetia.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kryptanium.notification.NotificationCenter;
import com.kryptanium.notification.KTNotification;
import com.kryptanium.util.KTLog;
import com.kryptanium.util.SysUtils;
import com.kryptanium.util.DateUtil;
import com.kryptanium.util.bitmap.BitmapCallback;
import com.elmetia.api.GameApi;
import com.elmetia.auth.AuthCheckListener;
import com.elmetia.core.ActivityTracker;
import com.elmetia.core.AppContext;
import com.elmetia.core.AppData;
import com.elmetia.core.ErrorFormatter;
import com.elmetia.core.GalleryAdapter;
import com.elmetia.core.GalleryItem;
import com.elmetia.adapter.FriendGalleryItem;
import com.elmetia.login.LoginManager;
import com.elmetia.account.LoginLauncher;
import com.elmetia.observer.ImageCacheManager;
import com.elmetia.observer.PaginationRegistry;
import com.elmetia.observer.UserManager;
import com.elmetia.data.BaseInfo;
import com.elmetia.data.NotificationMessage;
import com.elmetia.data.UserModel;
import com.elmetia.data.UserProfile;
import com.elmetia.network.Response;
import com.elmetia.network.ResponseListener;
import com.elmetia.notice.NoticeManager;
import com.elmetia.notice.NoticeSettings;
import com.elmetia.open.KTAccountManager;
import com.elmetia.open.KTError;
import com.elmetia.open.KTUser;
import com.elmetia.record.NoticeRecorder;
import com.elmetia.resource.Res.DimenIds;
import com.elmetia.resource.Res.IdRes;
import com.elmetia.resource.Res.LayoutRes;
import com.elmetia.resource.Res.StringRes;
import com.elmetia.response.parse.DeepLinkPagination;
import com.elmetia.response.parse.RewardsPagination;
import com.elmetia.response.parse.UserPagination;
import com.elmetia.tools.AppUtils;
import com.elmetia.tools.Tools;
import com.elmetia.widget.HorizontalListView;
import com.elmetia.widget.TouchFeedbackListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;

import org.json.JSONException;

/**
 * A full-screen notice page for one NotificationMessage. Its "type" of "notification", "reward" or
 * "deeplink" decides the action button's label and click behaviour, and whether the
 * recommended-player strip is loaded.
 */
public class NoticeView extends TitleBarPage {
    /**
     * The message on display; claimReward changes its status field in place.
     */
    private NotificationMessage inform;
    /**
     * Holds the popup dialog; the deeplink response handler and onBackPressed both use
     * settings.dialog.
     */
    private NoticeSettings settings = null;
    /**
     * Every call site in this class passes false to onClose.
     */
    private NoticeView.CloseListener closeListener;
    /**
     * Field initializers run before this body, so maxFriendCount starts at 8 and is lowered to 6
     * only in portrait; an orientation that is neither value keeps 8.
     */
    public NoticeView(Context context,NotificationMessage inform,NoticeSettings settings ,NoticeView.CloseListener closeListener){
        super(context);
        // The token-expired notification is handled in update(), which prompts for login.
        NotificationCenter.addObserver(this,"com.elmetia.notification.usertoken.expired");
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	maxFriendCount = 8;
         } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        	maxFriendCount = 6;
         }
        this.inform = inform;
        this.settings = settings;
        this.closeListener = closeListener;
    }

    @Override
    protected void onViewCreated(Context context,View root){
        super.onViewCreated(context,root);
        // Declared final so the image-load callback can set the bitmap later.
        final ImageView mPicture = (ImageView)root.findViewById(IdRes.CT_NOTICE_TOP_PICTURE);
        TextView mTitleText = (TextView)root.findViewById(IdRes.CT_NOTICE_MAIN_TITLE);
        mTitleText.setText(inform.title);
        TextView mContentText = (TextView)root.findViewById(IdRes.CT_NOTICE_MAIN_TEXT);
        mContentText.setText(inform.content);
        final TextView mButton = (TextView)root.findViewById(IdRes.CT_NOTICE_ACTION_NOW);
        LinearLayout mBottomLayout = (LinearLayout) root.findViewById(IdRes.CT_NOTICE_BOTTOM_LAYOUT);
        TextView mBottomtitle = (TextView) root.findViewById(IdRes.CT_NOTICE_BOTTOM_TITLE);
        HorizontalListView playerGallery = (HorizontalListView)root.findViewById(IdRes.CT_NOTICE_BOTTOM_GALLERY);
        RelativeLayout mSubmitLayout = (RelativeLayout) root.findViewById(IdRes.CT_NOTICE_SUBMIT_LAYOUT);
        RelativeLayout mSubmitOkLayout = (RelativeLayout) root.findViewById(IdRes.CT_NOTICE_SUBMIT_OK_LAYOUT);
        final RelativeLayout contentLayout = (RelativeLayout) root.findViewById(IdRes.CT_NOTICE_MAIN_LAYOUT);
        // On tablets the picture and the main content get fixed widths and margins from dimension
        // resources; the content layout is null-checked because it may not be in the inflated
        // layout.
        if(AppUtils.isTablet(AppContext.getContext())){
        	Resources res = AppContext.getContext().getResources();
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mPicture.getLayoutParams();
			lp.setMargins(res.getDimensionPixelSize(DimenIds.CT_NOTICE_PICTURE_MARGIN_LEFT),
					res.getDimensionPixelSize(DimenIds.CT_NOTICE_PICTURE_MARGIN_TOP), 0, 0);
			lp.width = res.getDimensionPixelSize(DimenIds.CT_NOTICE_PICTURE_WIDTH);
			mPicture.setLayoutParams(lp);
			if(contentLayout!=null){
    			LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
    			lp1.width = res.getDimensionPixelSize(DimenIds.CT_NOTICE_CONTENT_WIDTH);
    			lp1.setMargins(res.getDimensionPixelSize(DimenIds.CT_NOTICE_CONTENT_MARGIN_LEFT), 
    					res.getDimensionPixelSize(DimenIds.CT_NOTICE_CONTENT_MARGIN_TOP), 
    					res.getDimensionPixelSize(DimenIds.CT_NOTICE_CONTENT_MARGIN_RIGHT),
    					0);
    			contentLayout.setLayoutParams(lp1);
			}
        }
        String pic = inform.iconUrl;
        String type = inform.type;
        String downloadUrl = inform.downloadUrl;
        mButton.setOnTouchListener(new TouchFeedbackListener());
        // Sent for every message type before any branching, so opening the page alone reports the
        // message as read.
        markMessageRead(inform);
        // The bottom strip starts visible; only the notification path without a download URL hides
        // it here.
        mBottomtitle.setVisibility(View.VISIBLE);
        mBottomLayout.setVisibility(View.VISIBLE);
        mBottomtitle.setText(AppContext.getContext().getResources().getString(StringRes.RECOMMEND_FRIEND));
        //load image
        if(pic != null && !"".equals(pic))
        {
            mPicture.setVisibility(View.VISIBLE);
            ImageCacheManager.getImageCache().load(pic,new BitmapCallback() {
                    @Override
                    public void onLoadFailed() {
                    }
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        if(bitmap != null){
                            mPicture.setImageBitmap(bitmap);
                        }
                    }
            });
        }else{
            mPicture.setVisibility(View.GONE);
        }
        // A type other than the three handled leaves the button with its layout text and no click
        // handler, unless buttonTitle replaces the text below.
        if(type.equals("notification")){
        	// Used only for the promotion report on the download button; a successful response is
        	// ignored, and failures end up as a toast.
        	AuthCheckListener authCheckListener = new AuthCheckListener(this, new ResponseListener() {
           		@Override
           		public void onResponse(Response responseObject) {
           			Context mContext = AppContext.getContext();
                   if(!responseObject.isSuccess()){
                   	KTLog.e("KTNoticeController", "game/message/promotion failed, errorCode = "+responseObject.getErrorCode());
                   	String message = null;
                	switch(responseObject.getErrorCode()){
                	// For this code an empty server message means the account needs binding;
                	// otherwise the message text is parsed as a number of epoch seconds.
                	case 150105:
                		if(TextUtils.isEmpty(responseObject.getMessage())){
                			message  = mContext.getString(StringRes.ERROR_NEED_BIND);
                		}
						else {
							// the message carries a time in epoch seconds
							String epochSeconds = responseObject.getMessage();
							// Long multiplication turns seconds into the milliseconds Date
							// expects, e.g. 1500 becomes 1,500,000, without int overflow;
							// non-numeric text makes parseLong throw NumberFormatException.
							Date date = new Date(Long.parseLong(epochSeconds) * 1000);
							message = String.format(mContext.getString(StringRes.ERROR_GIFT_CONSECUTIVE), DateUtil.formatDate(
									mContext, date));
                		}
                		break;
                	// For this code the server's own message is shown verbatim.
                	case 150803:
                		message = responseObject.getMessage();
                		break;
                	default:
                		message = ErrorFormatter.format(responseObject);
                		break;
                	}
              	  // A null or empty message results in no toast.
              	  if(message != null && !message.equals("")){
            		  Toast.makeText(mContext,message, Toast.LENGTH_SHORT).show();
            	  }
                   }
               }
           });
        	// With a download URL the button opens it and the recommended-player strip is loaded.
        	if(!AppUtils.isEmpty(downloadUrl)){
                loadFriends(ActivityTracker.getCurrentActivity(),playerGallery , pic,mBottomLayout);
             	mButton.setText(AppContext.getContext().getResources().getString(StringRes.NOTICE_DOWN_APP));
                mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                    	// Without a network connection the click does nothing and gives no
                    	// feedback.
                    	if(Tools.isNetworkAvailable(AppContext.getContext())){
                     	   	// The promotion is reported and the message recorded before the page
                     	   	// closes and the URL opens in a viewer.
                     	   	GameApi.getInstance().getPromotionMessage(inform.msgId, authCheckListener);
	                    	NoticeRecorder.getInstance().record(inform);
	                    	closeListener.onClose(false);
	                    	Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
	                    	AppContext.getContext().startActivity(it);
	
	                    	NoticeManager.dismiss();
                    	}
                    }
                });
        	}else{
    			// Without a download URL the button closes the notice and notifies pagination
    			// listeners with null; no players are loaded on this path.
    			mButton.setText(AppContext.getContext().getResources().getString(StringRes.ENTER_GAME));
    			mButton.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View arg0) {
    					NoticeRecorder.getInstance().record(inform);
				    	 PaginationRegistry.getInstance().notifyPagination(null);
		                 NoticeManager.dismiss();
				    	closeListener.onClose(false);
				    }
				 });
    			// INVISIBLE keeps the strip's space while GONE collapses it. In portrait the space
    			// is kept only when a picture is shown.
    			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
    				mBottomLayout.setVisibility(View.INVISIBLE);
    			} else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
    				if(pic != null && !"".equals(pic)){
    					mBottomLayout.setVisibility(View.INVISIBLE);
    				}else{
    					mBottomLayout.setVisibility(View.GONE);
    				}
    			}
	    		
    			mBottomtitle.setVisibility(View.INVISIBLE);
        	}
        }else if(type.equals("reward")){
             loadFriends(ActivityTracker.getCurrentActivity(),playerGallery , pic,mBottomLayout);
    		mButton.setText(AppContext.getContext().getResources().getString(StringRes.NOTICE_SUBMIT_RECOMMEND));
    		mButton.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View arg0) {
					// When logged out, the login listener calls claimReward after a successful
					// login; otherwise the claim starts at once.
					if (!LoginManager.isLoggedIn()) {
    		        	LoginLauncher.login(true, 0, createLoginListener());
					}else{
						claimReward(inform);
					}
			        // Cleared right after each click, while the login listener sets it to true
			        // once a login result arrives.
			        NoticeManager.loginInProgress = false;
			    }
			 });
    		// Status "2" marks a reward already received, so the submitted state is shown instead
    		// of the submit button. claimReward sets the same status after a successful claim.
    		if(inform.status.equals("2")){
    	        mSubmitLayout.setVisibility(View.GONE);
    	        mSubmitOkLayout.setVisibility(View.VISIBLE);
            }
        }else if(type.equals("deeplink")){
        	loadFriends(ActivityTracker.getCurrentActivity(),playerGallery , pic,mBottomLayout);
    		mButton.setText(AppContext.getContext().getResources().getString(StringRes.SHOW_NOW));
    		mButton.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View arg0) {
			    	NoticeRecorder.getInstance().record(inform);
			    	closeListener.onClose(false);
			    	String msgId = inform.msgId;
			    	// Built on each click, so every click sends a new deeplink request.
			    	AuthCheckListener authCheckListener = new AuthCheckListener(NoticeView.this, new ResponseListener() {
			            @Override
			            public void onResponse(Response responseObject) {
			            	Context mContext = AppContext.getContext();
			                String message = null;
			                if(responseObject.isSuccess() ){
			                	try {
									// The returned string is unused. The call matters because
									// getJSONObject throws JSONException when "contents" is
									// missing, which skips opening the deeplink.
									responseObject.getJsonData().getJSONObject("contents").optString("link_schems");
									DeepLinkPagination deepLinkPagination = (DeepLinkPagination) responseObject.parseResult();
									AppData.getInstance().openDeeplink(deepLinkPagination.getLink());
									// Runs only after the deeplink has been handed to AppData.
									ActivityTracker.dismiss();
								} catch (JSONException e) {
									e.printStackTrace();
								}
			                }else{
			                	KTLog.e("KTNoticeController", "getRewards failed, errorCode = "+responseObject.getErrorCode());
			                	
			                	switch(responseObject.getErrorCode()){
			                	case 150105:
			                		if(TextUtils.isEmpty(responseObject.getMessage())){
			                			message  = mContext.getString(StringRes.ERROR_NEED_BIND);
			                		}
			                		else{
			                			// the message carries a time in epoch seconds
			                			String epochSeconds = responseObject.getMessage();
			                			Date date = new Date(Long.parseLong(epochSeconds) * 1000);
			                			message = String.format(mContext.getString(StringRes.ERROR_GIFT_CONSECUTIVE), DateUtil.formatDate(
			                					mContext, date));
			            			}
			                		break;
			                	case 150803:
			                		message = responseObject.getMessage();
			                		break;
			                	default:
			                		message = ErrorFormatter.format(responseObject);
			                		break;
			                	}
			              	  if(message != null && !message.equals("")){
			            		  Toast.makeText(mContext,message, Toast.LENGTH_SHORT).show();
			            	  }
			                }
			                // The dialog is shown again after every deeplink response, whether it
			                // succeeded or failed.
			                if(settings.dialog!=null){
			                	settings.dialog.show();
			                }
			            }
			        });
			        // The generated device id fills two parameters, and the token comes from
			        // UserManager.
			        GameApi.getInstance().requestDeeplink(String.valueOf(BaseInfo.gameId), SysUtils.generateDeviceId(AppContext.getContext()) , msgId, UserManager.getInstance().getToken(), SysUtils.generateDeviceId(AppContext.getContext()), authCheckListener);
			    }
			 });
        }
        // A non-empty buttonTitle overrides any label set above and is cut to its first 10
        // characters, e.g. a 14-character title keeps 10.
        if(inform.buttonTitle != null && !inform.buttonTitle.equals("")){
        	String btnName = inform.buttonTitle;
        	if(btnName.length()>10){
        		btnName = btnName.substring(0,10);
        		mButton.setText(btnName);
        	}else{
        		mButton.setText(btnName);
        	}
        }
    }

	@Override
	protected int getLayoutId() {
		return LayoutRes.CT_NOTICE_VIEW;
	}
	@Override
	protected void onHide(Context context) {
	    super.onHide(context);
	}

	@Override
	protected void onShow(Context context) {
	    super.onShow(context);
	}

	/**
	 * Shared by all loadFriends retries; it accumulates users and is never cleared.
	 */
	private ArrayList<UserProfile> friendList = new ArrayList<UserProfile>();
	private int maxFriendCount = 8;
	/**
	 * Counts requests made by this instance and is never reset; with maxLoadAttempts at 3, a cap
	 * that is never reached still ends after the third request.
	 */
	private int loadAttempts = 0;
	private int maxLoadAttempts = 3;
	/**
	 * Requests random users, appends new ones with a head URL to friendList until maxFriendCount,
	 * and retries or shows the gallery.
	 */
	protected void loadFriends(Activity activity,final HorizontalListView playerGallery , final String pic,final LinearLayout mBottomLayout){
		loadAttempts++;
		GameApi.getInstance().getRandomUsers(""+BaseInfo.gameId, 20, new ResponseListener() {
			@Override
			public void onResponse(Response responseObject) {
				
				// A failed response or a null pagination stops here, with no retry and no gallery
				// update.
				if(responseObject.isSuccess()){
					UserPagination pagination = (UserPagination)responseObject.parseResult();
					if(pagination != null){
						ArrayList<UserProfile> models = pagination.getUsers();
						// The outer loop stops as soon as friendList reaches the cap.
						for (int i = 0; i < models.size(); i++) {
							if(friendList.size() < maxFriendCount){
								UserProfile mFriendModel = models.get(i);
								String mUserId = mFriendModel.getUserId();
								String mHeadUrl = mFriendModel.getHeadUrl();
								// Users without a head image URL are skipped.
								if(mHeadUrl!=null && ! mHeadUrl.equals("")){
									// A user is added only when the scan reaches the last entry
									// without a match. After the add, the loop visits the new
									// entry, matches it and breaks. With [a,b], c is added at j=1,
									// while a breaks at j=0.
									if(friendList.size() > 0){
										for(int j=0;j<friendList.size();j++){
											UserProfile mHaveFriendModel = friendList.get(j);
											String mHaveUserId = mHaveFriendModel.getUserId();
											if(mUserId.equals(mHaveUserId)){
												break;
											}else{
												if(j==friendList.size()-1){
													friendList.add(mFriendModel);
												}
											}
										}
									}else{
										friendList.add(mFriendModel);
									}
								}
							}else{
								break;
							}
						}
						// If the first response yields 5 of 8 users, attempts 1 and 2 retry and
						// the third response shows whatever was gathered.
						if(friendList.size() < maxFriendCount && loadAttempts < maxLoadAttempts){
							loadFriends(activity,playerGallery,pic,mBottomLayout);
						}else{
							showFriendGallery(friendList,activity,playerGallery,pic,mBottomLayout);
						}
					}
				}
			}
		});
	}

	/**
	 * Turns profiles into gallery items and sizes the strip to fit them, or hides the strip when
	 * there are none.
	 */
	private void showFriendGallery(ArrayList<UserProfile> models,Activity activity,HorizontalListView playerGallery,String pic,LinearLayout mBottomLayout){
		
		
		ArrayList<GalleryItem> playerItemList = new ArrayList<GalleryItem>();
		int len = (models == null ? 0 : models.size());
		for(int i = 0; i < len; i ++){
			FriendGalleryItem tempItem = new FriendGalleryItem(models.get(i));
			playerItemList.add(tempItem);
		}

		if(len>0){
    		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) playerGallery.getLayoutParams();
    		int spacing = activity.getResources().getDimensionPixelSize(DimenIds.CT_FRIEND_LIST_SPACING);
    		int headSize = activity.getResources().getDimensionPixelSize(DimenIds.CT_FRIEND_LIST_COLUMN_WIDTH);
    		// The width is heads plus gaps plus 30 px, e.g. 6 heads of 60 with spacing 10 give
    		// 50+360+30 = 440 px. The 30 and the 15 px margin are raw pixels.
    		params.width = (len-1)*spacing+ len * headSize +30;
    		params.setMargins(15, 0, 0, 0);
    		playerGallery.setLayoutParams(params);
		}else{
			// With no players, portrait keeps the strip's space only when a picture is shown;
			// landscape always collapses it.
			if (AppContext.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				if(pic != null && !"".equals(pic)){
					mBottomLayout.setVisibility(View.INVISIBLE);
				}else{
					mBottomLayout.setVisibility(View.GONE);
				}
			}else{
		    	mBottomLayout.setVisibility(View.GONE);
			}
		}
		
		// The adapter is attached even for an empty list, so the gallery is cleared either way.
		GalleryAdapter mPlayerAdapter = new GalleryAdapter(activity, playerGallery, playerItemList);

		playerGallery.setAdapter(mPlayerAdapter);
		playerGallery.setSelection(0);
		mPlayerAdapter.notifyDataSetChanged();
		// Item images load after the data set is published to the gallery.
		mPlayerAdapter.loadItemImages();
	
	}
	
    /**
     * Each call returns a new listener. Any result sets loginInProgress; success claims the reward
     * for this page's message, and failure posts the login-result notification.
     */
    private KTAccountManager.KTLoginListener createLoginListener(){
    	return new KTAccountManager.KTLoginListener(){
  			@Override
  			public void onLoginResult(boolean isSuccess,KTUser user, KTError error) {
  				NoticeManager.loginInProgress = true;
				if (isSuccess) {
					Toast.makeText(AppContext.getContext(),AppContext.getContext().getResources().getString(StringRes.SHARE_LOGIN_SUCCESS), Toast.LENGTH_SHORT).show();					
					claimReward(inform);
				} else {
					Toast.makeText(AppContext.getContext(),AppContext.getContext().getResources().getString(StringRes.SHARE_LOGIN_FAILED), Toast.LENGTH_SHORT).show();
					NotificationCenter.post("elmetia.notification.login.sns.result", null);
				}
  			}
    	};
    }
    
	private void claimReward(final NotificationMessage inform){
    	final String deviceId = SysUtils.generateDeviceId(AppContext.getContext());
    	final String gameId = ""+BaseInfo.gameId;
    	final String msgId = inform.msgId;
    	// With no current user the token stays null and the request is still sent.
    	String userToken = null;
    	UserModel user  = UserManager.getInstance().getCurrentUser();
		if(user != null){
			userToken = user.userToken;
		}
    	// Loading is stopped either in onResponse or in onAuthExpired.
    	startLoading();
    	// The null first argument differs from the other AuthCheckListeners, which pass this page.
    	// onAuthExpired only stops the loading indicator.
    	AuthCheckListener authCheckListener = new AuthCheckListener(null, new ResponseListener() {
       		@Override
       		public void onResponse(Response responseObject) {
   				stopLoading();
   				Context mContext = AppContext.getContext();
       		   if(responseObject.isSuccess()){
       			// The message is removed and re-added so the stored entry carries status "2", the
       			// same value the page checks on open.
       			AppData.notices.remove(inform);
       			inform.status = "2";
    			AppData.notices.add(inform);
    			// Views are looked up again from getView because the locals of onViewCreated are
    			// out of scope here.
    			RelativeLayout mSubmitLayout = (RelativeLayout) getView().findViewById(IdRes.CT_NOTICE_SUBMIT_LAYOUT);
    			RelativeLayout mSubmitOkLayout = (RelativeLayout) getView().findViewById(IdRes.CT_NOTICE_SUBMIT_OK_LAYOUT);
    			mSubmitLayout.setVisibility(View.GONE);
    			mSubmitOkLayout.setVisibility(View.VISIBLE);
    			RewardsPagination rewardsPagination=(RewardsPagination)responseObject.parseResult();
    			// Parsed rewards go to AppData only after a successful response.
    			AppData.getInstance().dispatchRewards(rewardsPagination.getRewards());
    		   }else{
    			   KTLog.e("KTNoticeController", "getRewards failed, errorCode = "+responseObject.getErrorCode());
    			   String message = null;
              	  	switch(responseObject.getErrorCode()){
              	  	case 150105:
              	  		if(TextUtils.isEmpty(responseObject.getMessage())){
              	  			message  = mContext.getString(StringRes.ERROR_NEED_BIND);
              	  		}
    					else {
    						// the message carries a time in epoch seconds
    						String epochSeconds = responseObject.getMessage();
    						Date date = new Date(Long.parseLong(epochSeconds) * 1000);
    						message = String.format(mContext.getString(StringRes.ERROR_GIFT_CONSECUTIVE), DateUtil.formatDate(
              							mContext, date));
    					}
              	  		break;
              	  	case 150803:
              	  		message = responseObject.getMessage();
              	  		break;
              	  	default:
              	  		message = ErrorFormatter.format(responseObject);
              	  		break;
              	  	}
    			   AppUtils.showToast(message);
    		   }
    		   // Posted after both success and failure.
    		   NotificationCenter.post("elmetia.notification.login.sns.result", null);
    	   }
       }) {
    		@Override
    		public void onAuthExpired() {
    			stopLoading();
    		}
    	};
       	GameApi.getInstance().requestReward(deviceId, deviceId, gameId, msgId, userToken, authCheckListener);
    }
    
    /**
     * Reports the message as read; an empty msgId sends nothing, and a failed response is only
     * logged.
     */
    private void markMessageRead(final NotificationMessage model){
    	String userToken = null;
    	UserModel user = UserManager.getInstance().getCurrentUser();
		if(user != null){
			userToken = user.userToken;
		}
    	if(!model.msgId.equals("")){
        	GameApi.getInstance().readMessages(SysUtils.generateDeviceId(AppContext.getContext()),SysUtils.generateDeviceId(AppContext.getContext())
    				,String.valueOf(BaseInfo.gameId), model.msgId,
    				userToken,new ResponseListener() {
						@Override
						public void onResponse(Response responseObject) {
							// Once the page is closed, the response is ignored.
							if(!isClosed()){
								if(!responseObject.isSuccess()){
									KTLog.e("KTNoticeController", "setMsgListReaded failed, errorCode = "+responseObject.getErrorCode());
								}
							}
						}
				});
    	}
    }

    /**
     * On the token-expired notification it asks for login with the same listener, so a successful
     * login then claims this message's reward whatever its type.
     */
    @Override
    public void update(Observable observable, Object data) {
    	super.update(observable, data);
    	if(data != null && data instanceof KTNotification && 
    			"com.elmetia.notification.usertoken.expired".equals(((KTNotification)data).name)){
    		AppUtils.showToast(StringRes.ERROR_USER_NEED_LOGIN);
    		LoginLauncher.login(true, 0, createLoginListener());
    	}
    }

	@Override
	public int[] getClickableViewIds() {
		// Returns no clickable view ids; onClick below has an empty body.
		return null;
	}

	@Override
	public void onClick(View v) {
		
	}

	/**
	 * Requires settings and settings.dialog to be set, with a view whose id is notice_close.
	 */
	@Override
	public void onBackPressed(Context context) {
		// The popup's only page: Back closes the popup the way its close button does.
		settings.dialog.findViewById(com.elmetia.resource.R.id.notice_close).performClick();
	}
	
	
    public interface CloseListener{
  	 	public void onClose(boolean inProgress);
  	 }
}
