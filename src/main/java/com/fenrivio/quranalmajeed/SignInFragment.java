/*
 * Shows the e-mail and password sign-in form, checks the input locally and posts it as JSON to a
 * login endpoint through a Volley queue. A reply carrying an Error object shows its message. Any
 * other reply is read as the user: its Email and UserId go into the app's shared preferences, and
 * then a bookmark sync upload starts. A progress dialog appears once the request is queued and is
 * dismissed by either callback. The sign-up and forgot-password controls replace this fragment in
 * the host activity's container.
 */
package com.fenrivio.quranalmajeed;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.fenrivio.models.ErrorVO;
import com.fenrivio.models.LoginResponseVO;
import com.fenrivio.utils.Utils;
import com.fenrivio.utils.Validator;
import com.fenrivio.webservices.UploadSyncBookmarksData;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInFragment extends Fragment {
	private EditText mEmailEt, mPasswordEt;
	private TextView mForgotPasswordTv;
	private Button mSignInBtn, mSignUpBtn;
	private RequestQueue mQueue = null;
	private Dialog dialog = null;

	/**
	 * Takes no arguments; all state comes from the inflated view.
	 */
	static SignInFragment newInstance() {
		SignInFragment mSignInFragment = new SignInFragment();
		return mSignInFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.sign_in_fragment, container, false);
		initViews(v);
		setUpViews(v);
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the queue created in initViews, so no further requests are dispatched once the
		// view is gone.
		mQueue.stop();
	}

	private void initViews(View v) {
		mEmailEt = (EditText) v.findViewById(R.id.SignInFragment_email_et);
		mPasswordEt = (EditText) v.findViewById(R.id.SignInFragment_password_et);
		mForgotPasswordTv = (TextView) v.findViewById(R.id.SignInFragment_forgot_password_tv);
		mSignInBtn = (Button) v.findViewById(R.id.SignInFragment_sign_in_btn);
		mSignUpBtn = (Button) v.findViewById(R.id.SignInFragment_sign_up_btn);
		mQueue = Volley.newRequestQueue(getActivity());
	}

	private void setUpViews(View v) {
		mSignInBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Connectivity is checked before validation, so with no network the user sees only
				// the offline message.
				if (Utils.hasNetwork()) {
					signUnButtonHandler(mEmailEt.getText().toString(), mPasswordEt.getText().toString());
				} else {
					Utils.showToast(getString(R.string.internet_not_available));
				}
				
			}
		});

		mSignUpBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signUpButtonHandler();
			}
		});

		mForgotPasswordTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forgotHandler();
			}
		});
	}

	private void forgotHandler() {
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.SignInSignUpActivity_container,
						ForgotPasswordFragment.newInstance()).commit();
	}

	private void signUpButtonHandler() {
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.SignInSignUpActivity_container,
						SignUpFragment.newInstance()).commit();
	}

	/**
	 * Nothing is sent unless validate passes, and validate shows its own message when it fails.
	 */
	public void signUnButtonHandler(String email, String password) {

		if (validate(email, password)) {
			String url = "https://api.sample-host.example/1.0/users/login";
			JSONObject requestObj = new JSONObject();
			try {
				requestObj.put("Email", email);
				requestObj.put("Password", password);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
					url, requestObj, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							boolean isError = false;
							Gson g = new Gson();
							JSONObject jObj;
							try {
								// getString throws JSONException when there is no Error key, and
								// the JSONObject constructor throws when the value isn't an
								// object; either case falls to the success branch.
								jObj = new JSONObject(response.getString("Error"));
								ErrorVO errorVO = g.fromJson(jObj.toString(), ErrorVO.class);
								Utils.showToast(errorVO.getMessage());
								isError = true;
							} catch (JSONException e) {
								// No "Error" field: the response is the logged-in user
								LoginResponseVO data = g.fromJson(response
										.toString(), LoginResponseVO.class);
								SharedPreferences.Editor editor = Utils.APPLICATION_SHARED_PREFERENCE.edit();
								editor.putString("Email", data.getEmail());
								editor.putString("UserId", data
										.getUserId());
								// commit writes synchronously, so Email and UserId are stored
								// before the sync upload starts in finally.
								editor.commit();
							} finally {
								// The dialog is dismissed whether or not the reply was an error,
								// and the upload needs the host to be a SignInSignUpActivity for
								// its cast.
								dialog.dismiss();
								// a failed sign-in leaves the form open and uploads nothing
								if (!isError)
									new UploadSyncBookmarksData((SignInSignUpActivity) getActivity(), true).execute();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Connectivity is checked again at failure time to tell a dropped
							// connection from an unresponsive server.
							if (!Utils.hasNetwork()) {
								Utils.showToast(getString(R.string.internet_not_available));
							} else {
								Utils.showToast(getString(R.string.server_not_responding));
							}
							dialog.dismiss();
						}
					});
			mQueue.add(request);
			// The dialog is created after queuing because Volley delivers callbacks on the main
			// thread, so they run after this method returns and find dialog already set.
			dialog = Utils.createDialog(getActivity());
			dialog.show();
		} 
	}
	
	private boolean validate(String email, String password) {

		boolean returnValue = false;

		// Checks run in order and stop at the first failure, e.g. an empty email with an empty
		// password shows only the email message.
		if (Validator.isEmpty(email)) {
			Utils.showToast(getString(R.string.please_enter_email));
		} else if (!Validator.isEmailValid(email)) {
			Utils.showToast(getString(R.string.please_enter_valid_email));
		} else if (Validator.isEmpty(password)) {
			Utils.showToast(getString(R.string.please_enter_password));
		} else
			returnValue = true;

		return returnValue;
	}
}
