/*
 * Robolectric tests of ParseUtil against the local ParseServer, started once for the class on port
 * 1337. The SDK saves and calls in the background, so each test waits with await. installationWith
 * polls the server's stored installations until this device's entry holds the value, either equal
 * to it or inside a list field such as channels.
 */
package com.ralrizo.dmsapp.util;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.parse.AppTestCase;
import com.parse.ParseInstallation;
import com.parse.ParsePushBroadcastReceiver;
import com.ralrizo.dmsapp.Splash;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubs.ParseServer;

/** Through the stand-in Parse server, on the port that the app's parse_server setting names. */
public class ParseUtilTest extends AppTestCase {

	@BeforeClass
	public static void serve() throws Exception {
		ParseServer.start(1337);
	}

	/** This device's installation on the server once it holds the key's value; a list holds it when it contains it. */
	private static Map<String, Object> installationWith(String key, Object value) throws InterruptedException {
		String installationId = ParseInstallation.getCurrentInstallation().getInstallationId();
		return await(() -> ParseServer.installations.values().stream()
				.filter(installation -> installationId.equals(installation.get("installationId")))
				.filter(installation -> value.equals(installation.get(key))
						|| installation.get(key) instanceof List && ((List<?>) installation.get(key)).contains(value))
				.findFirst().orElse(null));
	}

	@Test
	public void pushToAdminToastsTheServersCountOrItsError() throws Exception {
		ParseUtil.setGroupId(app, "admin");
		// This waits until the admin channel is on the server; without the wait, sendPushToAdmin
		// could count no admin device.
		installationWith("channels", "admin");
		ParseUtil.PushToAdmin(app, "점검 요청");
		assertEquals("발송되었습니다.(1건)", await(ShadowToast::getTextOfLatestToast));
		assertEquals(List.of(ParseInstallation.getCurrentInstallation().getInstallationId() + ": 점검 요청"), ParseServer.sent);

		// A null message makes the server answer 400 with code 141, and the toast shows the SDK
		// exception's text. Checking for a count of two ensures it is the second toast that is
		// read.
		ParseUtil.PushToAdmin(app, null);
		assertEquals("com.parse.ParseRequest$ParseRequestException: message is required",
				await(() -> ShadowToast.shownToastCount() == 2 ? ShadowToast.getTextOfLatestToast() : null));
	}

	@Test
	public void setUserIdSavesItOnTheInstallation() throws Exception {
		ParseUtil.setUserId(app, "u1");
		assertEquals(app.getPackageName(), installationWith("userId", "u1").get("appIdentifier"));
	}

	@Test
	public void setGroupIdJoinsTheGroupWhosePushesOpenSplash() throws Exception {
		ParseUtil.setGroupId(app, "g1");
		installationWith("channels", "g1");
		Intent open = new Intent("com.parse.push.intent.OPEN").setPackage(app.getPackageName());
		// The manifest must route the open action to the Parse receiver. Its protected getActivity
		// is reached through an anonymous subclass.
		assertEquals(ParsePushBroadcastReceiver.class.getName(), app.getPackageManager().queryBroadcastReceivers(open, 0).get(0).activityInfo.name);
		var receiver = new ParsePushBroadcastReceiver() {
			Class<?> opens() {
				return getActivity(app, open);
			}
		};
		assertEquals(Splash.class, receiver.opens());
	}
}
