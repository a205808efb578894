/*
 * Serializable tree node for consultation types. A group holds an id, name, level and total, plus
 * two lists: child groups of the same type, which let groups nest to any depth, and its labels.
 */
package cn.xiaoneng.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ConsultTypeGroup implements Serializable{

	private static final long serialVersionUID = -790064815723897881L;

	/**
	 * Both lists stay null until set, and the getters return the stored list itself, so callers
	 * must check for null and any edit they make shows in this group.
	 */
	private ArrayList<ConsultTypeGroup> groupList = null;
	private ArrayList<ConsultTypeLabel> labelList = null;
	
	private String groupID = null;
	private String groupName = null;
	/**
	 * Stays -1 and total stays 0 until a caller sets them.
	 */
	private int level = -1;
	private int total = 0;
	
	public String getGroupID() {
		return groupID;
	}
	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public ArrayList<ConsultTypeGroup> getGroupList() {
		return groupList;
	}
	public void setGroupList(ArrayList<ConsultTypeGroup> groupList) {
		this.groupList = groupList;
	}
	public ArrayList<ConsultTypeLabel> getLabelList() {
		return labelList;
	}
	public void setLabelList(ArrayList<ConsultTypeLabel> labelList) {
		this.labelList = labelList;
	}
	
	@Override
	public String toString() {
		
		StringBuilder sb = new StringBuilder();
		sb.append("<< ConsultTypeGroup groupID: ").append(groupID).append("; ");
		sb.append("groupName: ").append(groupName).append("; ");
		sb.append("level: ").append(level).append("; ");
		// Only the scalar fields are printed and the child lists are left out, so printing a group
		// never walks its subtree.
		sb.append("total: ").append(total).append(" >>; ");
		
		return sb.toString();
	}
	
}
