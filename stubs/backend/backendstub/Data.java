/*
 * Stand-in backend: the data it serves. Seeded from the JSON files of its data folder
 * (accounts.json, devices.json, purchases.json) and then kept in memory, so each start begins
 * from the same state. Also records what a real server would only send out (mails).
 */
package backendstub;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Data {
    /** An account as stored: the app's Account fields plus password and device limit. */
    public static class Account {
        public String email;
        public String password;
        public String firstName;
        public String lastName;
        public String mobile;
        public Boolean emailValidated = false;
        public String status = "ENABLED";
        public String firebaseUID;
        public int maxDevices = 2;
        /** The account config's last-change times, by name (lastNotesChangeTime ...). */
        public Map<String, Long> config = new HashMap<>();
    }

    public static class Device {
        public String id;
        public String email;
        public String platform = "ANDROID";
        public String osVersion;
        public String cloudMessagingToken;
        public String type = "UNKNOWN";
        public long created;
        public long updated;
        public String status;
    }

    public static class Purchase {
        public String productId;
        public String accountEmail;
        public BigDecimal amount;
        public String localAmount;
        public String deviceId;
        public String storeValidationData;
        public String store;
        public String status = "COMPLETED";
        public long created;
        public long updated;
    }

    /** A mail the server would have sent. */
    public static class Mail {
        public final String to;
        public final String kind;
        public final String text;

        Mail(String to, String kind, String text) {
            this.to = to;
            this.kind = kind;
            this.text = text;
        }
    }

    public final Map<String, Account> accounts = new HashMap<>();
    public final List<Device> devices;
    public final List<Purchase> purchases;
    /** Session token to account e-mail. */
    public final Map<String, String> tokens = new HashMap<>();
    public final List<Mail> mails = new ArrayList<>();
    /** Each account's synced data (SyncRoutes), by e-mail. */
    final Map<String, SyncRoutes.Store> sync = new HashMap<>();

    Data(Path dir) throws IOException {
        for (Account a : this.<List<Account>>read(dir.resolve("accounts.json"), new TypeToken<List<Account>>() {})) {
            accounts.put(a.email.toLowerCase(), a);
        }
        devices = read(dir.resolve("devices.json"), new TypeToken<List<Device>>() {});
        purchases = read(dir.resolve("purchases.json"), new TypeToken<List<Purchase>>() {});
    }

    private <T> T read(Path file, TypeToken<T> type) throws IOException {
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return BackendServer.GSON.fromJson(in, type.getType());
        }
    }

    public Account account(String email) {
        return email == null ? null : accounts.get(email.toLowerCase());
    }

    public void mail(String to, String kind, String text) {
        mails.add(new Mail(to, kind, text));
    }
}
