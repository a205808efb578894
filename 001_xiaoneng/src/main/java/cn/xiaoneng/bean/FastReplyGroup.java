/*
 * Serializable holder for one group of quick replies: an id, a display name, a total kept as a
 * string and the list of FastReplyLabel entries it contains, all null until set.
 */
package cn.xiaoneng.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class FastReplyGroup implements Serializable{

	private static final long serialVersionUID = 41530636991987287L;
	private String groupID=null,groupName=null;
	private String total;
	private ArrayList<FastReplyLabel> list = null;
	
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
	public ArrayList<FastReplyLabel> getList() {
		return list;
	}
	public void setList(ArrayList<FastReplyLabel> list) {
		this.list = list;
	}
	
	 /**
	  * Prints only the id and name, so the total and the list never appear in logs that use this.
	  */
	 public String toString() {
	        return  ("GroupID: "+this.groupID + "; GroupName: "+this.groupName );
     }
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	
}
