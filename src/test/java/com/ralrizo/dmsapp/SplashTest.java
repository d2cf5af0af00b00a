/*
 * Robolectric tests for Splash. Launched online, it shows no dialog, stays open and leaves the
 * DIY2App/Images folder in place. Launched offline, it shows a network error that can't be
 * cancelled, and whose negative button finishes the activity.
 */
package com.ralrizo.dmsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import com.parse.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class SplashTest extends AppTestCase {

	@Test
	public void startsOnlineWithTheImageFolder() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(splash.isFinishing());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "DIY2App/Images").isDirectory());
	}

	@Test
	public void startsOfflineWithTheNetworkErrorWhoseCloseFinishes() {
		// Connectivity must be dropped before the activity is built, because Splash checks it only
		// in onCreate.
		goOffline();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("네트워크에 연결할 수 없습니다.\n연결 상태를 확인해 주세요.", shadowOf(dialog).getMessage().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the click's effect before the finishing state is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
	}
}
