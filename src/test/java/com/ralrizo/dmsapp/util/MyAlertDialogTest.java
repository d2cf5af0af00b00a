/*
 * Robolectric tests of MyAlertDialog's builders, hosted by a Splash activity set up online. Each
 * test calls a builder, reads the latest dialog's title, message or views, and presses its
 * buttons. The pressed list records, in order, which of the close and other listeners each press
 * reached, so one assertion checks the wiring of several dialogs. The notice is handled
 * differently: it comes back unshown and must be shown before its views can be found.
 */
package com.ralrizo.dmsapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.webkit.JsResult;
import android.widget.TextView;

import com.parse.AppTestCase;
import com.ralrizo.dmsapp.R;
import com.ralrizo.dmsapp.Splash;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class MyAlertDialogTest extends AppTestCase {

	private final List<String> pressed = new ArrayList<>();
	private final DialogInterface.OnClickListener close = (dialog, which) -> pressed.add("close");
	private final DialogInterface.OnClickListener other = (dialog, which) -> pressed.add("other");
	/**
	 * JUnit makes a new test instance for each test, so each test gets a freshly set-up Splash to
	 * host its dialogs.
	 */
	private final MyAlertDialog dialogs = new MyAlertDialog(Robolectric.buildActivity(Splash.class).setup().get());

	/** Presses the buttons of the latest dialog, negative first, and gives the dialog. */
	private static AlertDialog press(int... buttons) {
		// Buttons belong to the dialog shown most recently, so press must follow the builder call.
		// Idling after each click lets the listener and the dismissal run before the next button
		// is pressed.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (int button : buttons) {
			dialog.getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		return dialog;
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void publisherShowsEachFilledRowAndHidesAnEmptyOne() {
		dialogs.Publisher();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("발행처 정보", shadowOf(dialog).getTitle().toString());
		assertEquals("DMS 발행처", ((TextView) dialog.findViewById(R.id.organText)).getText().toString());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.organLayout).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.phoneLayout).getVisibility());
		assertEquals("example.com", ((TextView) dialog.findViewById(R.id.urlText)).getText().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void confirmHandsOnToTheListenerOrTheJsResult() {
		dialogs.confirm("삭제할까요?", other);
		// The positive press here reaches no listener; only the later negative press adds "other",
		// as the one-entry list below shows.
		assertEquals("삭제할까요?", message(press(DialogInterface.BUTTON_POSITIVE)));
		dialogs.confirm("삭제할까요?", other);
		assertFalse(press(DialogInterface.BUTTON_NEGATIVE).isShowing());
		assertEquals(List.of("other"), pressed);

		List<Boolean> results = new ArrayList<>();
		// With a JsResult, positive confirms it (the callback sees true) and negative cancels it.
		dialogs.confirm("이동할까요?", new JsResult(result -> results.add(result.getResult())));
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of(true), results);
		JsResult cancelled = new JsResult(result -> { });
		dialogs.confirm("이동할까요?", cancelled);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(shadowOf(cancelled).wasCancelled());
	}

	@Test
	public void outcomesShowTheirTextsAndHandOnTheirButtons() {
		dialogs.confirmFinish(close, other);
		// For confirmFinish and error, the negative button reaches the first listener and the
		// positive the second, which gives the close, other pairs in the list below.
		assertEquals("접수되었습니다.\n접수 내역을 확인하시겠습니까?", message(press(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE)));
		dialogs.error(close, other);
		AlertDialog error = press(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE);
		assertEquals("접수", shadowOf(error).getTitle().toString());
		assertEquals("접수 중 오류가 발생했습니다.\n잠시 후 다시 시도해 주세요.", message(error));
		dialogs.message(close);
		AlertDialog message = press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(shadowOf(message).isCancelable());
		assertEquals(List.of("close", "other", "close", "other", "close"), pressed);
	}

	@Test
	public void noticeComesUnshownWithItsScrollingText() {
		AlertDialog notice = dialogs.displyNotice("공지 사항", close, other);
		assertFalse(notice.isShowing());
		notice.show();
		TextView text = notice.findViewById(R.id.urlText);
		assertEquals("공지 사항", text.getText().toString());
		assertTrue(text.getMovementMethod() instanceof ScrollingMovementMethod);
		press(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of("close", "other"), pressed);
	}
}
