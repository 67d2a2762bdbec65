package com.veldania.souyue.activity;

import static com.veldania.souyue.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.veldania.souyue.MainApplication;
import com.veldania.souyue.R;
import com.veldania.souyue.dialog.SubscriptionDialog;
import com.veldania.souyue.module.Commentary;
import com.veldania.souyue.module.SearchResultItem;
import com.veldania.souyue.module.SelfCreateItem;
import com.veldania.souyue.module.TouchGallerySerializable;
import com.veldania.souyue.module.User;
import com.veldania.souyue.server.StubServer;
import com.veldania.souyue.service.download.DownloadService;
import com.veldania.souyue.utils.SYUserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The screens the reader and the keyword page open, started as their callers start them. */
@RunWith(RobolectricTestRunner.class)
public class ReaderScreensTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		server.reset();
		SYUserManager.getInstance().setUser(new Gson().fromJson(
				"{\"userId\":7,\"name\":\"小王\",\"token\":\"tk7\",\"userType\":\"1\"}", User.class));
	}

	@Test
	public void subscriptionDialogSubscribesAndBroadcasts() {
		final List<Intent> got = new ArrayList<Intent>();
		MainApplication.getInstance().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				got.add(i);
			}
		}, new IntentFilter("changeText"));
		Intent intent = new Intent(MainApplication.getInstance(), SubscriptionDialog.class)
				.putExtra("keyword", "苹果").putExtra("srpId", "s12").putExtra("fragmentPos", 2)
				.putExtra("from", "popmenu");
		SubscriptionDialog d = Robolectric.buildActivity(SubscriptionDialog.class, intent).setup().get();
		d.findViewById(R.id.btn_sub_ok).performClick();
		waitFor(() -> d.isFinishing());
		assertEquals(1, got.size());
		assertTrue(got.get(0).getIntExtra("changeText", -1) > 0);
		assertEquals(2, got.get(0).getIntExtra("fragmentPos", 0));
		JsonObject sub = server.array("subscriptions").get(0).getAsJsonObject();
		assertEquals("苹果", sub.get("keyword").getAsString());
		assertEquals("tk7", sub.get("token").getAsString());
	}

	@Test
	public void downloadServiceSavesTheFile() throws Exception {
		Intent intent = new Intent().putExtra("url", "http://api.example/d3api2/ad/souyue_ad.apk")
				.putExtra("event", "ad1");
		DownloadService s = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
		File file = new File(s.getExternalFilesDir("download"), "souyue_ad.apk");
		waitFor(() -> ShadowToast.showedToast("下载完成：souyue_ad.apk"));
		assertEquals("PK ad package for the download test", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}

	private SendWeiboActivity startSend(Class<? extends SendWeiboActivity> c, long columnType) {
		SelfCreateItem sci = new SelfCreateItem();
		sci.keyword_$eq("苹果");
		sci.srpId_$eq("s12");
		sci.column_name_$eq("论坛");
		sci.md5_$eq("m1");
		sci.column_type_$eq(columnType);
		Intent intent = new Intent(MainApplication.getInstance(), c).putExtra("selfCreateItem", sci);
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	@Test
	public void sendWeiboRefusesEmptyTextThenSends() {
		SendWeiboActivity a = startSend(SendWeiboActivity.class, 1121L);
		assertEquals("论坛", ((TextView) a.findViewById(R.id.activity_bar_title)).getText().toString());
		a.findViewById(R.id.btn_send).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_send_content)).setText("今天发布会");
		a.findViewById(R.id.btn_send).performClick();
		waitFor(() -> a.isFinishing());
		JsonObject post = server.array("selfcreate_posts").get(0).getAsJsonObject();
		assertEquals("今天发布会", post.get("content").getAsString());
		assertEquals("1121", post.get("column_type").getAsString());
	}

	@Test
	public void sendBlogRefusesEmptyTitle() {
		SendWeiboActivity a = startSend(SendBlogActivity.class, 4L);
		((EditText) a.findViewById(R.id.et_send_content)).setText("正文");
		a.findViewById(R.id.btn_send).performClick();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.array("selfcreate_posts").size());
	}

	@Test
	public void xiaoDanganWebLoadsTheEntry() {
		Intent intent = new Intent(MainApplication.getInstance(), XiaoDanganWebActivity.class)
				.putExtra("url", "http://baike.example/item/apple").putExtra("keyword", "苹果");
		XiaoDanganWebActivity a = Robolectric.buildActivity(XiaoDanganWebActivity.class, intent).setup().get();
		assertEquals("苹果", ((TextView) a.findViewById(R.id.activity_bar_title)).getText().toString());
		assertEquals("http://baike.example/item/apple",
				shadowOf((android.webkit.WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void commentaryListsRefusesEmptyAndPosts() {
		SearchResultItem item = new SearchResultItem();
		item.url_$eq("http://news.example/2013/05/a1.html");
		item.title_$eq("发布会");
		Intent intent = new Intent(MainApplication.getInstance(), CommentaryActivity.class).putExtra("searchResultItem", item);
		CommentaryActivity a = Robolectric.buildActivity(CommentaryActivity.class, intent).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv_comments);
		waitFor(() -> lv.getItemAtPosition(0) instanceof Commentary);
		assertEquals("说得很有道理", ((Commentary) lv.getItemAtPosition(0)).content());
		assertEquals(3, lv.getCount()); // two comments of this article and the footer
		a.findViewById(R.id.btn_send_comment).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_comment)).setText("好文");
		a.findViewById(R.id.btn_send_comment).performClick();
		waitFor(() -> "好文".equals(((Commentary) lv.getItemAtPosition(0)).content()));
		assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("comment_count", 0));
		assertEquals("小王", server.array("comments").get(0).getAsJsonObject().get("nickname").getAsString());
	}

	@Test
	public void qaDetailsShowsQuestionAndAnswers() {
		Intent intent = new Intent(MainApplication.getInstance(), QADetailsActivity.class).putExtra("md5", "qa5f1c")
				.putExtra("id", 11L).putExtra("kid", "k1").putExtra("sameaskcount", 3).putExtra("answercount", 2)
				.putExtra("description", "怎么重置？").putExtra("name", "小李").putExtra("face", "").putExtra("date", "0");
		QADetailsActivity a = Robolectric.buildActivity(QADetailsActivity.class, intent).setup().get();
		assertEquals("怎么重置？", ((TextView) a.findViewById(R.id.tv_qa_description)).getText().toString());
		ListView lv = (ListView) a.findViewById(R.id.lv_answers);
		waitFor(() -> lv.getItemAtPosition(0) instanceof Commentary);
		assertEquals(3, lv.getCount());
		assertEquals("可以先看看官方的说明。", ((Commentary) lv.getItemAtPosition(0)).content());
	}

	@Test
	public void dimensionalCodeHoldsTheKeywordPage() throws Exception {
		Intent intent = new Intent(MainApplication.getInstance(), DimensionalCodeActivity.class)
				.putExtra("k", "苹果").putExtra("id", "s12").putExtra("url", (String) null);
		DimensionalCodeActivity a = Robolectric.buildActivity(DimensionalCodeActivity.class, intent).setup().get();
		Bitmap bm = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
		int[] px = new int[bm.getWidth() * bm.getHeight()];
		bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px)))).getText();
		assertEquals("http://api.example/d3api2/srp/share.groovy?keyword=%E8%8B%B9%E6%9E%9C&srpId=s12", text);
	}

	@Test
	public void touchGalleryOpensAtTheTappedImage() {
		TouchGallerySerializable tg = new TouchGallerySerializable();
		tg.setItems(Arrays.asList("http://img.example/1.jpg", "http://img.example/2.jpg", "http://img.example/3.jpg"));
		tg.setClickIndex(1);
		Intent intent = new Intent(MainApplication.getInstance(), TouchGalleryActivity.class).putExtra("touchGalleryItems", tg);
		TouchGalleryActivity a = Robolectric.buildActivity(TouchGalleryActivity.class, intent).setup().get();
		ViewPager vp = (ViewPager) a.findViewById(R.id.vp_gallery);
		TextView index = (TextView) a.findViewById(R.id.tv_gallery_index);
		assertEquals(1, vp.getCurrentItem());
		assertEquals("2/3", index.getText().toString());
		vp.setCurrentItem(2);
		assertEquals("3/3", index.getText().toString());
	}
}
