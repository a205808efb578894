/*
 * Serializable leaf of the consultation-type tree, held in a group's label list, with an id, a
 * consult text and a level.
 */
package cn.xiaoneng.bean;

import java.io.Serializable;

public class ConsultTypeLabel implements Serializable {

	private static final long serialVersionUID = -2513441978697663556L;

	private String labelID = null;
	private String consult = null;
	/**
	 * Stays -1 until set, matching the group's default.
	 */
	private int level = -1;
	
	public String getLabelID() {
		return labelID;
	}
	public void setLabelID(String labelID) {
		this.labelID = labelID;
	}
	public String getConsult() {
		return consult;
	}
	public void setConsult(String consult) {
		this.consult = consult;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}

	@Override
	public String toString() {
		
		StringBuilder sb = new StringBuilder();
		sb.append("LabelID: ").append(labelID).append("; ");
		sb.append("consult: ").append(consult).append("; ");
		// No trailing separator here, unlike the group's output.
		sb.append("level: ").append(level);
		
		return sb.toString();
	}
	
}
