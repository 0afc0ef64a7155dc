package api;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

/**
 * Audio narration: the file names of a chapter's audio.
 * Every authenticated call carries the session token in the Authorization header.
 */
public interface BookConfigApi {
    @GET("audio/{bookId}/{chapterId}")
    Call<List<String>> getAudioManifest(@Path("bookId") String bookId, @Path("chapterId") String chapterId,
                                        @Header("Authorization") String token);
}
