/*
 * Retrofit declarations for tactics: fetch a chapter's puzzles, submit a solve (answered with
 * SolvingStats), and read or save the account's puzzle history and per-chapter statuses. The
 * sample flag is a primitive, so each puzzle fetch and each solve carries sample=true or
 * sample=false.
 */
package api;

import com.fenteria.backend.domain.PuzzleSolving;
import com.fenteria.backend.domain.PuzzlesResponse;
import com.fenteria.backend.domain.SolvingStats;
import com.fenteria.backend.domain.UserPuzzleChapterStatus;
import com.fenteria.backend.domain.UserPuzzleHistory;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Tactics: a chapter's puzzles, solving results, history and statuses. getPuzzles is also sent
 * without a token.
 * Every authenticated call carries the session token in the Authorization header.
 */
public interface UserBookApi {
    /**
     * Retrofit skips a null header value, so passing a null token sends the request with no
     * Authorization header at all.
     */
    @GET("puzzles/{bookId}/{chapter}")
    Call<PuzzlesResponse> getPuzzles(@Path("bookId") String bookId, @Path("chapter") String chapter,
                                     @Query("sample") boolean isSample, @Header("Authorization") String token);

    @POST("puzzles/solving")
    Call<SolvingStats> submitSolving(@Body PuzzleSolving solving, @Query("sample") boolean isSample,
                                     @Header("Authorization") String token);

    /**
     * fromDate is sent as the caller gives it; a null value drops the from parameter.
     */
    @GET("accounts/{email}/puzzles/history")
    Call<List<UserPuzzleHistory>> getPuzzleHistory(@Path("email") String email, @Query("from") String fromDate,
                                                   @Header("Authorization") String token);

    @POST("accounts/{email}/puzzles/history")
    Call<Void> savePuzzleHistory(@Path("email") String email, @Body List<UserPuzzleHistory> history,
                                 @Header("Authorization") String token);

    /**
     * Statuses are a map with string keys, each key holding a list of chapter statuses, and the
     * map is serialized as one JSON object.
     */
    @POST("accounts/{email}/puzzles/statuses")
    Call<Void> saveUserPuzzleStatuses(@Path("email") String email,
                                      @Body Map<String, List<UserPuzzleChapterStatus>> statuses,
                                      @Header("Authorization") String token);
}
