/*
 * Stand-in backend: what the app's syncers send and pull, kept per account (in memory, as Data):
 * notes, bookmarks, chapter marks, reviews, user book configs, reading progress with the streak
 * stats computed from it, guess-the-move scores, puzzle history and chapter statuses. Each change
 * moves the matching last-change time of the account config, which the syncers compare with the
 * time they last pulled. Paths and bodies are those of api.PurchaseSyncApi, PurchaseApi, BookApi,
 * PasswordApi, ProfileApi, SubscriptionApi, RegistrationApi and UserBookApi.
 */
package backendstub;

import backendstub.BackendServer.HttpError;
import backendstub.BackendServer.Request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Every route first resolves the caller through account(), which maps the request's session token
 * to an e-mail in Data.tokens and answers 403 without a session or when a path e-mail names
 * another account; store() then takes or creates that account's Store in Data.sync, keyed by the
 * account's stored e-mail. Entries are held as the JSON objects the app sent, with a few fields
 * added or merged. Saves and deletes of notes, bookmarks, reviews, book configs and guess-the-move
 * scores call changed(), which stamps the named config time with the current clock. Markups,
 * progress and puzzle saves do not call changed(). TrainingRoutes writes puzzle results through
 * the same static helpers that the puzzle routes use.
 */
class SyncRoutes {
    /** One account's synced data; entries are kept as the JSON the app sent. */
    static class Store {
        final Map<String, JsonObject> notes = new LinkedHashMap<>();
        final Map<String, JsonObject> bookmarks = new LinkedHashMap<>();
        /** Marks by chapter key (uid_bookId_chapter), then mark id. */
        final Map<String, Map<String, JsonObject>> markups = new LinkedHashMap<>();
        final Map<String, JsonObject> reviews = new LinkedHashMap<>();
        /** By lowercased book id. */
        final Map<String, JsonObject> bookConfigs = new LinkedHashMap<>();
        final List<JsonObject> progress = new ArrayList<>();
        final Map<String, JsonObject> gtmScores = new LinkedHashMap<>();
        /** By bookId-chapterNo. */
        final Map<String, JsonObject> puzzleHistory = new LinkedHashMap<>();
        /** By book id, then chapter number. */
        final Map<String, Map<Integer, JsonObject>> puzzleStatuses = new LinkedHashMap<>();
    }

    private static final String READ_TIME_FORMAT = "dd/MM/yyyy, HH:mm:ss";
    private final Data data;

    SyncRoutes(BackendServer server, Data data) {
        this.data = data;
        server.route("GET", "/notes", r -> new ArrayList<>(store(r).notes.values()));
        server.route("POST", "/notes", this::saveNotes);
        server.route("DELETE", "/notes", this::deleteNotes);
        server.route("GET", "/accounts/{email}/bookmarks", r -> bookmarks(store(r)));
        server.route("POST", "/accounts/{email}/bookmarks", this::saveBookmark);
        server.route("POST", "/accounts/{email}/bookmarks/sync", this::syncBookmarks);
        server.route("DELETE", "/bookmarks", this::deleteBookmarks);
        server.route("GET", "/markups/{key}", this::chapterMarkups);
        server.route("POST", "/markups", this::createMarkups);
        server.route("DELETE", "/markups", this::deleteMarkups);
        server.route("GET", "/reviews", r -> new ArrayList<>(store(r).reviews.values()));
        server.route("GET", "/books/{bookId}/review", r -> review(store(r), r.var("bookId")));
        server.route("POST", "/books/{bookId}/review", this::postReview);
        server.route("PUT", "/reviews/{reviewId}", this::updateReview);
        server.route("DELETE", "/reviews/{reviewId}", this::deleteReview);
        server.route("GET", "/bookconfigs", r -> new ArrayList<>(store(r).bookConfigs.values()));
        server.route("POST", "/bookconfigs", this::saveBookConfigs);
        server.route("POST", "/progress", this::trackProgress);
        server.route("GET", "/streakstats", this::streakStats);
        server.route("GET", "/gtmscores", r -> new ArrayList<>(store(r).gtmScores.values()));
        server.route("POST", "/gtmscores", this::saveGtmScores);
        server.route("GET", "/accounts/{email}/puzzles/history", this::puzzleHistory);
        server.route("POST", "/accounts/{email}/puzzles/history", this::savePuzzleHistory);
        server.route("POST", "/accounts/{email}/puzzles/statuses", this::savePuzzleStatuses);
    }

    /** The signed-in account of the request's token (and of the path's e-mail, when it has one). */
    private Data.Account account(Request r) {
        String email = r.token() == null ? null : data.tokens.get(r.token());
        if (email == null) throw new HttpError(403, "Not signed in");
        if (r.var("email") != null && !email.equalsIgnoreCase(r.var("email"))) {
            throw new HttpError(403, "Not your account");
        }
        return data.account(email);
    }

    private Store store(Request r) {
        return store(data, account(r));
    }

    static Store store(Data data, Data.Account account) {
        return data.sync.computeIfAbsent(account.email, k -> new Store());
    }

    private void changed(Request r, String configTime) {
        account(r).config.put(configTime, System.currentTimeMillis());
    }

    private static JsonArray array(Request r) {
        return r.body(JsonArray.class);
    }

    private static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject required(JsonObject o, String what) {
        if (o == null) throw new HttpError(404, "No such " + what);
        return o;
    }

    // Notes: saved by their id, which the app makes.

    private Object saveNotes(Request r) {
        Store store = store(r);
        for (JsonElement e : array(r)) {
            JsonObject note = e.getAsJsonObject();
            String id = string(note, "id");
            if (id == null) throw new HttpError(400, "A note id is required");
            note.addProperty("email", account(r).email);
            if (string(note, "updated") == null) note.addProperty("updated", System.currentTimeMillis());
            store.notes.put(id, note);
        }
        changed(r, "lastNotesChangeTime");
        return null;
    }

    private Object deleteNotes(Request r) {
        Store store = store(r);
        for (JsonElement id : array(r)) store.notes.remove(id.getAsString());
        changed(r, "lastNotesChangeTime");
        return null;
    }

    // Bookmarks: the server gives each new one its id.

    private static Map<String, Object> bookmarks(Store store) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("entries", new ArrayList<>(store.bookmarks.values()));
        return answer;
    }

    private JsonObject putBookmark(Store store, JsonObject bookmark) {
        if (string(bookmark, "id") == null) bookmark.addProperty("id", UUID.randomUUID().toString());
        store.bookmarks.put(string(bookmark, "id"), bookmark);
        return bookmark;
    }

    private Object saveBookmark(Request r) {
        JsonObject saved = putBookmark(store(r), r.body(JsonObject.class));
        changed(r, "lastBookmarksChangeTime");
        return saved;
    }

    /** Saves each bookmark; answers them with their server ids. */
    private Object syncBookmarks(Request r) {
        Store store = store(r);
        List<JsonObject> saved = new ArrayList<>();
        for (JsonElement e : array(r)) saved.add(putBookmark(store, e.getAsJsonObject()));
        changed(r, "lastBookmarksChangeTime");
        return saved;
    }

    private Object deleteBookmarks(Request r) {
        Store store = store(r);
        for (JsonElement id : array(r)) store.bookmarks.remove(id.getAsString());
        changed(r, "lastBookmarksChangeTime");
        return null;
    }

    // Chapter marks, under the key uid_bookId_chapter (uid: the account's Firebase UID, else its
    // lowercased e-mail).

    private static String uid(Data.Account account) {
        return account.firebaseUID == null || account.firebaseUID.isEmpty()
                ? account.email.toLowerCase() : account.firebaseUID;
    }

    private Object chapterMarkups(Request r) {
        Data.Account account = account(r);
        String key = r.var("key");
        if (!key.startsWith(uid(account) + "_")) throw new HttpError(403, "Not your marks");
        Map<String, JsonObject> marks = store(data, account).markups.get(key);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("markups", marks == null ? new ArrayList<>() : new ArrayList<>(marks.values()));
        return answer;
    }

    private Object createMarkups(Request r) {
        Data.Account account = account(r);
        Store store = store(data, account);
        for (JsonElement e : array(r)) {
            JsonObject request = e.getAsJsonObject();
            String id = string(request, "markupId");
            if (id == null) throw new HttpError(400, "A mark id is required");
            String key = uid(account) + "_" + String.valueOf(string(request, "bookId")).toLowerCase()
                    + "_" + string(request, "chapter");
            JsonObject mark = new JsonObject();
            mark.addProperty("id", id);
            mark.addProperty("type", string(request, "type"));
            mark.add("data", request.get("data"));
            store.markups.computeIfAbsent(key, k -> new LinkedHashMap<>()).put(id, mark);
        }
        return null;
    }

    private Object deleteMarkups(Request r) {
        Store store = store(r);
        for (JsonElement e : array(r)) {
            String id = string(e.getAsJsonObject(), "markUUID");
            for (Map<String, JsonObject> marks : store.markups.values()) marks.remove(id);
        }
        return null;
    }

    // Reviews: one per book.

    private static JsonObject review(Store store, String bookId) {
        for (JsonObject review : store.reviews.values()) {
            if (bookId.equalsIgnoreCase(string(review, "bookId"))) return review;
        }
        throw new HttpError(404, "No review of this book");
    }

    private static void fill(JsonObject review, JsonObject post) {
        review.add("rating", post.get("rating"));
        review.add("title", post.get("title"));
        review.add("description", post.get("text"));
    }

    private Object postReview(Request r) {
        Store store = store(r);
        JsonObject review;
        try {
            review = review(store, r.var("bookId"));
        } catch (HttpError none) {
            review = new JsonObject();
            review.addProperty("id", UUID.randomUUID().toString());
            review.addProperty("bookId", r.var("bookId"));
            store.reviews.put(string(review, "id"), review);
        }
        fill(review, r.body(JsonObject.class));
        changed(r, "lastReviewUpdateTime");
        return review;
    }

    private Object updateReview(Request r) {
        JsonObject review = required(store(r).reviews.get(r.var("reviewId")), "review");
        fill(review, r.body(JsonObject.class));
        changed(r, "lastReviewUpdateTime");
        return review;
    }

    private Object deleteReview(Request r) {
        required(store(r).reviews.remove(r.var("reviewId")), "review");
        changed(r, "lastReviewUpdateTime");
        return null;
    }

    // User book configs (folder, chapter, place, counts).

    private Object saveBookConfigs(Request r) {
        Store store = store(r);
        for (JsonElement e : array(r)) {
            JsonObject config = e.getAsJsonObject();
            String bookId = string(config, "bookId");
            if (bookId == null) throw new HttpError(400, "A book id is required");
            store.bookConfigs.put(bookId.toLowerCase(), config);
        }
        changed(r, "lastUserBookConfigUpdateTime");
        return null;
    }

    // Reading progress and the streak stats over the days read.

    private Object trackProgress(Request r) {
        Store store = store(r);
        for (JsonElement e : array(r)) {
            JsonObject period = e.getAsJsonObject();
            readTime(string(period, "startTime"));
            readTime(string(period, "endTime"));
            store.progress.add(period);
        }
        return null;
    }

    private static long readTime(String text) {
        try {
            return new SimpleDateFormat(READ_TIME_FORMAT, Locale.US).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            throw new HttpError(400, "Times are written " + READ_TIME_FORMAT);
        }
    }

    private Object streakStats(Request r) {
        Data.Account account = account(r);
        TreeSet<LocalDate> days = new TreeSet<>();
        Set<String> books = new TreeSet<>(), chapters = new TreeSet<>();
        long millisRead = 0;
        for (JsonObject period : store(data, account).progress) {
            String start = string(period, "startTime");
            days.add(LocalDate.of(Integer.parseInt(start.substring(6, 10)),
                    Integer.parseInt(start.substring(3, 5)), Integer.parseInt(start.substring(0, 2))));
            millisRead += Math.max(0, readTime(string(period, "endTime")) - readTime(start));
            books.add(string(period, "bookId"));
            chapters.add(string(period, "bookId") + "-" + string(period, "lastReadChapter"));
        }
        // Runs of consecutive days; the current one counts only if it reaches today or yesterday.
        List<LocalDate> run = new ArrayList<>(), best = new ArrayList<>();
        for (LocalDate day : days) {
            if (!run.isEmpty() && !run.get(run.size() - 1).plusDays(1).equals(day)) run = new ArrayList<>();
            run.add(day);
            if (run.size() > best.size()) best = run;
        }
        boolean current = !days.isEmpty() && !days.last().isBefore(LocalDate.now().minusDays(1));
        Map<String, Object> stats = new LinkedHashMap<>();
        stats.put("userId", account.email);
        stats.put("consecutiveDaysRead", current ? run.size() : 0);
        stats.put("latestReadDay", days.isEmpty() ? null : days.last().toString());
        stats.put("currentStreakDates", current ? strings(run) : new HashSet<>());
        stats.put("highestStreakDays", best.size());
        stats.put("highestStreakDates", strings(best));
        stats.put("allReadDates", strings(days));
        stats.put("sumMinsRead", millisRead / 60000);
        stats.put("booksRead", books);
        stats.put("chaptersRead", chapters);
        return stats;
    }

    private static Set<String> strings(Iterable<LocalDate> days) {
        Set<String> set = new TreeSet<>();
        for (LocalDate day : days) set.add(day.toString());
        return set;
    }

    // Guess-the-move scores, one per book: a merge adds the sent score to the stored one (the
    // first sync of an install), otherwise the sent score replaces it.

    private Object saveGtmScores(Request r) {
        Store store = store(r);
        boolean merge = Boolean.parseBoolean(r.query("merge"));
        for (JsonElement e : array(r)) {
            JsonObject score = e.getAsJsonObject();
            String bookId = string(score, "bookId");
            if (bookId == null) throw new HttpError(400, "A book id is required");
            JsonObject stored = store.gtmScores.get(bookId);
            if (merge && stored != null) {
                for (String sum : new String[]{"correct", "attempts", "duration"}) {
                    score.addProperty(sum, number(score, sum) + number(stored, sum));
                }
                if (stored.has("createdOn") && !stored.get("createdOn").isJsonNull()) {
                    score.addProperty("createdOn", Math.min(number(score, "createdOn"), number(stored, "createdOn")));
                }
                score.addProperty("lastUpdate", Math.max(number(score, "lastUpdate"), number(stored, "lastUpdate")));
            }
            store.gtmScores.put(bookId, score);
        }
        changed(r, "lastGtmScoreUpdateTime");
        return null;
    }

    private static long number(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    // Puzzle history (per book chapter, by puzzle index) and chapter statuses.

    private Object puzzleHistory(Request r) {
        long from = r.query("from") == null ? 0 : Long.parseLong(r.query("from"));
        List<JsonObject> answer = new ArrayList<>();
        for (JsonObject history : store(r).puzzleHistory.values()) {
            if (number(history, "lastUpdatedTimestamp") > from) answer.add(history);
        }
        return answer;
    }

    private Object savePuzzleHistory(Request r) {
        Store store = store(r);
        for (JsonElement e : array(r)) putPuzzleHistory(store, e.getAsJsonObject());
        return null;
    }

    /** Also where TrainingRoutes keeps a solving's puzzle status. */
    static void putPuzzleHistory(Store store, JsonObject sent) {
        String key = string(sent, "bookId") + "-" + number(sent, "chapterNo");
        JsonObject history = store.puzzleHistory.computeIfAbsent(key, k -> {
            JsonObject h = new JsonObject();
            h.add("bookId", sent.get("bookId"));
            h.add("chapterNo", sent.get("chapterNo"));
            h.add("puzzleStatus", new JsonArray());
            return h;
        });
        JsonArray statuses = history.getAsJsonArray("puzzleStatus");
        for (JsonElement s : sent.getAsJsonArray("puzzleStatus")) {
            long index = number(s.getAsJsonObject(), "puzzleIndex");
            for (int i = statuses.size() - 1; i >= 0; i--) {
                if (number(statuses.get(i).getAsJsonObject(), "puzzleIndex") == index) statuses.remove(i);
            }
            statuses.add(s);
        }
        history.addProperty("lastUpdatedTimestamp", System.currentTimeMillis());
    }

    private Object savePuzzleStatuses(Request r) {
        Store store = store(r);
        Map<String, List<JsonObject>> body = r.body(new TypeToken<Map<String, List<JsonObject>>>() {}.getType());
        for (Map.Entry<String, List<JsonObject>> book : body.entrySet()) {
            for (JsonObject status : book.getValue()) putChapterStatus(store, book.getKey(), status);
        }
        return null;
    }

    /** Also where TrainingRoutes keeps a solving's chapter status. */
    static void putChapterStatus(Store store, String bookId, JsonObject status) {
        status.addProperty("lastUpdated", System.currentTimeMillis());
        store.puzzleStatuses.computeIfAbsent(bookId, k -> new LinkedHashMap<>()).put((int) number(status, "chapterNo"), status);
    }
}
