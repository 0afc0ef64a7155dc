/*
 * Hosts the login flow. It swaps a sign-in fragment and a sign-up fragment in one container and
 * receives their callbacks through the listener interfaces. It hands credentials to a
 * LoginPresenterImpl, which may first ask for consent back through requestConsent. Results arrive
 * over the default EventBus, which the activity listens to only between onStart and onStop:
 * progress events drive a progress dialog, message events become toasts, and a LoginResponse
 * closes the activity with RESULT_OK.
 */
package com.fenteria.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.fenteria.R;
import com.fenteria.backend.BackendClient;
import com.fenteria.backend.domain.LoginResponse;
import com.fenteria.backend.ui.ResetPasswordDialogFragment;
import com.fenteria.ui.ConsentDialogFragment;
import com.fenteria.ui.base.BaseActivity;

import app.analytics.Analytics;

import events.MessageEvent;
import events.ProgressEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity implements
                                                LoginFragment.Listener,
                                                LoginFragment.SignUpListener, ConsentDialogFragment.ConsentListener, LoginContract.LoginView, ResetPasswordDialogFragment.ResetPasswordListener {


	private static final String TAG = "LoginActivity";

	private LoginContract.Presenter presenter;

	private void showSignInFragment(){
		// Sign-in slides in from the left and sign-up (below) from the right, so switching between
		// the two screens animates in opposite directions.
		getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.left_slide_in,R.anim.right_slide_out).replace(R.id.container, new LoginFragment()).commit();
	}

	private void showSignUpFragment(){
		getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.right_slide_in,R.anim.left_slide_out).replace(R.id.container, new SignUpFragment()).commit();
	}

	@Override
	public void navigateToSignIn() {
		showSignInFragment();
	}

	@Override
	public void navigateToSignUp() {
		showSignUpFragment();
	}

	@Override
	public void signIn(String email, String password) {
		presenter.signIn(email, password);
	}

	@Override
	public void forgotPassword(String email) {
		ResetPasswordDialogFragment.showResetDialog(this, email);
	}

	@Override
	public void requestPasswordReset(String email) {
		BackendClient.sendPasswordReset(email,this);
	}

	@Override
	public void requestConsent() {
		ConsentDialogFragment.showConsent(this);
	}

	@Override
	public void signUp(String email, String password, String firstName, String lastName) {
		presenter.signUp(email, password, firstName, lastName);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is passed twice: as the view that receives consent requests, and as the
		// context the presenter uses to read preferences and log analytics.
		presenter = new LoginPresenterImpl(this, this);

		setContentView(R.layout.activity_login);

		final View containerView = findViewById(R.id.container);
		setupWindowInsets(containerView);

		// On recreation the fragment manager restores the fragment already in the container, so
		// adding one only on a first start avoids stacking a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.container, new LoginFragment()).commit();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		try{
			EventBus.getDefault().register(this);
		}
		catch(Throwable throwable){
			// registration failures are ignored
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onAccept() {
		presenter.onConsentConfirmed();
	}

	@Override
	public void skipLogin(){
		Analytics.logEvent(this, "LoginSkipped", null);
		LoginPreferences.setLoggedInSkipped(this);
		// Skipping returns the same RESULT_OK that the LoginResponse handler sets, so the caller
		// sees it as a success.
		setResult(Activity.RESULT_OK);
		finish();
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLoginEvent(ProgressEvent progressEvent){
		if(progressEvent.isShowing()){
			// Any dialog already up is hidden first, so a new showing event replaces it; without a
			// title, the please-wait string resource is used.
			hideProgress();
			if(progressEvent.getTitle()!=null){
				showProgress(true, progressEvent.getTitle(),progressEvent.getMessage());
			}
			else {
				showProgressWithResTitle(true, R.string.cp_please_wait, progressEvent.getMessage());
			}
		}
		else{
			hideProgress();
			// A hiding event may carry a closing message, shown as a toast with true in the slot
			// that onLoginFeedback fills from isError.
			if(progressEvent.getMessage()!=null && !progressEvent.getMessage().isEmpty()) {
				showToast(progressEvent.getMessage(), true);
			}
		}
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLoginFeedback(MessageEvent messageEvent){
		if(messageEvent.getMessage() != null && !messageEvent.getMessage().isEmpty()){
			showToast(messageEvent.getMessage(), messageEvent.isError());
		}
	}

	@SuppressWarnings("unused")
	@Subscribe
	public void onLoginResponse(LoginResponse loginResponse){
		hideProgress();
		setResult(Activity.RESULT_OK);
		finish();
	}

}
