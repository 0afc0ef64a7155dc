package api;

import com.fenteria.backend.domain.UserBookConfig;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The user's book configs (folder, chapter, place, counts).
 * Every authenticated call carries the session token in the Authorization header.
 */
public interface ProfileApi {
    @GET("bookconfigs")
    Call<List<UserBookConfig>> getUserBookConfigs(@Header("Authorization") String token);

    @POST("bookconfigs")
    Call<Void> saveUserBookConfigs(@Body List<UserBookConfig> configs, @Header("Authorization") String token);
}
