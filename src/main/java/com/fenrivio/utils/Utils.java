/*
 * An Application subclass that prepares shared state when the process starts, then offers static
 * helpers that depend on it. onCreate stores the application context, creates the SD card
 * directories, loads the default SharedPreferences and opens and closes the main database once.
 * The toast, network, string-resource and notification helpers use the stored context, and the
 * bookmark helpers use the stored preferences. Both are null until onCreate has run, so those
 * helpers must not be called before it. The dialog and navigation helpers use only the Context or
 * Activity they are given.
 */
package com.fenrivio.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenrivio.daos.MainDatabaseMaker;

import java.util.ArrayList;

import com.fenrivio.quranalmajeed.R;

import org.json.JSONArray;
import org.json.JSONException;

public class Utils extends Application{
	/**
	 * A compile-time constant, so every showLog call writes its three debug lines.
	 */
	private static final boolean IS_DEBUG = true;
	/**
	 * Holds the application context rather than an activity, so helpers can use it after any
	 * activity is gone.
	 */
	private static Context context = null;
	public static SharedPreferences APPLICATION_SHARED_PREFERENCE = null;
	/**
	 * Mutable on purpose: ConfigDownloadWebservice overwrites it with the server's BaseURL value
	 * when one is returned.
	 */
	public static String BASE_URL = "http://content-server.example:2080/QuranPDA/";
	
	@Override
	public void onCreate() {
		super.onCreate();
		context=getApplicationContext();
		SDCardDirectorySingleTon.getInstance().createDirectories();
		APPLICATION_SHARED_PREFERENCE = PreferenceManager.getDefaultSharedPreferences(context);
		MainDatabaseMaker db = new MainDatabaseMaker(this);
		db.open();
		db.close();
	}
	
	/**
	 * Writes the class name, the message and a separator line under the tag "Quran", so each call
	 * reads as one block in logcat.
	 */
	public static final void showLog(String msg,Class<?> c){
		if(IS_DEBUG){
			Log.d("Quran", c.getName());
			Log.d("Quran", msg);
			Log.d("Quran", "------------------");
		}
	}
	
	public static final void showToast(String msg){
		showToast(msg, Toast.LENGTH_SHORT);
	}
	
	public static final void showToast(String msg,int length){
		Toast.makeText(context, msg, length).show();
	}
	
	public static final void goToNextActivity(Activity currentActivity,Class nextActivity){
		Intent intent = new Intent(currentActivity, nextActivity);
		currentActivity.startActivity(intent);
	}

	/**
	 * The next activity is started first; finishing the current one removes it from the back
	 * stack, so Back does not return to it.
	 */
	public static final void goToNextActivityAndFinishCurrent(Activity currentActivity,Class nextActivity){
		goToNextActivity(currentActivity, nextActivity);
		currentActivity.finish();
	}

	public static final void goToNextActivity(Activity currentActivity,Class nextActivity,Bundle bundle){
		Intent intent = new Intent(currentActivity, nextActivity);
		intent.putExtras(bundle);
		currentActivity.startActivity(intent);
	}
	
	public static final void goToNextActivityAndFinishCurrent(Activity currentActivity,Class nextActivity,Bundle bundle){
		goToNextActivity(currentActivity, nextActivity,bundle);
		currentActivity.finish();
	}
	public static final boolean hasNetwork() {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// No active network gives null, and a network that is still connecting counts as offline,
		// so only a connected network returns true.
		return networkInfo != null && networkInfo.isConnected();
	}

	public static ProgressDialog createProgressDialog(Context context) {
		return createProgressDialog(context, "Please wait...");
	}

	public static ProgressDialog createProgressDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(R.string.app_name);
		dialog.setMessage(message);
		return dialog;
	}

	/**
	 * This is the wait indicator used by the web service classes: no title, transparent window,
	 * progress_layout content, and not cancelable, so only code can dismiss it.
	 */
	public static Dialog createDialog (Context context ) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(com.fenrivio.quranalmajeed.R.layout.progress_layout);
		dialog.setCancelable(false);
		return dialog;
	}
	
	/**
	 * Parses line as a JSON array and Gson-decodes each element into myClass, appending it to the
	 * caller's list, which is also returned. For "[{…},{…}]", two objects are added. Input that is
	 * not an array throws before anything is added.
	 */
	public static ArrayList jsonParser(String line,Class myClass,ArrayList data) throws JSONException{ 
		Gson g = new Gson();
		JSONArray ja = new JSONArray(line);
		for(int i=0;i<ja.length();i++){
			showLog(ja.getString(i), myClass);
			data.add(g.fromJson(ja.getString(i), myClass));
		}
		return data;
	}
	
	public static String getStringFromResource(int id){
		return context.getString(id);
	}
	
	/**
	 * Tries the store app's own scheme first; if no activity handles it, ActivityNotFoundException
	 * falls back to the store web page for the same package.
	 */
	public static void showAdobeDownloader(Context c) {
	   try {
	       c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.adobe.reader")));	   
	   } catch(ActivityNotFoundException anfe) {
	       c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.adobe.reader")));
	   }
	}

	public static void showDownloadingNotification() {
		NotificationManager mNotificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon1 = R.drawable.ic_launcher;        // icon from resources
		CharSequence tickerText1 = "Internet Connection";              // ticker-text
		long when = System.currentTimeMillis();         // notification time
		         
		CharSequence contentTitle1 = "Internet Connection Lost";  // expanded message title
		CharSequence contentText1 = "Please resume when internet available";      // expanded message text
		 
		Intent notificationIntent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		 
		// the next two lines initialize the Notification, using the configurations above
		Notification notification = new Notification(icon1, tickerText1, when);
		notification.setLatestEventInfo(context, contentTitle1, contentText1, contentIntent);
		// Auto-cancel removes it when tapped; alert-once keeps a repeated post from sounding
		// again.
		notification.flags |= Notification.FLAG_AUTO_CANCEL |Notification.FLAG_ONLY_ALERT_ONCE;
		notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		// The fixed id 0 makes each call replace the previous notification rather than stack a new
		// one.
		mNotificationManager.notify(0, notification);		
	}

	/**
	 * Set Bookmark
	 * @param key preference key
	 * @param val position to store
	 */
	public static void setBookmark(String key, long val) {
		// commit writes synchronously, so a following getBookmark sees the new value.
		APPLICATION_SHARED_PREFERENCE.edit().putLong(key, val).commit();
	}
	
	public static long getBookmark(String key) {
		// A missing key returns 0, so a stored position of 0 cannot be told apart from no
		// bookmark.
		long val = APPLICATION_SHARED_PREFERENCE.getLong(key, 0);
		return val;
	}
	
	public static void removeBookmark(String key) {
		APPLICATION_SHARED_PREFERENCE.edit().remove(key).commit();
	}
}
