/*
 * Holds the SDK version as a compile-time string constant, "3.0".
 */
package cn.xiaoneng.version;

public class XNSDKVersion {
    public static final String XNSDK_VERSION = "3.0";//版本号
}
