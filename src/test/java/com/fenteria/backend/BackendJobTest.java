package com.fenteria.backend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.fenteria.backend.domain.RegisterAccountRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import backendstub.BackendServer;
import events.DeviceEvent;
import events.LoginRequestEvent;
import events.LogoutEvent;
import events.MessageEvent;
import events.ProgressEvent;

/**
 * Base of the account-job tests: the stand-in server in this process (its address set in
 * fenteria.server before ApiClient reads it), a host activity with the backend event handler
 * registered as the app's screens do (BackendClient.login at start), and the events the jobs post.
 */
public abstract class BackendJobTest {
    static BackendServer server;

    AppCompatActivity activity;
    boolean authRequired;
    final List<Object> posted = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null) {
            server = BackendServer.start(0, Paths.get("stubs/backend/data"));
            System.setProperty("fenteria.server", server.url());
        }
    }

    @Before
    public void startApp() {
        BackendClient.clearSession();
        BackendClient.accountState = null;
        BackendClient.overrideEmail = null;
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        EventBus.getDefault().register(this);
        BackendClient.login(activity, true, () -> authRequired = true);
    }

    @After
    public void stopApp() {
        EventBus.getDefault().unregister(this);
        BackendClient.clearSession();
    }

    @Subscribe
    public void onEvent(MessageEvent e) {
        posted.add(e);
    }

    @Subscribe
    public void onEvent(ProgressEvent e) {
        posted.add(e);
    }

    @Subscribe
    public void onEvent(DeviceEvent e) {
        posted.add(e);
    }

    @Subscribe
    public void onEvent(LogoutEvent e) {
        posted.add(e);
    }

    /** Runs the main looper, where the answers arrive, until cond holds (10 s at most). */
    static void await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10_000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The message of the first MessageEvent posted, once there is one. */
    String awaitMessage() {
        await(() -> posted.stream().anyMatch(e -> e instanceof MessageEvent));
        return posted.stream().filter(e -> e instanceof MessageEvent).map(e -> ((MessageEvent) e).getMessage())
                .findFirst().get();
    }

    /** A new account on the server (e-mail not yet validated); returns its e-mail. */
    static String newAccount(String password) throws IOException {
        RegisterAccountRequest request = new RegisterAccountRequest();
        request.setEmail("u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com");
        request.setPassword(password);
        return ApiClient.accountApi.register(request).execute().body().getEmail();
    }

    /** Signs in as the app's sign-in submit does, and waits until this device is known. */
    void signIn(String email, String password) {
        EventBus.getDefault().post(new LoginRequestEvent(email, password));
        await(() -> BackendClient.isLoggedIn() && BackendClient.accountState.getDevice() != null);
    }
}
