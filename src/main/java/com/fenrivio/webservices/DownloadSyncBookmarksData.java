/*
 * Downloads the signed-in user's bookmarks from the server in the background and replaces the
 * local state with them through BookmarksDAO.syncData. onPreExecute shows the wait dialog on the
 * UI thread, doInBackground fetches and parses the data, and onPostExecute dismisses the dialog.
 * execute must be given the user id as its first argument.
 */
package com.fenrivio.webservices;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.fenrivio.daos.BookmarksDAO;
import com.fenrivio.interfaces.MyConstants;
import com.fenrivio.models.BookmarkModel;
import com.fenrivio.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DownloadSyncBookmarksData extends AsyncTask<String, Integer, Void> {
	private BookmarksDAO mBookmarksDAO = null;
	private Dialog dialog = null;
	private Activity ref = null;

	
	public DownloadSyncBookmarksData(Activity loadingRef) {
		mBookmarksDAO = new BookmarksDAO(loadingRef);
		ref = loadingRef;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = Utils.createDialog(ref);
		dialog.show();
	}
	
	@Override
	protected Void doInBackground(String... params) {		
		// Reads params[0] without a check, so calling execute with no arguments throws here.
		String url = "https://api.bookmark-server.example/1.0/bookmarks?UserId="+params[0]+"&AppId="+MyConstants.APP_ID;
		Utils.showLog(url, this.getClass());
		// fetchDataFromServer returns null on an I/O failure, and the readLine below then throws
		// NullPointerException, which the catch treats as nothing to sync.
		BufferedReader jsondata = fetchDataFromServer(url);
		try {
			mBookmarksDAO.open();
			ArrayList<BookmarkModel> allData = new ArrayList<BookmarkModel>();
			// Only the first line is read, so the whole array must arrive on one line.
			JSONArray ja = new JSONArray(jsondata.readLine());
			jsondata.close();
			for(int i=0; i<ja.length(); i++){
				Gson g = new Gson();
				BookmarkModel d = g.fromJson(ja.getString(i), BookmarkModel.class);	
				// Rows from the server are marked uploaded so the upload sync does not send them
				// back.
				d.setStatusCode(MyConstants.DATABASE_SYNC_STATUS_UPLOADED);
				allData.add(d);
				Utils.showLog(d.toString(), this.getClass());
			}
			// Runs only after every element has parsed, so one element that fails with
			// JSONException means nothing is synced.
			mBookmarksDAO.syncData(allData);
		} catch (JSONException | NullPointerException e) {
			// no data or malformed response: nothing to sync
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			// Closes the DAO on every path, including parse failures.
			mBookmarksDAO.close();
		}
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		dialog.dismiss();
	}
	
	
	private BufferedReader fetchDataFromServer(String urlString) {
		BufferedReader in = null;
		try {
			URL url = new URL(urlString);
			URLConnection tc = url.openConnection();
			// available() is only logged; it gives the bytes readable without blocking, not the
			// response length.
			Utils.showLog("Length:"+tc.getInputStream().available(),this.getClass());
			in = new BufferedReader(new InputStreamReader(tc.getInputStream()));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return in;
	}
	
}
