package api;

import com.fenteria.backend.domain.UserReadingProgress;
import com.fenteria.backend.domain.UserStreakStats;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Reading progress and the streak stats computed from it.
 * Every authenticated call carries the session token in the Authorization header.
 */
public interface SubscriptionApi {
    @POST("progress")
    Call<Void> trackReadingProgress(@Body List<UserReadingProgress> progress, @Header("Authorization") String token);

    @GET("streakstats")
    Call<UserStreakStats> getStreakStats(@Header("Authorization") String token);
}
