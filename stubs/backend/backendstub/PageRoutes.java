/*
 * Stand-in backend: the reader's web pages, plain HTML. The book details page
 * (/reader/book-details.html?id=, the catalogue's bookDetailsURL) shows a catalogue entry, its rating
 * and the reviews posted to this server, and the Buy link that BookDetailsFragment intercepts
 * (onBuyButton). The position search page (/positionsearch, PositionSearchFragment) is a form for a
 * FEN (filled from ?fen=), posted back to itself, since the fragment holds every link it is shown;
 * the answer lists the books one of whose games (data/books/<id>/ pages: hidden FENn and MOVETEXTn
 * inputs, played through with chesspresso) reaches the same placement of the pieces with the same
 * side to move, each as the /reader?book=<id> link that the fragment turns into the book.
 */
package backendstub;

import backendstub.BackendServer.Html;
import backendstub.BackendServer.Request;

import chesspresso.game.Game;
import chesspresso.pgn.PGNReader;
import chesspresso.pgn.PGNSyntaxError;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

class PageRoutes {
    private static final Pattern MOVETEXT = Pattern.compile("id=\"MOVETEXT(\\d+)\" value=\"([^\"]*)\"");

    private final Data data;
    private final BookRoutes store;
    private final Path books;

    PageRoutes(BackendServer server, Data data, BookRoutes store, Path books) {
        this.data = data;
        this.store = store;
        this.books = books;
        server.route("GET", "/reader/book-details.html", this::details);
        server.route("GET", "/positionsearch", r -> search(r.query("fen"), false));
        server.route("POST", "/positionsearch", r -> search(r.query("fen"), true));
    }

    private static String esc(Object text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Html page(String title, String body) {
        return new Html("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>\n<body>\n"
                + "<h1>" + esc(title) + "</h1>\n" + body + "</body></html>\n");
    }

    private Object details(Request r) {
        Map<String, Object> book = store.book(String.valueOf(r.query("id")));
        StringBuilder body = new StringBuilder();
        body.append("<p>").append(esc(book.get("author"))).append(" · ").append(esc(book.get("publisher"))).append("</p>\n");
        body.append("<p>").append(esc(book.get("rev"))).append("</p>\n");
        double rating = ((Number) book.get("rating")).doubleValue(), reviews = ((Number) book.get("reviews")).doubleValue();
        body.append("<p>").append(reviews > 0 ? Math.round(rating / reviews * 10) / 10.0 + "★ (" + (int) reviews + " reviews)"
                : "No reviews yet").append("</p>\n");
        for (SyncRoutes.Store store : data.sync.values()) {
            for (JsonObject review : store.reviews.values()) {
                if (!String.valueOf(book.get("id")).equalsIgnoreCase(review.get("bookId").getAsString())) continue;
                body.append("<blockquote><b>").append(esc(review.get("rating"))).append("★ ").append(esc(review.get("title").getAsString()))
                        .append("</b><br>").append(esc(review.get("description").getAsString())).append("</blockquote>\n");
            }
        }
        body.append("<p><a href=\"onBuyButton\">Buy</a></p>\n");
        return page(String.valueOf(book.get("title")), body.toString());
    }

    private Object search(String fen, boolean submitted) {
        StringBuilder body = new StringBuilder("<form method=\"post\" action=\"/positionsearch\">\n<input name=\"fen\" size=\"60\" value=\""
                + esc(fen == null ? "" : fen) + "\">\n<input type=\"submit\" value=\"Search\">\n</form>\n");
        if (submitted && fen != null) {
            StringBuilder found = new StringBuilder();
            for (Map<String, Object> book : store.catalogue) {
                if (reaches(books.resolve(String.valueOf(book.get("id"))), fen)) {
                    found.append("<li><a href=\"/reader?book=").append(URLEncoder.encode(String.valueOf(book.get("id")), StandardCharsets.UTF_8).replace("+", "%20"))
                            .append("\">").append(esc(book.get("title"))).append("</a></li>\n");
                }
            }
            body.append(found.length() > 0 ? "<ul>\n" + found + "</ul>\n" : "<p>No book holds this position.</p>\n");
        }
        return page("Position search", body.toString());
    }

    /** The placement and the side to move of a FEN. */
    private static String key(String fen) {
        String[] fields = fen.trim().split("\\s+");
        return fields[0] + " " + (fields.length > 1 ? fields[1] : "w");
    }

    /** Whether a game of the book's pages reaches the position of fen. */
    private static boolean reaches(Path dir, String fen) {
        String wanted = key(fen);
        try (Stream<Path> pages = Files.exists(dir) ? Files.list(dir) : Stream.empty()) {
            for (Path page : (Iterable<Path>) pages::iterator) {
                String html = Files.readString(page);
                Matcher moves = MOVETEXT.matcher(html);
                while (moves.find()) {
                    Matcher start = Pattern.compile("id=\"FEN" + moves.group(1) + "\" value=\"([^\"]*)\"").matcher(html);
                    String pgn = (start.find() ? "[FEN \"" + start.group(1) + "\"]\n\n" : "") + moves.group(2) + " *";
                    Game game = new PGNReader(new ByteArrayInputStream(pgn.getBytes(StandardCharsets.UTF_8)), page.toString()).parseGame();
                    do {
                        if (key(game.getPosition().getFEN()).equals(wanted)) return true;
                    } while (game.goForward());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (PGNSyntaxError e) {
            throw new IllegalStateException(e);
        }
        return false;
    }
}
