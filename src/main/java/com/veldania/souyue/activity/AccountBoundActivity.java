/*
 * Lists the third-party accounts (Sina Weibo, Renren, Tencent Weibo) and lets the user bind or
 * unbind each one. The adapter builds each row from the AccountInfo list and tags the row's button
 * with an ActionHolder. onClick reads that tag to start the platform's bind flow or clear its
 * credentials, then reloads the list. When a row offers unbinding but has no stored account name,
 * getView starts a lookup on that platform. The lookup saves the id and name through
 * AccountInfo.saveThirdLogin and writes the name into the row if the row's view still exists.
 * Unbinding an account whose token equals the stored login token opens a conflict dialog instead.
 */
package com.veldania.souyue.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renren.api.connect.android.AsyncRenren;
import com.renren.api.connect.android.Renren;
import com.renren.api.connect.android.common.AbstractRequestListener;
import com.renren.api.connect.android.exception.RenrenError;
import com.renren.api.connect.android.users.UsersGetInfoRequestParam;
import com.renren.api.connect.android.users.UsersGetInfoResponseBean;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;
import com.veldania.souyue.R;
import com.veldania.souyue.bases.RightSwipeActivity;
import com.veldania.souyue.module.AccountInfo;
import com.veldania.souyue.module.AccountInfo.ACTION;
import com.veldania.souyue.module.AccountInfo.BoundListener;
import com.veldania.souyue.module.AccountInfo.THIRDTYPE;
import com.veldania.souyue.module.User;
import com.veldania.souyue.net.Http;
import com.veldania.souyue.share.ShareByRenren;
import com.veldania.souyue.share.ShareByTencentWeiboSSO;
import com.veldania.souyue.share.ShareByWeibo;
import com.veldania.souyue.ui.AccountConflicDialog;
import com.veldania.souyue.ui.SouYueToast;
import com.veldania.souyue.utils.AccessTokenKeeper;
import com.veldania.souyue.utils.LogDebugUtil;
import com.veldania.souyue.utils.SYSharedPreferences;
import com.veldania.souyue.utils.SYUserManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class AccountBoundActivity extends RightSwipeActivity implements
		View.OnClickListener, BoundListener {
	private ListView listView_accounts;
	/**
	 * One entry per row. reloadData replaces this list rather than editing it, and the adapter
	 * always reads it through this field.
	 */
	private List<AccountInfo> accountsInfos;
	private AccountAdapter adapter;
	private TextView title;
	private LayoutInflater inflater;
	private AccountConflicDialog conflicDialog;
	/**
	 * Read once in onCreate. A row whose token equals this value is treated as a conflict instead
	 * of a plain unbind.
	 */
	private String login_token;
	/**
	 * Created during construction on the main thread, so posted runnables (the Tencent lookup) run
	 * on the UI thread.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// sysp is inherited and filled in lazily here, because it is read a few lines below and in
		// the conflict dialog.
		if (sysp == null)
			sysp = SYSharedPreferences.getInstance();
		setContentView(R.layout.account_bound);
		title = (TextView) findView(R.id.activity_bar_title);
		title.setText(getResString(R.string.account_bound));
		setCanRightSwipe(true);
		inflater = LayoutInflater.from(this);
		listView_accounts = (ListView) findViewById(R.id.listView_accounts);
		accountsInfos = AccountInfo.getAccounts(AccountBoundActivity.this);
		adapter = new AccountAdapter();
		listView_accounts.setAdapter(adapter);
		login_token = sysp.getString("login_token", null);
	}

	// 重置数据
	public void reloadData() {
		// The adapter reads accountsInfos on every call, so swapping the field and then notifying
		// is enough to redraw the rows.
		accountsInfos.clear();
		accountsInfos = AccountInfo.getAccounts(this);
		adapter.notifyDataSetChanged();
	}

	public String getResString(int res_id) {
		return getResources().getString(res_id);
	}

	@Override
	public void onClick(View v) {
		// Only the bind/unbind buttons created in getView carry an ActionHolder tag, so any other
		// click does nothing.
		if (v.getTag() instanceof ActionHolder) {
			ActionHolder action = (ActionHolder) v.getTag();
			if (action.action == AccountInfo.ACTION.BOUND) {
				if (Http.isNetworkAvailable()) {
					switch (action.type) {
					case SINA_WEIBO:
						// Only the Sina flow returns a handler. It is kept so onActivityResult can
						// hand the authorization result back to it.
						mSsoHandler = ShareByWeibo.getInstance().share(
								AccountBoundActivity.this, null);
						break;
					case RENREN:
						ShareByRenren.getInstance().share(
								AccountBoundActivity.this, null);
						break;
					case TECENT_WEIBO:
						ShareByTencentWeiboSSO.getInstance().share(
								AccountBoundActivity.this, null);
						break;
					default:
						break;
					}
					// The list is reloaded as soon as the flow starts. onBoundSuccess reloads it
					// again once the listener is notified.
					reloadData();
				} else {
					SouYueToast.makeText(AccountBoundActivity.this,
							getString(R.string.nonetworkerror),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// Both tokens must be non-empty. On a match the conflict dialog takes over, and
				// the plain unbind below is skipped.
				if (!TextUtils.isEmpty(login_token)
						&& !TextUtils.isEmpty(action.loginToken)) {
					if (login_token.equals(action.loginToken)) {
						showConflic(action.type);
						return ;
					}
				}
				// 解绑
				switch (action.type) {
				case SINA_WEIBO:
					ShareByWeibo.getInstance().unAuth2(AccountBoundActivity.this);
					SouYueToast.makeText(AccountBoundActivity.this,
							R.string.unbound_success, Toast.LENGTH_SHORT).show();
					break;
				case RENREN:
					Renren renren = ShareByRenren
							.getRenren(AccountBoundActivity.this);
					// Renren is unbound by logging out of its client. The toast does not wait for
					// any result.
					renren.logout(AccountBoundActivity.this);SouYueToast.makeText(AccountBoundActivity.this,
							R.string.unbound_success, Toast.LENGTH_SHORT).show();

					break;
				case TECENT_WEIBO:
					ShareByTencentWeiboSSO.getInstance().clearOAuth2(AccountBoundActivity.this);
					SouYueToast.makeText(AccountBoundActivity.this,
							R.string.unbound_success, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				reloadData();
			}
		}

	}

	public void showConflic(final THIRDTYPE type) {
		// The dialog is built only on the first call, so its click handler keeps the type passed
		// on that call.
		if (conflicDialog == null)
			conflicDialog = new AccountConflicDialog(AccountBoundActivity.this,
					R.style.Account_Dialog, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Confirming deletes the local user, drops the stored login token,
							// clears the platform credentials, then closes this screen and returns
							// home.
							User user = SYUserManager.getInstance().getUser();
							SYUserManager.getInstance().delUser(user);
							AccountInfo.removeLoginToken();
							switch (type) {
							case SINA_WEIBO:
								ShareByWeibo.getInstance().unAuth2(AccountBoundActivity.this);
								break;
							case RENREN:
								Renren renren = ShareByRenren
										.getRenren(AccountBoundActivity.this);
								renren.logout(AccountBoundActivity.this);
								break;
							case TECENT_WEIBO:
								ShareByTencentWeiboSSO.getInstance().clearOAuth2(AccountBoundActivity.this);
								break;
							default:
								break;
							}
							conflicDialog.dismiss();
							finish();
							// The "update" flag is saved before HomeActivity starts.
							// FLAG_ACTIVITY_CLEAR_TOP brings an existing HomeActivity forward and
							// removes the activities above it.
							sysp.putBoolean("update", true);
							Intent intent = new Intent(
									AccountBoundActivity.this, HomeActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							overridePendingTransition(0, R.anim.right_out);
						}
					});
		conflicDialog.show();

	}

	@Override
	public void onBoundSuccess() {
		// BoundListener callback: shows a toast, then reloads the list so the row flips to its
		// unbind state.
		SouYueToast.makeText(this, R.string.bound_suc, Toast.LENGTH_SHORT)
				.show();
		reloadData();
	}

	/*
	 * 获取腾讯微博的用户信息
	 */
	private void getTecentWeiboUserInfo(final WeakReference<TextView> reference) {
		// Reads the id and name from the Tencent SDK's shared persistence on the UI thread. The
		// name is re-decoded by taking its UTF-8 bytes and decoding them as GBK. Any exception is
		// only printed.
		handler.post(new Runnable() {

			public void run() {
				LogDebugUtil.v("TAG", "getTecentWeiboUserInfo");
				try {
					String tweiboId = Util.getSharePersistent(
							AccountBoundActivity.this, "OPEN_ID");
					String tweiboName = new String(Util.getSharePersistent(
							AccountBoundActivity.this, "NAME").getBytes("UTF-8"), "GBK");
					AccountInfo.saveThirdLogin(THIRDTYPE.TECENT_WEIBO.toString(), tweiboId,
							tweiboName);
					// The row's tag must still be this platform before writing. The weak reference
					// lets the row view be collected without this callback holding it.
					if (reference.get() != null
							&& reference.get().getTag() == THIRDTYPE.TECENT_WEIBO) {
						reference.get().setText(tweiboName);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 根据已绑定的新浪微博的uid获取用户信息
	 */
	public void getSinaWeiBoUserInfo(String uid,
			final WeakReference<TextView> reference) {
		// 获取当前已保存过的 Token
		Oauth2AccessToken mAccessToken = AccessTokenKeeper
				.readAccessToken(this);
		// 对UsersAPI实例化
		UsersAPI usersAPI = new UsersAPI(mAccessToken);
		// IO and API errors are ignored, so the row simply stays blank.
		usersAPI.showByUid(uid, new RequestListener() {
			@Override
			public void onIOException(IOException e) {
			}

			@Override
			public void onError(WeiboException e) {

			}

			@Override
			public void onComplete(String result) {
				LogDebugUtil.v("TAG", "getSinaWeiBoUserInfo");
				// 当操作成功时，result中返回信息的json文本
				try {
					// getString throws if "id" or "name" is missing. The catch below then skips
					// both the save and the display.
					JSONObject json = new JSONObject(result);
					final String weiboId = json.getString("id");
					final String weiboName = json.getString("name");
					AccountInfo.saveThirdLogin(THIRDTYPE.SINA_WEIBO.toString(), weiboId,
							weiboName);
					if (reference.get() != null
							&& reference.get().getTag() == THIRDTYPE.SINA_WEIBO) {
						// Posting to the view moves the text update onto the UI thread.
						reference.get().post(new Runnable() {

							@Override
							public void run() {
								// Checked again because the view may be collected between the post
								// and the run.
								if (reference.get() != null)
									reference.get().setText(weiboName);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * 获取已绑定的人人的信息
	 */
	public void getRenRenUserInfo(final WeakReference<TextView> reference) {
		Renren renren = ShareByRenren.getDefaultRenren(this);
		AsyncRenren asyncRenren = new AsyncRenren(renren);
		// Requests info for the single current uid, turned into a string by concatenation.
		UsersGetInfoRequestParam param = new UsersGetInfoRequestParam(
				new String[] { renren.getCurrentUid() + "" });
		AbstractRequestListener<UsersGetInfoResponseBean> listener = new AbstractRequestListener<UsersGetInfoResponseBean>() {
			@Override
			public void onComplete(UsersGetInfoResponseBean bean) {
				LogDebugUtil.v("TAG", "getRenRenUserInfo");
				// Only the first entry of the response is used, which is the one for the single
				// uid requested.
				final String renrenId = bean.getUsersInfo().get(0).getUid() + "";
				final String renrenName = bean.getUsersInfo().get(0).getName();
				AccountInfo.saveThirdLogin(THIRDTYPE.RENREN.toString(), renrenId, renrenName);
				if (reference.get() != null
						&& reference.get().getTag() == THIRDTYPE.RENREN) {
					reference.get().post(new Runnable() {

						@Override
						public void run() {
							if (reference.get() != null)
								reference.get().setText(renrenName);
						}
					});
				}
			}

			@Override
			public void onRenrenError(RenrenError renrenError) {
			}

			@Override
			public void onFault(Throwable fault) {

			}
		};
		asyncRenren.getUsersInfo(param, listener);
	}

	public class AccountAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return accountsInfos.size();
		}

		@Override
		public AccountInfo getItem(int position) {
			return accountsInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call and convertView is ignored, so each row gets its
			// own ViewHolder and ActionHolder.
			View view = inflater.inflate(R.layout.account_item, parent, false);
			ViewHolder holder = new ViewHolder();
			view.setTag(holder);
			holder.logo = (ImageView) view.findViewById(R.id.account_iv_logo);
			holder.tv_thirdName = (TextView) view
					.findViewById(R.id.tv_thirdName);
			holder.tv_thirdAccountName = (TextView) view
					.findViewById(R.id.tv_thirdAccountName);
			holder.btn_bound = (Button) view.findViewById(R.id.btn_bound);
			ActionHolder action = new ActionHolder();
			// The button carries its ActionHolder so onClick knows the action, token and type. The
			// type is filled in at the end of this method, before any click can arrive.
			holder.btn_bound.setTag(action);
			holder.btn_bound.setOnClickListener(AccountBoundActivity.this);
			AccountInfo info = getItem(position);
			action.action = info.action;
			action.loginToken = info.loginToken;
			holder.tv_thirdAccountName.setText("");
			// The button background must be a LevelListDrawable. Level 1 draws the bind-offered
			// state and level 0 the unbind-offered state.
			LevelListDrawable boundBackground = (LevelListDrawable) holder.btn_bound
					.getBackground();
			if (info.action == AccountInfo.ACTION.BOUND) {
				// An alpha of 100 of 255 dims the logo. Text alpha 102 makes the platform name
				// about 40% black.
				holder.logo.setAlpha(100);
				holder.tv_thirdName.setTextColor(Color.argb(102, 0, 0, 0));
				boundBackground.setLevel(1);
				holder.btn_bound.setTextColor(Color.BLACK);
				holder.btn_bound.setText(R.string.bound);

			} else {
				holder.logo.setAlpha(255);
				holder.tv_thirdName.setTextColor(Color.BLACK);
				boundBackground.setLevel(0);
				holder.btn_bound.setTextColor(Color.WHITE);
				holder.btn_bound.setText(R.string.unbound);
				if (!TextUtils.isEmpty(info.thirdAccountName)) {
					holder.tv_thirdAccountName.setText(info.thirdAccountName);
				} else {
					// The platform type is tagged on the name view so the async lookups can
					// confirm the view still belongs to this row.
					holder.tv_thirdAccountName.setTag(info.type);
					final WeakReference<TextView> reference = new WeakReference<TextView>(
							holder.tv_thirdAccountName);
					LogDebugUtil.v("TAG", info.type.toString());
					switch (info.type) {
					case SINA_WEIBO:
						// The Sina lookup is given the row's loginToken as its uid argument.
						getSinaWeiBoUserInfo(info.loginToken, reference);
						break;
					case RENREN:
						getRenRenUserInfo(reference);
						break;
					case TECENT_WEIBO:
						getTecentWeiboUserInfo(reference);
						break;
					default:
						break;
					}
				}

			}
			// The logo and platform name are set in both states.
			holder.logo.setImageResource(info.logo);
			holder.tv_thirdName.setText(info.thirdName);
			action.type = info.type;
			return view;
		}
	}

	public class ViewHolder {
		ImageView logo;
		TextView tv_thirdName;
		TextView tv_thirdAccountName;
		Button btn_bound;
	}

	/**
	 * Set only by the Sina bind flow; it stays null until then.
	 */
	private SsoHandler mSsoHandler;

	public class ActionHolder {
		ACTION action;
		THIRDTYPE type;
		String loginToken;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are forwarded only when a Sina SSO handler exists.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}
