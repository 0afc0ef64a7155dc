/*
 * Its one test starts a BackendServer, points the app's native library dir at the build's jniLibs,
 * sets up each manifest content provider, and then launches the launcher activity. follow turns
 * the starts Robolectric records into real activity controllers and tears down finishing
 * activities, returning results to their callers; it runs after the launch and again after each
 * tap. The stack of Shown records is the only state they share, with the top activity first. At
 * the end the top screen is dumped and drawn, and the server is stopped in finally whatever
 * happens.
 */
package com.fenteria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Deque;

import backendstub.BackendServer;

/**
 * Runs the app as Android would start it from the launcher, for the README's start command (not a
 * test of its own): the stand-in server on the port of fenteria.server, the manifest's launcher
 * activity started, each activity it starts followed (results go back to the caller, finished
 * ones are destroyed), and the screen reached printed as a view tree and saved as a PNG.
 * -Dfenteria.tap=id1,id2 taps those views (by id name; "back" presses Back) one per screen reached.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    /**
     * One live activity: its controller, the Shown that started it and the request code it was
     * started with; the launcher start uses -1 and no caller.
     */
    private static class Shown {
        final ActivityController<? extends Activity> controller;
        final Shown caller;
        final int requestCode;

        Shown(ActivityController<? extends Activity> controller, Shown caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    /**
     * push adds at the head and peek reads it, so the head is always the activity on screen.
     */
    private final Deque<Shown> stack = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        // The default address is also written back to the property so the app reads the same
        // server; the port is taken from it, 8080 for the default.
        String server = System.getProperty("fenteria.server", "http://127.0.0.1:8080");
        System.setProperty("fenteria.server", server);
        BackendServer backend = BackendServer.start(URI.create(server).getPort(), Paths.get("stubs/backend/data"));
        try {
            Context app = RuntimeEnvironment.getApplication();
            // What the installer sets: where the app's native libraries (the engine) were unpacked.
            File build = new File(RunApp.class.getResource("/com/android/tools/test_config.properties").toURI())
                    .getParentFile().getParentFile().getParentFile().getParentFile().getParentFile();
            // The resource sits at com/android/tools/test_config.properties, so five getParentFile
            // steps climb tools, android, com, the classpath root and one level more, reaching the
            // dir that also receives app-screen.png.
            app.getApplicationInfo().nativeLibraryDir = new File(build, "jniLibs").getPath();

            // The process starts with the manifest's content providers (the start-up of WorkManager).
            for (ProviderInfo provider : app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                // Each provider class is loaded by its manifest name and created with its
                // authority, as the process would before any activity; an unloadable name ends the
                // run.
                @SuppressWarnings("unchecked")
                Class<? extends ContentProvider> type = (Class<? extends ContentProvider>) Class.forName(provider.name);
                Robolectric.setupContentProvider(type, provider.authority);
            }
            // Request code -1 means no result is delivered back when this activity finishes.
            launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
            follow();
            String taps = System.getProperty("fenteria.tap", "");
            // An empty property splits into one empty string, which is skipped, as are blanks
            // between commas.
            for (String tap : taps.split(",")) {
                if (tap.isEmpty()) continue;
                Activity top = stack.peek().activity();
                System.out.println("== tap " + tap + " on " + top.getClass().getSimpleName());
                if (tap.equals("back")) {
                    top.onBackPressed();
                } else {
                    View target = findView(top, tap);
                    if (target == null) throw new AssertionError("no view " + tap + " on " + top.getClass().getName());
                    // Clicking may start or finish activities, which only follow then turns into
                    // real screens.
                    target.performClick();
                }
                follow();
            }
            show(new File(build, "app-screen.png"));
        } finally {
            backend.stop();
        }
    }

    private void launch(Intent intent, Shown caller, int requestCode) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("== start " + cls.getSimpleName());
        // setup brings the new activity through create, start and resume before it becomes the
        // head of the stack.
        stack.push(new Shown(Robolectric.buildActivity(cls, intent).setup(), caller, requestCode));
    }

    /** Runs the app until nothing has changed for 2 s: started activities come up, finished ones go. */
    private void follow() throws Exception {
        // The loop ends once 2 s pass with no start or finish, or as soon as every activity has
        // finished.
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 2000 && !stack.isEmpty()) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            // The loops walk snapshots because launch pushes and the second loop removes entries
            // from the deque while they run.
            for (Shown shown : stack.toArray(new Shown[0])) {
                // Each call takes one recorded start, so an activity that started several at once
                // has them picked up over later passes.
                ShadowActivity.IntentForResult next = shadowOf(shown.activity()).getNextStartedActivityForResult();
                if (next != null && next.intent.getComponent() == null) {
                    // not one of the app's activities (a system screen such as the permission request)
                    System.out.println("== asks the system: " + next.intent.getAction());
                } else if (next != null) {
                    Shown top = stack.peek();
                    // The covered top is paused and stopped unless it is finishing already, in
                    // which case the loop below destroys it.
                    if (!top.activity().isFinishing()) top.controller.pause().stop();
                    // The caller recorded is the activity that asked, which need not be the top,
                    // so its result reaches the right one.
                    launch(next.intent, shown, next.requestCode);
                    changed = true;
                }
            }
            for (Shown shown : stack.toArray(new Shown[0])) {
                if (!shown.activity().isFinishing()) continue;
                boolean wasTop = stack.peek() == shown;
                stack.remove(shown);
                ShadowActivity finished = shadowOf(shown.activity());
                // A result goes back only for a start with a request code of 0 or more, and only
                // while the caller is still alive on the stack.
                if (shown.caller != null && shown.requestCode >= 0 && stack.contains(shown.caller)) {
                    shadowOf(shown.caller.activity()).receiveResult(shown.activity().getIntent(),
                            finished.getResultCode(), finished.getResultIntent());
                }
                System.out.println("== finish " + shown.activity().getClass().getSimpleName());
                // Only the top was still resumed; the others were already paused and stopped when
                // they were covered.
                if (wasTop) shown.controller.pause();
                shown.controller.stop().destroy();
                if (wasTop && !stack.isEmpty() && !stack.peek().activity().isFinishing()) {
                    // The activity revealed was stopped when it was covered, so it is restarted
                    // and resumed, unless it is finishing too.
                    stack.peek().controller.restart().resume();
                }
                changed = true;
            }
            if (changed) quietSince = System.currentTimeMillis();
            // The sleep gives background threads time to post work to the main looper before the
            // next idle.
            Thread.sleep(20);
        }
    }

    private static View findView(Activity activity, String idName) {
        // An unknown name gives id 0, which matches no view, so findView returns null and run
        // fails with the view's name.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is searched first, so a tap reaches the dialog's button rather than a
        // view underneath it.
        if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) return dialog.findViewById(id);
        return activity.findViewById(id);
    }

    private void show(File png) throws Exception {
        if (stack.isEmpty()) {
            System.out.println("== the app closed");
            return;
        }
        Activity top = stack.peek().activity();
        View root = top.getWindow().getDecorView();
        System.out.println("== showing " + top.getClass().getName());
        dump(root, "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            dump(dialog.getWindow().getDecorView(), "");
        }
        // The bitmap is sized to the decor view of the top activity; a dialog is printed above but
        // not drawn into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen saved to " + png);
    }

    private static void dump(View view, String indent) {
        // An invisible view is skipped with its whole subtree, since its children are never
        // visited.
        if (view.getVisibility() != View.VISIBLE) return;
        // Each line is the indent, the class name, then "#" and the id name, then the quoted text
        // if there is any; each level adds two spaces.
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                // an id made in code
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
