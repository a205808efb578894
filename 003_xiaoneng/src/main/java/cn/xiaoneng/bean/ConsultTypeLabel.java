/*
 * Serializable holder for one consultation-type label: an id, the consult text and a numeric
 * level.
 */
package cn.xiaoneng.bean;

import java.io.Serializable;

public class ConsultTypeLabel implements Serializable{
	private static final long serialVersionUID = -2513441978697663556L;
	private String labelID=null,consult=null;
	/**
	 * Stays -1 until setLevel is called, so -1 tells an unset level apart from any level that was
	 * assigned.
	 */
	private int level=-1;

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
	
	 public String toString() {
        return ("LabelID: "+this.labelID+"; consult: "+this.consult+
                "; level: "+this.level);
	} 

}
