package cn.xiaoneng;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.xiaoneng.conversation.NConversationManager;
import cn.xiaoneng.http.NtThreadPools;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.manager.inf.outer.NtalkerCoreCallback;
import cn.xiaoneng.network.NIMClient;
import cn.xiaoneng.stub.cloud.StubCloud;
import cn.xiaoneng.utils.GlobalTimer;
import cn.xiaoneng.utils.base.GlobalConfig;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host program's part in the tests: one stand-in cloud for the whole run, a connected network
 * through Robolectric's shadows, and a fresh core for each test.
 */
public final class Host {

    public static final StubCloud CLOUD = startCloud();
    public static final String SITE = CLOUD.siteId();
    public static final String TEMPLATE = "kf_9000_1";

    /**
     * Runs during class initialisation, so a failed start is rethrown unchecked and makes loading
     * Host fail.
     */
    private static StubCloud startCloud() {
        try {
            return new StubCloud().start(0, 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A fresh core on a connected network; returns the app context. */
    public static Context fresh() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Lets tasks left by the previous test finish before the singletons they use are torn
        // down.
        awaitIdle();
        SDKCoreManager.getInstance().destroyNSDK();
        NIMClient.getInstance().disconnect();
        // The timer is destroyed only if an instance exists, through its non-public
        // destroyInstance.
        Object timer = staticField(GlobalTimer.class, "_instance");
        if (timer != null) {
            java.lang.reflect.Method destroy = GlobalTimer.class.getDeclaredMethod("destroyInstance");
            destroy.setAccessible(true);
            destroy.invoke(timer);
        }
        // Empties the factory's static configs and util map so that the next init starts without
        // the previous test's settings.
        clearStatic(GlobalUtilFactory.class, "configs", null);
        ((Map<?, ?>) staticField(GlobalUtilFactory.class, "GlobalUtilMap")).clear();
        clearStatic(Class.forName("cn.xiaoneng.utils.NtConfigDbHelper"), "writableDatabase", null);
        NConversationManager.clear();
        GlobalUtilFactory.appContext = app;
        GlobalUtilFactory.pushEnable = false;
        // Network and foreground are set last, after all reset steps, so the core starts out on a
        // connected network as the foreground process.
        network(true);
        foreground();
        return app;
    }

    /** The app's process is the foreground process. */
    public static void foreground() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getApplicationInfo().processName;
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /** A fresh core, initialised for the site; waits for init's answer and returns the app context. */
    public static Context initialised() throws Exception {
        Context app = fresh();
        Result init = new Result();
        SDKCoreManager.getInstance().init(app, config(), init);
        await("init", () -> init.code != null);
        return app;
    }

    /** A fresh core, initialised for the site and template, with a listener, logged in as uid over IM. */
    public static Recorder login(String uid) throws Exception {
        initialised();
        SDKCoreManager core = SDKCoreManager.getInstance();
        GlobalUtilFactory.getGlobalUtil().templateId = TEMPLATE;
        Recorder listener = new Recorder();
        core.setNSDKCoreListener(listener);
        // A null callback is passed, so login is judged only by the listener's onIMStatus "10"; an
        // empty uid gets an empty name, any other uid gets "Name " plus the uid.
        core.login(uid, uid.isEmpty() ? "" : "Name " + uid, null);
        await("IM connection", () -> listener.has("onIMStatus", "10"));
        awaitIdle();
        return listener;
    }

    /** a user id no earlier test has used */
    public static String uid(String name) {
        // The nanoTime suffix keeps ids distinct across calls within one run.
        return name + System.nanoTime();
    }

    public static GlobalConfig config() {
        GlobalConfig config = new GlobalConfig();
        config.siteId = SITE;
        config.serverHeader = CLOUD.baseUrl();
        return config;
    }

    public static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With false the active network is null, so the core sees no connection at all.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Waits until the core's worker has run every task given to it and holds no more. */
    public static void awaitIdle() throws Exception {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) NtThreadPools.getInstance().getThread();
        await("idle core", () -> {
            // The empty task runs only after every task queued before it has started; the check
            // then also needs an empty queue and no running thread. A task running longer than ten
            // seconds makes get throw, and await passes that on.
            pool.submit(() -> { }).get(10, java.util.concurrent.TimeUnit.SECONDS);
            return pool.getQueue().isEmpty() && pool.getActiveCount() == 0;
        });
    }

    /** Waits up to ten seconds for the condition. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // A null or false result counts as not yet met; an exception from the condition ends
            // the wait at once.
            if (Boolean.TRUE.equals(condition.call())) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Result of an NtalkerCoreCallback. */
    public static class Result implements NtalkerCoreCallback {
        /**
         * Volatile because the core answers on its own thread while the test polls; the value
         * stays null until an answer arrives, is 1 on success and is the error code on failure.
         */
        public volatile Integer code;

        @Override
        public void successed() {
            code = 1;
        }

        @Override
        public void failed(int errorCode) {
            code = errorCode;
        }
    }

    static Object staticField(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Sets the field to the given value, which the callers pass as null.
     */
    static void clearStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private Host() {
    }
}
