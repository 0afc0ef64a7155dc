/*
 * Stand-in backend: Chess Publishing. The subscription login that chesspub.LoginTask reads (GET
 * /chesspub/login?username=..&password=.. answering {"error":"1"} or the account's "sections" mask
 * and "expires" date, dd/MM/yyyy; the app judges the expiry), the book list of
 * BookStorageApi.getChessPubBooks with each book's section, and the books' files, made on request
 * by BookZips: a zip of the book's pages (data/chesspub/<id>/) under the app's password for bought
 * books without details, and a cover. Accounts and books come from data/chesspub.json.
 */
package backendstub;

import backendstub.BackendServer.HttpError;
import backendstub.BackendServer.Request;

import com.fenteria.util.AppConstants;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class ChessPubRoutes {
    /** A subscriber: the sections bit mask (section n is bit n-1) and the end of the subscription. */
    static class Account {
        String username;
        String password;
        String sections;
        String expires;
    }

    static class Book {
        String id;
        int sectionId;
        String title;
        String author;
        String dateUploaded;
    }

    static class Catalogue {
        List<Account> accounts = new ArrayList<>();
        List<Book> books = new ArrayList<>();
    }

    private final BackendServer server;
    private final Catalogue catalogue;
    /** data/chesspub: a folder of pages per book. */
    private final Path pages;

    ChessPubRoutes(BackendServer server, Path dataDir) throws IOException {
        this.server = server;
        pages = dataDir.resolve("chesspub");
        try (Reader in = Files.newBufferedReader(dataDir.resolve("chesspub.json"), StandardCharsets.UTF_8)) {
            catalogue = BackendServer.GSON.fromJson(in, Catalogue.class);
        }
        server.route("GET", "/chesspub/login", this::login);
        server.route("GET", "/chesspub/books", r -> books());
        server.route("GET", "/chesspub/files/{name}", this::file);
    }

    /** Wrong or unknown credentials answer error "1"; otherwise the account's sections and expiry. */
    private Object login(Request r) {
        String username = r.query("username"), password = r.query("password");
        Map<String, String> answer = new LinkedHashMap<>();
        for (Account a : catalogue.accounts) {
            if (a.username.equalsIgnoreCase(username == null ? "" : username) && a.password.equals(password)) {
                answer.put("sections", a.sections);
                answer.put("expires", a.expires);
                return answer;
            }
        }
        answer.put("error", "1");
        return answer;
    }

    /** Every book of every section, as the app's CPBook reads it; the app keeps those of its sections. */
    private Object books() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Book b : catalogue.books) {
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("id", b.id);
            v.put("sectionId", b.sectionId);
            v.put("icon", server.url() + "/chesspub/files/" + b.id + ".png");
            v.put("title", b.title);
            v.put("author", b.author);
            v.put("path", server.url() + "/chesspub/files/" + b.id + ".zip");
            v.put("dateUploaded", b.dateUploaded);
            list.add(v);
        }
        return list;
    }

    /** A book's zip or cover, made when asked for (AppConstants, read by zip, loads then). */
    private Object file(Request r) {
        try {
            for (Book b : catalogue.books) {
                if (r.var("name").equals(b.id + ".zip")) return zip(b);
                if (r.var("name").equals(b.id + ".png")) return BookZips.cover(b.id);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        throw new HttpError(404, "No such file");
    }

    /** The book's pages (data/chesspub/<id>/0.html, 1.html ...) in BookZips' zip under AppConstants.DEFAULT_PASSWORD. */
    private byte[] zip(Book book) throws IOException {
        Path dir = pages.resolve(book.id);
        try (Stream<Path> files = Files.list(dir)) {
            List<String> names = files.map(f -> f.getFileName().toString())
                    .sorted(Comparator.comparingInt(f -> Integer.parseInt(f.replace(".html", ""))))
                    .collect(Collectors.toList());
            return BookZips.zip(dir, names, AppConstants.DEFAULT_PASSWORD);
        }
    }
}
