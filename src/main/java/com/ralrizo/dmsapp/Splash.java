/*
 * Startup activity: it runs Util.CheckFolder first, then, when Util.isOnline reports no network,
 * shows MyAlertDialog's message dialog, whose button finishes the activity.
 */
package com.ralrizo.dmsapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ralrizo.dmsapp.util.MyAlertDialog;
import com.ralrizo.dmsapp.util.Util;

public class Splash extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.CheckFolder(this);
		if (!Util.isOnline(this)) {
			new MyAlertDialog(this).message(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		}
	}
}
