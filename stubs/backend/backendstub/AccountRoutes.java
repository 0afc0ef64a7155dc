/*
 * Stand-in backend: accounts (login with a session token, sign-up, profile, validation mail,
 * password reset), the account config, the account's devices with its device limit, and its
 * purchases. Paths and bodies are those of api.AccountApi, api.ProductApi and api.SessionApi.
 */
package backendstub;

import backendstub.BackendServer.HttpError;
import backendstub.BackendServer.Request;

import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Serves the account, device and purchase paths on the given BackendServer, keeping its state in
 * the shared Data (tokens, accounts, devices, purchases) plus a per-instance map of failed logins
 * keyed by lower-cased e-mail. A login first drops failures older than 15 minutes and refuses with
 * 429 once 5 remain, before the password is checked; a good password clears them and maps a new
 * UUID token to the account. The routes that go through signedIn need that token's e-mail to match
 * the path's account, ignoring case. A new device is enabled only while the account's enabled
 * devices number fewer than maxDevices, and enabling one later fails with 409 at that limit.
 * Purchases are matched to existing records by product id, ignoring case, so a product is recorded
 * once per account.
 */
class AccountRoutes {
    /** Failed logins of one address within this window beyond the limit are refused with 429. */
    static final int MAX_FAILED_LOGINS = 5;
    static final long FAILED_LOGIN_WINDOW_MS = 15 * 60 * 1000L;
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final Data data;
    private final Map<String, List<Long>> failedLogins = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    AccountRoutes(BackendServer server, Data data) {
        this.data = data;
        server.route("POST", "/accounts/login", this::login);
        server.route("POST", "/accounts", this::register);
        server.route("POST", "/accounts/password-reset", this::resetPassword);
        server.route("GET", "/accounts/{email}", r -> view(signedIn(r)));
        server.route("PUT", "/accounts/{email}", this::update);
        server.route("GET", "/accounts/{email}/config", r -> config(signedIn(r)));
        server.route("GET", "/accounts/{email}/user", r -> user(signedIn(r)));
        server.route("POST", "/accounts/{email}/validation-email", this::validationMail);
        server.route("GET", "/accounts/{email}/devices/{id}", r -> device(signedIn(r), r.var("id")));
        server.route("POST", "/accounts/{email}/devices", this::registerDevice);
        server.route("PUT", "/accounts/{email}/devices/{id}/enable", this::enableDevice);
        server.route("PUT", "/accounts/{email}/devices/{id}", this::updateDevice);
        server.route("DELETE", "/accounts/{email}/devices/{id}", this::removeDevice);
        server.route("GET", "/accounts/{email}/purchases", r -> purchases(signedIn(r)));
        server.route("POST", "/accounts/{email}/purchases", this::registerPurchases);
    }

    /** The account of the path, when the request's token belongs to it: 403 otherwise, 404 if none. */
    Data.Account signedIn(Request r) {
        String tokenEmail = r.token() == null ? null : data.tokens.get(r.token());
        if (tokenEmail == null) throw new HttpError(403, "Not signed in");
        Data.Account account = data.account(r.var("email"));
        if (account == null) throw new HttpError(404, "No such account");
        if (!account.email.equalsIgnoreCase(tokenEmail)) throw new HttpError(403, "Not your account");
        return account;
    }

    private Object login(Request r) {
        Map<String, String> body = r.body(new TypeToken<Map<String, String>>() {}.getType());
        String email = body.get("email"), password = body.get("password");
        if (email == null || email.trim().isEmpty() || password == null || password.isEmpty()) {
            throw new HttpError(400, "E-mail and password are required");
        }
        List<Long> failures = failedLogins.computeIfAbsent(email.toLowerCase(), k -> new ArrayList<>());
        long now = System.currentTimeMillis();
        failures.removeIf(t -> now - t > FAILED_LOGIN_WINDOW_MS);
        if (failures.size() >= MAX_FAILED_LOGINS) throw new HttpError(429, "Too many attempts, try again later");
        Data.Account account = data.account(email);
        if (account == null || !account.password.equals(password)) {
            failures.add(now);
            throw new HttpError(401, "Wrong e-mail or password");
        }
        failures.clear();
        if ("DISABLED".equals(account.status)) throw new HttpError(403, "This account is disabled");
        String token = UUID.randomUUID().toString();
        data.tokens.put(token, account.email);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("account", view(account));
        answer.put("accountConfig", config(account));
        List<String> ids = new ArrayList<>();
        for (Data.Purchase p : purchases(account)) ids.add(p.productId);
        answer.put("purchases", ids);
        answer.put("token", token);
        answer.put("userBookConfigs", SyncRoutes.store(data, account).bookConfigs.values());
        return answer;
    }

    private Object register(Request r) {
        Map<String, String> body = r.body(new TypeToken<Map<String, String>>() {}.getType());
        String email = body.get("email");
        if (email == null || !EMAIL.matcher(email).matches()) throw new HttpError(400, "A valid e-mail is required");
        checkPassword(body.get("password"));
        if (data.account(email) != null) throw new HttpError(409, "E-mail already registered");
        Data.Account account = new Data.Account();
        account.email = email.toLowerCase();
        account.password = body.get("password");
        account.firstName = body.get("firstName");
        account.lastName = body.get("lastName");
        data.accounts.put(account.email, account);
        return view(account);
    }

    private Object update(Request r) {
        Data.Account account = signedIn(r);
        Map<String, String> body = r.body(new TypeToken<Map<String, String>>() {}.getType());
        String password = body.get("password");
        if (password != null && !password.isEmpty()) {
            checkPassword(password);
            account.password = password;
        }
        account.firstName = body.get("firstName");
        account.lastName = body.get("lastName");
        return view(account);
    }

    private Object validationMail(Request r) {
        Data.Account account = data.account(r.var("email"));
        if (account == null) throw new HttpError(404, "No such account");
        data.mail(account.email, "validation", "Confirm your e-mail address " + account.email);
        return null;
    }

    /** Sets a new random password and mails it. */
    private Object resetPassword(Request r) {
        Map<String, String> body = r.body(new TypeToken<Map<String, String>>() {}.getType());
        Data.Account account = data.account(body.get("email"));
        if (account == null) throw new HttpError(400, "No account with this e-mail");
        StringBuilder password = new StringBuilder();
        String chars = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        for (int i = 0; i < 10; i++) password.append(chars.charAt(random.nextInt(chars.length())));
        account.password = password.toString();
        data.mail(account.email, "password-reset", "Your new password: " + account.password);
        return null;
    }

    private static void checkPassword(String password) {
        if (password == null || password.length() < 6) throw new HttpError(400, "The password needs at least 6 characters");
    }

    private Object registerDevice(Request r) {
        Data.Account account = signedIn(r);
        Map<String, Object> body = r.body(new TypeToken<Map<String, Object>>() {}.getType());
        String id = (String) body.get("id");
        if (id == null || id.isEmpty()) throw new HttpError(400, "A device id is required");
        Data.Device device = findDevice(account, id);
        if (device == null) {
            device = new Data.Device();
            device.id = id;
            device.email = account.email;
            device.created = System.currentTimeMillis();
            boolean autoEnable = !Boolean.FALSE.equals(body.get("autoEnable"));
            device.status = autoEnable && enabledDevices(account) < account.maxDevices ? "ENABLED" : "DISABLED";
            data.devices.add(device);
        }
        device.osVersion = (String) body.get("osVersion");
        device.cloudMessagingToken = (String) body.get("cloudMessagingToken");
        device.updated = System.currentTimeMillis();
        return device;
    }

    private Object enableDevice(Request r) {
        Data.Account account = signedIn(r);
        Data.Device device = device(account, r.var("id"));
        if (!"ENABLED".equals(device.status)) {
            if (enabledDevices(account) >= account.maxDevices) throw new HttpError(409, "Maximum devices reached");
            device.status = "ENABLED";
            device.updated = System.currentTimeMillis();
        }
        return null;
    }

    private Object updateDevice(Request r) {
        Data.Device device = device(signedIn(r), r.var("id"));
        Map<String, String> body = r.body(new TypeToken<Map<String, String>>() {}.getType());
        device.osVersion = body.get("osVersion");
        device.cloudMessagingToken = body.get("cloudMessagingToken");
        device.updated = System.currentTimeMillis();
        return null;
    }

    private Object removeDevice(Request r) {
        data.devices.remove(device(signedIn(r), r.var("id")));
        return null;
    }

    private Data.Device device(Data.Account account, String id) {
        Data.Device device = findDevice(account, id);
        if (device == null) throw new HttpError(404, "No such device");
        return device;
    }

    private Data.Device findDevice(Data.Account account, String id) {
        for (Data.Device d : data.devices) {
            if (d.email.equalsIgnoreCase(account.email) && d.id.equals(id)) return d;
        }
        return null;
    }

    private int enabledDevices(Data.Account account) {
        int n = 0;
        for (Data.Device d : data.devices) {
            if (d.email.equalsIgnoreCase(account.email) && "ENABLED".equals(d.status)) n++;
        }
        return n;
    }

    private List<Data.Purchase> purchases(Data.Account account) {
        List<Data.Purchase> list = new ArrayList<>();
        for (Data.Purchase p : data.purchases) {
            if (p.accountEmail.equalsIgnoreCase(account.email)) list.add(p);
        }
        return list;
    }

    /** Records each purchase once per account and product; answers the account's records of them. */
    private Object registerPurchases(Request r) {
        Data.Account account = signedIn(r);
        List<Map<String, Object>> body = r.body(new TypeToken<List<Map<String, Object>>>() {}.getType());
        List<Data.Purchase> answer = new ArrayList<>();
        for (Map<String, Object> item : body) {
            String productId = (String) item.get("productId");
            if (productId == null) throw new HttpError(400, "A product id is required");
            Data.Purchase purchase = null;
            for (Data.Purchase p : purchases(account)) {
                if (p.productId.equalsIgnoreCase(productId)) purchase = p;
            }
            if (purchase == null) {
                purchase = new Data.Purchase();
                purchase.productId = productId.toLowerCase();
                purchase.accountEmail = account.email;
                purchase.amount = item.get("amount") == null ? null : new BigDecimal(item.get("amount").toString());
                purchase.localAmount = (String) item.get("localAmount");
                purchase.deviceId = (String) item.get("deviceId");
                purchase.storeValidationData = (String) item.get("validationData");
                purchase.store = (String) item.get("store");
                purchase.created = purchase.updated = System.currentTimeMillis();
                data.purchases.add(purchase);
            }
            answer.add(purchase);
        }
        return answer;
    }

    /** The account as the app's Account reads it (no password). */
    private static Map<String, Object> view(Data.Account a) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("email", a.email);
        v.put("firstName", a.firstName);
        v.put("lastName", a.lastName);
        v.put("mobile", a.mobile);
        v.put("emailValidated", a.emailValidated);
        v.put("status", a.status);
        v.put("firebaseUID", a.firebaseUID);
        return v;
    }

    private static Map<String, Long> config(Data.Account a) {
        return a.config;
    }

    private static Map<String, Object> user(Data.Account a) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("mobile", a.mobile);
        return v;
    }
}
