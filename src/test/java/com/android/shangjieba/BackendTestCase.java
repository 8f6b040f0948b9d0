package com.android.shangjieba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Backend;

/** Tests that run the app against the backend replacement, its data reset before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestCase {

	private static final ProxySelector PLAIN = ProxySelector.getDefault();

	@Before
	public void resetBackend() throws Exception {
		Backend.start();
		Backend.reset();
		seedRandom(0); // the first draws give no "版本升级" offer (one launch in 7 gets one)
	}

	@After
	public void stopWatchingFetches() {
		ProxySelector.setDefault(PLAIN);
	}

	/** The addresses the app fetches on the UI thread from now on, each one a freeze that a device's strict mode flags. */
	protected static List<String> fetchesOnUiThread() {
		final List<String> urls = new CopyOnWriteArrayList<>();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (Looper.getMainLooper().isCurrentThread())
					urls.add(uri.toString());
				return PLAIN.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				PLAIN.connectFailed(uri, address, e);
			}
		});
		return urls;
	}

	/** Seeds the generator of Math.random(), which the update offer draws from. */
	protected static void seedRandom(long seed) throws Exception {
		Field generator = Class.forName("java.lang.Math$RandomNumberGeneratorHolder").getDeclaredField("randomNumberGenerator");
		generator.setAccessible(true);
		((Random) generator.get(null)).setSeed(seed);
	}

	/** Runs the main looper until the condition holds, as the user would wait for the screen. */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				Boolean done;
				try {
					done = condition.call();
				} catch (RuntimeException e) {
					done = false;
				}
				if (Boolean.TRUE.equals(done))
					return;
				if (System.currentTimeMillis() > end)
					break;
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("the screen did not show the expected result in time");
	}

	/** Signs the user in on the replacement and keeps the login in the app, as the login screen does. */
	protected static String logIn(String userId) {
		String token = Backend.login(userId);
		((SysBaseApplication) RuntimeEnvironment.getApplication()).myShangJieBa.storeAccessToken(token, "user" + userId,
				"https://api.example:8080/img/user" + userId + "_80x80.png", userId);
		return token;
	}

	/** The text a user reads in the TextView of that id. */
	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The screen the activity has just started, checked to be the given one. */
	protected static Intent started(Activity activity, Class<?> screen) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The adapter of the list on the screen that shows rows of the given adapter class, or null. */
	@SuppressWarnings("unchecked")
	protected static <T> T listAdapter(Activity activity, Class<T> type) {
		return find(activity.getWindow().getDecorView(), type);
	}

	@SuppressWarnings("unchecked")
	private static <T> T find(View view, Class<T> type) {
		if (view instanceof AdapterView && view.isShown()) {
			Object adapter = ((AdapterView<?>) view).getAdapter();
			if (adapter instanceof HeaderViewListAdapter)
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			if (type.isInstance(adapter))
				return (T) adapter;
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}
}
