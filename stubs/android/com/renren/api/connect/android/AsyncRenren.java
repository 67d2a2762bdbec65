/*
 * Stand-in for the Renren Connect Android SDK's AsyncRenren: calls answer on a background thread
 * from the signed-in session (user names are derived from the uid); nothing leaves the device.
 */
package com.renren.api.connect.android;

import com.renren.api.connect.android.common.AbstractRequestListener;
import com.renren.api.connect.android.exception.RenrenError;
import com.renren.api.connect.android.feed.FeedPublishRequestParam;
import com.renren.api.connect.android.feed.FeedPublishResponseBean;
import com.renren.api.connect.android.users.UserInfo;
import com.renren.api.connect.android.users.UsersGetInfoRequestParam;
import com.renren.api.connect.android.users.UsersGetInfoResponseBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class AsyncRenren {
	/**
	 * Post ids start at 1001 and rise by one for each publish, across all instances, unlike the
	 * real SDK, where the id comes back from Renren's server.
	 */
	private static final AtomicLong POSTS = new AtomicLong(1000);
	private final Renren renren;

	public AsyncRenren(Renren renren) {
		this.renren = renren;
	}

	public void getUsersInfo(final UsersGetInfoRequestParam param,
			final AbstractRequestListener<UsersGetInfoResponseBean> listener) {
		new Thread(() -> {
			if (!renren.isSessionKeyValid()) {
				listener.onRenrenError(new RenrenError("session key is invalid"));
				return;
			}
			List<UserInfo> users = new ArrayList<UserInfo>();
			for (String uid : param.getUids())
				users.add(new UserInfo(Long.parseLong(uid), "renren_" + uid));
			listener.onComplete(new UsersGetInfoResponseBean(users));
		}).start();
	}

	public void publishFeed(final FeedPublishRequestParam param,
			final AbstractRequestListener<FeedPublishResponseBean> listener, boolean showDialog) {
		new Thread(() -> {
			if (!renren.isSessionKeyValid())
				listener.onRenrenError(new RenrenError("session key is invalid"));
			else
				listener.onComplete(new FeedPublishResponseBean(POSTS.incrementAndGet()));
		}).start();
	}
}
