/*
 * Stand-in backend: the account's notifications and the newsletter. A position-trainer line that
 * is due (TrainingRoutes' cards) makes one SR_TRAIN_DUE notification, its payload the JSON of
 * {cardId, bookId}; a newsletter subscription is recorded. Paths and bodies are those of
 * api.AccountConfigApi and api.AccountStatusApi.
 */
package backendstub;

import backendstub.BackendServer.HttpError;
import backendstub.BackendServer.Request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class NotificationRoutes {
    /** A subscription as the app sends it. */
    static class Subscription {
        String email;
        String firstName;
        String lastName;
        String tag;
    }

    private final Data data;
    private final List<TrainingRoutes.Card> cards;
    /** The newsletter's subscriptions, in the order they came. */
    final List<Subscription> subscriptions = new ArrayList<>();

    NotificationRoutes(BackendServer server, Data data, TrainingRoutes training) {
        this.data = data;
        this.cards = training.cards;
        server.route("GET", "/notifications", this::notifications);
        server.route("POST", "/newsletter", this::subscribe);
    }

    /** The e-mail of the request's session: 403 without one. */
    private String email(Request r) {
        String email = r.token() == null ? null : data.tokens.get(r.token());
        if (email == null) throw new HttpError(403, "Not signed in");
        return email.toLowerCase();
    }

    private Object notifications(Request r) {
        String email = email(r);
        long now = System.currentTimeMillis();
        List<Map<String, Object>> list = new ArrayList<>();
        for (TrainingRoutes.Card c : cards) {
            if (!c.email.equals(email) || c.due > now) continue;
            Map<String, String> payload = new LinkedHashMap<>();
            payload.put("cardId", String.valueOf(c.id));
            payload.put("bookId", c.bookId);
            Map<String, Object> n = new LinkedHashMap<>();
            n.put("id", "sr-" + c.id);
            n.put("uid", email);
            n.put("type", "SR_TRAIN_DUE");
            n.put("userNotificationData", BackendServer.GSON.toJson(payload));
            n.put("title", "Time to train: " + (c.title != null ? c.title : c.bookId));
            n.put("createTime", c.due);
            list.add(n);
        }
        return list;
    }

    private Object subscribe(Request r) {
        email(r);
        Subscription s = r.body(Subscription.class);
        if (s.email == null || s.email.trim().isEmpty()) throw new HttpError(400, "An e-mail is required");
        subscriptions.add(s);
        return null;
    }
}
