/*
 * Builds a popup grid of share targets and carries out the share chosen by tapping one of them.
 * The constructor fills the item list and inflates the grid and popup window, then drops the two
 * in-app targets when no InternalShareContent is given. Each show method sizes the grid from the
 * current item count before displaying it. A tap first goes to an optional caller listener;
 * otherwise shareTo checks storage and network and hands off to a platform sharer, an in-app
 * activity or an HTTP request that calls back into this object. The host Activity must forward
 * onActivityResult here so Sina Weibo client authorization can finish.
 */
package com.veldania.souyue.enterprise.api;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.weibo.sdk.android.sso.SsoHandler;
import com.veldania.souyue.MainApplication;
import com.veldania.souyue.R;
import com.veldania.souyue.content.ShareContent;
import com.veldania.souyue.dialog.ShareToSouyueFriendsDialog;
import com.veldania.souyue.module.SearchResultItem;
import com.veldania.souyue.module.User;
import com.veldania.souyue.net.Http;
import com.veldania.souyue.net.IHttpListener;
import com.veldania.souyue.pop.MyPopupWindow;
import com.veldania.souyue.share.ShareByEmailOrOther;
import com.veldania.souyue.share.ShareByRenren;
import com.veldania.souyue.share.ShareByTencentWeiboSSO;
import com.veldania.souyue.share.ShareByWeibo;
import com.veldania.souyue.share.ShareByWeixin;
import com.veldania.souyue.ui.SouYueToast;
import com.veldania.souyue.uikit.LoginAlert;
import com.veldania.souyue.utils.SYUserManager;
import com.veldania.souyue.utils.StringUtils;
import com.veldania.souyue.utils.Utils;

import java.util.ArrayList;

/**
 * 分享popview
 */
public class SharePopMenu implements IHttpListener {
    private Activity context;

    private GridView gridView;

    private SharePopAdapter popAdapter;

    private View view;

    /**
     * The adapter reads this list directly, so its order is the grid order and any change needs
     * notifyDataSetChanged.
     */
    ArrayList<ShareItem> list = new ArrayList<ShareItem>();

    public MyPopupWindow popupWindow;

    private ShareContent content;

    /**
     * 搜悦网友推荐区分享需要的信息
     */
    private InternalShareContent interContent;

    /**
     * When set and its onClick returns true, the built-in sharing for that item is skipped.
     */
    private OnShareItemClickListener mOnItemClick;

    public ArrayList<ShareItem> getShareTypeList()
    {
        return list;
    }

    /**
     * @param interContent   需要分享到搜悦网友推荐区的信息,如不需要可直接传递null。
     * 传递null值时，则分享不到网友推荐区
     */
    public SharePopMenu(Activity context, ShareContent content, InternalShareContent interContent) {
        // The SOUYUE_FRIEND and FRIEND_RECOMMEND actions read interContent's fields, so with a
        // null interContent those items are removed.
        this.interContent = interContent;
        this.context = context;
        this.content = content;
        // initPopView must run before deleteType, because deleteType calls notifyDataSetChanged on
        // popAdapter, which initPopView creates.
        initData();
        initPopView();
        if (interContent == null)
            deleteType(ShareType.SOUYUE_FRIEND).deleteType(ShareType.FRIEND_RECOMMEND);
    }
    
    public SharePopMenu(Activity context, ShareContent content) {
    	this(context, content,null);
    }

    private void initPopView() {
        view = LayoutInflater.from(context).inflate(R.layout.share_menu_pop, null);
        popAdapter = new SharePopAdapter(context);
        gridView = (GridView)view.findViewById(R.id.share_gridview);
        gridView.setAdapter(popAdapter);
        popAdapter.notifyDataSetChanged();
        // The last argument makes the window focusable at construction; setFocusable below repeats
        // that.
        popupWindow = new MyPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setFocusable(true); // 使其聚集
        popupWindow.setOutsideTouchable(true); // 设置允许在外点击消失
        // Outside-touch dismissal relies on a background drawable being set on older Android
        // versions, so an empty BitmapDrawable is used.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Sizes the grid to fit all rows at four items per row and 75dp per row; for example, 9 items
     * give ceil(2.25) = 3 rows, and at density 2.0 that is 3 × 75 × 2 = 450 px, while the 7-item
     * menu gives 2 rows, or 300 px.
     */
    private void setGridViewHeight() {
        double count = list.size() / 4.0;
        double row = Math.ceil(count);
        // 根据子控件的高度设置整个GridView的高度
        float rowHeight = 75;
        double height = row * rowHeight * context.getResources().getDisplayMetrics().density;
        // 设置GridView的显示布局属性
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)height);
        gridView.setLayoutParams(param);
    }

    /**
     * isPullUp is set on the window before it is shown, so the window sees the flag when
     * showAsDropDown runs.
     */
    public void showAsDropDown(View anchor, int xoff, int yoff,boolean isPullUp) {
        initPopWindow();
        popupWindow.isPullUp = isPullUp;
        popupWindow.showAsDropDown(anchor, xoff, yoff);
        popupWindow.update();
    }

    private void initPopWindow() {
        // Called on every show so that items removed after construction shrink the grid.
        setGridViewHeight();
    }
    public void showPullUp(View anchor){
        initPopWindow();
        popupWindow.isPullUp = true;
        popupWindow.showAsDropDown(anchor, 0, 0);
        popupWindow.update();
    }

    public void showAtLocation(View parent) {
        initPopWindow();
        int [] location= new int[2];
        parent.getLocationOnScreen(location);
        // Anchors to the top-right with an x offset of half the parent's screen x and a y offset
        // of its screen y; a parent at (200, 300) gives offsets (100, 300).
        popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.RIGHT, location[0]/2, location[1]);
        popupWindow.update();
    }
    
    public void showTT(View parent) {
    	initPopWindow();
    	popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * One grid cell: a drawable resource id, the label text and the share action it triggers.
     */
    private class ShareItem {
        public int icon;

        public String name;

        public int position;

        public ShareType type;

        public ShareItem(int icon, String name, int position, ShareType type) {
            this.icon = icon;
            this.name = name;
            this.position = position;
            this.type = type;
        }
    }

    /**
     * 分享方式
     **/
    public enum ShareType {
        SOUYUE_FRIEND, FRIEND_RECOMMEND, SINA_WEIBO, WEI_XIN, WEI_XIN_CIRCLE, TENCENT_WEIBO, REN_REN, EMAIL, SMS
    }

    private void initData() {
        // The order of these adds sets the grid order; the first two items need interContent and
        // are removed when it is null.
        list.add(new ShareItem(R.drawable.ic_sy_friend_icon, "搜悦网友", 0, ShareType.SOUYUE_FRIEND));
        list.add(new ShareItem(R.drawable.ic_sy_digest_icon, "网友推荐区", 0, ShareType.FRIEND_RECOMMEND));
        list.add(new ShareItem(R.drawable.ic_sina_icon, "新浪微博", 0, ShareType.SINA_WEIBO));
        list.add(new ShareItem(R.drawable.ic_weix_icon, "微信好友", 0, ShareType.WEI_XIN));
        list.add(new ShareItem(R.drawable.ic_friends_quan_icon, "微信朋友圈", 0, ShareType.WEI_XIN_CIRCLE));

        list.add(new ShareItem(R.drawable.ic_tencent_icon, "腾讯微博", 0, ShareType.TENCENT_WEIBO));
        list.add(new ShareItem(R.drawable.ic_renren_icon, "人人", 0, ShareType.REN_REN));
        list.add(new ShareItem(R.drawable.ic_email_icon, "邮件", 0, ShareType.EMAIL));
        list.add(new ShareItem(R.drawable.ic_sms_icon, "信息", 0, ShareType.SMS));
    }

    /**
     * Removes only the first item of the given type and returns this for chaining. The break
     * matters because removing during a for-each and then iterating again throws
     * ConcurrentModificationException.
     */
    public SharePopMenu deleteType(ShareType type) {
        for (ShareItem item : list) {
            if (type == item.type) {
                list.remove(item);
                break;
            }
        }
        popAdapter.notifyDataSetChanged();
        return this;
    }

    /********************************* share 分享方式***************************************************/
    private User user;

    private Http http;

    private SsoHandler mSsoHandler;

    private void shareTo(ShareItem item, View convertView, Activity context) {
        // Storage is checked before network, and neither failure dismisses the popup.
        if (!Utils.isSDCardExist()) {
            Toast.makeText(MainApplication.getInstance(), context.getString(R.string.sdcard_exist), Toast.LENGTH_SHORT)
                    .show();
        } else if(Http.isNetworkAvailable()){
            // The user and a fresh Http bound to this menu as listener are taken on every tap, so
            // shareToDigest and getToken use whoever is logged in at that moment.
            user = SYUserManager.getInstance().getUser();
            http = new Http(SharePopMenu.this);

            switch (item.type){
                case FRIEND_RECOMMEND:
                    // A non-null userType other than "1" gets a LoginAlert whose button callback
                    // still goes on to share; a null or "1" userType shares at once.
                    if(user.userType() != null && !user.userType().equals("1")) {
                        LoginAlert loginDialog = new LoginAlert(context, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                shareToDigest();
                            }
                        }, R.string.share_jhq_warning, 0);
                        loginDialog.show();
                    }else{
                        shareToDigest();
                    }
                    break;
                case SINA_WEIBO:
                    // The returned handler is kept so onActivityResult can pass the authorization
                    // result back to it.
                    mSsoHandler = ShareByWeibo.getInstance().share(context, content);
                    break;
                case WEI_XIN:
                    ShareByWeixin.getInstance().share(content, false);
                    break;
                case WEI_XIN_CIRCLE:
                    ShareByWeixin.getInstance().share(content, true);
                    break;
                case EMAIL:
                    ShareByEmailOrOther.shareByEmail(context, content);
                    break;
                case SMS:
                    ShareByEmailOrOther.shareBySMS(context, content);
                    break;
                case REN_REN:
                    ShareByRenren.getInstance().share(context, content);
                    break;
                case TENCENT_WEIBO:
                    ShareByTencentWeiboSSO.getInstance().share(context, content);
                    break;
                case SOUYUE_FRIEND:
                    if(user.userType() != null && !user.userType().equals("1")) {
                        LoginAlert loginDialog = new LoginAlert(context, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                share2SYFriends(interContent.content);
                            }
                        }, R.string.share_jhq_warning, 1);
                        loginDialog.show();
                    }else{
                        share2SYFriends(interContent.content);
                    }
                    break;
            }
            // Reached after every branch of the switch, so the popup closes even while a
            // LoginAlert is still open.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }else{
            SouYueToast.makeText(context, context.getString(R.string.nonetworkerror), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the InternalShareContent fields into a SearchResultItem, passes it as a serializable
     * extra under "searchResultItem" with the text under "content", and opens
     * ShareToSouyueFriendsDialog as an activity.
     */
    private void share2SYFriends(String content) {
        SearchResultItem searchResultItem = new SearchResultItem();
        searchResultItem.keyword_$eq(interContent.keyword);
        searchResultItem.srpId_$eq(interContent.id);
        searchResultItem.keyword_$eq(interContent.keyword);
        searchResultItem.title_$eq(interContent.title);
        searchResultItem.description_$eq(interContent.description);
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        bundle.putSerializable("searchResultItem", searchResultItem);
        intent.setClass(context, ShareToSouyueFriendsDialog.class);
        intent.putExtras(bundle);
        intent.putExtra("content", content);
        context.startActivity(intent);
    }

    /**
     * A positive newsId sends the short request that references the existing news item; otherwise
     * the full article fields are sent, with null imageUrls turned into an empty string and
     * publishDate turned into text.
     */
    public void shareToDigest() {
        if (interContent.newsId > 0) {
            http.share(getToken(), interContent.newsId);
        } else {
            http.share(getToken(), interContent.sourceUrl,
                    StringUtils.shareTitle(interContent.title, interContent.description),
                    interContent.imageUrls == null ? "" : interContent.imageUrls.toString().trim(),
                    interContent.description, interContent.publishDate + "", interContent.source, interContent.keyword,
                    interContent.id);
        }
    }

    /**
     * Shows the success toast; the id argument is not read.
     */
    public void shareSuccess(Long id) {
        SouYueToast.makeText(context, R.string.share_success, Toast.LENGTH_SHORT).show();
    }

    public void onHttpError(String methodName, AjaxStatus status) {
    }

    /**
     * Read at request time rather than cached, so it reflects the current user.
     */
    private String getToken() {
        return SYUserManager.getInstance().getUser().token();
    }

    private class SharePopAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public SharePopAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Views are recycled through the ViewHolder tag, and the click listener is attached again
         * on every bind because a reused view may now show a different item.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.sharemenu_item, parent, false);
                holder.share_way = (TextView)convertView.findViewById(R.id.share_way);
                holder.share_icon = (ImageView)convertView.findViewById(R.id.share_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            final ShareItem item = (ShareItem)getItem(position);
            holder.share_way.setText(item.name);
            holder.share_icon.setImageResource(item.icon);
            // Passes the menu's Activity field, not the adapter's constructor Context.
            setOnItemClick(item, convertView, context);
            return convertView;
        }

    }

    private static class ViewHolder {
        TextView share_way;

        ImageView share_icon;
    }

    private void setOnItemClick(final ShareItem item, final View convertView, final Activity context) {

        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty branch means the listener has already handled the share.
                if (mOnItemClick != null && mOnItemClick.onClick(item)) {
                    // 交给调用方执行分享
                } else {
                    shareTo(item, convertView, context);
                }
            }
        });

    }

    public interface OnShareItemClickListener {
        /**
         * Return true to take over the share and suppress the built-in one.
         */
        public boolean onClick(ShareItem item);
    }

    public void setOnItemClickLitener(OnShareItemClickListener listener) {
        mOnItemClick = listener;
    }


    /**
     * mSsoHandler is only set after a Sina Weibo share has started; before that, this method does
     * nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if (mSsoHandler != null){//用于某些平台的基于客户端的认证
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
