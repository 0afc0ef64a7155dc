/*
 * Retrofit declarations for the account's purchases: list them and register new ones, and both
 * calls answer with a purchase list.
 */
package api;

import com.fenteria.backend.domain.Purchase;
import com.fenteria.backend.domain.RegisterPurchaseRequest;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The account's purchases.
 * Every authenticated call carries the session token in the Authorization header.
 */
public interface SessionApi {
    /**
     * Retrofit drops a null query value, so a null deviceId requests the list with no deviceId
     * parameter.
     */
    @GET("accounts/{email}/purchases")
    Call<List<Purchase>> getPurchases(@Path("email") String email, @Query("deviceId") String deviceId,
                                      @Header("Authorization") String token);

    /**
     * The parameter order differs from getPurchases: the token comes before the body.
     */
    @POST("accounts/{email}/purchases")
    Call<List<Purchase>> registerPurchases(@Path("email") String email, @Header("Authorization") String token,
                                           @Body List<RegisterPurchaseRequest> requests);
}
