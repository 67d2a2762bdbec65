/*
 * Opens, one by one, the screens the reader and the keyword page start, each with the intent
 * extras its callers give. The open helper points an intent at the screen's class and sets up the
 * activity; send types into a screen's text field and presses its send button. The tests check
 * what the stub server got and what each screen shows, including the download service, posting,
 * comments, QA, the QR code and the gallery.
 */
package com.veldania.souyue.activity;

import static com.veldania.souyue.TestUtil.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.*;

import com.google.gson.JsonObject;
import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.veldania.souyue.MainApplication;
import com.veldania.souyue.R;
import com.veldania.souyue.module.*;
import com.veldania.souyue.server.StubServer;
import com.veldania.souyue.service.download.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The screens the reader and the keyword page open, with the extras their callers give. */
@RunWith(RobolectricTestRunner.class)
public class ReaderScreensTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		(server = StubServer.start()).reset();
		user("1");
	}

	/**
	 * The helper sets the target class on the given intent, so a test only supplies the extras.
	 */
	private static <T extends Activity> T open(Class<T> c, Intent extras) {
		return Robolectric.buildActivity(c, extras.setClass(MainApplication.getInstance(), c)).setup().get();
	}

	/**
	 * Both post screens use the same field and button ids, so one helper serves either of them.
	 */
	private static void send(Activity a, String text) {
		((EditText) a.findViewById(R.id.et_send_content)).setText(text);
		a.findViewById(R.id.btn_send).performClick();
	}

	@Test
	public void downloadServiceSavesTheFile() throws Exception {
		Intent intent = new Intent().putExtra("url", "http://api.example/d3api2/ad/souyue_ad.apk").putExtra("event", "ad1");
		// The service is created and given the intent once, which starts the download.
		DownloadService s = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
		waitFor(() -> ShadowToast.showedToast("下载完成：souyue_ad.apk"));
		// The file is saved in the app's external download folder under the name the URL ends
		// with.
		File file = new File(s.getExternalFilesDir("download"), "souyue_ad.apk");
		assertEquals("PK ad package for the download test", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}

	@Test
	public void newPostRefusesEmptyTextOrBlogTitleThenSends() {
		// The item's values are set through the _$eq setter methods it provides.
		SelfCreateItem sci = new SelfCreateItem();
		sci.keyword_$eq("苹果");
		sci.srpId_$eq("s12");
		sci.column_name_$eq("论坛");
		sci.md5_$eq("m1");
		sci.column_type_$eq(1121L);
		SendWeiboActivity a = open(SendWeiboActivity.class, new Intent().putExtra("selfCreateItem", sci));
		assertEquals("论坛", text(a, R.id.activity_bar_title));
		send(a, "");
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// The blog screen also asks for a title, so text alone is refused.
		send(open(SendBlogActivity.class, new Intent().putExtra("selfCreateItem", sci)), "正文");
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		// Neither refused send reached the server.
		assertEquals(0, server.array("selfcreate_posts").size());
		// The first screen, a, now sends real text; it finishes once the server has stored the
		// post.
		send(a, "今天发布会");
		waitFor(a::isFinishing);
		JsonObject post = server.array("selfcreate_posts").get(0).getAsJsonObject();
		assertEquals("今天发布会", post.get("content").getAsString());
		// The column type is stored as the string "1121".
		assertEquals("1121", post.get("column_type").getAsString());
	}

	@Test
	public void xiaoDanganWebLoadsTheEntry() {
		XiaoDanganWebActivity a = open(XiaoDanganWebActivity.class,
				new Intent().putExtra("url", "http://baike.example/item/apple").putExtra("keyword", "苹果"));
		assertEquals("苹果", text(a, R.id.activity_bar_title));
		// The entry's address from the intent is what the WebView loads.
		assertEquals("http://baike.example/item/apple", url(a, R.id.webView));
	}

	@Test
	public void commentaryListsRefusesEmptyAndPosts() {
		SearchResultItem item = new SearchResultItem();
		item.url_$eq("http://news.example/2013/05/a1.html");
		item.title_$eq("发布会");
		CommentaryActivity a = open(CommentaryActivity.class, new Intent().putExtra("searchResultItem", item));
		ListView lv = (ListView) a.findViewById(R.id.lv_comments);
		// Comments come in asynchronously, so the test waits until row 0 holds one.
		waitFor(() -> lv.getItemAtPosition(0) instanceof Commentary);
		assertEquals("说得很有道理", ((Commentary) lv.getItemAtPosition(0)).content());
		assertEquals(3, lv.getCount()); // two comments of this article and the footer
		a.findViewById(R.id.btn_send_comment).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_comment)).setText("好文");
		// The new comment goes to the top, and the result carries comment_count 1 for the reader.
		a.findViewById(R.id.btn_send_comment).performClick();
		waitFor(() -> "好文".equals(((Commentary) lv.getItemAtPosition(0)).content()));
		assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("comment_count", 0));
		// The stored comment carries the logged-in user's nickname.
		assertEquals("张三", server.array("comments").get(0).getAsJsonObject().get("nickname").getAsString());
	}

	@Test
	public void qaDetailsShowsQuestionAndAnswers() {
		// Every field the QA details screen reads comes as an extra; the question text is shown
		// straight from them.
		QADetailsActivity a = open(QADetailsActivity.class, new Intent().putExtra("md5", "qa5f1c").putExtra("id", 11L)
				.putExtra("kid", "k1").putExtra("sameaskcount", 3).putExtra("answercount", 2)
				.putExtra("description", "怎么重置？").putExtra("name", "小李").putExtra("face", "").putExtra("date", "0"));
		assertEquals("怎么重置？", text(a, R.id.tv_qa_description));
		ListView lv = (ListView) a.findViewById(R.id.lv_answers);
		// Answers load from the server into the list.
		waitFor(() -> lv.getItemAtPosition(0) instanceof Commentary);
		assertEquals(3, lv.getCount());
		assertEquals("可以先看看官方的说明。", ((Commentary) lv.getItemAtPosition(0)).content());
	}

	@Test
	public void dimensionalCodeHoldsTheKeywordPage() throws Exception {
		// The url extra is given as null.
		DimensionalCodeActivity a = open(DimensionalCodeActivity.class,
				new Intent().putExtra("k", "苹果").putExtra("id", "s12").putExtra("url", (String) null));
		// The QR image is read back from the ImageView as a bitmap.
		Bitmap bm = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
		int w = bm.getWidth(), h = bm.getHeight();
		int[] px = new int[w * h];
		bm.getPixels(px, 0, w, 0, 0, w, h);
		// The bitmap's pixels are decoded as a QR code, which must hold the keyword page's share
		// address with the keyword percent-encoded.
		assertEquals("http://api.example/d3api2/srp/share.groovy?keyword=%E8%8B%B9%E6%9E%9C&srpId=s12", new QRCodeReader()
				.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText());
	}

	@Test
	public void touchGalleryOpensAtTheTappedImage() {
		TouchGallerySerializable tg = new TouchGallerySerializable();
		tg.setItems(Arrays.asList("http://img.example/1.jpg", "http://img.example/2.jpg", "http://img.example/3.jpg"));
		// Three images with index 1 tapped, so the gallery opens on the second.
		tg.setClickIndex(1);
		TouchGalleryActivity a = open(TouchGalleryActivity.class, new Intent().putExtra("touchGalleryItems", tg));
		ViewPager vp = (ViewPager) a.findViewById(R.id.vp_gallery);
		assertEquals(1, vp.getCurrentItem());
		// The index label counts from 1: page 1 reads 2/3, page 2 reads 3/3.
		assertEquals("2/3", text(a, R.id.tv_gallery_index));
		vp.setCurrentItem(2);
		assertEquals("3/3", text(a, R.id.tv_gallery_index));
	}
}
