/*
 * Hands the caller a list of template id entries.
 */
package cn.xiaoneng.manager.inf.outer;

import cn.xiaoneng.conversation.restful.templateid.TemplateIdInfo;

import java.util.List;

/**
 * 接待组列表回调
 */
public interface NtalkerGetTemplateIdsCallbak {

    void onGetTemplateIdInfos(List<TemplateIdInfo> templateIdInfos);
}
