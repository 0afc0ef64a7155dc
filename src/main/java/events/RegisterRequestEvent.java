package events;

import android.app.Activity;

import com.fenteria.backend.domain.RegisterAccountRequest;

/**
 * Asks for a new account to be registered. showDialogAfterError reopens the registration dialog
 * when the server refuses the address.
 */
public class RegisterRequestEvent {

    private final RegisterAccountRequest request;
    private final Activity activity;
    private final boolean showDialogAfterError;

    public RegisterRequestEvent(RegisterAccountRequest request, Activity activity, boolean showDialogAfterError) {
        this.request = request;
        this.activity = activity;
        this.showDialogAfterError = showDialogAfterError;
    }

    public RegisterAccountRequest getRequest() {
        return request;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isShowDialogAfterError() {
        return showDialogAfterError;
    }
}
