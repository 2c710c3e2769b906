/*
 * Robolectric tests that open each reading screen (article detail, live page, topic, image set)
 * with a NewsEntity in the intent. They wait for the stub server's replies, then check panel
 * visibility, shared text, favourites and in-page picture taps. Before each test the server is
 * started and its data is reset, so seeded users and favourites start fresh. Helpers build the
 * entity, start the activity, wait for a newly parsed page and report it finished. tapPicture
 * simulates a page picture click through the "JsUseJava" bridge and checks the image screen that
 * gets started.
 */
package com.neusoft.gydv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.gydv.R;
import com.neusoft.gydv.TestServer;
import com.neusoft.gydv.entity.ImageEntity;
import com.neusoft.gydv.entity.NewsEntity;
import com.neusoft.gydv.server.NewsServer;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** 按内容类型阅读：详情、收藏、分享、专题、图集与正文图片 */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

	/**
	 * Prefix of every newsUrl built by news(). The assertions expect it back with a size parameter
	 * on the loaded page and with isshare=1 in the shared text.
	 */
	private static final String BASE = "http://news.portal.example/content/";

	@Before
	public void startServer() {
		TestServer.start();
	}

	@Test
	public void detailPageShownWithImagesShareAndCommentBarOnlyWhenCommentable() throws Exception {
		// Content type 0 with canComment "1" gives a commentable article. The comment bar must be
		// visible once the page has finished.
		NewsDetailActivity aty = open(NewsDetailActivity.class, news("1101", "1", 0));
		// Passing null as the previous page lets finishPage return as soon as any page has been
		// loaded with a base URL.
		WebView web = finishPage(aty, null);
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
		assertEquals(BASE + "1101.html?size=2", page.baseUrl);
		assertTrue(page.data.contains("贵阳地铁一号线"));
		assertEquals(View.GONE, aty.findViewById(R.id.loading_Layout).getVisibility());
		assertEquals(View.VISIBLE, aty.findViewById(R.id.layout_comment).getVisibility());

		// 页面中点击第二张图片：正文图片页从第二张起显示
		ImageShowActivity show = Robolectric.buildActivity(ImageShowActivity.class, tapPicture(aty, page.data, 1))
				.setup().get();
		assertEquals(1, ((ViewPager) show.findViewById(R.id.image_viewpager)).getCurrentItem());
		assertEquals("2/2", text(show, R.id.image_page_num));

		aty.findViewById(R.id.layout_btn_share).performClick();
		Intent chooser = nextStarted(aty);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("贵阳地铁一号线," + BASE + "1101.html?isshare=1", send.getStringExtra(Intent.EXTRA_TEXT));

		// With canComment "0", both the comment bar and the comment button must be gone.
		NewsDetailActivity noComment = open(NewsDetailActivity.class, news("1107", "0", 0));
		finishPage(noComment, null);
		assertEquals(View.GONE, noComment.findViewById(R.id.layout_comment).getVisibility());
		assertEquals(View.GONE, noComment.findViewById(R.id.layout_btn_comment).getVisibility());
	}

	@Test
	public void livePagePictureOpensAllThePagesPictures() throws Exception {
		LiveActivity aty = open(LiveActivity.class, news("1104", "1", 3));
		// The live screen loads its URL directly instead of parsed data. The test therefore
		// fetches that HTML from the stub server itself to find the picture tags.
		String url = shadowOf((WebView) aty.findViewById(R.id.service_webview)).getLastLoadedUrl();
		try (InputStream in = new URL(url).openStream()) {
			tapPicture(aty, new String(in.readAllBytes(), StandardCharsets.UTF_8), 1);
		}
		// 链接到别的网站时页面脚本够不着 "JsUseJava"，回到本站又有
		WebView web = (WebView) aty.findViewById(R.id.service_webview);
		// Routing a foreign URL through the WebViewClient must remove the bridge. Routing the
		// page's own URL back must add it again.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.news.example/");
		assertNull(shadowOf(web).getJavascriptInterface("JsUseJava"));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		assertNotNull(shadowOf(web).getJavascriptInterface("JsUseJava"));
	}

	@Test
	public void retryPanelWhenPageCannotBeHadAndRetryParsesAgain() {
		// With the server stopped, the first load fails and the load_fail panel shows.
		NewsServer.stop();
		NewsDetailActivity aty = open(NewsDetailActivity.class, news("1101", "1", 0));
		finishPage(aty, null);
		assertEquals(View.VISIBLE, aty.findViewById(R.id.load_fail).getVisibility());

		TestServer.start();
		// The failed load is kept so that finishPage waits for a newer page after the retry click
		// instead of returning on the old one.
		Object failed = shadowOf((WebView) aty.findViewById(R.id.service_webview)).getLastLoadDataWithBaseURL();
		aty.findViewById(R.id.load_fail).performClick();
		WebView web = finishPage(aty, failed);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("贵阳地铁一号线"));
		assertEquals(View.GONE, aty.findViewById(R.id.load_fail).getVisibility());
	}

	@Test
	public void storeWhileLoggedOutLogsInFirstThenUnstore() {
		// The nanoTime suffix keeps this user name from clashing with any other user in the
		// server's users map.
		String name = "收藏者" + System.nanoTime();
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("userId", "u1");
		user.put("password", "pw");
		user.put("email", "");
		Map<String, Object> state = NewsServer.state();
		// The server state is shared with the server's threads, so it is changed only while
		// holding its own lock.
		synchronized (state) {
			((Map<String, Object>) state.get("users")).put(name, user);
		}
		NewsDetailActivity aty = open(NewsDetailActivity.class, news("1101", "1", 0));
		ImageView store = aty.findViewById(R.id.layout_btn_store);
		// Tapping store while logged out starts LoginActivity instead of storing. After login the
		// store goes through and the icon turns into the stored drawable.
		store.performClick();

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted(aty)).setup().get();
		((EditText) login.findViewById(R.id.inputName)).setText(name);
		((EditText) login.findViewById(R.id.inputPassword)).setText("pw");
		login.findViewById(R.id.loginBtn).performClick();
		TestServer.await(() -> storeIcon(store) == R.drawable.detail_selector_stored);
		// favorites maps a user name to the news ids that user has stored. Both checks read it
		// after the icon has changed.
		Map<String, List<String>> favorites = (Map<String, List<String>>) state.get("favorites");
		assertTrue(favorites.get(name).contains("1101"));

		store.performClick();
		TestServer.await(() -> storeIcon(store) == R.drawable.detail_selector_store);
		assertFalse(favorites.get(name).contains("1101"));
	}

	@Test
	public void topicShowsItsPictureDescriptionAndList() {
		TopicActivity aty = open(TopicActivity.class, news("1003", "1", 1));
		ListView list = aty.findViewById(R.id.news_listview);
		// 刷新头、专题列表头、两条新闻、加载脚
		TestServer.await(() -> list.getAdapter().getCount() == 5);
		assertEquals("一组报道带你走进多彩贵州的山水与人文。", text(aty, R.id.topic_desc));

		// Position 2 is the first news row, after the refresh header and the topic header. It is
		// news 1201, which must open as an article detail.
		list.performItemClick(null, 2, 2);
		Intent intent = nextStarted(aty);
		assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1201", ((NewsEntity) intent.getSerializableExtra("ServiceEntity")).getNewsId());
	}

	@Test
	public void imageSetPages() {
		ImagePagerActivity aty = open(ImagePagerActivity.class, news("1002", "1", 2));
		ViewPager pager = aty.findViewById(R.id.image_viewpager);
		// Image set 1002 has four images. The counter is 1-based, so after moving to item 2 it
		// reads "3/4".
		TestServer.await(() -> pager.getAdapter().getCount() == 4);
		assertEquals("1/4", text(aty, R.id.image_page_num));
		pager.setCurrentItem(2);
		assertEquals("3/4", text(aty, R.id.image_page_num));
	}

	/**
	 * Only id "1101" gets the title the page assertions look for; every other id gets a generic
	 * title. The column and news type are fixed, and newsUrl is BASE plus the id.
	 */
	private static NewsEntity news(String id, String canComment, int contentType) {
		NewsEntity news = new NewsEntity();
		news.setNewsId(id);
		news.setColumnId("73");
		news.setNewsType("1");
		news.setNewsTitle(id.equals("1101") ? "贵阳地铁一号线" : "标题");
		news.setNewsUrl(BASE + id + ".html");
		news.setCanComment(canComment);
		news.setContentType(contentType);
		return news;
	}

	private static <T extends Activity> T open(Class<T> cls, NewsEntity news) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		intent.putExtra("ServiceEntity", news);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** 等HtmlParser显示新的页面（不再是 before），再替WebView报告页面加载完 */
	private static WebView finishPage(Activity aty, Object before) {
		WebView web = aty.findViewById(R.id.service_webview);
		// Compared by identity: each load records a new object, so any load after before ends the
		// wait. onPageFinished is then called on the client by hand, as a real WebView would call
		// it.
		TestServer.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != before);
		shadowOf(web).getWebViewClient().onPageFinished(web, "");
		return web;
	}

	/**
	 * 像WebView那样点页面 html 中第 i 张图片：按其 onclick 在 "JsUseJava" 上找标了 @JavascriptInterface 的方法，
	 * 以页面给的参数调用；应打开正文图片页，带页面的全部图片和序号 i
	 */
	@SuppressWarnings("unchecked")
	private static Intent tapPicture(Activity aty, String html, int i) throws Exception {
		// For each img tag the pattern captures the src, the bridge method name, the first
		// argument (this.src or a quoted literal) and the index. Example: with i = 1, the second
		// match makes pictures.size() equal 2, so that tag's method and arguments are kept.
		Matcher img = Pattern.compile("<img src=\"([^\"]+)\" onclick=\"window.JsUseJava&&JsUseJava\\.(\\w+)\\((this\\.src|'[^']*'),(\\d+)\\)\"")
				.matcher(html);
		List<String> pictures = new ArrayList<String>();
		String name = null;
		Object[] args = null;
		while (img.find()) {
			pictures.add(img.group(1));
			if (pictures.size() == i + 1) {
				name = img.group(2);
				// this.src stands for the tag's own src, so group 1 is used instead. A quoted
				// literal is passed with its quotes stripped.
				args = new Object[] { img.group(3).equals("this.src") ? img.group(1) : img.group(3).replace("'", ""),
						Integer.valueOf(img.group(4)) };
			}
		}
		Object js = shadowOf((WebView) aty.findViewById(R.id.service_webview)).getJavascriptInterface("JsUseJava");
		// Only methods annotated @JavascriptInterface are reachable from a page, so others with
		// the same name are skipped. setAccessible allows the call even when the interface's class
		// is not public.
		for (Method method : js.getClass().getDeclaredMethods()) {
			if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)) {
				method.setAccessible(true);
				method.invoke(js, args);
			}
		}
		Intent shown = nextStarted(aty);
		assertEquals(ImageShowActivity.class.getName(), shown.getComponent().getClassName());
		List<String> urls = new ArrayList<String>();
		for (ImageEntity image : (List<ImageEntity>) shown.getSerializableExtra("imgUrls")) {
			urls.add(image.getImageUrl());
		}
		// Every picture of the page, in page order, must be passed, not just the tapped one.
		assertEquals(pictures, urls);
		assertEquals(i, shown.getIntExtra("imgPosition", -1));
		return shown;
	}

	private static Intent nextStarted(Activity aty) {
		// Each call takes the next recorded start, or null if there is none, so consecutive calls
		// see consecutive starts.
		return shadowOf(aty).getNextStartedActivity();
	}

	private static String text(Activity aty, int id) {
		return ((TextView) aty.findViewById(id)).getText().toString();
	}

	private static int storeIcon(ImageView store) {
		// The icon is identified by the drawable resource it was created from.
		return shadowOf(store.getDrawable()).getCreatedFromResId();
	}
}
