package com.evsania.industloan;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.evsania.industloan.activity.InitActivity;
import com.evsania.industloan.config.ApiConfig;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.helper.DataCache;
import com.evsania.industloan.platform.base.manager.MessageBus;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.statissdk.service.UploadService;
import com.evsania.statissdk.tracking.StatisCore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * The host's part of a test: the backend stand-in in this JVM, what Android itself would do for
 * the app (bind its service, start the activities it asks for), and a way to look at the screen.
 */
public final class AppHost {
    public static BackendServer server;
    private static final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    private AppHost() {
    }

    /**
     * Starts the backend on a free port and points the app's API setting at it; the app's session
     * and memory cache start empty.
     */
    public static BackendServer startServer() throws Exception {
        return startServer(BackendServer.start(0));
    }

    public static BackendServer startServer(BackendServer started) throws Exception {
        server = started;
        ApiConfig.getInstance().setApiBaseUrl(server.baseUrl());
        ApiConfig.getInstance().setFileBaseUrl(server.baseUrl());
        UserContext.logout();
        DataCache.getInstance().clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class),
                Robolectric.buildService(UploadService.class).create().get().onBind(null));
        return server;
    }

    /**
     * Starts the app from its launcher, past the first-run guide unless asked for, and returns
     * the screen it reaches once the config sync is done.
     */
    public static Activity launch(boolean firstRun) throws Exception {
        if (!firstRun) {
            PreferenceStore.put("KEY_SHOW_GUIDER_1_2", true);
        }
        Activity init = track(Robolectric.buildActivity(InitActivity.class)).setup().get();
        if (firstRun) {
            return init;
        }
        return follow(init);
    }

    /** Lets background replies arrive and the main thread run for about the given time. */
    public static void idle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        } while (System.currentTimeMillis() < end);
    }

    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(20);
        }
    }

    /** Waits for the activity to start another one, and starts it as Android would. */
    public static Activity follow(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return start(next[0]);
    }

    /** Starts the activity as Android would; it becomes the top of the app's task. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = track(Robolectric.buildActivity(cls, intent)).setup().get();
        idle(300);
        return activity;
    }

    /** What Android does to a screen that finished (destroys it) or that the next screen covers (pauses it). */
    public static void leave(Activity activity) {
        if (activity.isFinishing()) {
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        } else {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        }
    }

    private static <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
        controllers.add(controller);
        onTop(controller.getIntent().getComponent());
        return controller;
    }

    /** Android's task list: the screen being started, or come back to, is on top. */
    private static void onTop(ComponentName top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    }

    /** Android's part when an activity finishes: its caller gets the result and comes back to the front. */
    public static void returnTo(Activity caller, Activity finished) throws Exception {
        assertTrue(finished.isFinishing());
        for (ActivityController<? extends Activity> c : controllers) {
            if (c.get() == caller) {
                c.pause();
                onTop(caller.getComponentName());
                // A result asked of a new task is cancelled at once, so the caller never gets it.
                boolean newTask = (finished.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0;
                shadowOf(caller).receiveResult(finished.getIntent(),
                        newTask ? Activity.RESULT_CANCELED : shadowOf(finished).getResultCode(),
                        newTask ? null : shadowOf(finished).getResultIntent());
                c.resume();
            }
        }
        idle(300);
    }

    /** The user leaves the app and Android destroys its screens; a later launch starts afresh. */
    public static void closeApp() throws Exception {
        for (int k = controllers.size() - 1; k >= 0; k--) {
            ActivityController<? extends Activity> c = controllers.get(k);
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        controllers.clear();
        idle(100);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens asked for but not yet shown go with the app
        }
    }

    /**
     * Logs in by SMS from the Me tab of the main screen, as a person does, with the code the
     * backend sent; returns the screen the app opens next.
     */
    public static Activity login(Activity main, String mobile) throws Exception {
        main.findViewById(R.id.rl_my).performClick();
        idle(300);
        main.findViewById(R.id.tv_me_login).performClick();
        return enterLogin(follow(main), mobile);
    }

    /**
     * On the login screen: types the mobile, asks for the code and types the one the backend sent;
     * returns the screen the app opens next. The screens left behind are paused or destroyed, as
     * Android does.
     */
    public static Activity enterLogin(Activity login, String mobile) throws Exception {
        ((EditText) login.findViewById(R.id.et_login_for_mobile)).setText(mobile);
        login.findViewById(R.id.tv_login_btn).performClick();
        Activity codeInput = follow(login);
        leave(login);
        ((EditText) codeInput.findViewById(R.id.et_login_code)).setText(server.lastSmsCode(mobile, 2));
        Activity next = follow(codeInput);
        leave(codeInput);
        return next;
    }

    /** Android destroys the screens that finished, and their bus handlers go with them. */
    public static void destroyFinished(Activity... screens) {
        for (Activity screen : screens) {
            if (screen.isFinishing()) {
                InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
            }
        }
    }

    /** Every visible text on the screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Ends a test: stops the backend; the screens of this test stop getting app messages, and an
     * event upload still in flight (its reply would come to this test's main thread) is dropped.
     */
    public static void stop() throws Exception {
        server.stop();
        StatisCore.resetUploading();
        controllers.clear();
        Field handlers = MessageBus.class.getDeclaredField("handlers");
        handlers.setAccessible(true);
        ((List<?>) handlers.get(MessageBus.getInstance())).clear();
    }

    /** The visible view showing exactly this text. */
    public static View text(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text + " in " + texts(activity), view);
        return view;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
