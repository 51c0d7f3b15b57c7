/*
 * Posts one new bookmark to the bookmark server and, once it is accepted, mirrors it into the
 * local BookmarksDAO. The local copy is marked as uploaded, and the caller's button and adapter
 * are switched to the bookmarked state. The constructor builds the wait dialog and a Volley queue.
 * execute queues the request and shows the dialog. Either response handler dismisses the dialog
 * and stops the queue, so each execute needs a fresh instance.
 */
package com.fenrivio.webservices;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.fenrivio.adapters.QariDetailAudioTextAdapter;
import com.fenrivio.daos.BookmarksDAO;
import com.fenrivio.interfaces.MyConstants;
import com.fenrivio.models.BookmarkModel;
import com.fenrivio.models.BookmarkResponseModel;
import com.fenrivio.models.ErrorVO;
import com.fenrivio.utils.Utils;

import com.fenrivio.quranalmajeed.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkWebservice {
	private Dialog dialog = null;
	private RequestQueue mQueue = null;
	private Activity mActivityRef =  null;
	
	public BookmarkWebservice(Activity ref) {
		dialog = Utils.createDialog(ref);
		dialog.setCancelable(false);
		mQueue = Volley.newRequestQueue(ref);
		mActivityRef = ref;
	}

	public void execute(final QariDetailAudioTextAdapter qariDetailAudioTextAdapter,final Button mBookmarkBtn,final BookmarksDAO mBookmarkDAO,String userid,String path,String audioposition,int bookMarkType) {
		String url = "https://api.bookmark-server.example/1.0/bookmarks";
		// PageNumber is always sent as the string "0". If a put fails, the exception is only
		// printed and the request still goes out with the fields set so far.
		JSONObject requestObj = new JSONObject();
		try {
			requestObj.put("UserId", userid);
			requestObj.put("Url", path);
			requestObj.put("AudioPosition", audioposition);
			requestObj.put("BookmarkType", bookMarkType);
			requestObj.put("AppId", MyConstants.APP_ID);
			requestObj.put("PageNumber", "0");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// An "Error" key marks a failure. When it is absent, getString throws JSONException, so
		// the catch branch below is the success path.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url,requestObj,new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Gson g = new Gson();
				try {
					// Error Response
					JSONObject jObj = new JSONObject(response.getString("Error"));
					ErrorVO errorVO = g.fromJson(jObj.toString(), ErrorVO.class);
					Utils.showToast(errorVO.getMessage());
				} catch (JSONException e) {
					// success Response
					BookmarkResponseModel data = g.fromJson(response.toString(), BookmarkResponseModel.class);
					// Marked uploaded because the server already holds this bookmark, which keeps
					// the sync upload from sending it again.
					BookmarkModel model = new BookmarkModel(data.getId(), data.getUrl(), data.getPageNumber(), data.getAudioPosition(),MyConstants.DATABASE_SYNC_STATUS_UPLOADED ,data.getBookmarkType());
					// add to database
					mBookmarkDAO.addData(model);
					// The tag and background together switch the button to its "remove" state.
					mBookmarkBtn.setTag(mActivityRef.getString(R.string.remove));
					mBookmarkBtn.setBackgroundResource(R.drawable.bookmark_active);
					qariDetailAudioTextAdapter.notifyDataSetChanged();                                                                                                     
				} finally {
					// Runs after both the error and success branches, so the dialog never stays up
					// after an answer.
					dialog.dismiss();
					mQueue.stop();
				}
			}
		},
		new Response.ErrorListener() { 
			@Override
			public void onErrorResponse(VolleyError error) {
				Utils.showToast(mActivityRef.getString(com.fenrivio.quranalmajeed.R.string.server_not_responding));
				dialog.dismiss();
				mQueue.stop();
			}
		});
		// 60 second timeout, one retry
		request.setRetryPolicy(new DefaultRetryPolicy(
				60000, 1, 1f));
		// The retry policy adds timeout × multiplier on each retry: the first try waits 60000 ms
		// and the single retry 120000 ms, so the error listener may fire only after about three
		// minutes.
		mQueue.add(request);
		dialog.show();
	}
}
