package api;

import com.fenteria.backend.domain.Device;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Registers a phone-verified device with a Firebase ID token instead of a session token.
 * Every authenticated call carries the session token in the Authorization header.
 */
public interface BookListApi {
    @POST("devices")
    Call<Device> registerDevice(@Body Device device, @Header("X-Firebase-Token") String idToken);
}
