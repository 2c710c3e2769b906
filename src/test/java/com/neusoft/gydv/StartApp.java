/*
 * A runnable walkthrough rather than a test with assertions. It starts the test server, launches
 * MainActivity and follows each screen to the next one by advancing the main looper's clock until
 * an activity is started, printing each screen's visible text and images along the way. The loop
 * stops at TabActivity; on the guide screen it pages to the end and taps enter, as a user would.
 * If a screen opens nothing within about ten seconds of simulated time, an AssertionError names
 * it.
 */
package com.neusoft.gydv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gydv.activity.GuideActivity;
import com.neusoft.gydv.activity.MainActivity;
import com.neusoft.gydv.activity.TabActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 应用的启动（名字不合 surefire 的默认规则，平时的测试不运行它），按名字运行：
 *   mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * 启动服务端替身，在 Robolectric 中从 MainActivity 启动应用，跟着闪屏走到主界面（TabActivity），
 * 打印每个界面显示的内容。启动两次：第一次经过引导页，第二次经过广告页。
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestServer.start();
		// The first run stores state that makes the second run take a different path.
		for (int run = 1; run <= 2; run++) {
			System.out.println("======== 第" + run + "次启动 ========");
			Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
			while (true) {
				settle();
				show(screen);
				if (screen instanceof TabActivity) {
					break;
				}
				if (screen instanceof GuideActivity) { // 像用户一样翻到最后一页，点“立即体验”
					ViewPager pager = screen.findViewById(R.id.guide_pager);
					pager.setCurrentItem(pager.getAdapter().getCount() - 1);
					settle();
					show(screen);
					screen.findViewById(R.id.guide_enter).performClick();
				}
				Intent next = null;
				// Up to 100 steps of 100 ms of simulated time, about 10 seconds, so splash and ad
				// timers can fire.
				for (int i = 0; i < 100 && next == null; i++) {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
					next = shadowOf(screen).getNextStartedActivity();
				}
				if (next == null) {
					throw new AssertionError(screen.getClass().getSimpleName() + " 没有打开下一个界面");
				}
				// The next screen is built from the recorded intent's class name, so any activity
				// the app opens can be followed.
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
			}
		}
	}

	/** 空转主线程约一秒，让服务端的应答处理完 */
	private static void settle() throws InterruptedException {
		// 50 rounds of 20 ms of real time; the sleep lets HTTP threads post their results for
		// idle() to run.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static void show(Activity screen) {
		System.out.println("---- " + screen.getClass().getSimpleName() + " ----");
		print(screen.getWindow().getDecorView(), "");
	}

	/** 打印看得见的文字、选项和图片 */
	private static void print(View v, String indent) {
		// A hidden view hides its whole subtree, so recursion stops here.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = null;
		// Only views with visible content are printed: non-empty text, or an ImageView that has a
		// drawable or a background. Checkable views also show their state.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			text = "\"" + ((TextView) v).getText() + "\"";
		} else if (v instanceof ImageView && (((ImageView) v).getDrawable() != null || v.getBackground() != null)) {
			text = "(图片)";
		}
		if (text != null) {
			if (v instanceof Checkable) {
				text = (((Checkable) v).isChecked() ? "[x] " : "[ ] ") + text;
			}
			// Newlines are replaced so that each view stays on one output line.
			System.out.println(indent + v.getClass().getSimpleName() + " " + text.replace("\n", " / "));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
