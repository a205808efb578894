/*
 * Lists the push services that reportPushInfo can name; jpush is the only one.
 */
package cn.xiaoneng.push;

public enum PushType
{
	jpush
}
