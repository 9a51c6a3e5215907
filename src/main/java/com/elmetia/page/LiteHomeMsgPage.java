/*
 * Shows a pull-to-refresh, load-more list of message box notices for this device and game, and
 * switches between a login hint and an account icon by login state. loadData either asks for the
 * latest notice (type 60003) or, once a cursor exists, calls loadNextPage, which asks for the next
 * 15 list entries after lastMsgId. List responses (type 60004) are posted to the page handler as
 * message 0. handleMessage then updates the empty hint, advances lastMsgId, shows the items, marks
 * unread ones as read and calls finishLoad. The fields loading, lastMsgId and items are shared
 * with onResume and update, which reload when idle or when the list is empty.
 */
package com.elmetia.page;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kryptanium.notification.KTNotification;
import com.kryptanium.notification.NotificationCenter;
import com.kryptanium.util.LocalStorage;
import com.kryptanium.util.KTLog;
import com.kryptanium.util.SysUtils;
import com.elmetia.api.GameApi;
import com.elmetia.core.ActivityTracker;
import com.elmetia.core.AppContext;
import com.elmetia.core.AppData;
import com.elmetia.core.CoreSession;
import com.elmetia.core.CoreStatus;
import com.elmetia.core.GalleryAdapter;
import com.elmetia.core.GalleryItem;
import com.elmetia.snslogin.LoginErrorHandler;
import com.elmetia.adapter.LiteHomeMsgListItem;
import com.elmetia.account.LoginLauncher;
import com.elmetia.login.LoginManager;
import com.elmetia.login.LoginSettings;
import com.elmetia.observer.PaginationRegistry;
import com.elmetia.observer.UserManager;
import com.elmetia.data.BaseInfo;
import com.elmetia.data.NotificationMessage;
import com.elmetia.data.UserModel;
import com.elmetia.network.Response;
import com.elmetia.network.ResponseListener;
import com.elmetia.notice2.NoticeManager;
import com.elmetia.res.R;
import com.elmetia.response.parse.NoticePagination;
import com.elmetia.tools.ClickGuard;

import java.util.ArrayList;
import java.util.Observable;

/**
 * 消息列表
 *
 */

public class LiteHomeMsgPage extends PullRefreshListPage implements ResponseListener {


    /**
     * Backs the adapter: replaced by the first page, appended to by later pages, and set to null
     * on release.
     */
    private ArrayList<GalleryItem> items;
    /**
     * Set in loadData and cleared when a list response is handled; onResume starts a refresh only
     * while this is false.
     */
    private boolean loading;
    /**
     * Cursor for the list request; 0 means no cursor yet, so loadData goes through the
     * latest-notice request first.
     */
    private int lastMsgId = 0;

    TextView loginHint;
    ImageView accountIcon;

    /**
     * Passed to the login and profile pages; a tap on the login hint also sets loginRequested on
     * it.
     */
    private LoginSettings settings;


    public LiteHomeMsgPage(Context context, LoginSettings settings) {
        super(context);
        this.settings = settings;

        // Both observers stay registered until onRelease, so update can run before the view
        // exists, which update guards against with getView.
        NotificationCenter.addObserver(this, "elmetia.notification.account.login");
        NotificationCenter.addObserver(this, "elmetia.notification.account.logout");

        NoticeManager.getInstance().clearAll();
        NoticeManager.getInstance().clearSavedNotices();
        NoticeManager.getInstance().hasUnsavedNotice = false;
        CoreStatus.setStatus(1, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lite_home_msg_page;
    }

    @Override
    protected void onViewCreated(Context context, View view) {
        super.onViewCreated(context, view);

        ListView listView = (ListView) view.findViewById(R.id.msg_list);
        bindListView(listView);

        // On first creation lastMsgId is still 0, so this load always starts with the
        // latest-notice request.
        startLoading();
        loadData();

        loginHint = (TextView) view.findViewById(R.id.login_text);
        accountIcon = (ImageView) view.findViewById(R.id.account_icon);
        // Initial visibility only; later login and logout notifications switch it again in update.
        if(LoginManager.isLoggedIn()){
            accountIcon.setVisibility(View.VISIBLE);
            loginHint.setVisibility(View.GONE);
        }else{
            accountIcon.setVisibility(View.GONE);
            loginHint.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onRelease(Context context) {
        super.onRelease(context);

        NotificationCenter.removeObserver(this);

        items = null;
    }

    @Override
    protected void loadData() {
        loading = true;
        // A first page (a refresh) starts again from the newest message.
        if (isFirstPage(getCurrentPage())) lastMsgId = 0;
        // With no last message id yet (0) it first asks for the latest notice. Its response
        // (type 60003) then calls loadNextPage, which sends the first list request.
        if (lastMsgId == 0) {
            Context context = AppContext.getContext();
            String userToken = null;
            UserModel user = UserManager.getInstance().getCurrentUser();
            if (user != null) {
                userToken = user.userToken;
            }
            // The cached id falls back to "0" when nothing is stored, and it is sent along with
            // the latest-notice request.
            String cachedLastMsgId = LocalStorage.getString(context, "rms_community_datacache_type", "rms_community_datacache_name_last_msg_id", "0");
            GameApi.getInstance().getLatestMsgbox(SysUtils.generateDeviceId(context), SysUtils.generateDeviceId(context), BaseInfo.gameId + "", cachedLastMsgId, userToken, this);
        } else {
            loadNextPage();
        }
    }

    private void loadNextPage() {
        Context context = AppContext.getContext();
        String userToken = null;
        UserModel user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            userToken = user.userToken;
        }
        String deviceId = SysUtils.generateDeviceId(context);
        // Asks for 15 messages after lastMsgId; the same 15 is given to finishLoad as the page
        // size.
        GameApi.getInstance().getMsgboxList(deviceId, deviceId, BaseInfo.gameId + "", lastMsgId, 15, userToken, this);
    }

    /**
     * Never returns null: a null or empty model list gives an empty list, and each item keeps this
     * page so it can call removeItem.
     */
    private ArrayList<GalleryItem> buildItems(ArrayList<NotificationMessage> models) {
        int len = models == null ? 0 : models.size();

        ArrayList<GalleryItem> items = new ArrayList<GalleryItem>();

        LiteHomeMsgListItem item;
        for (int i = 0; i < len; i++) {
            item = new LiteHomeMsgListItem(models.get(i), this);
            items.add(item);
        }

        return items;
    }

    /**
     * Removes the item through the adapter attached to the list and redraws; nothing happens if
     * the list view is not found.
     */
    public void removeItem(LiteHomeMsgListItem item) {
        ListView lv = (ListView) getView().findViewById(R.id.msg_list);
        if (null != lv) {
            GalleryAdapter adapter = GalleryAdapter.fromListView(lv);
            adapter.removeItem(item);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A first page swaps in a new adapter over addItems; later pages attach each item to the
     * existing adapter and append to items, which relies on a first page having set items.
     */
    private void showItems(ArrayList<GalleryItem> addItems, int page) {
        loading = false;

        ListView lv = (ListView) getView().findViewById(R.id.msg_list);

        // The decision uses the page number captured before the response, not lastMsgId,
        // which has already been moved on by then.
        if (isFirstPage(page)) {
            this.items = addItems;
            GalleryAdapter adapter = new GalleryAdapter(AppContext.getContext(), lv, this.items);
            lv.setAdapter(adapter);
        } else {
            GalleryAdapter adapter = GalleryAdapter.fromListView(lv);
            int len = addItems == null ? 0 : addItems.size();
            GalleryItem item;
            for (int i = 0; i < len; i++) {
                item = addItems.get(i);
                item.attachAdapter(adapter);
                this.items.add(item);
            }
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Collects the ids of messages whose status or clicked is "0" into a comma-led string; for
     * example, unread ids 7 and 9 give ",7,9". No request is sent when none match, and a failure
     * is only logged.
     */
    private void markAsRead(ArrayList<NotificationMessage> models) {
        int len = models.size();
        NotificationMessage model;
        String status;
        String readMsgIds = "";
        String msgId;
        for (int i = 0; i < len; i++) {
            model = models.get(i);
            status = model.status;
            msgId = model.msgId;
            if (msgId != null && ("0".equals(status) || "0".equals(model.clicked))) {
                readMsgIds = readMsgIds + "," + msgId;
            }
        }

        String deviceId = SysUtils.generateDeviceId(getContext());
        String gameId = BaseInfo.gameId + "";
        String userToken = null;
        UserModel user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            userToken = user.userToken;
        }
        if (!readMsgIds.equals("")) {
            GameApi.getInstance().readMessages(deviceId, deviceId, gameId, readMsgIds, userToken, new ResponseListener() {

                @Override
                public void onResponse(Response responseObject) {
                    // The reply can arrive after the page has closed, in which case it is ignored.
                    if (isClosed()) {
                        return;
                    }
                    if (!responseObject.isSuccess()) {
                        KTLog.e("YpLiteHomePage", "setMsgListReaded failed, errorCode = " + responseObject.getErrorCode());
                    }
                }

            });
        }
    }


    @Override
    protected boolean isPullRefreshEnabled() {
        return true;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    /**
     * With no page beneath, every tracked activity is closed; otherwise this page is dismissed
     * with no animations.
     */
    @Override
    public void onBackPressed(Context context) {
        LoginLauncher.clearLoginWidget();
        if (!canGoBack()) {
            ActivityTracker.closeAll();
        } else {
            dismissWithAnimation(context, null, null);
        }
    }

    @Override
    public int[] getClickableViewIds() {
        return new int[]{R.id.login_text, R.id.account_icon};
    }

    @Override
    public void onClick(View v) {
        // Fast repeated taps are dropped so a second page is not opened.
        if (ClickGuard.isFastClick()) {
            return;
        }

        int id = v.getId();
        if(id == R.id.login_text){
            //跳转登录页面
            settings.loginRequested = true;
            // The login page is presented, while the profile page below is pushed onto the page
            // stack.
            LoginPage loginPage = new LoginPage(AppContext.getContext(), settings);
            presentController(AppContext.getContext(), loginPage);
        }else if (id == R.id.account_icon) {
            UserProfilePage profilePage = new UserProfilePage(AppContext.getContext(), settings);
            pushController(AppContext.getContext(), profilePage);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Message 0 is only posted by onResponse for notice list responses.
            case 0:
                if (isClosed())
                    return true;

                NoticePagination pagination = null;
                // The page number is read before any state changes, so showItems still knows
                // whether this was a first page.
                int curPage = getCurrentPage();
                stopLoading();
                loading = false;

                // Without a pull-refresh view this returns false at once, skipping finishLoad and
                // the super call.
                if (getPullRefreshView() == null)
                    return false;

                getPullRefreshView().onRefreshComplete();

                Response responseObject = (Response) msg.obj;
                if (responseObject.isSuccess()) {
                    pagination = (NoticePagination) responseObject.parseResult();
                    if (pagination != null) {
                        ArrayList<NotificationMessage> models = pagination.getNotices();
                        // A response with no notices shows the no_message text instead of the
                        // list.
                        if ((models == null) || (models.size() == 0)) {
                            TextView tv = ((TextView) getView().findViewById(R.id.empty_hint));
                            tv.setVisibility(View.VISIBLE);
                            tv.setText(R.string.no_message);
                        } else {
                            getView().findViewById(R.id.empty_hint).setVisibility(View.GONE);
                        }

                        // The next list request starts from the last message id in the response.
                        // parseInt throws if that id is not a decimal integer that fits in an int.
                        lastMsgId = Integer.parseInt(pagination.getLastMsgId());
                        showItems(buildItems(models), curPage);
                        // Marking runs after the items are shown, on the same model list.
                        markAsRead(models);
                    }
                } else {
                    KTLog.e("YpLiteHomePage", "postRequestStoreData failed, errorCode = " + responseObject.getErrorCode());
                    LoginErrorHandler.handleError(getContext(), responseObject.getErrorCode());
                }

                // Runs on success and failure alike; pagination stays null on failure or when no
                // result was parsed, and the second argument flags the failure.
                finishLoad(pagination, !responseObject.isSuccess(), 15);

                break;

            default:
                break;
        }

        // Every message, including 0, is also passed on to the super handler.
        return super.handleMessage(msg);
    }

    @Override
    public void onResponse(Response responseObject) {
        if (null == responseObject) {
            return;
        }

        switch (responseObject.getRequestType()) {
            // last notice request
            case 60003:
                // The latest-notice response goes to the session whatever its result, and the
                // first list request follows in either case.
                CoreSession.getInstance().handleLastNoticeResponse(responseObject);
                loadNextPage();
                break;

            // notice list request
            case 60004:
                // List responses are handled on the page handler rather than in this callback.
                Handler handler = getHandler();
                handler.sendMessage(handler.obtainMessage(0, responseObject));
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Stored notices are cleared on every resume, as in the constructor.
        NoticeManager.getInstance().clearAll();

        // If no load is marked as running, the list is reset to the newest message and refreshed. Otherwise
        // only the refresh indicator is stopped.
        if (!loading) {
            lastMsgId = 0;
            refresh();
        } else {
            getPullRefreshView().onRefreshComplete();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Ignores anything other than a KTNotification, and ignores notifications that arrive
        // before the view exists or after it is gone.
        if (data == null || !(data instanceof KTNotification) || getView() == null)
            return;

        // The views are looked up again from the current view rather than taken from the fields
        // set in onViewCreated.
        loginHint = (TextView) getView().findViewById(R.id.login_text);
        accountIcon = (ImageView) getView().findViewById(R.id.account_icon);

        KTNotification notification = (KTNotification) data;
        String name = notification.name;
        if ("elmetia.notification.account.login".equals(name)) {
            accountIcon.setVisibility(View.VISIBLE);
            loginHint.setVisibility(View.GONE);
            // Loads again only when nothing is listed, so messages already shown stay after a
            // login.
            if(items == null || items.isEmpty()){
                loadData();
            }
        }

        if ("elmetia.notification.account.logout".equals(name)) {
            accountIcon.setVisibility(View.GONE);
            loginHint.setVisibility(View.VISIBLE);
            if(items == null || items.isEmpty()){
                loadData();
            }
        }
    }

    @Override
    protected void onDestroy(Context context) {
        super.onDestroy(context);
        // Destroying the page also clears the shared page and item caches in AppData.
        NoticeManager.getInstance().checkNoticesEmpty();
        AppData.pageCache.clear();
        AppData.itemCache.clear();
    }

    @Override
	public void dismissWithAnimation(Context context, Animation inAnimation,
			Animation outAnimation) {
		super.dismissWithAnimation(context, inAnimation, outAnimation);
		// After dismissal the session is marked inactive and the pagination registry is notified
		// with null.
		CoreSession.getInstance().setActive(false);
		PaginationRegistry.getInstance().notifyPagination(null);
	}


}
