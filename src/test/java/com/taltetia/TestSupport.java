package com.taltetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.taltetia.util.okhttp.OkHttpRequest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Starts the back-end stand-in at the address the build gives in "qqzq.server", and waits for the app's
 *  asynchronous answers (OkHttp's thread, then the main looper). */
public final class TestSupport {
	private static StubServer server;

	public static synchronized StubServer server() {
		if (server == null) {
			try {
				server = StubServer.start(URI.create(System.getProperty("qqzq.server")).getPort());
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		}
		return server;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (AssertionError | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the app's HTTP client has no call left and the answers are handed over. */
	public static void waitForAnswers() {
		waitFor(() -> {
			Field f = OkHttpRequest.class.getDeclaredField("okClient");
			f.setAccessible(true);
			OkHttpClient c = (OkHttpClient) f.get(null);
			return c == null || c.getDispatcher().getRunningCallCount() + c.getDispatcher().getQueuedCallCount() == 0
					&& shadowOf(Looper.getMainLooper()).isIdle();
		});
	}

	/** Pulls the list's end as the user's finger does, through the listener the screen set. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static void pullUp(PullToRefreshBase list) throws Exception {
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2) f.get(list)).onPullUpToRefresh(list);
		waitFor(() -> true);
	}

	private static final Interceptor DROPPED = chain -> {
		throw new IOException("connection dropped");
	};

	/** While true, every request the app sends fails in transport, as when the connection drops on the way. */
	public static void dropConnections(boolean drop) throws Exception {
		OkHttpRequest.instance();
		Field f = OkHttpRequest.class.getDeclaredField("okClient");
		f.setAccessible(true);
		OkHttpClient c = (OkHttpClient) f.get(null);
		c.interceptors().remove(DROPPED);
		if (drop) {
			c.interceptors().add(DROPPED);
		}
	}

	/** Takes the device's network away for the rest of the test, as the connectivity service reports it. */
	public static void offline() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	/** A pull-up whose connection drops stops its spinner and says so; the next pull-up brings what follows. */
	@SuppressWarnings("rawtypes")
	public static void failedPullThenPull(View list, Callable<Boolean> followed) throws Exception {
		PullToRefreshBase pull = (PullToRefreshBase) list;
		ShadowToast.reset();
		dropConnections(true);
		pull.setRefreshing(false);
		pullUp(pull);
		waitForAnswers();
		assertFalse(pull.isRefreshing());
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		dropConnections(false);
		pull.setRefreshing(false);
		pullUp(pull);
		waitForAnswers();
		waitFor(followed);
		assertFalse(pull.isRefreshing());
	}
}
