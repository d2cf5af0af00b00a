package com.ralrizo.dmsapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

/** The app as a device starts it: the manifest's normal permissions are granted at install, before onCreate. */
public class TestDmsApplication extends DmsApplication {

	@Override
	public void onCreate() {
		shadowOf(this).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
		super.onCreate();
	}
}
