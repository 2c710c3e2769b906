/*
 * Starts the stub server with its seed data restored, and pumps the main Looper until a test's
 * condition holds, failing after about ten seconds.
 */
package com.neusoft.gydv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.neusoft.gydv.server.NewsServer;

import java.util.function.BooleanSupplier;

/** 测试共用：启动服务端替身（stubs/server），空转主线程的Looper直到应答处理完 */
public final class TestServer {

	private TestServer() {
	}

	/** 启动服务端替身并恢复种子数据 */
	public static void start() {
		NewsServer.start();
		NewsServer.reset();
	}

	/** 空转主Looper（间隔20毫秒，至多10秒）直到 done 成立，否则测试失败 */
	public static void await(BooleanSupplier done) {
		// 500 rounds with a 20 ms sleep give the ten-second limit. The condition is checked after
		// each idle, so replies posted to the main thread are handled before each check.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("等待应答超时");
	}
}
