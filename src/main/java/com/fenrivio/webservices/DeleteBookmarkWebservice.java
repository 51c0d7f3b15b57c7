/*
 * Asks the bookmark server to delete one bookmark by id and, on success, deletes the matching
 * local row by path. It then turns the caller's button back to its "bookmark" state and refreshes
 * the adapter. It follows the same single-use pattern as BookmarkWebservice: the dialog and queue
 * are built in the constructor, and both are shut down by whichever handler runs.
 */
package com.fenrivio.webservices;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.fenrivio.adapters.QariDetailAudioTextAdapter;
import com.fenrivio.daos.BookmarksDAO;
import com.fenrivio.models.ErrorVO;
import com.fenrivio.utils.Utils;

import com.fenrivio.quranalmajeed.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteBookmarkWebservice {
	private Dialog dialog = null;
	private RequestQueue mQueue = null;
	private Activity mActivityRef =  null;
	
	public DeleteBookmarkWebservice(Activity ref) {
		dialog = Utils.createDialog(ref);
		dialog.setCancelable(false);
		mQueue = Volley.newRequestQueue(ref);
		mActivityRef = ref;
	}

	public void execute(final QariDetailAudioTextAdapter qariDetailAudioTextAdapter,final Button mBookmarkBtn,final BookmarksDAO mBookmarkDAO,int bookmarkdeleteid,final String path) {
		// The id goes in the query string of a GET, so the request has no body.
		String url = "https://api.bookmark-server.example/1.0/bookmarks/delete?Id="+bookmarkdeleteid;
		
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,null,new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Gson g = new Gson();
				try {
					// Error Response
					JSONObject jObj = new JSONObject(response.getString("Error"));
					ErrorVO errorVO = g.fromJson(jObj.toString(), ErrorVO.class);
					Utils.showToast(errorVO.getMessage());
				} catch (JSONException e) {
					try {
						// success Response
						JSONObject jobj = new JSONObject(response.toString());
						// Success requires a "Message" key. Without it, JSONException skips the
						// local delete and the button change, so the local row stays.
						Utils.showToast(jobj.getString("Message"));
						// The local row is deleted by its path, not by the server id used in the
						// URL.
						mBookmarkDAO.delete(path);
						mBookmarkBtn.setTag(mActivityRef.getString(R.string.bookmark));                                                                                                                                      
						mBookmarkBtn.setBackgroundResource(R.drawable.bookmark_inactive);
						qariDetailAudioTextAdapter.notifyDataSetChanged();                                                                                                             
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} finally {
					// Runs on every path, including a malformed success body.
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
		mQueue.add(request);
		dialog.show();
	}
}
