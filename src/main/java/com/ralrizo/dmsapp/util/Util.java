/*
 * Static helpers shared across the app, none of which keep state between calls. They download
 * images into dated folders on external storage, format dates in a fixed UTC+9 zone, take file
 * names from URLs, size pixels by screen density, read and write string preferences, subsample
 * bitmaps, build a device UUID, check connectivity and show toasts. DownloadImage ties several of
 * these together: it uses GetDateTime for the folder name, GetFilename for the file, and showToast
 * on success.
 */
package com.ralrizo.dmsapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.ralrizo.dmsapp.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.UUID;

public class Util {

	/**
	 * Creates the base folder that DownloadImage writes its dated subfolders under; mkdirs also
	 * creates any missing parent folders.
	 */
	public static void CheckFolder(Context context) {
		String strFolder = Environment.getExternalStorageDirectory().toString() + "/DIY2App/Images";
		File dir = new File(strFolder);
		if (!dir.exists()){
			dir.mkdirs();
		}
	}

	public static void DownloadImage(final Context context, final String strUrl) {
		long curtime = System.currentTimeMillis();
		// The subfolder name is the current day as yyyyMMdd in UTC+9, so one day's downloads share
		// a folder.
		String filePath = Environment.getExternalStorageDirectory().toString() + "/DIY2App/Images/" + GetDateTime(curtime, "yyyyMMdd");
		File dir = new File(filePath);
		if (!dir.exists()){
			dir.mkdirs();
		}
		
		final String fullName = filePath + "/" + GetFilename(strUrl);
		
		// The copy runs off the main thread. saved becomes true only after the whole stream is
		// written and both streams are closed, and only then does onPostExecute, back on the main
		// thread, show the toast. Any exception is printed and leaves saved false, so no toast
		// appears.
		AsyncTask<Integer, Void, Void> task = new AsyncTask<Integer, Void, Void>() {
			boolean saved;

			@Override
			protected Void doInBackground(Integer... params) {
				try {

					URL url = new URL(strUrl);
					URLConnection conexion = url.openConnection();
					// 30000 ms allows 30 seconds for connecting and 30 seconds for each read.
					conexion.setConnectTimeout(30000);
					conexion.setReadTimeout(30000);
					conexion.connect();

					try (InputStream input = new BufferedInputStream(conexion.getInputStream());
							OutputStream output = new FileOutputStream(fullName)) {

						byte data[] = new byte[1024];
						int count;
						while ((count = input.read(data)) != -1) {
							output.write(data, 0, count);
						}

						output.flush();
					}
					saved = true;

				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				if (saved) {
					showToast(context, context.getResources().getString(R.string.alert_dialog_download_image));
				}
			}
		};
		
		task.execute();
	}

	/**
	 * The fixed offset is 9 × 60 × 60 × 1000 = 32,400,000 ms, so the output does not depend on the
	 * device's own time zone.
	 */
	public static String GetDateTime(long unixtime, String pattern) {
		Date date = new Date(unixtime);
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		dateFormat.setTimeZone(new SimpleTimeZone(9 * 60 * 60 * 1000, "KST")); // 우리 나라는 시간차 +9시간을 적용해야 현지와 일치한다.
		return dateFormat.format(date);
	}

	/**
	 * Keeps the text after the last slash. For a/b.jpg, start is 2 and the result is b.jpg. When
	 * the last dot comes before that slash, as in host.com/img, the tail img is returned whole.
	 * With no slash, lastIndexOf gives -1, so start is 0.
	 */
	public static String GetFilename(String url) {
		String fileName = null;
		int start, end, length;
		start = 0;
		end = 0;
		start = url.lastIndexOf("/") + 1;
		if (url.lastIndexOf(".") >= start) {
			end = url.lastIndexOf(".");
			length = url.length();
			fileName = url.substring(start, end) + "." + url.substring(end + 1, length);
		} else {
			fileName = url.substring(start);
		}
		return fileName;
	}

	/**
	 * Picks 48, 72 or 96 dp by density bucket (up to mdpi, up to hdpi, above hdpi) and converts it
	 * to pixels. On a 320 dpi screen with density 2.0, that is 96 × 2 = 192 px.
	 */
	public static int GetIconSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int screenDpi = metrics.densityDpi;

		if (screenDpi <= DisplayMetrics.DENSITY_MEDIUM) {
			return GetPx(context, 48);
		} else if (screenDpi <= DisplayMetrics.DENSITY_HIGH) {
			return GetPx(context, 72);
		} else {
			return GetPx(context, 96);
		}
	}

	public static int GetPx(Context context, int size) {
		float scale = GetScale(context);
		// Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 1.33 gives
		// 13.3, plus 0.5 is 13.8, and the cast yields 13.
		return (int) (size * scale + 0.5f);
	}

	public static float GetScale(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int GetSdkVersion() {
		// Parses the string form of the API level into an int.
		return Integer.parseInt(Build.VERSION.SDK);
	}

	/**
	 * All preference helpers use one private file named after the package; a missing key returns
	 * null.
	 */
	public static String GetSharedPreferences(Context context, String key){
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return prefs.getString(key, null);
	}

	public static void PrintLogError(String TAG, String Message) {
		Log.e("IbVWebiewer", Message);
	}

	public static void PrintLogInfo(String TAG, String Message) {
	}

	public static void SetSharedPreferences(Context context, String key, String value){
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// commit writes synchronously before returning.
		editor.commit();
	}
	
	public static void ShowSharedPreferences(Context context){
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		
		Map<String, ?> all = prefs.getAll();
		Iterator<String> iterator = all.keySet().iterator();
		while(iterator.hasNext()){
			String key = iterator.next();
			PrintLogInfo("", key+": "+all.get(key).toString());
		}
	}
	
	public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		
		// An image within both limits keeps a sample size of 1. A 2000×1000 image with a 500×500
		// request gives ratios 4 and 2, so 4 is returned and the decoded bitmap is 500×250.
		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float) height/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// Choose the larger ratio as inSampleSize value
			inSampleSize = heightRatio > widthRatio ? heightRatio:widthRatio;
			// a ratio of 1 still subsamples by 2
			if(inSampleSize==1){
				inSampleSize = 2;
			}
		}
		return inSampleSize;
	}
	
	public static Bitmap decodeSampledBitmapFromResource(Resources res,int resId, int reqWidth, int reqHeight) {
	
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Only bounds are read here, so no pixel memory is allocated for the full-size image.
		BitmapFactory.decodeResource(res, resId, options);
	
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,reqHeight);
	
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}
	
	/**
	 * Reads only the image bounds; any exception leaves the result at 0.
	 */
	public static int getBitmapHeight(Resources res,int resId) {
		int height = 0;
		try{
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(res, resId, options);
			height = options.outHeight;
		}catch(Exception e){
			
		}
		
		return height;
	}
	
	/**
	 * Same bounds-only read as getBitmapHeight, returning 0 if it throws.
	 */
	public static int getBitmapWidth(Resources res,int resId) {
		int width = 0;
		try{
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(res, resId, options);
			width = options.outWidth;
		}catch(Exception e){
		}
		return width;
	}
	
	/**
	 * Mixes three identifiers into one UUID. The Android ID hash supplies the high 64 bits, and
	 * the device id hash shifted left by 32 and ORed with the SIM serial hash supplies the low 64
	 * bits. Prepending "" turns a null value into the text "null", so hashCode can always be
	 * called.
	 */
	public static String getUuid(Context context) {
		  final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		  final String tmDevice, tmSerial, androidId;
		    tmDevice = "" + tm.getDeviceId();
		    tmSerial = "" + tm.getSimSerialNumber();
		    androidId = "" + Settings.Secure.getString(
		                          context.getContentResolver(), 
		                          Settings.Secure.ANDROID_ID);

		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String deviceId = deviceUuid.toString();
		
		return deviceId;
	}

	/**
	 * Returns true when no ConnectivityManager is available. Otherwise it returns true only if the
	 * Wi-Fi or the mobile network reports connected, so other network types are not counted.
	 */
	public static boolean isOnline(Context context) {
		boolean isOnline = true;
		boolean isWifiConnect = false;
		boolean isMobileConnect = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			isOnline = true;
		} else {
			NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifi != null) {
				isWifiConnect = wifi.isConnected();
			}

			NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobile != null) {
				isMobileConnect = mobile.isConnected();
			}

			isOnline = (isWifiConnect || isMobileConnect);
		}
		PrintLogInfo("", "isOnline:"+isOnline);
		return isOnline;
	}
	
	public static void showToast(Context context, CharSequence msg){
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.show();
	}
}
