/*
 * Owns the IM connection: gathers server addresses, site id, device id and user credentials into
 * an NIMClientConfig, then starts and connects the client. init runs initXNIMCC on a pool thread,
 * and the client reports login status, arriving messages and server time back into this object as
 * its NIMCallback. Login status goes to one registered OnIMCallback and, unless the client is
 * connected or disconnected, triggers SDKCoreManager.autoLoginIM. Arriving messages are routed to
 * TargetConversation, and outgoing ones go out through publishMessage.
 */
package cn.xiaoneng.imcloud;

import android.text.TextUtils;

import cn.xiaoneng.http.NtThreadPools;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.manager.io.OnIMCallback;
import cn.xiaoneng.network.NIMCallback;
import cn.xiaoneng.network.NIMClient;
import cn.xiaoneng.network.config.NIMClientConfig;
import cn.xiaoneng.network.message.NIMMessage;
import cn.xiaoneng.servercenter.NServersManager;
import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.util.Map;
import java.util.UUID;

public class NIMManager implements NIMCallback {

    /**
     * Shared NIMClient obtained once in the constructor; connect, disconnect and publish all go
     * through it.
     */
    private NIMClient nimClient;

    /**
     * Holds at most one listener; the first one set stays until removeIMCallback or
     * disconnectXNIMCC clears it.
     */
    private OnIMCallback imCallback = null;

    private NIMManager() {

        nimClient = NIMClient.getInstance();

    }


    private static NIMManager imManager = null;

    public static NIMManager getInstance() {
        if (imManager == null) {
            imManager = new NIMManager();
        }
        return imManager;
    }

    public void setIMCallback(OnIMCallback callback) {
        // A second registration is ignored while a callback is set, so an old listener must be
        // removed before it can be replaced.
        if (imCallback == null) {
            imCallback = callback;
        }
    }

    public void removeIMCallback() {
        if (imCallback != null) {
            imCallback = null;
        }

    }


    public void init() {

        // Setup runs off the calling thread, so init returns before the client is configured or
        // connected.
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                initXNIMCC();
            }
        });


    }

    public void initXNIMCC() {
        try {

            // Each check below ends setup without connecting: a site id, the server map, im_http,
            // im_server and a machine id must all be present.
            if (TextUtils.isEmpty(GlobalUtilFactory.siteId)) {
                //站点ID为空时不连接IM
                return;
            }

            Map<String, String> servers = NServersManager.getInstance().getServer();
            if (servers == null) {
                return;
            }

            String httpUrl = servers.get("im_http");
            if (TextUtils.isEmpty(httpUrl)) {
                NtLog.e_logic("httpUrl  is null");
                return;
            }
            String tcpUrl = servers.get("im_server");
            if (TextUtils.isEmpty(tcpUrl)) {
                NtLog.e_logic("tcpUrl  is null");
                return;
            }
            NtLog.i_logic("tcpUrl  is  = " + tcpUrl);
            GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
            if (globalUtil == null || TextUtils.isEmpty(globalUtil.getMachineId())) {
                NtLog.e_logic("MachineId  is null");
                return;
            }
            //开启IM连接
            //随机生成客户端ID  AD_UUID  开头+随机数
            String clientId = "AD_" + UUID.randomUUID().toString().replace("-", "").substring(0, 20);

            NIMClientConfig nimClientConfig = new NIMClientConfig();
            nimClientConfig.set_userId(SDKCoreManager.getInstance().getNtid());//ntid
            nimClientConfig.set_userName(SDKCoreManager.getInstance().getUserName());
            nimClientConfig.set_appkey(GlobalUtilFactory.siteId);//siteid
            nimClientConfig.set_token(SDKCoreManager.getInstance().getToken());
            nimClientConfig.set_portraitUri("");
            nimClientConfig.set_http_serverUrl(httpUrl);
            nimClientConfig.set_mqtt_brokerUrl(tcpUrl);
            nimClientConfig.set_mqtt_clientId(clientId);
            nimClientConfig._device.id = globalUtil.getMachineId();//DeviceId
            // The client is initialised before connect, with this object passed as the target for
            // status, message and server-time callbacks.
            nimClient.init(nimClientConfig, this);

            nimClient.connect();//连接IM
            NtLog.i_logic("IM 连接参数: clientID = " + clientId + "  ntid= " + SDKCoreManager.getInstance().getNtid() + " username= " + SDKCoreManager.getInstance().getUserName() + "  appkey = " + GlobalUtilFactory.siteId + "  tcp = " + tcpUrl + " http= " + httpUrl);

        } catch (Exception e) {
            // Setup errors are only printed; initXNIMCC itself does not retry.
            e.printStackTrace();

        }
    }

    public void disconnectXNIMCC() {
        NtLog.e_logic("NIMManager", "断开IM连接");
        try {
            if (nimClient != null) {
                nimClient.disconnect();
                // Disconnecting also drops the registered listener, so a later setIMCallback takes
                // effect again.
                removeIMCallback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoginStatus(int status) {


        // The listener hears every status, including those that start a reconnect below.
        if (imCallback != null) {
            imCallback.onLoginStatus(status);
        }
        NtLog.e_logic("IM 连接状态: " + status);
        // Connected and disconnected count as settled states; any other status is taken as a lost
        // connection and starts an automatic IM login.
        if (NIMClient.STATUS_CONNECTED == status || status == NIMClient.STATUS_DISCONNECTED) {
        } else {
            NtLog.e_logic("IM 连接状态: 重连中...");//断开连接时，重连
            SDKCoreManager.getInstance().autoLoginIM();
        }
    }

    @Override
    public void onMessageArrived(NIMMessage message) {
        NtLog.i_logic("NIMManager", "接收消息" ,message.toString());
        TargetConversation.getInstance().onReceiveMsg(message);
    }

    @Override
    public void onServerTime(long time) {
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        // A zero offset means no correction yet, so only the first server time sets it; for
        // example, server time 1,000,500 against local time 1,000,000 stores 500.
        if (globalUtil != null && globalUtil.serverTime_correct == 0) {//只校正一次
            globalUtil.serverTime_correct = time - System.currentTimeMillis();
            NtLog.i_logic("NIMManager", "时间矫正 ", globalUtil.serverTime_correct+"");
        }
    }

    public void publishMessage(NIMMessage message) {

        try {
            NtLog.i_logic("NIMManager", "发送消息" ,message.toString());
            // Exceptions from the client are printed and not rethrown to the caller.
            nimClient.pulish(message);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


}
