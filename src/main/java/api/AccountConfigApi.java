package api;

import com.fenteria.backend.domain.UserNotification;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

/**
 * The user's notifications.
 * Every authenticated call carries the session token in the Authorization header.
 */
public interface AccountConfigApi {
    @GET("notifications")
    Call<List<UserNotification>> getNotifications(@Header("Authorization") String token);
}
