package cn.xiaoneng.plugins;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.manager.inf.outer.NtalkerCoreCallback;
import cn.xiaoneng.stt.ISttView;
import cn.xiaoneng.stt.SttProxy;
import cn.xiaoneng.stub.cloud.StubCloud;
import cn.xiaoneng.trailcollector.TrailCollector;
import cn.xiaoneng.trailcollector.TrailType;
import cn.xiaoneng.utils.base.GlobalConfig;
import cn.xiaoneng.utils.base.GlobalUtilFactory;
import cn.xiaoneng.xiaonengchatpush.PushManager;
import cn.xiaoneng.xiaonengchatstt.SttPresenterImpl;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The core with the push and speech stand-ins loaded, against the stand-in cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

    /**
     * Built when the class loads, so both tests share one server; a start failure surfaces as an
     * ExceptionInInitializerError.
     */
    static final StubCloud CLOUD = start();

    static StubCloud start() {
        try {
            return new StubCloud().start(0, 0);
        } catch (Exception e) {
            // A static initialiser cannot throw checked exceptions, so the failure is wrapped in
            // an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    @AfterClass
    public static void destroyCore() {
        SDKCoreManager.getInstance().destroyNSDK();
    }

    /**
     * Polls every 20 ms for up to 10 s; a null result counts as false, and an exception thrown by
     * the condition ends the wait at once.
     */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** the host's part: a connected app in the foreground; then the core is initialised */
    private SDKCoreManager init() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the system report an active, connected Wi-Fi network to the core.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getApplicationInfo().processName;
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // This process is listed as the only running one, at foreground importance.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        GlobalConfig config = new GlobalConfig();
        config.siteId = CLOUD.siteId();
        config.serverHeader = CLOUD.baseUrl();
        SDKCoreManager core = SDKCoreManager.getInstance();
        AtomicBoolean done = new AtomicBoolean();
        // failed does nothing, so an init failure shows only as the 10-second timeout in
        // await("init").
        core.init(app, config, new NtalkerCoreCallback() {
            public void successed() {
                done.set(true);
            }

            public void failed(int code) {
            }
        });
        await("init", done::get);
        return core;
    }

    @Test
    public void pushStatusFollowsTheImConnectionAndTheLogin() throws Exception {
        SDKCoreManager core = init();
        core.login("pusher", "pusher", null);
        PushManager push = PushManager.getInstance();
        // The ntid used for the key is read only after initSuccess reaches 1, once the login has
        // taken effect.
        await("login", () -> GlobalUtilFactory.getGlobalUtil().initSuccess == 1);
        // Built in the same "ntid|siteid" form that the push stub uses for its keys.
        String key = core.getNtid() + "|" + CLOUD.siteId();
        TrailCollector trail = new TrailCollector();
        // The nanosecond time gives each run a different trail title.
        trail.title = "push on " + System.nanoTime();
        core.startAction(TrailType.push, trail);
        await("push switched on", () -> GlobalUtilFactory.pushEnable);
        // The push stub must record status 0 for this user and site after push is switched on.
        await("device status", () -> Integer.valueOf(0).equals(push.deviceStatus.get(key)));

        // Logging in as a second user must remove the first user's entry and turn push off.
        core.login("other", "other", null);
        await("old device removed", () -> !push.deviceStatus.containsKey(key));
        assertFalse(GlobalUtilFactory.pushEnable);
        assertFalse(GlobalUtilFactory.checkPushEnable());
    }

    @Test
    public void speechProxyForwardsToTheEngine() {
        SttPresenterImpl engine = SttPresenterImpl.getInstance();
        SttProxy speech = (SttProxy) SttProxy.getInstance();
        // The proxy's kernel must be the very stub singleton, so state read from the engine
        // reflects the proxy's calls.
        assertSame(engine, SttProxy.kernal());
        // An empty anonymous body compiles only if ISttView has no abstract methods.
        ISttView view = new ISttView() {
        };
        speech.init(RuntimeEnvironment.getApplication(), "stt-key", view);
        assertEquals("stt-key", engine.appkey);
        assertSame(view, engine.view);
        speech.startListening();
        assertTrue(speech.isListening());
        speech.stopListening();
        // Checked on the engine itself, to show that stopListening reached the stub.
        assertFalse(engine.isListening());
        speech.startListening();
        // Each of cancel and notifyNetInvalid is tested after a fresh start, so each must clear
        // the flag on its own.
        speech.cancel();
        assertFalse(speech.isListening());
        speech.startListening();
        speech.notifyNetInvalid();
        assertFalse(speech.isListening());
        // A null view is forwarded, not skipped.
        speech.setViewListener(null);
        assertNull(engine.view);
        speech.setViewListener(view);
        // The view is set again first, so only destroy can clear it here.
        speech.destroy();
        assertNull(engine.view);
    }
}
