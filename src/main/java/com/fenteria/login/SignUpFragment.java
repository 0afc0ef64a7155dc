/*
 * Sign-up screen that validates the form before passing the four field values to the host through
 * LoginFragment.SignUpListener, or sends the user back to sign-in. Validation writes an error onto
 * each failing field and keeps going, so every problem shows at once.
 */
package com.fenteria.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenteria.R;
import com.fenteria.backend.BackendUtils;

public class SignUpFragment extends Fragment implements View.OnClickListener {

    private LoginFragment.SignUpListener listener;

    private EditText emailField;
    private EditText passwordField;
    private EditText firstNameField;
    private EditText lastNameField;

    private boolean validateForm(){
        boolean isValid = true;
        // The emptiness check trims, so "   " counts as missing, but the validity check below gets
        // the untrimmed text.
        final int length = emailField.getText().toString().trim().length();
        if(length==0){
            emailField.setError(getString(R.string.msg_email_mandatory));
            isValid = false;
        }
        else if(!BackendUtils.isValidEmail(emailField.getText().toString())){
            emailField.setError(getString(R.string.msg_invalid_email));
            isValid = false;
        }

        if(passwordField.getText().toString().trim().length()==0){
            passwordField.setError(getString(R.string.msg_password_mandatory));
            isValid = false;
        } else if ( BackendUtils.getPasswordScore(passwordField.getText().toString().trim()) < 1.0F) {
            passwordField.setError(getString(R.string.msg_weak_password));
            isValid = false;
        }
        return isValid;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement SignUpListener, or this cast throws ClassCastException on
        // attach.
        listener = (LoginFragment.SignUpListener) context;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            if (v.getId() == R.id.linkSignIn) {
                listener.navigateToSignIn();
            } else if (v.getId() == R.id.btnSignUp) {
                if (validateForm()) {
                    // Values are read untrimmed, and first and last names are never checked, so
                    // either may be empty.
                    String email = emailField.getText().toString();
                    String password = passwordField.getText().toString();
                    String firstName = firstNameField.getText().toString();
                    String lastName = lastNameField.getText().toString();
                    listener.signUp(email, password, firstName, lastName);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.layout_sign_up, container, false);
        // Both clickable views share this fragment as their listener, and onClick separates them
        // by id.
        v.findViewById(R.id.linkSignIn).setOnClickListener(this);
        v.findViewById(R.id.btnSignUp).setOnClickListener(this);
        emailField = (EditText) v.findViewById(R.id.etEmail);
        passwordField = (EditText) v.findViewById(R.id.etPassword);
        firstNameField = (EditText) v.findViewById(R.id.etFirstName);
        lastNameField = (EditText) v.findViewById(R.id.etLastName);
        return v;
    }


}
