package api;

import com.fenteria.backend.domain.Book;
import com.fenteria.backend.domain.BookDetailsRequest;
import com.fenteria.backend.domain.CPBook;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Books in storage: the catalogue file (at a full url), a book's zip url and password, and the
 * Chess Publishing list.
 * Every authenticated call carries the session token in the Authorization header.
 */
public interface BookStorageApi {
    @GET
    Call<List<Book>> getBooks(@Url String url, @Query("since") Long since);

    @POST("accounts/{email}/books/details")
    Call<Book> getBookDetails(@Header("Authorization") String token, @Path("email") String email,
                              @Body BookDetailsRequest request);

    @POST("books/details")
    Call<Book> getBookDetailsByPurchaseToken(@Body BookDetailsRequest request);

    @GET("chesspub/books")
    Call<List<CPBook>> getChessPubBooks();
}
