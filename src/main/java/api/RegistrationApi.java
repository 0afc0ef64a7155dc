/*
 * Retrofit declarations for guess-the-move scores: fetch all of them, fetch one by play type, or
 * save a list.
 */
package api;

import com.fenteria.backend.domain.GTMScoreDTO;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Guess-the-move scores.
 * Every authenticated call carries the session token in the Authorization header.
 */
public interface RegistrationApi {
    @GET("gtmscores")
    Call<List<GTMScoreDTO>> getGtmScores(@Header("Authorization") String token);

    @GET("gtmscores/{playType}")
    Call<GTMScoreDTO> getGtmScore(@Path("playType") String playType, @Header("Authorization") String token);

    /**
     * merge is a primitive, so every save carries merge=true or merge=false in the query string;
     * it can never be left out.
     */
    @POST("gtmscores")
    Call<Void> saveGtmScores(@Body List<GTMScoreDTO> scores, @Header("Authorization") String token,
                             @Query("merge") boolean merge);
}
