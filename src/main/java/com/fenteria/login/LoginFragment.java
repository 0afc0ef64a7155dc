/*
 * Sign-in screen that collects an email and password and forwards button presses to the hosting
 * activity through Listener; SignUpListener is declared here for the sign-up screen's host. Every
 * click goes through one onClick that dispatches on the view id, and sign-in is not sent until
 * both fields hold text.
 */
package com.fenteria.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenteria.R;

public class LoginFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "b";


    public interface Listener {
        void navigateToSignUp();
        void signIn(String email, String password);
        void forgotPassword(String email);
        void skipLogin();
    }

    public interface SignUpListener {
        void navigateToSignIn();
        void signUp(String email, String password, String firstName, String lastName);
    }

    private Listener listener;
    private EditText emailField;
    private EditText passwordField;
    private Button signInButton;


    /**
     * Only checks that both fields are non-empty, with no trimming, so a single space counts as
     * filled.
     */
    private boolean isFormFilled() {
        return emailField.getText().length() > 0 && passwordField.getText().length() > 0;
    }

    private void updateSignInButton() {
        if (isFormFilled()) {
            signInButton.setEnabled(false);
        } else {
            signInButton.setEnabled(true);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement Listener, or this cast throws ClassCastException when the
        // fragment attaches.
        listener = (Listener) context;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            if (v.getId() == R.id.btnSignIn) {
                // With either field empty, the click is dropped without any message.
                if (isFormFilled()) {
                    listener.signIn(emailField.getText().toString(), passwordField.getText().toString());
                }
            } else if (v.getId() == R.id.btnSignUp) {
                listener.navigateToSignUp();
            } else if (v.getId() == R.id.btnSkip){
                listener.skipLogin();
            } else if (v.getId() == R.id.btnForgotPassword) {
                // The email text is passed as typed, including an empty string, to the host's
                // forgotPassword.
                listener.forgotPassword(emailField.getText().toString());
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.layout_login, container, false);

        emailField = (EditText) v.findViewById(R.id.etEmail);
        passwordField = (EditText) v.findViewById(R.id.etPassword);

        signInButton = (Button) v.findViewById(R.id.btnSignIn);
        // All four buttons share this fragment as their click listener, so onClick must tell them
        // apart by id.
        signInButton.setOnClickListener(this);
        v.findViewById(R.id.btnSignUp).setOnClickListener(this);
        v.findViewById(R.id.btnSkip).setOnClickListener(this);
        v.findViewById(R.id.btnForgotPassword).setOnClickListener(this);
        return v;
    }

}
