package cn.xiaoneng.stt;

/**
 * 语音识别结果的展示端
 */
public interface ISttView {
}
