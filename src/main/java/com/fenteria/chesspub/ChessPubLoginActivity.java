/*
 * Screen that collects a Chess Publishing username and password and hands them to LoginTask,
 * acting as the task's LoginCallback. The task runs on the shared thread pool. When it reports
 * STATUS_OK, this activity closes itself, while the task opens the store screen on its own.
 */
package com.fenteria.chesspub;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.fenteria.R;
import com.fenteria.ui.base.BaseActivity;
import com.fenteria.util.AppConstants;

public class ChessPubLoginActivity extends BaseActivity implements LoginCallback {

    private static final String TAG = "ChessPubLoginActivity";

    private EditText usernameField;
    private EditText passwordField;
    private Button loginButton;

    private void attemptLogin() {
        final String username = usernameField.getText().toString().trim();
        final String password = passwordField.getText().toString().trim();
        // Both fields are trimmed first, so input of only spaces counts as empty and nothing is
        // sent; no message is shown in that case.
        if (username.length() > 0 && password.length() > 0) {
            // Username and password are passed as the task parameters in this order, matching
            // params[0] and params[1] in LoginTask.performLogin.
            new LoginTask(this, new String(AppConstants.CHESS_PUB_API_ROOT)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, username, password);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_chesspub_login);

        View container = findViewById(R.id.cp_container);
        setupWindowInsets(container);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        usernameField = (EditText) findViewById(R.id.txtUsername);
        passwordField = (EditText) findViewById(R.id.txtPassword);

        loginButton = (Button) findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Any status other than STATUS_OK keeps the screen open so the user can retry; the task itself
     * has already shown the error toast.
     */
    @Override
    public void onLoginStatus(int status) {
        if (status == LoginTask.STATUS_OK) {
            finish();
        }
    }
}
