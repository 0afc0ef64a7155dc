/*
 * Stand-in backend: the book store. The catalogue file books-v2.json (as the storage bucket serves
 * it; the `since` query is ignored, the whole list is the answer), book details (the zip url and
 * its password, api.BookStorageApi) for a book the account owns or whose Play purchase token is
 * given, and the files: a full book only through the link key the details hand out, samples and
 * covers to anyone. The zips are made on request from data/books by BookZips, as the bundled
 * samples are; each book's password is in data/book-keys.json.
 */
package backendstub;

import backendstub.BackendServer.HttpError;
import backendstub.BackendServer.Request;

import com.fenteria.util.AppConstants;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class BookRoutes {
    /** A sample holds the cover, the contents and the first two chapters, as the bundled samples. */
    static final int SAMPLE_PAGES = 4;
    private static final String[] URL_FIELDS = {"icon", "path", "freePath", "bookDetailsURL"};

    private final BackendServer server;
    private final Data data;
    private final AccountRoutes accounts;
    private final Path books;
    final List<Map<String, Object>> catalogue;
    private final Map<String, String> passwords;
    /** Book id to the key of its full-book link; new at each start, like an expiring signed url. */
    private final Map<String, String> linkKeys = new HashMap<>();

    BookRoutes(BackendServer server, Data data, AccountRoutes accounts, Path dataDir) throws IOException {
        this.server = server;
        this.data = data;
        this.accounts = accounts;
        books = dataDir.resolve("books");
        catalogue = read(dataDir.resolve("books-v2.json"), new TypeToken<List<Map<String, Object>>>() {}.getType());
        passwords = read(dataDir.resolve("book-keys.json"), new TypeToken<Map<String, String>>() {}.getType());
        for (String id : passwords.keySet()) linkKeys.put(id, UUID.randomUUID().toString().replace("-", ""));
        server.route("GET", "/bookreader/books-v2.json", r -> catalogue());
        server.route("GET", "/bookreader-dev/books-v2.json", r -> catalogue());
        server.route("POST", "/accounts/{email}/books/details", this::accountDetails);
        server.route("POST", "/books/details", this::purchaseDetails);
        server.route("GET", "/books/files/{file}", r -> {
            throw new HttpError(403, "A book file needs the link of its book details");
        });
        server.route("GET", "/books/files/{key}/{file}", this::bookFile);
        server.route("GET", "/books/samples/{file}", this::sample);
        server.route("GET", "/books/icons/{file}", r -> file(() -> BookZips.cover(bookId(r.var("file")))));
    }

    private static <T> T read(Path file, Type type) throws IOException {
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return BackendServer.GSON.fromJson(in, type);
        }
    }

    private List<Map<String, Object>> catalogue() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> book : catalogue) list.add(entry(book));
        return list;
    }

    /** A catalogue entry with its links on this server. */
    private Map<String, Object> entry(Map<String, Object> book) {
        Map<String, Object> v = new LinkedHashMap<>(book);
        for (String field : URL_FIELDS) {
            Object url = v.get(field);
            if (url instanceof String && ((String) url).startsWith("/")) v.put(field, server.url() + url);
        }
        return v;
    }

    Map<String, Object> book(String id) {
        for (Map<String, Object> book : catalogue) {
            if (String.valueOf(book.get("id")).equalsIgnoreCase(id)) return book;
        }
        throw new HttpError(404, "No such book");
    }

    /** The entry plus the url of the full zip and its password. */
    private Map<String, Object> details(Map<String, Object> book) {
        String id = (String) book.get("id");
        Map<String, Object> v = entry(book);
        v.put("url", server.url() + "/books/files/" + linkKeys.get(id) + "/" + id + ".zip");
        v.put("password", passwords.get(id));
        return v;
    }

    private Map<String, String> detailsRequest(Request r) {
        Map<String, String> body = r.body(new TypeToken<Map<String, String>>() {}.getType());
        if (body.get("bookId") == null) throw new HttpError(400, "A book id is required");
        return body;
    }

    /** Answers only for a completed purchase of the signed-in account. */
    private Object accountDetails(Request r) {
        Data.Account account = accounts.signedIn(r);
        Map<String, Object> book = book(detailsRequest(r).get("bookId"));
        for (Data.Purchase p : data.purchases) {
            if (p.accountEmail.equalsIgnoreCase(account.email) && p.productId.equalsIgnoreCase((String) book.get("id"))
                    && "COMPLETED".equals(p.status)) {
                return details(book);
            }
        }
        throw new HttpError(403, "This book is not in the account's purchases");
    }

    /** Answers for the book of a recorded purchase whose Play token is the credentials. */
    private Object purchaseDetails(Request r) {
        Map<String, String> body = detailsRequest(r);
        Map<String, Object> book = book(body.get("bookId"));
        for (Data.Purchase p : data.purchases) {
            if (p.storeValidationData != null && p.storeValidationData.equals(body.get("credentials"))
                    && p.productId.equalsIgnoreCase((String) book.get("id")) && "COMPLETED".equals(p.status)) {
                return details(book);
            }
        }
        throw new HttpError(403, "No purchase of this book with these credentials");
    }

    private Object bookFile(Request r) {
        String id = bookId(r.var("file"));
        if (!r.var("key").equals(linkKeys.get(id))) throw new HttpError(403, "This link is not valid");
        return file(() -> BookZips.zip(books.resolve(id), pages(id), passwords.get(id).toCharArray()));
    }

    private Object sample(Request r) {
        String id = bookId(r.var("file"));
        return file(() -> BookZips.zip(books.resolve(id), pages(id).subList(0, SAMPLE_PAGES), AppConstants.SAMPLE_PASSWORD));
    }

    private interface FileMaker {
        byte[] make() throws IOException;
    }

    private static byte[] file(FileMaker maker) {
        try {
            return maker.make();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "endgame essentials.zip" gives the id of a book in the catalogue. */
    private String bookId(String file) {
        int dot = file.lastIndexOf('.');
        return (String) book(dot > 0 ? file.substring(0, dot) : file).get("id");
    }

    /** The book's pages in chapter order: 0.html, 1.html, ... */
    private List<String> pages(String id) throws IOException {
        try (Stream<Path> files = Files.list(books.resolve(id))) {
            return files.map(f -> f.getFileName().toString()).filter(f -> f.endsWith(".html"))
                    .sorted((a, b) -> Integer.parseInt(a.replace(".html", "")) - Integer.parseInt(b.replace(".html", "")))
                    .collect(Collectors.toList());
        }
    }
}
