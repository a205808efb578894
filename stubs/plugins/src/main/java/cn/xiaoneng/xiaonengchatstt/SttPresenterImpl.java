/*
 * STAND-IN for the optional speech-recognition module that the SDK core loads by reflection; no
 * speech engine can be had here. It keeps whether it is listening.
 */
package cn.xiaoneng.xiaonengchatstt;

import android.content.Context;

import cn.xiaoneng.stt.ISttPresenter;
import cn.xiaoneng.stt.ISttView;

public class SttPresenterImpl implements ISttPresenter {

    private static SttPresenterImpl instance;

    private volatile boolean listening;
    public volatile String appkey;
    public volatile ISttView view;

    public static synchronized SttPresenterImpl getInstance() {
        if (instance == null) instance = new SttPresenterImpl();
        return instance;
    }

    @Override
    public void init(Context context, String appkey, ISttView sttView) {
        this.appkey = appkey;
        this.view = sttView;
    }

    @Override
    public void destroy() {
        listening = false;
        view = null;
    }

    @Override
    public void setViewListener(ISttView view) {
        this.view = view;
    }

    @Override
    public void cancel() {
        listening = false;
    }

    @Override
    public boolean isListening() {
        return listening;
    }

    @Override
    public void startListening() {
        listening = true;
    }

    @Override
    public void stopListening() {
        listening = false;
    }

    @Override
    public void notifyNetInvalid() {
        listening = false;
    }
}
