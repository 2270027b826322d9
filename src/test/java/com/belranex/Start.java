/*
 * Shared Robolectric harness. It keeps one static BackendStub for the run, and launch() replays
 * the launcher's chain of started activities. await() pumps the main looper until a condition
 * holds, and the start test prints and renders the screen it lands on. Other test classes call
 * startBackend from their own @BeforeClass before launching anything.
 */
package com.belranex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import backend.BackendStub;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * The start: runs the app under Robolectric as its launcher starts it, against the backend
 * stand-in (started first), follows the activities it opens, prints the texts of the screen it lands on and
 * writes a picture of it to target/start.png.
 * Run it with: mvn -q -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Null until startBackend runs; static, so it outlives every test class that uses it.
     */
    private static BackendStub backend;

    /**
     * Starts the backend stand-in once per run and points ApiClient's base-URL setting at it. Call
     * it from @BeforeClass: the app reads the setting when Robolectric creates it for each test.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        // Repeat calls do nothing. The seed path is relative to the working directory, the project
        // root under Maven.
        if (backend == null) {
            backend = BackendStub.start("stubs/backend/seed.json");
            System.setProperty("belranex.api.url", backend.baseUrl());
        }
    }

    static BackendStub backend() {
        return backend;
    }

    /** The stand-in's records of a kind that belong to the user. */
    static List<JsonObject> records(String kind, int userId) {
        // user_id must equal JsonPrimitive(userId), a number of that value; records without
        // user_id never match.
        return backend.records(kind).stream()
                .filter(r -> new JsonPrimitive(userId).equals(r.get("user_id"))).collect(Collectors.toList());
    }

    /** Runs the main looper until the condition holds (server replies arrive on other threads). */
    static void await(BooleanSupplier condition) {
        // The condition is checked before each pass, so one that already holds returns at once
        // without idling or sleeping.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idleMainLooper();
            try {
                // Sleeping gives OkHttp threads time to post their replies for the next idle pass.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero size, so a window that was never laid out falls back
        // to 1 by 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality 100 is ignored; the path is relative to the working
            // directory.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Starts the launcher activity and follows each activity it starts; returns the last one. */
    static Activity launch() {
        Activity activity = open(MainActivity.class, null).get();
        Intent next;
        // Stops at the first implicit intent, one with no component, since only a named class can
        // be built. Each screen is built with the intent that started it.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
            try {
                activity = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return activity;
    }

    /** Runs an activity's start as Android does: one that finishes in onCreate is not resumed. */
    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        // An activity that finishes in onCreate skips start and resume, as on a device; idling
        // then runs whatever the lifecycle posted.
        if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
        idleMainLooper();
        return controller;
    }

    static void printTexts(View view) {
        // A view that isn't visible skips its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
