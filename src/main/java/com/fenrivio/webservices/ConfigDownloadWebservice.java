/*
 * Fetches a JSON configuration file and, if it contains a BaseURL, replaces the process-wide
 * Utils.BASE_URL with it. The wait dialog covers the request. Both handlers dismiss the dialog and
 * stop the queue.
 */
package com.fenrivio.webservices;

import android.app.Activity;
import android.app.Dialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.fenrivio.quranalmajeed.R;
import com.fenrivio.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigDownloadWebservice {
	private Dialog dialog = null;
	private RequestQueue mQueue = null;
	private Activity ref = null;
	
	public ConfigDownloadWebservice(Activity ref) {
		dialog = Utils.createDialog(ref);
		mQueue = Volley.newRequestQueue(ref);
		this.ref = ref;
	}

	public void execute() {
		String url = "http://content-server.example:2080/quranAlMajid/configuration.txt";

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,null,new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONObject jObject = new JSONObject(response.toString());
					// A missing BaseURL key throws JSONException, which is ignored, so
					// Utils.BASE_URL keeps its previous value.
					String url = jObject.getString("BaseURL");
					if (url != null) {
						// A static field, so every later reader in this process sees the new base
						// URL.
						Utils.BASE_URL = url;
					}	
				} catch (JSONException e) {
					//DO Nothing in Catch Block
				} finally {
					dialog.dismiss();
					mQueue.stop();
				}
			}
		},
		new Response.ErrorListener() { 
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network or server error, the base URL is left unchanged.
				Utils.showToast(ref.getString(R.string.server_not_responding));
				dialog.dismiss();
				mQueue.stop();
			}
		});
		mQueue.add(request);
		dialog.show();
	}
}
