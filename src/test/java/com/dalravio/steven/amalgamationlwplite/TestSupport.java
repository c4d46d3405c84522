package com.dalravio.steven.amalgamationlwplite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Shared steps of the tests: the app's context, preferences, engines and the main looper. */
final class TestSupport {
    private TestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    /**
     * Each test gets a new application, so the database that DbUtils opened once is dropped, and
     * word fetches run as soon as they are started.
     */
    static void freshApp() throws Exception {
        for (Class<?> c : new Class<?>[] {com.dalravio.steven.amalgamationlwplite.util.DbUtils.class,
                com.dalravio.steven.amalgamationlwp.util.DbUtils.class}) {
            Field db = c.getDeclaredField("db");
            db.setAccessible(true);
            db.set(null, null);
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Creates the service as Android does and asks it for an engine, then lets it settle. */
    static WallpaperService.Engine engine(Class<? extends WallpaperService> service) {
        WallpaperService.Engine engine = Robolectric.setupService(service).onCreateEngine();
        idle(0);
        return engine;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the frames of a visible engine's draw loop one at a time. */
    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    static void taps(WallpaperService.Engine engine, int count) {
        for (int i = 0; i < count; i++) {
            engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        }
        idle(300);
    }

    /** A field of the object or of one of its classes, found by name or, failing that, by type. */
    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name) || f.getType().getSimpleName().equals(name)) {
                    f.setAccessible(true);
                    return (T) f.get(o);
                }
            }
        }
        throw new NoSuchFieldException(name);
    }
}
