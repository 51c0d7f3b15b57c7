/*
 * Screen that posts an email to the server's users/forgot endpoint through Volley and reports the
 * result in a toast. The send button first checks for a network, then validate rejects an empty or
 * malformed address before any request is built. A progress dialog is shown once the request is
 * queued, and the response listeners dismiss it. The request queue is created along with the views
 * and stopped in onDestroyView.
 */
package com.fenrivio.quranalmajeed;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.fenrivio.interfaces.MyConstants;
import com.fenrivio.models.ErrorVO;
import com.fenrivio.utils.Utils;
import com.fenrivio.utils.Validator;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordFragment extends Fragment {
	
	//views 
	private EditText mForgotEmailEt;
	private Button mForgotSendBtn;
	
	//request que for volley
	private RequestQueue mQueue = null;
	
	private Dialog dialog = null;
	
	static ForgotPasswordFragment newInstance() {
		ForgotPasswordFragment f = new ForgotPasswordFragment();
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.forgot_password_fragment, container, false);

		initViews(v);
		setUpViews();
		
		return v;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// mQueue is created in initViews during onCreateView, so it exists by now. Stopping it
		// halts the dispatch of requests still queued.
		mQueue.stop();
	}

	/**
	 * initialize view components
	 * @param v
	 */
	private void initViews(View v) {
		mForgotEmailEt = (EditText)v.findViewById(R.id.ForgotPasswordFragment_email_for_forgot_et);
		mForgotSendBtn = (Button)v.findViewById(R.id.ForgotPassword_forgot_send_btn);
		mQueue = Volley.newRequestQueue(getActivity());
	}
	
	/**
	 * setup listeners
	 */
	private void setUpViews() {
		mForgotSendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Utils.hasNetwork()){
					sendForgotEmailHandler(mForgotEmailEt.getText().toString());
				}else{
					Utils.showToast(getString(R.string.internet_not_available));
				}
			}
		});
	}
	
	/**
	 * send forgot email to server
	 * @param email
	 */
	private void sendForgotEmailHandler(String email) {
		
		if(validate(email)){
			
			//server url
			String url = MyConstants.SERVER_NAME + "users/forgot";

			//sending parameters
			JSONObject requestObj = new JSONObject();
			try {
				requestObj.put(MyConstants.USER_EMAIL, email);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
					url, requestObj,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {

							//using gson library for parsing json
							final Gson g = new Gson();

							JSONObject jObj;
							try {
								// A response counts as a failure if it has an "Error" field. When
								// the key is absent, getString throws JSONException, which sends
								// control to the catch block, the success path.
								jObj = new JSONObject(response.getString("Error"));
								// The Error value is itself JSON text, and it is parsed into
								// ErrorVO so its message can be shown.
								ErrorVO errorVO = g.fromJson(jObj.toString(),
										ErrorVO.class);

								//dismiss dialog
								dialog.dismiss();
								
								//show toast
								Utils.showToast(errorVO.getMessage());

							} catch (JSONException e) {
								try {
									// On success, this shows the Message field, dismisses the
									// dialog and closes the host activity. If Message is missing,
									// the exception below is only printed.
									Utils.showToast(new JSONObject(response.toString()).getString("Message"));
									
									//dismiss dialog
									dialog.dismiss();
									
									getActivity().finish();
									
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								
							}

						}
					}, new Response.ErrorListener() {

						// The network is checked again here to choose between the no-internet
						// message and the server-not-responding message.
						@Override
						public void onErrorResponse(VolleyError error) {
							/*
							 * error
							 */
							if (!Utils.hasNetwork()) {
								Utils.showToast(getString(R.string.internet_not_available));
							} else {
								Utils.showToast(getString(R.string.server_not_responding));
							}

							//dismiss dialog
							dialog.dismiss();
						}
					});

			// add the request object to the queue to be executed
			mQueue.add(request);

			// The dialog is created after the request is queued, and the listeners reach it
			// through this field.
			dialog = Utils.createDialog(getActivity());
			dialog.show();
		}
		
	}
	
	/**
	 * validate the email
	 * @param email
	 * @return
	 */
	private boolean validate(String email) {

		// Returns true only for a non-empty address that passes Validator.isEmailValid. Otherwise
		// the matching toast is shown and no request is made.
		boolean flag = false;

		/**
		 * checking validation
		 */
		if (Validator.isEmpty(email)) {
			Utils.showToast(getString(R.string.please_enter_email));

		} else if (!Validator.isEmailValid(email)) {
			Utils.showToast(getString(R.string.please_enter_valid_email));

		} else {
			flag = true;
		}

		return flag;
	}
}
