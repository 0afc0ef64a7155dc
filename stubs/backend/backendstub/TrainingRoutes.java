/*
 * Stand-in backend: the training modes. Tactics: a chapter's puzzles (data/puzzles.json) with the
 * account's puzzle and chapter statuses (kept with what the sync sends, SyncRoutes), and solving
 * results, for which the server computes the account's rating (Elo against the puzzle's rating).
 * Position trainer: the account's spaced-repetition cards with their due dates, reviews that
 * reschedule a card (interval doubled after a line played without a mistake, due again at once
 * after one), deletion, and the count of lines due. Paths and bodies are those of api.UserBookApi
 * and api.ResetApi.
 */
package backendstub;

import backendstub.BackendServer.HttpError;
import backendstub.BackendServer.Request;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes share in-memory state that lasts only as long as the server runs. The puzzle list is read
 * once when the object is built, then stats and cards are kept per lower-cased e-mail. The cards
 * list is the same object NotificationRoutes reads to build its due notifications.
 */
class TrainingRoutes {
    /**
     * 86,400,000 ms, which turns a card's intervalDays into a due time.
     */
    static final long DAY_MS = 24 * 60 * 60 * 1000L;
    /** Elo factor of one solving. */
    static final int K = 32;

    static class Puzzle {
        String book;
        String chapter;
        String title;
        String fen;
        String solution;
        Double rating;
        /**
         * Starts at zero and grows by one with every solving from any account, so the count is
         * shared across accounts.
         */
        Long count = 0L;
    }

    static class Solving {
        String fen;
        boolean solved;
        String book;
        String chapter;
        /** Kept with the puzzle history and chapter statuses that the app's sync sends (SyncRoutes). */
        JsonObject puzzleStatus;
        JsonObject chapterStatus;
    }

    static class RatingPoint {
        int rating;
        long dateTime;
    }

    /**
     * Every account starts at 1000; each solving appends one point to history.
     */
    static class Stats {
        double rating = 1000;
        double bestRating = 1000;
        long resolved;
        long failures;
        List<RatingPoint> history = new ArrayList<>();
    }

    /** A card as the app sends and reads it, plus its owner and interval, which are not sent. */
    static class Card {
        long id;
        String bookId;
        String chapter;
        int childIndex;
        String fen;
        String endFen;
        String moves;
        String san;
        int userColor;
        int type;
        String title;
        long due;
        String status;
        long created;
        /**
         * Gson skips transient fields, so the owner and interval are never read from a posted card
         * nor written into an answer; the server alone sets them.
         */
        transient String email;
        transient long intervalDays;
    }

    static class MoveAttempt {
        List<String> userMoves;
        String correctMove;
        int time;
    }

    static class Review {
        List<MoveAttempt> moveAttempts;
        long startTime;
        long endTime;
        long cardId;
        boolean isEarly;
    }

    private final Data data;
    private final List<Puzzle> puzzles;
    private final Map<String, Stats> stats = new HashMap<>();
    final List<Card> cards = new ArrayList<>();
    /**
     * Starts at 1 and is bumped once per added card, so ids are unique for the life of the server.
     */
    private long nextCardId = 1;

    TrainingRoutes(BackendServer server, Data data, Path dataDir) throws IOException {
        this.data = data;
        try (Reader in = Files.newBufferedReader(dataDir.resolve("puzzles.json"), StandardCharsets.UTF_8)) {
            puzzles = BackendServer.GSON.fromJson(in, new TypeToken<List<Puzzle>>() {}.getType());
        }
        server.route("GET", "/puzzles/{bookId}/{chapter}", this::puzzles);
        server.route("POST", "/puzzles/solving", this::solving);
        // A null card makes the answer carry only the count of lines due.
        server.route("GET", "/sr/{bookId}/line", r -> linesDue(email(r), r.var("bookId"), null));
        server.route("GET", "/sr/{bookId}/cards", this::cards);
        server.route("POST", "/sr/cards", this::addCard);
        server.route("POST", "/sr/reviews", this::review);
        server.route("POST", "/sr/{bookId}/lines/{lineId}", this::deleteCard);
    }

    /** The e-mail of the request's session: 403 without one. */
    private String email(Request r) {
        // The e-mail is lower-cased so it matches the owner stored on cards, which is set through
        // this same method.
        String email = r.token() == null ? null : data.tokens.get(r.token());
        if (email == null) throw new HttpError(403, "Not signed in");
        return email.toLowerCase();
    }

    private Object puzzles(Request r) {
        String book = r.var("bookId"), chapter = r.var("chapter");
        Map<String, Object> answer = new LinkedHashMap<>();
        List<Puzzle> list = new ArrayList<>();
        for (Puzzle p : puzzles) {
            // Exact string match; the order is that of puzzles.json.
            if (p.book.equals(book) && p.chapter.equals(chapter)) list.add(p);
        }
        answer.put("puzzles", list);
        // Without a session there are no statuses to return.
        String email = r.token() == null ? null : data.tokens.get(r.token());
        if (email != null) {
            // Statuses are keyed as "book-chapter" for the history and by the chapter parsed as an
            // Integer for chapter statuses, so a signed-in request with a non-numeric chapter
            // throws NumberFormatException. An unknown book falls back to an empty map, which
            // gives a null chapterStatus.
            SyncRoutes.Store store = SyncRoutes.store(data, data.account(email));
            JsonObject history = store.puzzleHistory.get(book + "-" + chapter);
            answer.put("puzzleStatus", history == null ? new JsonArray() : history.get("puzzleStatus"));
            answer.put("chapterStatus", store.puzzleStatuses.getOrDefault(book, new HashMap<>()).get(Integer.valueOf(chapter)));
        }
        return answer;
    }

    private Object solving(Request r) {
        String email = email(r);
        Solving s = r.body(Solving.class);
        Puzzle puzzle = null;
        for (Puzzle p : puzzles) {
            // There is no break, so if several puzzles match, the last one wins.
            if (p.book.equals(s.book) && p.chapter.equals(s.chapter) && p.fen.equals(s.fen)) puzzle = p;
        }
        if (puzzle == null) throw new HttpError(404, "No such puzzle");
        Stats st = stats.computeIfAbsent(email, k -> new Stats());
        // Elo expected score. Example: puzzle 1200 against player 1000 gives 1/(1+10^0.5) ≈ 0.240.
        // A solve then adds 32 × 0.760 ≈ 24.3 (to 1024.3), and a failure subtracts 32 × 0.240 ≈
        // 7.7 (to 992.3).
        double expected = 1 / (1 + Math.pow(10, (puzzle.rating - st.rating) / 400));
        st.rating += K * ((s.solved ? 1 : 0) - expected);
        // bestRating never goes down, even when the rating falls.
        st.bestRating = Math.max(st.bestRating, st.rating);
        if (s.solved) st.resolved++; else st.failures++;
        RatingPoint point = new RatingPoint();
        // The point keeps a rounded integer, while st.rating keeps its fraction for the next
        // update.
        point.rating = (int) Math.round(st.rating);
        point.dateTime = System.currentTimeMillis();
        st.history.add(point);
        puzzle.count++;
        SyncRoutes.Store store = SyncRoutes.store(data, data.account(email));
        if (s.puzzleStatus != null) {
            // The single posted status is wrapped in a one-element puzzleStatus array, in the same
            // shape as a synced history. chapterNo parses the chapter, so a non-numeric chapter
            // throws here.
            JsonObject history = new JsonObject();
            history.addProperty("bookId", s.book);
            history.addProperty("chapterNo", Integer.valueOf(s.chapter));
            history.add("puzzleStatus", new JsonArray());
            history.getAsJsonArray("puzzleStatus").add(s.puzzleStatus);
            SyncRoutes.putPuzzleHistory(store, history);
        }
        if (s.chapterStatus != null) SyncRoutes.putChapterStatus(store, s.book, s.chapterStatus);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("puzzle", puzzle);
        answer.put("stats", st);
        return answer;
    }

    private Object cards(Request r) {
        String email = email(r), book = r.var("bookId");
        List<Card> list = new ArrayList<>();
        for (Card c : cards) {
            if (c.email.equals(email) && c.bookId.equals(book)) list.add(c);
        }
        return list;
    }

    private Object addCard(Request r) {
        String email = email(r);
        Card card = r.body(Card.class);
        // A card missing its book, position or moves, or with blank moves, is refused with 400.
        if (card.bookId == null || card.fen == null || card.moves == null || card.moves.trim().isEmpty()) {
            throw new HttpError(400, "A card needs a book, a position and moves");
        }
        // The server overwrites id, owner, creation time, due time and status, whatever the app
        // sent. intervalDays stays 0 because it is transient.
        card.id = nextCardId++;
        card.email = email;
        card.created = System.currentTimeMillis();
        // A new line is due at once, so it can be trained right away.
        card.due = card.created;
        card.status = "NEW";
        cards.add(card);
        // The new card counts among the lines due, because its due time equals its creation time.
        return linesDue(email, card.bookId, card);
    }

    private Object review(Request r) {
        String email = email(r);
        Review review = r.body(Review.class);
        Card card = find(email, review.cardId);
        // A line is clean only when there is at least one attempt and no attempt has more than one
        // user move. A second move means the first try was wrong, and a missing or empty list
        // counts as not clean.
        boolean clean = review.moveAttempts != null && !review.moveAttempts.isEmpty();
        if (review.moveAttempts != null) {
            for (MoveAttempt a : review.moveAttempts) {
                if (a.userMoves != null && a.userMoves.size() > 1) clean = false;
            }
        }
        // The review's own end time is used when it is positive; otherwise the server clock is
        // used.
        long now = review.endTime > 0 ? review.endTime : System.currentTimeMillis();
        if (clean) {
            // The interval doubles with a floor of one day, so it runs 0 → 1 → 2 → 4 days. For
            // example, intervalDays 2 becomes 4, and due becomes now + 4 × DAY_MS.
            card.intervalDays = Math.max(1, card.intervalDays * 2);
            card.due = now + card.intervalDays * DAY_MS;
            card.status = "REVIEW";
        } else {
            // Resetting to 0 makes the next clean review start again at one day, while the card is
            // due immediately.
            card.intervalDays = 0;
            card.due = now;
            card.status = "LEARNING";
        }
        return linesDue(email, card.bookId, card);
    }

    private Object deleteCard(Request r) {
        String email = email(r);
        // A non-numeric lineId throws NumberFormatException in parseLong, before any lookup.
        Card card = find(email, Long.parseLong(r.var("lineId")));
        cards.remove(card);
        // The count is taken after removal and uses the path's bookId, while the removed card is
        // still returned.
        return linesDue(email, r.var("bookId"), card);
    }

    /**
     * A card must match both id and owner, so another account's id gets the same 404 as a missing
     * one.
     */
    private Card find(String email, long id) {
        for (Card c : cards) {
            if (c.id == id && c.email.equals(email)) return c;
        }
        throw new HttpError(404, "No such line");
    }

    /** The answer of the card actions: the card and the count of the book's lines due now. */
    private Object linesDue(String email, String book, Card card) {
        long now = System.currentTimeMillis();
        int due = 0;
        for (Card c : cards) {
            // Counts due times at or before now, so new cards and cards reset by a failed review
            // count, while rescheduled ones don't until their day comes.
            if (c.email.equals(email) && c.bookId.equals(book) && c.due <= now) due++;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("linesDue", due);
        answer.put("card", card);
        return answer;
    }
}
