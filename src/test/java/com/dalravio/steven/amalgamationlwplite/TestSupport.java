package com.dalravio.steven.amalgamationlwplite;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperColors;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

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

    /**
     * Binds the service and attaches a wallpaper window to it as the system does, so that the
     * engine it creates gets a surface to draw on. Returns that engine.
     */
    static WallpaperService.Engine attach(Class<? extends WallpaperService> serviceClass) throws Exception {
        WallpaperService service = Robolectric.setupService(serviceClass);
        IWallpaperService binder = IWallpaperService.Stub.asInterface(
                service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)));
        Binder token = new Binder();
        binder.attach(new IWallpaperConnection.Stub() {
            @Override
            public void attachEngine(IWallpaperEngine engine, int displayId) {
            }

            @Override
            public void engineShown(IWallpaperEngine engine) {
            }

            @Override
            public ParcelFileDescriptor setWallpaper(String name) {
                return null;
            }

            @Override
            public void onWallpaperColorsChanged(WallpaperColors colors, int displayId) {
            }

            @Override
            public void onLocalWallpaperColorsChanged(RectF area, WallpaperColors colors, int displayId) {
            }
        }, token, WindowManager.LayoutParams.TYPE_WALLPAPER, true, 320, 480, new Rect(), 0, 1, null);
        idle(0);
        return get(((Map<?, ?>) get(service, "mActiveEngines")).get(token), "mEngine");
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
