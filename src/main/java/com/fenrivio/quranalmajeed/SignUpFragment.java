/*
 * Shows a sign-up form, checks the email and password locally, and POSTs the email, password,
 * username and an app id as JSON through a Volley queue. The queue is created when the view is
 * built and stopped when the view is destroyed. A progress dialog is shown once the request is
 * queued, and both callbacks dismiss it. If the response has an "Error" field, its message is
 * shown as a toast. Otherwise the body is read as login data, the email and user id are saved to
 * shared preferences, and a bookmark upload task starts. The sign-in button swaps this fragment
 * for the sign-in fragment in the host container.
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.fenrivio.interfaces.MyConstants;
import com.fenrivio.models.ErrorVO;
import com.fenrivio.models.LoginResponseVO;
import com.fenrivio.utils.Utils;
import com.fenrivio.utils.Validator;
import com.fenrivio.webservices.UploadSyncBookmarksData;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpFragment extends Fragment
{
	private EditText mEmailEt;
	private EditText mPasswordEt;
	private EditText mUsernameEt;
	private Button mSignInBtn;
	private Button mSignUpBtn;
	/**
	 * Created in initViews and stopped in onDestroyView.
	 */
	private RequestQueue mQueue = null;
	/**
	 * Assigned only after a request is queued in signUpButtonHandler; both response callbacks
	 * dismiss it.
	 */
	private Dialog dialog = null;

	static SignUpFragment newInstance()
	{
		SignUpFragment mSignUpFragment = new SignUpFragment();

		return mSignUpFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.sign_up_fragment, container, false);

		// Order matters: setUpViews attaches listeners to the buttons that initViews looks up.
		initViews(v);
		setUpViews(v);

		return v;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// mQueue is set here because onDestroyView follows onCreateView, which always runs
		// initViews.
		mQueue.stop();
	}

	/**
	 * This method initialize the views and make object of other remaining
	 * classes
	 * 
	 * @param v
	 */
	private void initViews(View v)
	{
		mEmailEt = (EditText) v.findViewById(R.id.SignUpFragment_email_et);
		mPasswordEt = (EditText) v.findViewById(R.id.SignUpFragment_password_et);
		mUsernameEt = (EditText) v.findViewById(R.id.SignUpFragment_username_et);
		mSignInBtn = (Button) v.findViewById(R.id.SignUpFragment_sign_in_btn);
		mSignUpBtn = (Button) v.findViewById(R.id.SignUpFragment_sign_up_btn);

		mQueue = Volley.newRequestQueue(getActivity());

	}

	/**
	 * This method listen the event of view
	 * 
	 * @param v
	 */
	private void setUpViews(View v)
	{
		mSignUpBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// When offline, the form is not validated and only the no-internet toast is shown.
				if (Utils.hasNetwork())
				{
					signUpButtonHandler(mEmailEt.getText().toString(), mPasswordEt.getText().toString(), mUsernameEt
							.getText().toString());
				}
				else
				{
					Utils.showToast(getString(R.string.internet_not_available));
				}

			}
		});

		mSignInBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				signInButtonHandler();
			}
		});

	}

	private void signInButtonHandler()
	{
		// This fragment is replaced and not put on the back stack.
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.SignInSignUpActivity_container, SignInFragment.newInstance()).commit();
	}

	/**
	 * This method is used to create request of sign up in volly and create
	 * VOModel
	 * 
	 * @param email
	 * @param password
	 * @param username
	 */
	public void signUpButtonHandler(String email, String password, String username)
	{
		// Only the email and password are checked; the username is sent as typed, even when empty.
		if (validate(email, password))
		{
			String url = "https://api.service-host.example/1.0/users/sign_up";
			JSONObject requestObj = new JSONObject();

			try
			{
				requestObj.put("Email", email);
				requestObj.put("Password", password);
				requestObj.put("UserName", username);
				requestObj.put("AppId", "YOUR_APP_ID");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, requestObj,
					new Response.Listener<JSONObject>()
					{

						@Override
						public void onResponse(JSONObject response)
						{
							boolean isError = false;
							Gson g = new Gson();
							try
							{
								// getString throws JSONException when the response has no "Error"
								// key, so control goes to the catch block, which handles success.
								JSONObject jObj = new JSONObject(response.getString("Error"));
								ErrorVO errorVO = g.fromJson(jObj.toString(), ErrorVO.class);
								Utils.showToast(errorVO.getMessage());
								isError = true;
							}
							catch (JSONException e)
							{
								// Sign up success
								LoginResponseVO data = g.fromJson(response.toString(), LoginResponseVO.class);
								Utils.showLog(data.toString(), this.getClass());

								// The saved UserId is what WifiHandlerBroadcastReceiver checks
								// before it starts the sync service.
								SharedPreferences.Editor editor = Utils.APPLICATION_SHARED_PREFERENCE.edit();
								editor.putString("Email", data.getEmail());
								editor.putString("UserId", data.getUserId());
								editor.commit();
							}
							finally
							{
								// Runs on both paths; the bookmark upload starts only when no
								// "Error" field was found.
								dialog.dismiss();
								if (!isError)
									new UploadSyncBookmarksData((SignInSignUpActivity) getActivity()).execute();
							}

						}
					}, new Response.ErrorListener()
					{

						@Override
						public void onErrorResponse(VolleyError error)
						{
							// Checks the network again to choose between the no-internet message
							// and the server-not-responding message.
							if (!Utils.hasNetwork())
								Utils.showToast(getString(R.string.internet_not_available));
							else
								Utils.showToast(getString(R.string.server_not_responding));

							dialog.dismiss();
						}
					});

			mQueue.add(request);

			// Volley delivers responses on the main thread, so the callbacks run after this method
			// returns and see the assigned dialog.
			dialog = Utils.createDialog(getActivity());
			dialog.show();
		}

	}

	/**
	 * This function is used to validate the email and password
	 * 
	 * @param email
	 * @param password
	 */
	private boolean validate(String email, String password)
	{
		// Checks run in order and stop at the first failure, which shows one toast: empty email,
		// invalid email, empty password, then password length against MyConstants.PASSWORD_LENGTH.
		boolean flag = false;
		if (Validator.isEmpty(email))
		{
			Utils.showToast(getString(R.string.please_enter_email));
		}
		else if (!Validator.isEmailValid(email))
		{
			Utils.showToast(getString(R.string.please_enter_valid_email));
		}
		else if (Validator.isEmpty(password))
		{
			Utils.showToast(getString(R.string.please_enter_password));
		}
		else if (!Validator.isLengthValid(password, MyConstants.PASSWORD_LENGTH))
		{
			Utils.showToast(getActivity().getString(R.string.minimum_6_character_required));
		}
		else
			flag = true;

		return flag;
	}

}
