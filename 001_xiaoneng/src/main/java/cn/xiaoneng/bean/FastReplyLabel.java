/*
 * Serializable pair of a label id and its response text, read and written through plain accessors.
 */
package cn.xiaoneng.bean;

import java.io.Serializable;

public class FastReplyLabel implements Serializable {

	private static final long serialVersionUID = 6860907142876703601L;

	private String labelID = null;
	private String response = null;
	
	public String getLabelID() {
		return labelID;
	}
	public void setLabelID(String labelID) {
		this.labelID = labelID;
	}
	public String getResponse() {
		return response;
	}
	public void setResponse(String response) {
		this.response = response;
	}

	@Override
	public String toString() {
		
		// Either field prints as "null" when it was never set.
		StringBuilder sb = new StringBuilder();
		sb.append("LabelID: ").append(labelID).append("; ");
		sb.append("response: ").append(response);
		
		return sb.toString();
	}
	
}
