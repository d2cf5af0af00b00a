package com.parse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.function.Supplier;

/**
 * The app as Robolectric starts it for each test. Parse is set up once per process in the app,
 * but Robolectric makes the Application again for each test: Parse is let go after each.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected final Application app = RuntimeEnvironment.getApplication();

	@After
	public void destroyParse() {
		Parse.destroy();
	}

	protected void goOffline() {
		ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
	}

	/** Runs the main looper until the value shows, for five seconds at most. */
	protected static <T> T await(Supplier<T> value) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T found = value.get();
			if (found != null) {
				return found;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("nothing came in five seconds");
	}
}
