/*
 * Names the TEXT columns of the config table, each constant being one column name.
 */
package cn.xiaoneng.utils;

/**
 * config表的字段名
 */
public enum ConfigDBKeyName {
    callback,
    token,
    ntid,
    app,
    localConfig,
    NMachineid,
    chatwindowsettings, // 聊天页面的配置
    saveServer,
    ntloginuserinfo,
    UPLOAD_PUSH
}
