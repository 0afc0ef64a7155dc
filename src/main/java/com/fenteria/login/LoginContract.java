package com.fenteria.login;

/**
 * Login contract for view and presenter.
 */

public interface LoginContract {

    interface Presenter{
        void signIn(String email, String password);
        void signUp(String email, String password, String firstName, String lastName);
        void onConsentConfirmed();
    }

    /**
     * Implemented by LoginActivity. The presenter calls it when consent is still missing.
     */
    interface LoginView{

        /**
         * Asks user consent
         */
        void requestConsent();

    }

}
