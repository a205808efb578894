/*
 * Gets an XML stream, from a local file when one exists or otherwise through an HTTP GET, and
 * turns group/label documents into data beans with XmlPullParser. The three readers walk the same
 * shape: a named root whose group elements hold label elements. They produce a name-to-texts map,
 * a FastReplyGroup list, or a ConsultTypeGroup tree with nested groups. Each reader closes the
 * stream it is given and returns what it has built so far if parsing fails. makeSubConsultTypeList
 * then lists each consult group's child groups and labels.
 */
package cn.xiaoneng.utils;

import android.util.Xml;

import cn.xiaoneng.bean.ConsultTypeGroup;
import cn.xiaoneng.bean.ConsultTypeLabel;
import cn.xiaoneng.bean.FastReplyGroup;
import cn.xiaoneng.bean.FastReplyLabel;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class XmlUtil {

    /**
     * 本地文件存在时读取文件，否则使用Http Get获取xml流
     */
	public static InputStream getXmlToStream(String url, String dirPath) {
		NtLog.i_logic("XmlUtil # getXmlToStream # url: " + url + "; dirPath: " + dirPath);

		if (url == null && dirPath == null) {
			return null;
		}

		InputStream is = null;
		// A file that exists at dirPath takes priority over url; the caller owns the returned
		// stream.
		File file = dirPath == null ? null : new File(dirPath);
		if(file == null || !file.exists()){
			if(url==null){
				return null;
			}
			is = HttpUtil.performGetRequestToStream(url);
		}else{
			try {
				is = new FileInputStream(file);
			} catch (Exception e) {
				// If the file cannot be opened, the error is printed and null is returned; url is
				// not tried instead.
				e.printStackTrace();
			}
		}
		return is;
	}

    /**
     * 读取Xml中的快捷回复语句内容，并以map形式返回所有内容
     */
	public static Map<String, ArrayList<String>> readFastReplyToMap(InputStream inputStream, String topNodeOfXml) {
        NtLog.i_logic("XmlUtil # getFastReplyToMap # inputStream: " + inputStream + "; topNodeOfXml: " + topNodeOfXml);

		// A null stream or a blank root name returns null without closing the stream.
		if (inputStream == null || topNodeOfXml == null || "".equals(topNodeOfXml)) {
			return null;
		}

		Map<String, ArrayList<String>> mapOfFastReply = new HashMap<String, ArrayList<String>>();
		ArrayList<String> labelList = null;
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			xmlPullParser.setInput(inputStream, "UTF-8");// 设置流和编码
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG: {
					String tagname = xmlPullParser.getName();
					if (topNodeOfXml.equals(tagname)) {
						// 根节点不处理
					} else if ("group".equalsIgnoreCase(tagname)) {
						// Each group starts a fresh list stored under its name attribute. A
						// repeated name replaces the earlier group's list, and labels that appear
						// before any group are ignored.
						labelList = new ArrayList<String>();
						mapOfFastReply.put(xmlPullParser.getAttributeValue(null, "name"), labelList);
					} else if (labelList != null && "label".equalsIgnoreCase(tagname)) {
						// nextText consumes the label's text and its end tag.
						labelList.add(xmlPullParser.nextText());
					}
				}
					break;

				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				}
				eventType = xmlPullParser.next();

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed whether or not parsing succeeded.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return mapOfFastReply;
	}

    /**
     * 读取Xml中的快捷回复语句内容，并以list形式返回所有内容
     */
    public static ArrayList<FastReplyGroup> readFastReplyToList(InputStream inputStream, String topNodeOfXml) {
        NtLog.i_logic("XmlUtil # readFastReplyToList # inputStream: " + inputStream + "; topNodeOfXml: " + topNodeOfXml);

		if (inputStream == null || topNodeOfXml == null || "".equals(topNodeOfXml)) {
			return null;
		}
        
        /*
         * 快捷回复对象集合
         */
        ArrayList<FastReplyGroup> groupList = new ArrayList<FastReplyGroup>();
        
        /*
         * 每个对象
         */
        FastReplyGroup group = null;
        
        /*
         * 单个快捷回复对象集合
         */
        ArrayList<FastReplyLabel> labelList = null;
        
        /*
         * 每个单个快捷回复
         */
        FastReplyLabel label = null;

		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			xmlPullParser.setInput(inputStream, "UTF-8");// 设置流和编码
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {

				case XmlPullParser.START_TAG: {
					String tagname = xmlPullParser.getName();
					if (topNodeOfXml.equals(tagname)) {
						// 根节点不处理
					} else if ("group".equalsIgnoreCase(tagname)) {
                        // The group is filled from its id and name attributes, but it is added to
                        // groupList only later, at the first end tag seen after it has a label.
                        group = new FastReplyGroup();
                        group.setGroupID(xmlPullParser.getAttributeValue(null, "id"));
                        group.setGroupName(xmlPullParser.getAttributeValue(null, "name"));
					} else if (group != null && "label".equalsIgnoreCase(tagname)) {
                        // labelList is created on a group's first label and handed to the group
                        // with setList, so later labels go into the same list the group holds;
                        // setTotal keeps its size as a string.
                        if(labelList==null){
                            labelList = new ArrayList<FastReplyLabel>();
                        }
                        label = new FastReplyLabel();
                        label.setLabelID(xmlPullParser.getAttributeValue(null, "id"));
                        label.setResponse(xmlPullParser.nextText());
                        labelList.add(label);
                        group.setList(labelList);
                        group.setTotal(String.valueOf(labelList.size()));
					}
				}

                break;

				case XmlPullParser.END_TAG:
                    // Label end tags are consumed by nextText, so the first end tag seen here
                    // after a label is normally the group's. For
                    // <group><label>a</label><label>b</label></group>, the group is added once,
                    // with two labels, at </group>; a group with no labels is never added.
                    if(labelList!=null){
                        labelList = null;
                        
                        groupList.add(group);
                    }
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				}
				eventType = xmlPullParser.next();

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return groupList;
	}

    /**
     * 读取Xml中的咨询类型内容，并以list形式返回所有内容
     */
	public static ArrayList<ConsultTypeGroup> readConsultTypesToList(InputStream inputStream, String topNodeOfXml) {
		if (inputStream == null || topNodeOfXml == null || "".equals(topNodeOfXml)) {
			return null;
		}
        
        /*
         * 咨询类型对象集合
         */
        ArrayList<ConsultTypeGroup> groupList = new ArrayList<ConsultTypeGroup>();
        
        /*
         * 每个对象
         */
        ConsultTypeGroup cGroup = null;//父
        // mGroup is the group a new child attaches to, and rootGroup is the current top-level
        // group, the one appended to groupList.
        ConsultTypeGroup mGroup = null;//子
        ConsultTypeGroup rootGroup = null;//最后
        
        /*
         * 每个单个咨询类型
         */
        ConsultTypeLabel label = null;

		XmlPullParser xmlPullParser = Xml.newPullParser();

		try {
			xmlPullParser.setInput(inputStream, "UTF-8");// 设置流和编码
			int eventType = xmlPullParser.getEventType();
			// Depth of the last accepted tag; -1 accepts a tag at any depth.
			int childDepth = -1;
			
			// Groups of the current top-level branch, cleared when a depth-2 tag begins the next
			// branch.
			ArrayList<ConsultTypeGroup> tempList = new ArrayList<ConsultTypeGroup>();
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {

				case XmlPullParser.START_TAG: {
					String tagname = xmlPullParser.getName();
                    int currentDepth = xmlPullParser.getDepth();
					
                    // The root is at depth 1, so depth 2 is a top-level group, and all per-branch
                    // state is reset before it is handled.
                    if(currentDepth==2){
                        if(mGroup!=null){
                            mGroup = null;
                            rootGroup = null;
                        }
                        if(!tempList.isEmpty()){
                            tempList.clear();
                        }
                        childDepth = -1;
                    }
                    
                    // After a label or a new top-level group sets childDepth to -1 any tag
                    // qualifies; otherwise tags shallower than the last processed one are skipped.
                    if(currentDepth >= childDepth){
                        childDepth = currentDepth;
                        
    					if (tagname.equalsIgnoreCase(topNodeOfXml)) {
                            // 根节点不处理
    					} else if ("group".equalsIgnoreCase(tagname)) {
                            // Every group gets fresh, empty child and label lists, so groups built
                            // here never hold null lists.
                            cGroup = new ConsultTypeGroup();
                            cGroup.setGroupID(xmlPullParser.getAttributeValue(null, "id"));
                            cGroup.setGroupName(xmlPullParser.getAttributeValue(null, "name"));
                            // The level is the parser depth: 2 for a top-level group, plus one for
                            // each nesting step.
                            cGroup.setLevel(xmlPullParser.getDepth());
                            cGroup.setGroupList(new ArrayList<ConsultTypeGroup>());
                            cGroup.setLabelList(new ArrayList<ConsultTypeLabel>());
                            
                            if(cGroup!=null){
                                if(currentDepth > 2){//2以上是有父的
                                    // A nested group is added to the group most recently opened
                                    // above it, tempList index depth minus 3, and becomes the new mGroup.
                                    mGroup = tempList.get(currentDepth-3);
                                    ArrayList<ConsultTypeGroup> tmpGroup = mGroup.getGroupList();
                                    tmpGroup.add(cGroup);
                                    mGroup.setGroupList(tmpGroup);
                                }
                                if(currentDepth == 2){
                                    mGroup = cGroup;
                                    rootGroup = cGroup;
                                }else{
                                    mGroup = cGroup;
                                }
                                // tempList holds the open groups under the current top-level
                                // group; index depth minus 2 is the group at that depth.
                                while(tempList.size() > currentDepth-2){
                                    tempList.remove(tempList.size()-1);
                                }
                                tempList.add(cGroup);
                            }
    					} else if ("label".equalsIgnoreCase(tagname)) {
                            // A label at depth d belongs to the group at depth d-1, which is at
                            // index d-3; a label at depth 4 goes into tempList[1], the depth-3
                            // group.
                            mGroup = tempList.get(currentDepth-3);
                            
                            ArrayList<ConsultTypeLabel> tmpLabel = mGroup.getLabelList();
                            label = new ConsultTypeLabel();
                            label.setLabelID(xmlPullParser.getAttributeValue(null, "id"));
                            // nextText moves the parser onto the label's end tag.
                            label.setConsult(xmlPullParser.nextText());
                            label.setLevel(currentDepth);
                            tmpLabel.add(label);
                            mGroup.setLabelList(tmpLabel);
                            
                            childDepth = -1;
    					}
                    }
                
                    if(currentDepth==2){
                        // Every depth-2 tag appends rootGroup, so a depth-2 label would add the
                        // previous top-level group again or a null.
                        groupList.add(rootGroup);
                    }

    			}
                break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				}
				eventType = xmlPullParser.next();

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return groupList;
	}
    
    /**
     * 根据父咨询分组制作子咨询分组
     */
    public static ArrayList<ArrayList<Object>> makeSubConsultTypeList(ArrayList<? extends Object> parentGroupList){
        if(parentGroupList==null||parentGroupList.isEmpty()){
                return null;
        }
        
        ArrayList<ArrayList<Object>> listArrays = new ArrayList<ArrayList<Object>>();
        ArrayList<Object> mList = new ArrayList<Object>();
        
        // Builds one list for each ConsultTypeGroup element, with child groups first and then
        // labels. Other element types add nothing, so output indices line up with input indices
        // only when every element is a group.
        for(int index = 0; index < parentGroupList.size(); index++){
            Object mObj = parentGroupList.get(index);
            
            if(mObj instanceof ConsultTypeGroup){
                
                ConsultTypeGroup tmpGroup = (ConsultTypeGroup)mObj;
                
                ArrayList<ConsultTypeGroup> mGroupList = tmpGroup.getGroupList();//下面的组
                ArrayList<ConsultTypeLabel> mLabelList = tmpGroup.getLabelList();//下面的label
                
                // A group with neither list set makes the whole result null, discarding the lists
                // already built.
                if(mGroupList==null&&mLabelList==null){
                    return null;
                }

                mList = new ArrayList<Object>();
                
                if(!mGroupList.isEmpty()){//子组
                    for(ConsultTypeGroup obj:mGroupList){//子组
                        mList.add(obj);
                    }
                }
                
                if(!mLabelList.isEmpty()){//子label
                    for(ConsultTypeLabel obj:mLabelList){
                        mList.add(obj);
                    }
                }
                
                listArrays.add(mList);
                }
        }
        return listArrays;
    }
}
