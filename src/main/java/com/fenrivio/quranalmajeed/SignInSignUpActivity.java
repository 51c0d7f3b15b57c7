/*
 * Hosts the sign-in and sign-up fragments in one container, starts with the sign-in form, and
 * plays a slide-away animation on finish.
 */
package com.fenrivio.quranalmajeed;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class SignInSignUpActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		outSide();
		setContentView(R.layout.signin_signup_activity);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.SignInSignUpActivity_container,
						SignInFragment.newInstance()).commit();
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.constant_anim,
				R.anim.top_to_bottom_for_sign_activity);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void outSide() {
		// setFinishOnTouchOutside needs API 11, hence the version guard; with it a touch outside
		// the window does not close the screen.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			setFinishOnTouchOutside(false);
		}
		
	}
}
