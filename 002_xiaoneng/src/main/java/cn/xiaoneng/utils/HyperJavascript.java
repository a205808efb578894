/*
 * Bridge object whose @JavascriptInterface methods can be called by page script in a WebView.
 * Calls that carry a link or message are logged and forwarded to SDKCoreManager.
 */
package cn.xiaoneng.utils;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.xiaoneng.manager.SDKCoreManager;

public class HyperJavascript {

    public HyperJavascript() {

    }
    /**
     * Keeps the context and WebView for the bridge; the no-argument constructor leaves both null.
     */
    public HyperJavascript(Context contexts,WebView webViews) {
        context=contexts;
        webview=webViews;
    }
    Context context;
    WebView webview;
    public static String rate = "";
    @JavascriptInterface
    public void OpenWebUrl(String url) {
        NtLog.i_logic("超媒体","源生与html交互，OpenWebUrl(),url=" + url);
        SDKCoreManager.getInstance().setHyperMsg(url);
    }

    @JavascriptInterface
    public void OpenOtherPage(String i) {
        NtLog.i_logic("超媒体","源生与html交互，OpenOtherPage(),i=" + i);
    }

    @JavascriptInterface
    public void OpenNTalkerPage(String url) {
        NtLog.i_logic("超媒体","源生与html交互，OpenNTalkerPage() = " + url);
        // Only these two page names are forwarded; any other value is only logged.
        if (url.equals("leavemsg") || url.equals("apprise")){
            SDKCoreManager.getInstance().setHyperMsg(url);
        }
    }

    int clicknum = 0;
    @JavascriptInterface
    public void SendMessage(int mode,int clicknums,String content) {
        NtLog.i_logic("超媒体","源生与html交互，SendMessag=" + mode+",content="+content+",clicknums="+clicknums);
        long clicktime = System.currentTimeMillis();
        // Only content reaches SDKCoreManager, while mode and clicknums appear in the log alone.
        SDKCoreManager.getInstance().sendHyperText(content);

    }



    @JavascriptInterface
    public void OpenDialog(String s) {
    }

    @JavascriptInterface
    public void Openkeyboard(String tag) {
    }
}
