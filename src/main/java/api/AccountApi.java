/*
 * Retrofit endpoint declarations for an account's lifecycle; each method returns an unsent Call
 * that the caller must execute or enqueue, and each Call can run only once. Login, register,
 * validation mail and password reset take no token, so they work before a session exists. The
 * other calls name the account by its e-mail in the path.
 */
package api;

import com.fenteria.backend.domain.Account;
import com.fenteria.backend.domain.AccountConfig;
import com.fenteria.backend.domain.Credentials;
import com.fenteria.backend.domain.LoginResponse;
import com.fenteria.backend.domain.RegisterAccountRequest;
import com.fenteria.backend.domain.ResetPasswordRequest;
import com.fenteria.backend.domain.UpdateAccountRequest;
import com.fenteria.backend.domain.User;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Accounts: login, sign-up, profile, validation mail and password reset.
 * Every authenticated call carries the session token in the Authorization header.
 */
public interface AccountApi {
    /**
     * LoginResponse is the type BackendUtils writes to account.db as JSON, and the type it reads
     * the saved account back from.
     */
    @POST("accounts/login")
    Call<LoginResponse> login(@Body Credentials credentials);

    @GET("accounts/{email}")
    Call<Account> getAccount(@Path("email") String email, @Header("Authorization") String token);

    @GET("accounts/{email}/config")
    Call<AccountConfig> getAccountConfig(@Path("email") String email, @Header("Authorization") String token);

    @GET("accounts/{email}/user")
    Call<User> getUser(@Path("email") String email, @Header("Authorization") String token);

    @POST("accounts")
    Call<Account> register(@Body RegisterAccountRequest request);

    /**
     * Carries both a body and the token; Retrofit rejects a null body with an exception before
     * anything is sent.
     */
    @PUT("accounts/{email}")
    Call<Account> updateAccount(@Path("email") String email, @Body UpdateAccountRequest request,
                                @Header("Authorization") String token);

    @POST("accounts/{email}/validation-email")
    Call<Void> sendValidationEmail(@Path("email") String email);

    @POST("accounts/password-reset")
    Call<Void> resetPassword(@Body ResetPasswordRequest request);
}
