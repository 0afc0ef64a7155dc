/*
 * Retrofit declarations for the account's bookmarks: load all, save one, sync a list (answered
 * with a list of bookmarks) and delete by id.
 */
package api;

import com.fenteria.backend.domain.Bookmark;
import com.fenteria.backend.domain.Bookmarks;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The account's bookmarks.
 * Every authenticated call carries the session token in the Authorization header.
 */
public interface PurchaseApi {
    @GET("accounts/{email}/bookmarks")
    Call<Bookmarks> getBookmarks(@Path("email") String email, @Header("Authorization") String token);

    @POST("accounts/{email}/bookmarks")
    Call<Bookmark> saveBookmark(@Path("email") String email, @Body Bookmark bookmark,
                                @Header("Authorization") String token);

    @POST("accounts/{email}/bookmarks/sync")
    Call<List<Bookmark>> syncBookmarks(@Path("email") String email, @Body List<Bookmark> bookmarks,
                                       @Header("Authorization") String token);

    @HTTP(method = "DELETE", path = "bookmarks", hasBody = true)
    Call<Void> deleteBookmarks(@Body List<String> ids, @Header("Authorization") String token);
}
