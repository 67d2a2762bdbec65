package com.veldania.souyue.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldania.souyue.R;
import com.veldania.souyue.TestUtil;
import com.veldania.souyue.module.User;
import com.veldania.souyue.server.StubServer;
import com.veldania.souyue.utils.SYUserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlazaHomeActivityTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start().reset();
	}

	private PlazaHomeActivity open(String userType) {
		SYUserManager.getInstance().setUser(new Gson().fromJson("{userId:1001,userName:'zhangsan',name:'张三',token:'tk-zhangsan',userType:'"
				+ userType + "'}", User.class));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_plaza).performClick();
		PlazaHomeActivity a = Robolectric.buildActivity(PlazaHomeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ListView list = (ListView) a.findViewById(R.id.plaza_home_list);
		TestUtil.waitFor(() -> list.getAdapter() != null);
		return a;
	}

	@Test
	public void adsWithoutIosAndCategoriesOpenTheirLists() {
		PlazaHomeActivity a = open("0");
		ListView list = (ListView) a.findViewById(R.id.plaza_home_list);
		ViewPager pager = (ViewPager) a.findViewById(R.id.plaza_home_header_pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, ((android.view.ViewGroup) a.findViewById(R.id.plaza_home_header_dots)).getChildCount());
		pager.getChildAt(0).performClick();
		assertEquals("http://cms.example/ad/1.html", shadowOf(a).getNextStartedActivity().getStringExtra("source_url"));

		Class<?>[] lists = { PlazaSelfCreateActivity.class, PlazaPraiseActivity.class, PlazaHotShareActivity.class,
				PlazaSubscribeRankActivity.class, PlazaTucaoActivity.class };
		assertEquals(lists.length + 1, list.getAdapter().getCount());
		for (int i = 0; i < lists.length; i++) {
			list.performItemClick(null, i + 1, i + 1);
			assertEquals(lists[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void pointsEntry() {
		PlazaHomeActivity guest = open("0");
		View points = guest.findViewById(R.id.plaza_home_redeem_point);
		assertEquals(View.VISIBLE, points.getVisibility());
		assertEquals("积分兑换", ((TextView) guest.findViewById(R.id.plaza_home_redeem_point_text)).getText().toString());
		points.performClick();
		Intent login = shadowOf(guest).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("Only_Login", false));

		PlazaHomeActivity user = open("1");
		user.findViewById(R.id.plaza_home_redeem_point).performClick();
		Intent web = shadowOf(user).getNextStartedActivity();
		assertEquals(WebSrcViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://api.example/d3api2/plaza/score.groovy?userName=zhangsan", web.getStringExtra("source_url"));
	}
}
