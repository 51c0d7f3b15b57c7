/*
 * Uploads every local bookmark not yet marked uploaded in one "Data" array. It then marks each
 * bookmark the server returns as uploaded, matching it by its Url. A plain Context instance has no
 * dialog and no activity. The SignInSignUpActivity constructors add a non-cancelable dialog and an
 * activity to finish. The flag constructor also broadcasts "com.fenrivio.restart_app" when the
 * work ends. execute reads the database at once. If nothing needs sending, it finishes at once;
 * otherwise the response handlers do.
 */
package com.fenrivio.webservices;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.fenrivio.daos.BookmarksDAO;
import com.fenrivio.interfaces.MyConstants;
import com.fenrivio.models.BookmarkModel;
import com.fenrivio.models.BookmarkResponseModel;
import com.fenrivio.models.ErrorVO;
import com.fenrivio.quranalmajeed.R;
import com.fenrivio.quranalmajeed.SignInSignUpActivity;
import com.fenrivio.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadSyncBookmarksData {
	private RequestQueue mQueue = null;
	private BookmarksDAO mBookmarkDAO = null;
	private Context ref = null;
	private Dialog dialog = null;
	private boolean isFromSignIn = false;
	private SignInSignUpActivity refrence;
	
	public UploadSyncBookmarksData(Context ref) {
		mBookmarkDAO = new BookmarksDAO(ref);
		mQueue = Volley.newRequestQueue(ref);
		this.ref = ref;
	}
	
	public UploadSyncBookmarksData(SignInSignUpActivity ref) {
		mBookmarkDAO = new BookmarksDAO(ref);
		mQueue = Volley.newRequestQueue(ref);
		this.ref = ref;
		this.refrence = ref;
		dialog = Utils.createDialog(ref);
		dialog.setCancelable(false);
	}
	
	public UploadSyncBookmarksData(SignInSignUpActivity ref, boolean isFromSignIn) {
		this(ref);
		this.isFromSignIn = isFromSignIn;
	}

	public void execute() {
		String url = "https://api.bookmark-server.example/1.0/bookmarks/sync";
		// If no UserId is stored, null is put for it, and org.json drops the key from each object.
		String userId = Utils.APPLICATION_SHARED_PREFERENCE.getString("UserId", null);
		JSONArray jsonArray = new JSONArray();
		JSONObject requestObj;
		// Open the database and read all bookmarks
		int statuscode;
		// Opened here and left open for the response handler, which reopens it if the shared db
		// has been closed meanwhile.
		mBookmarkDAO.open();
		Cursor c = mBookmarkDAO.getAllInformation();
		// An empty table skips straight to the else branch, which ends the flow without a request.
		if (c.getCount() > 0) {
			c.moveToFirst();
			do {
				statuscode = c.getInt(c.getColumnIndex("StatusCode"));
				// Only rows not yet uploaded are collected. For example, three rows with one
				// uploaded gives an array of two.
				if (statuscode != MyConstants.DATABASE_SYNC_STATUS_UPLOADED) {
					requestObj = new JSONObject();
					try {
						requestObj.put("UserId", userId);
						requestObj.put("Id", c.getString(c.getColumnIndex("Id")));
						requestObj.put("BookmarkType", c.getString(c.getColumnIndex("BookmarkType")));
						requestObj.put("Url", c.getString(c.getColumnIndex("Url")));
						requestObj.put("AudioPosition", c.getString(c.getColumnIndex("AudioPosition")));
						requestObj.put("AppId", MyConstants.APP_ID);
						requestObj.put("PageNumber", "0");
						requestObj.put("StatusCode", statuscode);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					jsonArray.put(requestObj);
				}
			} while (c.moveToNext());
			JSONObject sendData = new JSONObject();
			try {
				sendData.put("Data", jsonArray);
			} catch (JSONException e) {
			}
			// Rows that exist but are all uploaded leave the array empty, so no request is sent.
			if (jsonArray.length() > 0) {
				JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url,
						sendData, new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								Gson g = new Gson();
								try {
									// A missing "Error" key throws, so the catch holds the success
									// path, just as in the other web services.
									JSONObject jObj = new JSONObject(response.getString("Error"));
									ErrorVO errorVO = g.fromJson(jObj.toString(), ErrorVO.class);
									Utils.showToast(errorVO.getMessage());
								} catch (JSONException e) {
									JSONObject results;
									try {
										results = new JSONObject(response.toString());
										// Each result updates the local row whose Url matches, and
										// sets its status to uploaded.
										JSONArray dataArray = results.getJSONArray("Results");
										for (int i = 0; i < dataArray.length(); i++) {
											BookmarkResponseModel data = g.fromJson(dataArray.get(i).toString(), BookmarkResponseModel.class);
											BookmarkModel model = new BookmarkModel(data.getId(), data.getUrl(), data.getPageNumber(), data.getAudioPosition(),MyConstants.DATABASE_SYNC_STATUS_UPLOADED ,data.getBookmarkType());
											// Reopen Bookmark DB if closed
											if (!BookmarksDAO.db.isOpen()) {
												mBookmarkDAO.open();
											}
											mBookmarkDAO.updateInformationUsingUrl(model.getUrl(), model);
										}
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
								} finally {
									// The finally block runs after both an error body and a
									// success, so sign-in always gets its restart broadcast once
									// the answer arrives.
									if (isFromSignIn) {
										Intent intent = new Intent();
										intent.setAction("com.fenrivio.restart_app");
										refrence.sendBroadcast(intent);
									}
									// dialog is only set by the SignInSignUpActivity constructors,
									// so refrence is non-null here too.
									if (dialog != null) {
										dialog.dismiss();
										refrence.finish();
									}
								}
							}
						},
						new Response.ErrorListener() { 
							@Override
							public void onErrorResponse(VolleyError error) {
								// A transport failure finishes the activity but sends no restart
								// broadcast.
								Utils.showToast(ref.getString(R.string.server_not_responding));
								// need to close when error occur
								if (dialog != null) {
									dialog.dismiss();
								}
								if (refrence != null) {
									refrence.finish();
								}
							}
						});
				mQueue.add(request);
				// dialog exists only when called from sign-in or sign-up
				if (dialog != null) {
					dialog.show();
				}
			} else if (isFromSignIn) {
				// every bookmark is synced already: restart as the empty table does
				Intent intent = new Intent();
				intent.setAction("com.fenrivio.restart_app");
				// The dialog and activity are closed by the empty-array check at the end of
				// execute.
				refrence.sendBroadcast(intent);
			}
		} else {
			if (dialog != null) {
				// For an empty table this runs now, and the empty-array check below runs too.
				dialog.dismiss();
			}
			if (isFromSignIn) {
				Intent intent = new Intent();
				intent.setAction("com.fenrivio.restart_app");
				refrence.sendBroadcast(intent);
			}
			if (refrence != null) {
				refrence.finish();
			}
		}
		// close cursor
		if (!c.isClosed()) {
			// The cursor is closed here because the response handlers read nothing from it.
			c.close();
		}
		// nothing was sent: close dialog and signinsignup activity now; else the answer's handlers do
		if (jsonArray.length() == 0) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (refrence != null) {
				refrence.finish();
			}
		}
	}
}
