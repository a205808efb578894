/*
 * Holds the runtime state of the chat SDK for one site, together with helpers that read device,
 * network and app information through GlobalUtilFactory.appContext.
 * GlobalUtilFactory.getGlobalUtil creates and caches one instance per site id, so the public
 * fields are the shared state that callers read and change. The storage directory paths are fixed
 * when an instance is built. The visitor id comes from the IMEI or from a generated id that is
 * stored, and the trail session id renews itself after four hours. The context-based helpers need
 * appContext to be assigned first; the screen-size methods fall back to 0 when it is not.
 */
package cn.xiaoneng.utils.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.xiaoneng.conversation.NConversationManager;
import cn.xiaoneng.utils.ConfigDBKeyName;
import cn.xiaoneng.utils.NtConfigDbHelper;
import cn.xiaoneng.utils.NtLog;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @描述:提供一些公共的函数
 *
 */
public class GlobalUtil implements Serializable {
    public boolean isShowKFName = true;//显示客服名称
    public String serverHeader = "";//域名
    public int clientType = 2;
    public String logoinfo = "";//logo信息
    public String customerId = "";//用户ID
    public String templateId = "";//模板信息
    /**
     * 0表示未接入，1表示已接入
     */
    public static int hasBeenListType = 0;
    public int forbidden = 0; //是否被禁用
    public Bitmap waiterIcon = null;//接待人员头像
    public String leaveMsgNotice = null;//留言前公告
    public int vistorIcon = 0; //访客头像
    public long serverTime_correct = 0; // 服务器时间矫正，单位毫秒(ms)
    public int unreadNum = 1;
    public int ulevel;
    public String appVersion = "3.0";//版本号
    /**
     * Resolved once per instance at construction; every xnstorage path below is built from this
     * value.
     */
    private String path = Environment.getExternalStorageDirectory().getAbsolutePath();
    public String picdir = path + "/xnstorage/picture/source/";
    public String picthumbdir = path + "/xnstorage/picture/thumb/";
    public String audiodir = path + "/xnstorage/audio/";
    public String videodir = path + "/xnstorage/video/";
    public String filedir = path + "/xnstorage/file/";
    /**
     * The *_download directories sit in the shared public media folders (DCIM, Music, Movies)
     * rather than under the root-level xnstorage folder above.
     */
    public String picdir_download = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM) + "/xnstorage/source/";
    public String picthumbdir_download = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM) + "/xnstorage/thumb/";
    public String audiodir_download = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_MUSIC) + "/xnstorage/";
    public String videodir_download = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_MOVIES) + "/xnstorage/";
    /**
     * Holds -1 until checkNetState first runs, which then writes 1 or 0.
     */
    public int netStatus = -1;//0为无网  1为有网
    public int initSuccess = 0;//初始化0为未成功  1为成功
    public volatile String toUser = ""; //当前正在对话的用户
    public String converId = "";
    public String phone = "";
    public int startConverModel = 0;
    public boolean isDebug = true;
    public boolean isNIMOK = false;
    public String startPageUrl = "";
    public String startPageTitle = "";
    public volatile boolean isAvailableInviteEvaluate = true;//是否可以邀请评价，方便本地控制是否弹出评价界面
    public volatile boolean isAvailableLeavemsg = true;//是否可以留言，方便对会话内的留言做拦截
    public volatile int leaveMsgPlan = 0;
    public volatile String leaveMsgURL = "";
    public volatile int evalutecustomerMsgNum = 0;
    /**
     * 3 * 60 * 1000 = 180000 ms, that is three minutes.
     */
    public volatile int conversationTimeout = 3 * 60 * 1000;

    public int enable_evaluate = 1;
    public int enable_picture = 1;
    public int enable_face = 1;
    public int enable_voiceInfo = 1;
    public int enable_smallVideo = 1;
    public int common_problems = 1;
    public int enable_staffservice = 1;

    public int enable_voice_recognition = 1;
    public int voice_recognition_position = 1;

    /**
     * Returns a millisecond timestamp used as the trail session id. It is created on the first
     * call and replaced once it is more than 14,400,000 ms (four hours) old: an id of 1000 read at
     * time 14,401,001 is renewed, while at 14,401,000 it is kept.
     */
    public String getTrail_sid() {
        if (TextUtils.isEmpty(trail_sid)) {
            trail_sid = String.valueOf(System.currentTimeMillis());
            return trail_sid;
        } else {
            // Only this getter writes trail_sid, so it always holds the output of
            // String.valueOf(long) and parses back.
            long temp_old = Long.parseLong(trail_sid);
            long temp_new = System.currentTimeMillis();
            if ((temp_new - temp_old) > (4 * 60 * 60 * 1000)) {
                trail_sid = String.valueOf(temp_new);
            }
            return trail_sid;
        }
    }

    private String trail_sid = "";
    public Bitmap vistorPortrait;

    /**
     * Builds "Android_<release>_<model>" and falls back to a fixed unknown-device string if the
     * result is shorter than 2 characters or if building it throws.
     */
    public String getDeviceInfo() {
        try {
            String device_info = null;
            if (Build.VERSION.RELEASE != null) {
                device_info = "Android_" + Build.VERSION.RELEASE;
            }
            if (android.os.Build.MODEL != null) {
                device_info = device_info + "_" + android.os.Build.MODEL;
            }

            if (device_info == null || device_info.length() < 2) {
                device_info = "Android unkonwn device";
            }
            return device_info;
        } catch (Exception e) {
            e.printStackTrace();

            return "Android unkonwn device";
        }
    }

    /**
     * Creates each given directory together with any missing parents, and skips the ones that
     * already exist.
     */
    public void createFileDirs(String... dirname) {
        for (String str : dirname) {
            File file = new File(str);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    /**
     * 获得屏幕的宽度，单位：像素pixel
     *
     * @return
     */
    public int getScreenWidth() {
        // Without appContext the width is reported as 0 rather than throwing; getScreenHeight uses
        // the same fallback.
        if (GlobalUtilFactory.appContext != null) {
            DisplayMetrics dm = GlobalUtilFactory.appContext.getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            return screenWidth;
        }
        return 0;
    }

    /**
     * 获得屏幕的高度，单位：像素pixel
     *
     * @return
     */
    public int getScreenHeight() {
        if (GlobalUtilFactory.appContext != null) {
            DisplayMetrics dm = GlobalUtilFactory.appContext.getResources().getDisplayMetrics();
            int screenHeight = dm.heightPixels;
            return screenHeight;
        }
        return 0;
    }

    /**
     * 校验用户ID是否是有效的
     *
     * @param ucid 为用户的userid
     * @return true 有效的
     */
    public boolean checkUserid(String ucid) {
        String regEx = "[a-zA-Z0-9_@.-]*";
        return ucid.matches(regEx);
    }


    /**
     * 校验将appId是否是有效的
     *
     * @param appId
     * @return true 有效的
     */
    public boolean checkAppid(String appId) {
        // Requires a non-empty id that contains at least one underscore and is made only of
        // letters, digits and underscores: "kf_9979" passes, while "kf9979" and "kf-99_79" fail.
        if (TextUtils.isEmpty(appId))
            return false;
        if (appId.contains("_") == false) {
            return false;
        }
        String regEx = "[a-zA-Z0-9_]*";
        return appId.matches(regEx);
    }


    public long getTime_millis() {
        return System.currentTimeMillis();
    }

    /**
     * 根据时间戳，获得时间"MM-dd HH:mm格式"
     *
     * @return
     */
    public String getTime(long time_millis) {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe; it formats
        // in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        return sdf.format(new Date(time_millis));
    }

    /**
     * 系统直接获取imei在某些定制机子上回报异常。
     * 在异常情况下，我们需要重新创建一个唯一id，不然无法满足客服系统的需要
     *
     * @return
     */
    public String getMachineId() {
        // Returns the id stored under "machineid" if there is one. Otherwise it generates an id
        // and writes it under the same key, which this lookup reads on the next call.
        NtConfigDbHelper configdb = new NtConfigDbHelper(ConfigDBKeyName.NMachineid);
        String cid = configdb.getString("machineid");
        if (!TextUtils.isEmpty(cid)) {
            return cid;
        }
        //有些情况下获取不到imei，这个时候我们需要创建一个虚拟的imei，用于区分不同的用户
        cid = (long) ((1 + Math.random()) * 1000 * 1000 * 1000 * 1000
                + (1 + Math.random()) * 1000 * 1000
                + (1 + Math.random()) * 1000
                + (1 + Math.random()) * 100) + "";
        // The sum above is truncated to a long. Its terms lie in [1e12, 2e12), [1e6, 2e6), [1e3,
        // 2e3) and [100, 200), so the id always has 13 digits, the smallest being 1000001001100.
        NtLog.i_logic("cid = " + cid);
        configdb.putString("machineid", cid);
        return cid;
    }

    /**
     * 获取包名
     *
     * @return
     */
    public String getAppPageName() {
        // Dereferences appContext directly, without the null check that the screen-size methods
        // make.
        return GlobalUtilFactory.appContext.getPackageName();
    }


    /**
     * 获取当前应用名称
     */
    public String getAppName() {
        try {
            String appName = "";
            // Any failure, such as the package lookup throwing, ends in the null return below
            // instead of an exception.
            PackageManager packageManager = GlobalUtilFactory.appContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    GlobalUtilFactory.appContext.getPackageName(), 0);
            // A label given as a literal string (labelRes 0) is read as well as a resource.
            appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
            return appName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取当前手机系统语言语言。
     */
    public String getDefaultLanguage() {
        String language = "";
        // Returns the language name as worded in the default locale, for example "English" for an
        // en locale, not the code "en".
        language = GlobalUtilFactory.appContext.getResources().getConfiguration().locale.getDisplayLanguage();
        return language;
    }

    /**
     * 获得手机唯一标识码
     *
     * @return
     */
    public String getImei() {
        String imei = "";
        try {
            // getDeviceId throws a SecurityException when the phone-state permission is missing;
            // the catch below turns that into the generated machine id.
            imei = ((TelephonyManager) GlobalUtilFactory.appContext.getSystemService(
                    Context.TELEPHONY_SERVICE)).getDeviceId();
            // A device without an IMEI returns null; it gets the generated id as well.
            if (imei == null)
                imei = getMachineId();
        } catch (Exception e) {
            imei = getMachineId();
        }
        return imei;
    }

    /**
     * 返回userId
     *
     * @param userid
     */
    public String getUserId(String userid) {
        // A null or empty id is returned unchanged. An id that fails checkUserid shows a toast and
        // becomes "". A valid id longer than 60 characters is cut to its first 60, so a
        // 75-character id keeps characters 0 to 59.
        if (!TextUtils.isEmpty(userid)) {
            if (false == checkUserid(userid)) {
                showToast("uid 非法");
                return "";
            }
            if (userid.length() > 60) {
                userid = userid.substring(0, 60);
            }
        }
        return userid;
    }

    /**
     * 返回用户名
     *
     * @param username
     */
    public String getUserName(String username) {
        // Keeps at most the first 32 characters; username must not be null because length() is
        // called on it directly.
        if (username.length() > 32) {
            //显示32个字符
            username = username.substring(0, 32);
        }
        return username;
    }

    /**
     * 获得默认的ID
     */
    public String getDefaultUserId() {
        // Returns the same stored id as getMachineId, so the default user id stays the same across
        // calls.
        return getMachineId();
    }


    /**
     * 手动回收ImageView中的Bitmap。
     */
    public void recyleImageView(View view) {
        // Only an ImageView that shows a BitmapDrawable with a bitmap not yet recycled is touched;
        // other views and drawables are left alone.
        if (view == null) return;
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
                if (bmp != null && !bmp.isRecycled()) {
                    ((ImageView) view).setImageBitmap(null);
                    // The view was cleared just before this step, so it never draws the recycled
                    // bitmap, which would throw on its next draw.
                    bmp.recycle();
                    bmp = null;
                }
            }
        }
    }

    /**
     * 判定是否有有网
     */
    public boolean checkNetState() {
        // Besides returning the result, this records it in netStatus: 1 when an active network is
        // connected, and 0 when none is, when the lookup throws, or when appContext is null.
        boolean netstate = false;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) GlobalUtilFactory.appContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                netstate = true;
                netStatus = 1;
                return netstate;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        netStatus = 0;
        return netstate;

    }


    private void showToast(final String str) {
        // A Toast must be shown from the main thread, so a call from another thread is posted to a
        // Handler on the main looper and shown later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(GlobalUtilFactory.appContext, str, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Toast.makeText(GlobalUtilFactory.appContext,
                                str, Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

        }
    }


    /********************************************************会话相关**************************************************************/
    public Map<String, String> hyperdata;
    /**
     * A ConcurrentHashMap lets entries be read and changed from several threads without outside
     * locking; it rejects null keys and null values.
     */
    public Map<String, NConversationManager> coversationMap = new ConcurrentHashMap<String, NConversationManager>();
    private String trailSignId = "";

    /**
     * Starts empty and returns whatever setTrailSignId last stored; it is separate from the
     * generated trail_sid above.
     */
    public String getTrailSignId() {
        return trailSignId;
    }

    public void setTrailSignId(String trailSignId) {
        this.trailSignId = trailSignId;
    }


    /********************************************************history_data_mode**************************************************************/
    private int history_data_mode;

    /**
     * The mode is stored as given with no range check, and it reads 0 until it is set.
     */
    public void setHistoryDataMode(int mode) {
        history_data_mode = mode;
    }

    public int getHistoryDataMode() {
        return history_data_mode;
    }


    public boolean isLoadHistory = false;//是否加载过历史记录

}
