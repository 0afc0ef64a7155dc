/*
 * Gates sign-in and sign-up behind user consent. With consent on record a request goes out at
 * once; otherwise the credentials and chosen action are stored and the view is asked for consent.
 * onConsentConfirmed saves consent and replays the stored call, which now takes the consented
 * path. Sign-in is posted as a LoginRequestEvent on the default EventBus and logged as a click
 * from the login screen, while sign-up goes through RegisterDialogFragment.
 */
package com.fenteria.login;

import com.fenteria.backend.ui.RegisterDialogFragment;

import app.analytics.Analytics;
import app.analytics.AnalyticsEvents;
import app.analytics.EventParams;

import events.LoginRequestEvent;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class LoginPresenterImpl implements LoginContract.Presenter{

    private final LoginContract.LoginView view;
    private final LoginActivity activity;
    private boolean consentGiven;
    private AuthAction authAction;

    // pending credentials, replayed after consent confirmation
    private String email;
    private String password;
    private String firstName;
    private String lastName;

    enum AuthAction {SIGN_IN, SIGN_UP}

    public LoginPresenterImpl(LoginContract.LoginView view, LoginActivity activity) {
        this.view = view;
        this.activity = activity;
        // Consent is read only once here; afterwards it changes only through onConsentConfirmed.
        this.consentGiven = LoginPreferences.isUserConsentGiven(activity);
    }

    private void logLoginClick(AnalyticsEvents.LoginEvents.LoginSource source){
        // The analytics parameter is the enum constant's name, for example LOGIN_SCREEN.
        HashMap<String, Object> params = EventParams.create()
                .put("login_source", source.name())
                .getParams();

        Analytics.logEvent(activity, "LoginClick", params);
    }

    @Override
    public void signIn(String email, String password) {
        this.authAction = AuthAction.SIGN_IN;
        this.email = email;
        this.password = password;

        if(consentGiven){
            EventBus.getDefault().post(new LoginRequestEvent(email, password));
            logLoginClick(AnalyticsEvents.LoginEvents.LoginSource.LOGIN_SCREEN);
        } else {
            view.requestConsent();
        }
    }

    @Override
    public void signUp(String email, String password, String firstName, String lastName) {
        this.authAction = AuthAction.SIGN_UP;
        this.email = email;
        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;

        if(consentGiven){
            RegisterDialogFragment.postRegisterRequest(email,password,firstName, lastName, activity, false);
        } else {
            view.requestConsent();
        }
    }

    @Override
    public void onConsentConfirmed() {
        LoginPreferences.saveUserConsent(activity);
        consentGiven = true;
        if(authAction == AuthAction.SIGN_IN){
            signIn(this.email, this.password);
        } else {
            signUp(this.email, this.password, this.firstName, this.lastName);
        }
    }
}
