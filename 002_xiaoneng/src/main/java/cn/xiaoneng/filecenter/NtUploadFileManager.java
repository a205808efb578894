/*
 * Uploads a local picture, voice clip or video to the file server and returns the server's result
 * text, through one lazily created shared instance. upLoadFile picks the endpoint from the
 * FileType and posts the file as multipart data through NHttpUitls. It returns null when the path
 * is empty, an existing file is empty, the upload throws, or the type has no endpoint.
 */
package cn.xiaoneng.filecenter;

import android.text.TextUtils;

import cn.xiaoneng.http.NHttpUitls;
import cn.xiaoneng.servercenter.NServersManager;
import cn.xiaoneng.utils.NtLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK 图片，语音，视频，文件上传
 */
public class NtUploadFileManager {

    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    private static NtUploadFileManager manager = null;

    private NtUploadFileManager() {
    }

    //单例模式
    public static NtUploadFileManager getInstance() {
        if (manager == null) {
            manager = new NtUploadFileManager();
        }
        return manager;
    }

    /*文件类型*/
    public enum FileType {
        /**
         * VEDIO maps to the small-video endpoint; FILE is accepted by upLoadFile but sends nothing
         * and yields null.
         */
        PICTURE, VOICE, VEDIO, FILE
    }

    /**
     * 分类型上传本地文件
     *
     * @param filePath     文件本地路径
     * @param uploadType   文件类型
     */
    public String upLoadFile(String filePath, FileType uploadType) {

        // An empty or null path ends the call with null before any File is built.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        // The zero-length check applies only when the file exists; a path to a missing file still
        // goes on to the upload step.
        if (file.exists()) {
            if (file.length() <= 0) {
                return null;
            }
        }
        Map<String, File> files = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        // Stays null unless an upload call returns normally; each catch breaks out before
        // assignment, so any failure becomes a null result.
        String resultStr = null;//反馈信息
        switch (uploadType) {
            case PICTURE://上传图片
                // Endpoint is the file_server entry of the server map plus a fixed suffix, giving
                // {file_server}/file/image here.
                String picUrl = NServersManager.getInstance().getServer().get("file_server") + "/file/image";
                try {
                    files.put("file", file);
                    // Every upload sends the file under the form field file and the parameter path
                    // set to /guest.
                    params.put("path", "/guest");
                    Map<String, String> result = NHttpUitls.getInstance().doPostFile(picUrl, files, params);
                    NtLog.i_ui("上传文件服务器，发送图片，postfile,result=" + result + ",url=" + picUrl);
                    // Only the RESULT entry of the response map is returned; a response without
                    // that key yields null.
                    resultStr = result.get(NHttpUitls.RESULT);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                break;
            case VOICE://上传语音
                String voiceUrl = NServersManager.getInstance().getServer().get("file_server") + "/file/voice";
                try {
                    files.put("file", file);
                    params.put("path", "/guest");
                    Map<String, String> result = NHttpUitls.getInstance().doPostFile(voiceUrl, files, params);
                    NtLog.i_ui("上传文件服务器，发送语音，postfile,result=" + result + ",url=" + voiceUrl);
                    resultStr = result.get(NHttpUitls.RESULT);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                break;
            case VEDIO://上传视频
                // The video endpoint also carries terminal=android as a query parameter.
                String vedioUrl = NServersManager.getInstance().getServer().get("file_server") + "/file/smallVideo?terminal=android";
                try {
                    files.put("file", file);
                    params.put("path", "/guest");
                    Map<String, String> result = NHttpUitls.getInstance().doPostFile(vedioUrl, files, params);
                    NtLog.i_ui("上传文件服务器，发送视频，postfile,result=" + result + ",url=" + vedioUrl);
                    resultStr = result.get(NHttpUitls.RESULT);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                break;
            // General files have no endpoint here, so this case leaves resultStr null.
            case FILE://上传文件
                break;
        }
        return resultStr;
    }

}
