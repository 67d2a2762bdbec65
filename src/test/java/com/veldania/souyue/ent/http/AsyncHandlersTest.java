package com.veldania.souyue.ent.http;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.veldania.souyue.TestUtil;
import com.veldania.souyue.ent.http.async.AsyncHttpClient;
import com.veldania.souyue.ent.http.async.JsonHttpResponseHandler;
import com.veldania.souyue.ent.http.async.ObjectHttpResponseHandler;
import com.veldania.souyue.ent.model.MenDian;
import com.veldania.souyue.ent.ui.UIHelper;
import com.veldania.souyue.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The ent async handlers against the stand-in server: object, array, error status, a body that is not JSON. */
@RunWith(RobolectricTestRunner.class)
public class AsyncHandlersTest {
	private final List<String> got = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		StubServer.start().reset();
		UIHelper.setMall_id(1);
	}

	private JsonHttpResponseHandler json() {
		return new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject o) {
				got.add("object " + o.getString("company_name"));
			}

			@Override
			public void onSuccess(JSONArray a) {
				got.add("array " + a.size());
			}

			@Override
			public void onFailure(Throwable e, String content) {
				got.add("failure");
			}
		};
	}

	private void waitFor(int n) {
		TestUtil.waitFor(() -> got.size() == n && AsyncHttpClient.pendingCount() == 0
				&& shadowOf(Looper.getMainLooper()).isIdle());
	}

	@Test
	public void jsonHandlerBranches() {
		HttpHelper.getEntInfo(json());
		waitFor(1);
		HttpHelper.getCategory(0, json());
		waitFor(2);
		AppRestClient.get("no.such.method", null, json());
		waitFor(3);
		AppRestClient.getByOwnUrl(HttpHelper.getEntDesUrl(), null, json());
		waitFor(4);
		assertEquals("[object 示例咖啡有限公司, array 2, failure, failure]", got.toString());
	}

	@Test
	public void objectHandlerGivesAListOrTheFailure() {
		ObjectHttpResponseHandler<MenDian> h = new ObjectHttpResponseHandler<MenDian>(MenDian.class) {
			@Override
			public void onSuccess(MenDian m) {
				got.add("object");
			}

			@Override
			public void onSuccess(List<MenDian> list) {
				got.add(list.size() + " " + list.get(0).getName());
			}

			@Override
			public void onFailure(Throwable e, String content) {
				got.add("failure " + content);
			}
		};
		HttpHelper.getMenDianList(0, 0, 2, h);
		waitFor(1);
		UIHelper.setMall_id(0);
		HttpHelper.getMenDianList(0, 0, 1, h);
		waitFor(2);
		assertEquals("[1 示例咖啡11号店, failure missing mall_id]", got.toString());
	}
}
