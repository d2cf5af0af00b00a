/*
 * Sends work to the Parse backend through three calls: a cloud function that pushes a message to
 * admins, a value stored on this device's installation record, and a subscription of the device to
 * a push channel. Results arrive asynchronously through Parse callbacks and are reported as a
 * toast or a log line.
 */
package com.ralrizo.dmsapp.util;

import android.content.Context;
import android.os.AsyncTask;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ParseUtil {

    /**
     * Calls the sendPushToAdmin cloud function with the package name, the message and today's
     * date. On success the toast shows the result string the function returns; on failure it shows
     * the exception text.
     */
    public static void PushToAdmin(final Context context, String message){
    	
    	HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("packageName", context.getPackageName());
		params.put("message", message);
		params.put("sendDate", getToday());
		ParseCloud.callFunctionInBackground("sendPushToAdmin", params, new FunctionCallback<String>() {
			@Override
			public void done(String result, ParseException e) {
				showResult(result, e);
			}

			public void showResult(String result, ParseException e) {
				if (e == null) {
					Util.showToast(context, "발송되었습니다.("+result+"건)");
				} else {
					Util.showToast(context, e.toString());
				}
			}
		});
    }
    
    public static String getToday() {
		Date date = new Date();
		// Uses the device's default time zone, unlike Util.GetDateTime, which fixes UTC+9, so near
		// midnight the two can yield different dates.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		String today = formatter.format(date);
		return today;
	}
	
	public static void saveInstallation(final String key, final String value){
		AsyncTask<Integer, Void, Void> task = new AsyncTask<Integer, Void, Void>() {

			@Override
			protected Void doInBackground(Integer... params) {
				// This only sets the field locally; the saveInBackground call that follows sends
				// it to the server.
				ParseInstallation.getCurrentInstallation().put(key, value);
				ParseInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
					
					@Override
					public void done(ParseException e) {
						if (e == null) {
							Util.PrintLogInfo("", "Parse save "+key+" ok ");
						}else{
							e.printStackTrace();
							Util.PrintLogInfo("", "Parse save "+key+" error ");
						}
					}
				});
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				
			}
		};
		
		task.execute();
	}

    public static void setGroupId(Context context, String groupId){
 		// The group id is used directly as the push channel name.
 		ParsePush.subscribeInBackground(groupId);
    }

    public static void setUserId(Context context, String userId){
 		saveInstallation("userId", userId);
    }
}
