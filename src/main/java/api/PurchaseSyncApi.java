package api;

import com.fenteria.backend.domain.Note;

import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The user's notes.
 * Every authenticated call carries the session token in the Authorization header.
 */
public interface PurchaseSyncApi {
    @GET("notes")
    Call<Set<Note>> getNotes(@Header("Authorization") String token);

    @POST("notes")
    Call<Void> saveNotes(@Body List<Note> notes, @Header("Authorization") String token);

    @HTTP(method = "DELETE", path = "notes", hasBody = true)
    Call<Void> deleteNotes(@Body List<String> ids, @Header("Authorization") String token);
}
