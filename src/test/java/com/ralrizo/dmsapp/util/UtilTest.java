/*
 * Tests each Util helper on a Robolectric app, mostly by direct calls. The image download finishes
 * in the background, so it is checked through its toast and the file it leaves behind.
 */
package com.ralrizo.dmsapp.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Environment;

import com.parse.AppTestCase;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

public class UtilTest extends AppTestCase {

	@Test
	public void downloadImageSavesUnderTodaysKstFolderThenToasts() throws Exception {
		// The test compares the saved file with these bytes one for one and never decodes them, so
		// they need not form a whole image.
		byte[] image = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, image.length);
			exchange.getResponseBody().write(image);
			exchange.close();
		});
		server.start();
		try {
			Util.DownloadImage(app, "http://localhost:" + server.getAddress().getPort() + "/images/photo.png");
			assertEquals("이미지를 저장했습니다.", await(ShadowToast::getTextOfLatestToast));
		} finally {
			server.stop(0);
		}
		// The folder is named for today's date in UTC+9, so the expected path must be computed in
		// that zone; near midnight it can differ from the local date.
		String today = ZonedDateTime.now(ZoneOffset.ofHours(9)).format(DateTimeFormatter.ofPattern("yyyyMMdd"));
		File saved = new File(Environment.getExternalStorageDirectory(), "DIY2App/Images/" + today + "/photo.png");
		assertArrayEquals(image, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void datesAreKstAndFileNamesTheLastPathPart() {
		// Epoch 0 is 1970-01-01 09:00 in UTC+9, which shows that GetDateTime formats in that zone.
		assertEquals("1970-01-01 09:00", Util.GetDateTime(0, "yyyy-MM-dd HH:mm"));
		assertEquals(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE), ParseUtil.getToday());
		assertEquals("photo.png", Util.GetFilename("http://localhost/images/photo.png"));
		// Without a scheme or an extension, the part after the last slash is still what comes
		// back.
		assertEquals("photo", Util.GetFilename("images/photo"));
		assertEquals("photo", Util.GetFilename("http://cdn.example.com/images/photo"));
	}

	@Test
	public void iconSizeFollowsTheDensityBucket() {
		RuntimeEnvironment.setQualifiers("mdpi");
		// 108 at hdpi is not 1.5 × 48 = 72, and 192 at xhdpi is not 2 × 48, so each bucket has its
		// own size rather than a scaled one.
		assertEquals(48, Util.GetIconSize(app));
		RuntimeEnvironment.setQualifiers("hdpi");
		assertEquals(108, Util.GetIconSize(app));
		RuntimeEnvironment.setQualifiers("xhdpi");
		assertEquals(192, Util.GetIconSize(app));
		// At xhdpi the scale is 2, so GetPx turns 10 into 20.
		assertEquals(2f, Util.GetScale(app), 0f);
		assertEquals(20, Util.GetPx(app, 10));
	}

	@Test
	public void preferencesAreReadBackFromTheAppsOwnFile() {
		Util.SetSharedPreferences(app, "groupId", "g1");
		assertEquals("g1", Util.GetSharedPreferences(app, "groupId"));
		// The values land in the private preferences file named after the package.
		assertEquals("g1", app.getSharedPreferences("com.ralrizo.dmsapp", Context.MODE_PRIVATE).getString("groupId", null));
		assertNull(Util.GetSharedPreferences(app, "userId"));
		Util.ShowSharedPreferences(app);
	}

	@Test
	public void bitmapsAreSampledByTheLargerRatio() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = 400;
		options.outHeight = 100;
		// Going from 400×100 to 100×100 gives a width ratio of 4 and a height ratio of 1, and the
		// larger, 4, is taken. Going to 300×100, a ratio of 1.33 still gives 2.
		assertEquals(1, Util.calculateInSampleSize(options, 400, 100));
		assertEquals(4, Util.calculateInSampleSize(options, 100, 100));
		assertEquals(2, Util.calculateInSampleSize(options, 300, 100));

		Resources resources = app.getResources();
		int width = Util.getBitmapWidth(resources, android.R.drawable.ic_menu_camera);
		int height = Util.getBitmapHeight(resources, android.R.drawable.ic_menu_camera);
		// Asking for a quarter of each side gives a bitmap of exactly that size. Checking width >
		// 4 ensures the quarter isn't zero.
		Bitmap bitmap = Util.decodeSampledBitmapFromResource(resources, android.R.drawable.ic_menu_camera, width / 4, height / 4);
		assertTrue(width > 4);
		assertEquals(width / 4, bitmap.getWidth());
		assertEquals(height / 4, bitmap.getHeight());
	}

	@Test
	public void deviceFacts() {
		// The permission is granted before getUuid is called. The result must come back unchanged
		// through UUID.fromString and repeat on a second call.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		String uuid = Util.getUuid(app);
		assertEquals(uuid, UUID.fromString(uuid).toString());
		assertEquals(uuid, Util.getUuid(app));
		assertTrue(Util.isOnline(app));
		goOffline();
		assertFalse(Util.isOnline(app));
		// A Wi-Fi network that exists but is disconnected still counts as offline.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.DISCONNECTED));
		assertFalse(Util.isOnline(app));
		assertEquals(35, Util.GetSdkVersion());
		Util.showToast(app, "안녕하세요");
		assertEquals("안녕하세요", ShadowToast.getTextOfLatestToast());
		Util.PrintLogError("Splash", "실패");
		// PrintLogError logs under the tag IbVWebiewer, not the "Splash" passed in.
		assertEquals("실패", ShadowLog.getLogsForTag("IbVWebiewer").get(0).msg);
	}
}
