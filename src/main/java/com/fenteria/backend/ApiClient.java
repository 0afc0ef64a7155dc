/*
 * Builds one Retrofit instance when the class loads and exposes one proxy per backend API
 * interface as static fields. Requests go to getBaseUrl(). Bodies are mapped with Gson, the HTTP
 * client comes from BackendUtils.createHttpClient(), and every callback is posted to the main
 * looper. The other helpers build the catalogue and reader addresses from the same getServerUrl()
 * value, so all traffic follows one setting.
 */
package com.fenteria.backend;

import android.os.Handler;
import android.os.Looper;

import api.AccountApi;
import api.AccountConfigApi;
import api.AccountStatusApi;
import api.BookApi;
import api.BookConfigApi;
import api.BookListApi;
import api.BookStorageApi;
import api.PasswordApi;
import api.ProductApi;
import api.ProfileApi;
import api.PurchaseApi;
import api.PurchaseSyncApi;
import api.RegistrationApi;
import api.ResetApi;
import api.SessionApi;
import api.SubscriptionApi;
import api.UserBookApi;

import com.fenteria.util.AppUtils;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Read once at class load. Changing the server property afterwards does not update this value,
     * although getServerUrl() itself reads the property on every call.
     */
    public static final String STORAGE_BASE_URL = getServerUrl();

    /**
     * Built during static initialization, so the server property must be set before any code first
     * touches ApiClient. Every proxy below shares this instance and its HTTP client.
     */
    private static Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(getBaseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .client(BackendUtils.createHttpClient())
            // callbacks on the main thread, as Retrofit does on a device, on any host
            .callbackExecutor(new Handler(Looper.getMainLooper())::post)
            .build();

    /**
     * Static fields initialize in textual order, so these proxies must stay below the retrofit
     * field; above it, create would be called on null.
     */
    public static final AccountApi accountApi = retrofit.create(AccountApi.class);
    static final AccountConfigApi profileApi = retrofit.create(AccountConfigApi.class);
    static final BookStorageApi bookConfigApi = retrofit.create(BookStorageApi.class);
    public static final BookApi bookApi = retrofit.create(BookApi.class);
    public static final PurchaseSyncApi purchaseSyncApi = retrofit.create(PurchaseSyncApi.class);
    public static final BookListApi accountConfigApi = retrofit.create(BookListApi.class);
    public static final UserBookApi resetApi = retrofit.create(UserBookApi.class);
    public static final PasswordApi sessionApi = retrofit.create(PasswordApi.class);
    public static final PurchaseApi purchaseApi = retrofit.create(PurchaseApi.class);
    public static final ProfileApi userBookApi = retrofit.create(ProfileApi.class);
    public static final AccountStatusApi bookListApi = retrofit.create(AccountStatusApi.class);
    public static final SubscriptionApi passwordApi = retrofit.create(SubscriptionApi.class);
    public static final ResetApi subscriptionApi = retrofit.create(ResetApi.class);
    public static final BookConfigApi accountStatusApi = retrofit.create(BookConfigApi.class);
    public static final RegistrationApi registrationApi = retrofit.create(RegistrationApi.class);

    public static final ProductApi productApi = retrofit.create(ProductApi.class);
    public static final SessionApi loginApi = retrofit.create(SessionApi.class);

    /**
     * The one setting that points the app at its server: the system property fenteria.server,
     * this machine by default. The API, the catalogue file and the reader pages are all read from
     * there; the environments below are the hosts of the original builds and are not called.
     */
    public static String getServerUrl() {
        return System.getProperty("fenteria.server", "http://127.0.0.1:8080");
    }

    /**
     * Retrofit rejects a base URL whose path does not end in a slash, so one is always appended to
     * the server address.
     */
    public static String getBaseUrl() {
        return getServerUrl() + "/";
    }

    /**
     * The QA and default branches give the same path; only a dev build reads the separate
     * bookreader-dev folder. For example, a dev build gets getServerUrl() followed by
     * /bookreader-dev/books-v2.json.
     */
    public static String getBooksJsonUrl() {
        if (AppUtils.isQaBuild()) {
            return getServerUrl() + "/bookreader/books-v2.json";
        } else if (AppUtils.isDevBuild()) {
            return getServerUrl() + "/bookreader-dev/books-v2.json";
        } else {
            return getServerUrl() + "/bookreader/books-v2.json";
        }
    }

    public static String getReaderBaseUrl() {
        return getServerUrl() + "/reader/";
    }

    /**
     * No code in this class reads baseUrl on either enum, and requests never use these values.
     */
    public enum ServerEnvironment {
        PROD("https://api-v1.bookreader.example/"),
        SANDBOX("https://reader-sandbox-dot-bookreaderbackend.example/"),
        DEVELOP("https://reader-dev-dot-br-backend.example/"),
        LOCALHOST("http://192.168.68.103:8080/");

        private final String baseUrl;

        ServerEnvironment(String baseUrl) {
            this.baseUrl = baseUrl;
        }
    }

    public enum ReaderEnvironment {
        PROD("https://read.bookreader.example/"),
        SANDBOX("https://staging.read.bookreader.example/"),
        DEVELOP("https://dev.read.bookreader.example/"),
        LOCALHOST("http://localhost:39434/");

        private final String baseUrl;

        ReaderEnvironment(String baseUrl) {
            this.baseUrl = baseUrl;
        }
    }
}
