/*
 * Hosts a LoginViewFragment. It passes the login action from the launching intent into the
 * fragment and forwards activity results to the fragment's callback manager; callers read a
 * register-or-login flag back from the result intent.
 */
package com.velvania.velvania;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * The activity hosting the LoginViewFragment.
 */
public class LoginViewActivity extends SingleFragmentActivity {
	private static final String LOGIN_TYPE = "com.velvania.login_action";
	public static final String REGISTER_RESULT = "com.velvania.velvania.register_result";
	
	private LoginViewFragment mLoginViewFragment;
	   
	public static Intent newIntent(Context context, int loginAction) { 
        Intent intent = new Intent(context, LoginViewActivity.class);
        // The int is boxed and stored as a Serializable extra, which createFragment reads back and
        // casts to Integer.
        intent.putExtra(LOGIN_TYPE, loginAction);
        return intent;
    }
	@Override
	protected Fragment createFragment() {
		mLoginViewFragment = LoginViewFragment.create((Integer) getIntent().
				  getSerializableExtra(LOGIN_TYPE));
		return mLoginViewFragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Forwarding needs createFragment to have run first, so that mLoginViewFragment is set.
		mLoginViewFragment.mCallbackManager.onActivityResult(requestCode, resultCode, intent);
	}
	 
	public static boolean wasRegisteredOrLogined(Intent result) {
        // Defaults to false when the extra is absent.
        return result.getBooleanExtra(REGISTER_RESULT, false);
    }
}
