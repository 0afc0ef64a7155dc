package api;

import com.fenteria.backend.domain.ChapterMarkups;
import com.fenteria.backend.domain.CreateMarkupRequest;
import com.fenteria.backend.domain.DeleteMarkupRequest;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Text marks of a chapter, keyed by uid_bookId_chapter.
 * Every authenticated call carries the session token in the Authorization header.
 */
public interface BookApi {
    @GET("markups/{key}")
    Call<ChapterMarkups> getChapterMarkups(@Path("key") String key, @Header("Authorization") String token);

    @POST("markups")
    Call<Void> createMarkups(@Body List<CreateMarkupRequest> requests, @Header("Authorization") String token);

    @HTTP(method = "DELETE", path = "markups", hasBody = true)
    Call<Void> deleteMarkups(@Body List<DeleteMarkupRequest> requests, @Header("Authorization") String token);
}
