/*
 * Retrofit declarations for the devices under an account: fetch one, register, enable, update and
 * remove. Each call names the account e-mail in the path, and every call except registration also
 * names the device id. Only getDevice and registerDevice return a Device; the others are
 * Call<Void>, so success shows only in the response status.
 */
package api;

import com.fenteria.backend.domain.Device;
import com.fenteria.backend.domain.RegisterDeviceRequest;
import com.fenteria.backend.domain.UpdateDeviceRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * The account's devices.
 * Every authenticated call carries the session token in the Authorization header.
 */
public interface ProductApi {
    @GET("accounts/{email}/devices/{deviceId}")
    Call<Device> getDevice(@Path("email") String email, @Path("deviceId") String deviceId,
                           @Header("Authorization") String token);

    @POST("accounts/{email}/devices")
    Call<Device> registerDevice(@Path("email") String email, @Body RegisterDeviceRequest request,
                                @Header("Authorization") String token);

    /**
     * Enabling is a body-less PUT to its own sub-path, separate from updateDevice, which sends an
     * UpdateDeviceRequest to the device path itself.
     */
    @PUT("accounts/{email}/devices/{deviceId}/enable")
    Call<Void> enableDevice(@Path("email") String email, @Path("deviceId") String deviceId,
                            @Header("Authorization") String token);

    @DELETE("accounts/{email}/devices/{deviceId}")
    Call<Void> removeDevice(@Path("email") String email, @Path("deviceId") String deviceId,
                            @Header("Authorization") String token);

    @PUT("accounts/{email}/devices/{deviceId}")
    Call<Void> updateDevice(@Path("email") String email, @Path("deviceId") String deviceId,
                            @Body UpdateDeviceRequest request, @Header("Authorization") String token);
}
