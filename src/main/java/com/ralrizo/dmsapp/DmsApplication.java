package com.ralrizo.dmsapp;

import android.app.Application;

import com.parse.Parse;

public class DmsApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// application id and client key: the manifest's com.parse meta-data
		Parse.initialize(new Parse.Configuration.Builder(this).server(getString(R.string.parse_server)).build());
	}
}
