package api;

import com.fenteria.backend.domain.Book;
import com.fenteria.backend.domain.BookReview;
import com.fenteria.backend.domain.PostBookReview;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * The user's book reviews.
 * Every authenticated call carries the session token in the Authorization header.
 */
public interface PasswordApi {
    @GET("reviews")
    Call<List<BookReview>> getReviews(@Header("Authorization") String token);

    @GET("books/{bookId}/review")
    Call<BookReview> getReview(@Path("bookId") String bookId, @Header("Authorization") String token);

    @POST("books/{bookId}/review")
    Call<BookReview> postReview(@Path("bookId") String bookId, @Body PostBookReview review,
                                @Header("Authorization") String token);

    @PUT("reviews/{reviewId}")
    Call<BookReview> updateReview(@Path("reviewId") String reviewId, @Body PostBookReview review,
                                  @Header("Authorization") String token);

    /** Deletes the review: its only caller, ReviewSync, removes a deleted review on the server. */
    @DELETE("reviews/{reviewId}")
    Call<Book> getReviewDetails(@Path("reviewId") String reviewId, @Header("Authorization") String token);
}
