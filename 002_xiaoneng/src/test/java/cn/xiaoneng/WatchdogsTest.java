/*
 * Robolectric tests of the core's timers: a conversation idle timeout that a sent message
 * restarts, a background watch that leaves the chat and drops the IM connection after a long stay
 * in the background and reconnects on return, the same watch for an agent login, and an ANR
 * watchdog on the main looper. Each test logs in, or builds a fresh app, through the Host helper.
 * It then waits on the callbacks its Recorder listener saw or on the requests the cloud chat
 * service recorded. Alice is brought online before each test and closed after it.
 */
package cn.xiaoneng;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.utils.ANRService;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Timers and watchdogs of the core: the conversation idle timeout, the background watch and the
 * ANR watchdog.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchdogsTest {

    /**
     * Counts the recorded requests that hold request code m and mention the given ntid. The quotes
     * in the pattern are backslash-escaped because the request head travels as a JSON string
     * nested inside the outer JSON.
     */
    private static long requests(int m, String ntid) {
        return Host.CLOUD.chat().received().stream().filter(r -> r.contains("\\\"m\\\":" + m) && r.contains(ntid)).count();
    }

    private Peer alice;

    @Before
    public void aliceOnline() throws Exception {
        // A second party kept online for each test; the background test reads the notice she
        // receives when the visitor leaves.
        alice = Peer.online(Peer.ALICE);
    }

    @After
    public void aliceGone() throws Exception {
        alice.close();
    }

    /** the app's process leaves the foreground; the watch's background count is set to one tick before the teardown */
    private static void toBackground() throws Exception {
        ActivityManager activities = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // With an empty process list from the shadowed ActivityManager, nothing reports the app's
        // process as running in the foreground.
        shadowOf(activities).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        Field bgCount = SDKCoreManager.class.getDeclaredField("bgCount");
        bgCount.setAccessible(true);
        // Waiting for a first background tick shows the watch has noticed the change before its
        // private count is moved ahead by reflection.
        Host.await("counting in the background", () -> bgCount.getInt(SDKCoreManager.getInstance()) > 0);
        bgCount.setInt(SDKCoreManager.getInstance(), 60);
    }

    @Test
    public void idleConversationIsLeftAfterTheTimeoutAndASentMessageRestartsIt() throws Exception {
        Recorder listener = Host.login(Host.uid("idle"));
        SDKCoreManager core = SDKCoreManager.getInstance();
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        // A 4000 ms timeout keeps the test short, and the sleeps below are timed against it.
        globalUtil.conversationTimeout = 4000;
        core.startChat();
        Host.await("conversation", () -> !listener.of("onConversationInformation").isEmpty());
        String converId = globalUtil.converId;
        long started = System.currentTimeMillis();
        // At 2.5 s, inside the 4 s timeout, a message is sent; it should push the deadline to
        // about 2.5 + 4 = 6.5 s.
        Thread.sleep(2500);
        core.sendMsg(11, new JSONObject().put("message", "still here").put("createTime", System.currentTimeMillis()).toString(), 1, "idle-1", converId, core.getNtid());
        Host.await("sent", () -> listener.has("onSendStatus", "idle-1"));
        while (System.currentTimeMillis() - started < 5500) Thread.sleep(50);
        // At 5.5 s the first 4 s deadline has passed, yet the conversation is still held and no
        // leave request (3007) has gone out, so the send did restart the countdown.
        assertTrue(globalUtil.coversationMap.containsKey(converId));
        assertEquals(0, requests(3007, core.getNtid()));
        // After the restarted deadline, leaving both drops the conversation from the local map and
        // sends exactly one 3007 request.
        Host.await("left", () -> !globalUtil.coversationMap.containsKey(converId) && requests(3007, core.getNtid()) == 1);
    }

    @Test
    public void backgroundStayLeavesAndDisconnectsAndForegroundComesBack() throws Exception {
        Recorder listener = Host.login(Host.uid("bg"));
        SDKCoreManager core = SDKCoreManager.getInstance();
        core.startChat();
        Host.await("conversation", () -> !listener.of("onConversationInformation").isEmpty());
        toBackground();
        // IM status "20" is taken as disconnected here, and "10" as connected.
        Host.await("disconnected", () -> listener.has("onIMStatus", "20"));
        // Alice, as the other member, gets a 5006 notice whose member chatstatus 0 marks the
        // visitor as gone.
        assertEquals(0, alice.await(5006).getJSONObject("member").getInt("chatstatus"));
        // The cloud must also see the MQTT client go away, not just a change of status.
        Host.await("closed", () -> !Host.CLOUD.chat().isConnected(core.getNtid()));

        Host.foreground();
        // Reconnected means a "10" status was recorded after the first "20".
        Host.await("reconnected", () -> listener.of("onIMStatus").lastIndexOf("10") > listener.of("onIMStatus").indexOf("20"));
        // At least two 3003 requests for this ntid show the chat is asked for again after coming
        // back.
        Host.await("agent asked again", () -> requests(3003, core.getNtid()) >= 2);
    }

    @Test
    public void agentBackgroundStaySetsStatusZeroAndDisconnects() throws Exception {
        // The agent flow calls init and login directly on a fresh app rather than going through
        // Host.login.
        Context app = Host.fresh();
        SDKCoreManager core = SDKCoreManager.getInstance();
        core.init4app(app, Host.config());
        Host.awaitIdle();
        Recorder listener = new Recorder();
        core.setNSDKCoreListener(listener);
        // The id holds _ISME9754_T2D_, which the cloud service treats as an agent.
        String erin = "kf_9000_ISME9754_T2D_erin";
        core.login4app(erin, "erin", "app-token");
        Host.await("IM connection", () -> listener.has("onIMStatus", "10"));
        // Status 1 puts the agent online; the user information callback carrying status 1 confirms
        // it.
        core.changeUserStatus(1);
        Host.await("online", () -> listener.has("onUserInformation", "\"status\":1"));
        toBackground();
        Host.await("disconnected", () -> listener.has("onIMStatus", "20"));
        Host.await("closed", () -> !Host.CLOUD.chat().isConnected(erin));
        // Exactly one request from erin carries a nested status of 0, the one sent by the
        // background teardown.
        assertEquals(1, Host.CLOUD.chat().received().stream().filter(r -> r.contains(erin) && r.contains("\\\"status\\\":0")).count());
    }

    @Test
    public void stalledMainLooperReportsAnr() throws Exception {
        Host.fresh();
        AtomicInteger anrs = new AtomicInteger();
        SDKCoreManager.getInstance().setNANRErrorListener(anrs::incrementAndGet);
        // Creating the service starts its watchdog on the main looper.
        Robolectric.buildService(ANRService.class).create();
        long end = System.currentTimeMillis() + 6500;
        // For 6.5 s the looper is idled every 100 ms, so every tick the watchdog posts gets run
        // and no ANR may be reported.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(0, anrs.get());
        // Next the looper is left alone so posted ticks stay unrun; one ANR is expected within 15
        // s, and the extra 500 ms checks that a second report does not follow at once.
        end = System.currentTimeMillis() + 15000;
        while (anrs.get() == 0 && System.currentTimeMillis() < end) Thread.sleep(100);
        Thread.sleep(500);
        assertEquals(1, anrs.get());

        // a destroyed service's watchdog stops: it posts no more ticks and reports nothing
        org.robolectric.android.controller.ServiceController<ANRService> service = Robolectric.buildService(ANRService.class).create();
        // Idling once lets the new service's first tick run before it is destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        service.destroy();
        // After 5.5 s without idling, a looper with nothing queued shows that the destroyed
        // watchdog posted no more ticks.
        Thread.sleep(5500);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        assertEquals(1, anrs.get());
    }
}
