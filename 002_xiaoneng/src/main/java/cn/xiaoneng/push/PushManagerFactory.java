/*
 * Supplies one shared IPushManager by loading an implementation class by name and calling its
 * static getInstance through reflection, so that class is only resolved at run time.
 */
package cn.xiaoneng.push;

import cn.xiaoneng.utils.NtLog;

import java.lang.reflect.Method;

public class PushManagerFactory
{
   private static IPushManager iPushManager;

   public static IPushManager getInstance()
   {
       try {

           if(iPushManager == null) {
               NtLog.i_logic("PushManagerFactory", "创建push对象");
               Class<?> clazz = Class.forName("cn.xiaoneng.xiaonengchatpush.PushManager");
               Method method = clazz.getMethod("getInstance");
               iPushManager = (IPushManager)method.invoke(null);
           }
           return iPushManager;
       } catch (Exception e) {
           // Any failure, such as the class not being found, yields null; the field stays null, so
           // the next call tries the lookup again.
           return null;
       }
   }

}
