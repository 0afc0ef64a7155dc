/*
 * Retrofit declarations for the position trainer of one book: request a line, submit an action on
 * a line, list the cards, and submit a card or a review.
 */
package api;

import com.fenteria.backend.domain.SRLineActionResponse;
import com.fenteria.backend.domain.SpacedRepCard;
import com.fenteria.backend.domain.SpacedRepReviewData;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Position trainer (spaced repetition): lines due, cards and reviews.
 * Every authenticated call carries the session token in the Authorization header.
 */
public interface ResetApi {
    @GET("sr/{bookId}/line")
    Call<SRLineActionResponse> requestLine(@Path("bookId") String bookId, @Header("Authorization") String token);

    /**
     * The POST has no body: apart from the token, the book and line ids in the path are the whole
     * request.
     */
    @POST("sr/{bookId}/lines/{lineId}")
    Call<SRLineActionResponse> submitAction(@Path("bookId") String bookId, @Path("lineId") String lineId,
                                            @Header("Authorization") String token);

    @GET("sr/{bookId}/cards")
    Call<List<SpacedRepCard>> getSpacedRepCards(@Path("bookId") String bookId, @Header("Authorization") String token);

    /**
     * These two paths carry no book id, and both answer with the same SRLineActionResponse type as
     * requestLine.
     */
    @POST("sr/cards")
    Call<SRLineActionResponse> submitCard(@Body SpacedRepCard card, @Header("Authorization") String token);

    @POST("sr/reviews")
    Call<SRLineActionResponse> submitReview(@Body SpacedRepReviewData review, @Header("Authorization") String token);
}
