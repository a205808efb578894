/*
 * Builds an outgoing media message from a conversation id, type code, JSON body, user message type
 * and message id, and copies the current template id from GlobalUtil. createMsg4Send sets the
 * message code, reparses the stored JSON body to fill the fields for types 11 to 14, and then lets
 * BaseMsg produce the final output, so those fields are set before serialisation.
 */
package cn.xiaoneng.conversation.send;

import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.MsgUtils;
import cn.xiaoneng.conversation.msgutil.NMsgCode;
import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import org.json.JSONObject;

public class RemoteSendMessage extends BaseMsg {

	
	/**
	 * 针对 媒体消息 生成相应的 inviteMessage
	 * @param converid  （conversionID）
	 * @param msgType  消息类型
	 * @param msg  消息体（针对音视频文件等消息 消息体是一段json串）
	 * @param userMsgType  用户消息类型
	 * @param msgId   消息id（message_id）
	 */
	public RemoteSendMessage(String converid, int msgType ,String msg ,int userMsgType, String msgId){
		this.converid = converid;
		this.msgtype = msgType;
		this.message = msg;
		this.messageid = msgId;
		this.superMsgType = userMsgType;
		
		// This time is provisional; createMsg4Send replaces it with the body's "createTime".
		this.createat = MsgUtils.getMsgTime();
		
		GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
		
		if (null != globalUtil) {
			// The template id is captured at construction, so later changes to GlobalUtil do not
			// reach this message.
			this.templateId = globalUtil.templateId;
			NtLog.i_logic("接收消息的temp2， " + templateId);
		}
		
		NtLog.i_logic("发送消息  IM状态 message = " + this.message);
	}

	@Override
	public String createMsg4Send() {
		m = NMsgCode.remoteSendMessage;
		try {
			// If the body is not JSON or lacks "createTime", the exception is swallowed and
			// createat and message keep their constructor values.
			JSONObject jso = new JSONObject(message);
			this.createat = jso.getLong("createTime");
			// Any type other than 11 to 14 leaves message as the raw JSON body; missing "duration"
			// reads as 0 and missing strings read as "".
			if(11 == msgtype){
				message = jso.optString("message");
			}else if(12 == msgtype){
				message = jso.optString("message");
				url = jso.optString("url");
				sourceurl = jso.optString("sourceurl");
				size = jso.optString("size");
			}else if(13 == msgtype){
				message = jso.optString("message");
				sourceurl = jso.optString("sourceurl");
				url = jso.optString("url");
				duration = jso.optInt("duration");
			}else if(14 == msgtype){
				message = jso.optString("message");
				url = jso.optString("url");
				sourceurl = jso.optString("sourceurl");
				duration = jso.optInt("duration");
			}
		} catch (Exception e) {
		}
		// Called last so the superclass serialises the fields updated above.
		return super.createMsg4Send();
	}
}
