package com.dalsavex.timerapp;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import app.prefs.PrefsStore;

import com.dalsavex.timerapp.ui.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in the tests, as a JUnit rule: what the phone does around the app. It launches
 * MainActivity as the launcher does, runs the services the app starts or stops, lets time pass and
 * reports the running services to ActivityManager.
 */
public final class TestHost extends ExternalResource {

    public final Application app = RuntimeEnvironment.getApplication();
    public final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private int startId;

    /**
     * A fresh start: no stored preferences, no subscribers left from an earlier test, the
     * notification permission granted.
     */
    @Override
    protected void before() {
        PrefsStore.prefs.edit().clear().commit();
        try {
            Field field = EventBus.class.getDeclaredField("defaultInstance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, app.getPackageName() + ".lifecycle-process");
    }

    public MainActivity launch() {
        return launch(new Intent(app, MainActivity.class));
    }

    public MainActivity launch(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activities.add(controller);
        idle();
        return controller.get();
    }

    /**
     * Runs what is due on the main thread and the service commands it led to, until both are done.
     */
    public void idle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (runServices());
    }

    public void advance(long millis) {
        for (long step = 0; step < millis; step += 500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(500, millis - step)));
            idle();
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> controller = services.get(cls);
        return controller == null ? null : (T) controller.get();
    }

    public <T extends Fragment> T fragment(MainActivity activity, Class<T> cls) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) {
                return cls.cast(fragment);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /**
     * For tests that pause the choreographer, so that frames come only as time passes: a few
     * 20 ms frames, with the services' commands run between them.
     */
    public void frames() {
        for (int frame = 0; frame < 5; frame++) {
            advance(20);
        }
    }

    /**
     * A press, then frames: while a layout is pending, the main thread holds other messages back.
     */
    public void tap(View view) {
        if (!view.performClick()) {
            throw new AssertionError("nothing handles the press");
        }
        frames();
    }

    public void click(View view) {
        view.performClick();
        idle();
    }

    public void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    /**
     * The dialog shown last, as the user sees it on top.
     */
    public android.app.Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Goes to the home screen and back, as the user does with the home and recent-apps keys.
     */
    public void background(ActivityController<? extends Activity> controller) {
        controller.pause().stop();
        idle();
    }

    public void foreground(ActivityController<? extends Activity> controller) {
        controller.restart().resume();
        idle();
    }

    /**
     * Destroys what is still alive, so nothing of this test runs on into the next one.
     */
    @Override
    protected void after() {
        for (ActivityController<? extends Activity> controller : activities) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        for (ServiceController<? extends Service> controller : new ArrayList<>(services.values())) {
            controller.destroy();
        }
        services.clear();
        // The process counts as stopped only some time after its last activity stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private boolean runServices() {
        ShadowApplication shadowApp = shadowOf(app);
        boolean ran = false;
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            ran = true;
            Class<? extends Service> cls = serviceClass(intent);
            ServiceController<? extends Service> controller = services.get(cls);
            if (controller == null) {
                controller = Robolectric.buildService(cls, intent).create();
                services.put(cls, controller);
                reportRunning();
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        }
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            ran |= stop(serviceClass(intent));
        }
        for (Map.Entry<Class<?>, ServiceController<? extends Service>> entry : new ArrayList<>(services.entrySet())) {
            if (shadowOf(entry.getValue().get()).isStoppedBySelf()) {
                ran |= stop(entry.getKey());
            }
        }
        return ran;
    }

    private boolean stop(Class<?> cls) {
        ServiceController<? extends Service> controller = services.remove(cls);
        if (controller == null) {
            return false;
        }
        reportRunning();
        controller.destroy();
        return true;
    }

    private void reportRunning() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Class<?> cls : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, cls);
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent intent) {
        try {
            return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
