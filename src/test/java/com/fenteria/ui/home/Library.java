package com.fenteria.ui.home;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.fenteria.backend.BackendClient;
import com.fenteria.backend.BackendJobTest;
import com.fenteria.book.BookDatabase;
import com.fenteria.login.LoginPreferences;
import com.fenteria.store.StoreCache;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import backendstub.BackendServer;

/**
 * For the tests of the home screen and its tabs: a fresh install against the stand-in server, the
 * library opened as the start path opens it, and the main looper run until what is awaited holds.
 */
public final class Library {
    private Library() {}

    /** The app's singletons do not outlive a test, as they would not outlive a reinstall. */
    public static void freshInstall() throws Exception {
        Field db = BookDatabase.class.getDeclaredField("INSTANCE");
        db.setAccessible(true);
        db.set(null, null);
        Field store = Class.forName(StoreCache.class.getName() + "$InstanceHolder").getDeclaredField("INSTANCE");
        store.setAccessible(true);
        Constructor<StoreCache> empty = StoreCache.class.getDeclaredConstructor();
        empty.setAccessible(true);
        store.set(null, empty.newInstance());
        for (String name : new String[] {"sDefaultInstance", "sDelegatedInstance"}) {
            Field workManager = WorkManagerImpl.class.getDeclaredField(name);
            workManager.setAccessible(true);
            workManager.set(null, null);
        }
        Field startup = AppInitializer.class.getDeclaredField("sInstance");
        startup.setAccessible(true);
        startup.set(null, null);
        // as the app's process starts: the manifest's start-up provider (WorkManager)
        Robolectric.setupContentProvider(InitializationProvider.class, "com.fenteria.androidx-startup");
        BackendClient.clearSession();
        BackendClient.accountState = null;
        LibraryActivity.bookListOpen = false;
        LibraryActivity.searchQuery = null;
        BackendJobTest.startServer();
    }

    /** The requests the stand-in server has served, as "METHOD /path". */
    public static List<String> serverLog() throws Exception {
        Field server = BackendJobTest.class.getDeclaredField("server");
        server.setAccessible(true);
        List<String> log = ((BackendServer) server.get(null)).log;
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** The library of a user who skipped login, as StartActivity opens it. */
    public static ActivityController<LibraryActivity> open() {
        LoginPreferences.setLoggedInSkipped(RuntimeEnvironment.getApplication());
        ActivityController<LibraryActivity> library = Robolectric.buildActivity(LibraryActivity.class).setup();
        // the system's notification-permission screen it asks for is not one of the app's
        ShadowActivity shadow = shadowOf(library.get());
        while (shadow.peekNextStartedActivity() != null && shadow.peekNextStartedActivity().getComponent() == null) {
            shadow.getNextStartedActivity();
        }
        return library;
    }

    /** Runs the main looper until cond holds (10 s at most). */
    public static void await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The app's activity that activity started next, once there is one (system screens, such as the permission request, are passed over). */
    public static Intent awaitStarted(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        await(() -> {
            while (shadow.peekNextStartedActivity() != null && shadow.peekNextStartedActivity().getComponent() == null) {
                shadow.getNextStartedActivity();
            }
            return shadow.peekNextStartedActivity() != null;
        });
        return shadow.getNextStartedActivity();
    }

    /** Room refuses the main thread, as the app's callers know. */
    public static <T> T offMain(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        return task.get();
    }

    public static <T extends Fragment> T fragment(LibraryActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** The dialog of the dialog fragment the activity shows under that tag. */
    public static Dialog dialog(LibraryActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return shown == null ? null : ((DialogFragment) shown).getDialog();
    }

    /** Presses a button of an alert dialog (either kind). */
    public static void press(Dialog dialog, int which) {
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of that type under root (a dialog's input, a row's label). */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
