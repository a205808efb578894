/*
 * Speech recognition: init with a context, app key and view, then start, stop, cancel or query
 * listening, and destroy.
 */
package cn.xiaoneng.stt;

import android.content.Context;

/**
 * 语音识别引擎
 */
public interface ISttPresenter {

    void init(Context context, String appkey, ISttView sttView);

    void destroy();

    void setViewListener(ISttView view);

    void cancel();

    boolean isListening();

    void startListening();

    void stopListening();

    void notifyNetInvalid();
}
