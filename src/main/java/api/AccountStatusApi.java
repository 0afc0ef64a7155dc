package api;

import com.fenteria.backend.domain.NewsletterRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Newsletter subscription.
 * Every authenticated call carries the session token in the Authorization header.
 */
public interface AccountStatusApi {
    @POST("newsletter")
    Call<Void> subscribeNewsletter(@Body NewsletterRequest request, @Header("Authorization") String token);
}
