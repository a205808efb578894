/*
 * Loads an XML document from a local file or an HTTP stream and parses it with an Android pull
 * parser into fast-reply and consult-type structures. getXmlToStream picks the source, and each
 * read method takes a stream, consumes it and closes it in its finally block, so a stream can be
 * parsed only once. readConsultTypesToList builds a tree of groups and labels from element depth,
 * and makeSubConsultTypeList turns one level of such a tree into lists of children. A parsing
 * exception is printed and the result built up to that point is returned.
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

/**
 * XML工具类
 */

public class XmlUtil {

    /**
     * @param url    the request url, maybe it's null
     * @param xmlDir the path where hold the xml, both cannot be null
     *               获取xml文件, 如果存在就加载本地的，
     *               如果不存在就请求
     * @return the input stream
     */
    public static InputStream getXmlToStream(String url, String xmlDir) {
        XNLOG.i("XmlUtil # getXmlToStream # url: " + url + "; dirPath: " + xmlDir);
        // Null comes back only when neither source is given or the chosen source cannot be opened;
        // a file path that does not exist falls back to the url.
        if (url == null && xmlDir == null)
            return null;

        InputStream in = null;
        File file = xmlDir == null ? null : new File(xmlDir);

        // A null xmlDir leaves file null, so the url is used; if the url is also null here, there
        // is nothing to load.
        if (file == null || !file.exists()) { //本地没有xml，就请求url
            if (url == null)
                return null;

            in = HttpUtil.performGetRequestToStream(url);
        } else {
            // If opening the file throws, the exception is printed and in stays null, so the
            // caller gets null just as with no source.
            try {
                in = new FileInputStream(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return in;
    }


    /**
     * Read fast reply to map map.
     * <p>
     * 获取快捷回复的XML的key的集合
     *
     * @param in           解析的流
     * @param topNodeOfXml 顶级节点
     * @return the map of fast reply
     */
    public static Map<String, ArrayList<String>> readFastReplyToMap(InputStream in, String topNodeOfXml) {
        XNLOG.i("XmlUtil # getFastReplyToMap # inputStream: " + in + "; topNodeOfXml: " + topNodeOfXml);

        // Bad arguments give null, while a document with no groups gives an empty map, so callers
        // can tell the two apart.
        if (in == null || topNodeOfXml == null || "".equals(topNodeOfXml)) {
            return null;
        }

        // Keys are each group's name attribute; a group without one is stored under a null key,
        // and a repeated name replaces the earlier group's list.
        Map<String, ArrayList<String>> mapOfFastReply = new HashMap<>();
        XmlPullParser xmlPullParser = Xml.newPullParser();
        ArrayList<String> labelList = null;

        try {
            xmlPullParser.setInput(in, "UTF-8");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        String startTAGName = xmlPullParser.getName();

                        // The top node name is matched case-sensitively, but "group" and "label"
                        // ignore case.
                        if (!topNodeOfXml.equals(startTAGName)) { //跳过顶级节点
                            if ("group".equalsIgnoreCase(startTAGName)) { //分组

                                // labelList is the same list object held in the map, so labels
                                // added later fill that map entry directly.
                                labelList = new ArrayList<>();
                                mapOfFastReply.put(xmlPullParser.getAttributeValue(null, "name"), labelList);
                            } else { //标签
                                // Labels that appear before any group are dropped.
                                if (labelList != null && "label".equalsIgnoreCase(startTAGName)) {
                                    // nextText returns the element's text and leaves the parser on
                                    // its end tag, so next() below continues after the label.
                                    labelList.add(xmlPullParser.nextText()); // 取出标签
                                }
                            }
                        }

                        break;
                    }
                }

                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            // Parsing stops at the first error; groups and labels read so far stay in the returned
            // map.
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return mapOfFastReply;
    }

    /**
     * Read fast reply to list array list.
     * <p>
     * 获取快捷回复的XML的key的集合
     *
     * @param in           解析的流
     * @param topNodeOfXml 顶级节点
     * @return the list of fast reply groups
     */
    public static ArrayList<FastReplyGroup> readFastReplyToList(InputStream in, String topNodeOfXml) {
        XNLOG.i("XmlUtil # readFastReplyToList # inputStream: " + in + "; topNodeOfXml: " + topNodeOfXml);

        if (in == null || topNodeOfXml == null || "".equals(topNodeOfXml))
            return null;

        XmlPullParser xmlPullParser = Xml.newPullParser();
        ArrayList<FastReplyGroup> fastReplyList = new ArrayList<>();

        // A non-null labelList means the current group has labels but has not yet been added to
        // the result.
        ArrayList<FastReplyLabel> labelList = null;
        FastReplyGroup group = null;
        FastReplyLabel label;

        try {
            xmlPullParser.setInput(in, "UTF-8");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        String startTAGName = xmlPullParser.getName();
                        if (!topNodeOfXml.equals(startTAGName)) { //跳过顶级节点
                            if ("group".equalsIgnoreCase(startTAGName)) { //分组
                                group = new FastReplyGroup();
                                group.setGroupID(xmlPullParser.getAttributeValue(null, "id"));
                                group.setGroupName(xmlPullParser.getAttributeValue(null, "name"));
                            } else { //标签
                                // Labels before the first group are skipped.
                                if (group != null && "label".equalsIgnoreCase(startTAGName)) {
                                    if (labelList == null)
                                        labelList = new ArrayList<>();

                                    label = new FastReplyLabel();
                                    label.setLabelID(xmlPullParser.getAttributeValue(null, "id"));
                                    label.setResponse(xmlPullParser.nextText()); // 取出标签
                                    labelList.add(label);

                                    // The same list is set again after each label so the total
                                    // follows it; after the third label the total is "3".
                                    group.setList(labelList);
                                    group.setTotal(String.valueOf(labelList.size()));
                                }
                            }
                        }

                        break;
                    }

                    // nextText already consumed each label's end tag, so in a group holding only
                    // labels the end tag seen here is the group's own; the group is added once and
                    // labelList reset so the next group starts a fresh list. A group with no
                    // labels is never added.
                    case XmlPullParser.END_TAG: {
                        if (labelList != null) {
                            labelList = null;
                            fastReplyList.add(group);
                        }

                        break;
                    }
                }

                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            // Groups completed before an error are kept in the returned list.
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return fastReplyList;
    }


    /**
     * Read consult types to list array list.
     * <p>
     * 获取咨询分类的XML的key的集合
     *
     * @param inputStream  解析的流
     * @param topNodeOfXml 顶级节点
     * @return the list of ConsultTypeGroup
     */
    public static ArrayList<ConsultTypeGroup> readConsultTypesToList(InputStream inputStream, String topNodeOfXml) {
        // Same argument rules as the fast-reply readers, but no log line is written.
        if (inputStream == null || topNodeOfXml == null || "".equals(topNodeOfXml))
            return null;

        XmlPullParser xmlPullParser = Xml.newPullParser();
        ArrayList<ConsultTypeGroup> consultTypeList = new ArrayList<>();
        ArrayList<ConsultTypeGroup> tempList = new ArrayList<>();
        // group is the group just created, rootGroup the depth-2 group whose tree is being built,
        // and mGroup the parent that receives the next child.
        ConsultTypeGroup group = null, rootGroup = null, mGroup = null;
        ConsultTypeLabel label;
        // endDepth is the deepest group level reached so far. Tags shallower than it are skipped
        // until a label or the next top-level group resets it to -1.
        int startDepth, endDepth = -1;
        try {
            xmlPullParser.setInput(inputStream, "UTF-8");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        // The top node is at depth 1, so groups directly under it are at depth 2
                        // and each level of nesting adds one.
                        startDepth = xmlPullParser.getDepth();
                        String startTAGName = xmlPullParser.getName();

                        //解析过一子级, 需要重置, 变量
                        if (startDepth == 2) {  //比如发现depth2级就清空, 子级缓存
                            if (mGroup != null) {
                                mGroup = null;
                                rootGroup = null;
                            }

                            // Clearing the stack at each depth-2 tag keeps groups of one tree from
                            // becoming parents in the next.
                            if (!tempList.isEmpty())
                                tempList.clear();
                            endDepth = -1;
                        }

                        // Only parse when the depth has not decreased since the last recorded level
                        if (startDepth >= endDepth) {
                            endDepth = startDepth;

                            if (!startTAGName.equalsIgnoreCase(topNodeOfXml)) { //跳过顶级节点
                                if ("group".equalsIgnoreCase(startTAGName)) { //分组
                                    group = new ConsultTypeGroup();
                                    group.setGroupID(xmlPullParser.getAttributeValue(null, "id"));
                                    group.setGroupName(xmlPullParser.getAttributeValue(null, "name"));
                                    // The level stored is the element depth, so a top-level group
                                    // has level 2.
                                    group.setLevel(xmlPullParser.getDepth());

                                    group.setGroupList(new ArrayList<ConsultTypeGroup>());
                                    group.setLabelList(new ArrayList<ConsultTypeLabel>());
                                    if (group != null) {
                                        // If no group is open at index depth - 3, get throws and
                                        // parsing ends through the catch with the trees built so
                                        // far.
                                        if (startDepth > 2) {
                                            // A nested group is attached to the group most recently
                                            // opened above it, tempList index depth - 3.
                                            mGroup = tempList.get(startDepth - 3);
                                            ArrayList<ConsultTypeGroup> tempGroup = mGroup.getGroupList();
                                            tempGroup.add(group);
                                            mGroup.setGroupList(tempGroup);
                                        }

                                        if (startDepth == 2) {
                                            mGroup = group;
                                            // rootGroup keeps the root of the current tree for the
                                            // result list.
                                            rootGroup = group;
                                        } else
                                            mGroup = group;

                                        // tempList index 0 holds the depth-2 group, index 1 the
                                        // depth-3 group, and so on; deeper, closed groups leave it.
                                        while (tempList.size() > startDepth - 2)
                                            tempList.remove(tempList.size() - 1);
                                        tempList.add(group);
                                    }
                                } else if ("label".equalsIgnoreCase(startTAGName)) {
                                    //保留上级group并缓存到当前级数所在的List里, 比如当前mGroup是5, 那么上级tempList的是4;
                                    mGroup = tempList.get(startDepth - 3);

                                    ArrayList<ConsultTypeLabel> tempLabel = mGroup.getLabelList();
                                    label = new ConsultTypeLabel();
                                    label.setLabelID(xmlPullParser.getAttributeValue(null, "id"));
                                    // nextText moves the parser onto the label's end tag, so that
                                    // end tag is never seen by the loop.
                                    label.setConsult(xmlPullParser.nextText());
                                    label.setLevel(startDepth);
                                    tempLabel.add(label);

                                    mGroup.setLabelList(tempLabel);

                                    // Resetting endDepth lets the next start tag be parsed at any
                                    // depth, such as a sibling group shallower than the label.
                                    endDepth = -1;
                                }
                            }
                        }

                        // Runs once for each depth-2 start tag after it is handled; for a group,
                        // rootGroup is the new group, and its later children are attached to it in
                        // place, so the list entry fills as parsing goes on.
                        if (startDepth == 2)
                            consultTypeList.add(rootGroup);

                        break;
                    }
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

        return consultTypeList;
    }

    /**
     * For each ConsultTypeGroup in the list, builds one sub-list of its child groups followed by
     * its labels; elements of other types produce no entry, so output indexes match input indexes
     * only when every element is a group. Null or empty input gives null.
     */
    public static ArrayList<ArrayList<Object>> makeSubConsultTypeList(ArrayList<? extends Object> groupList) {
        if (groupList == null || groupList.isEmpty())
            return null;

        //嵌套的目标容器
        ArrayList<ArrayList<Object>> subConsultTypeList = new ArrayList<>();
        ArrayList<Object> subList = new ArrayList<>();

        int i;
        Object object;
        ConsultTypeGroup parent;
        ArrayList<ConsultTypeGroup> gList;
        ArrayList<ConsultTypeLabel> lList;
        for (i = 0; i < groupList.size(); i++) {
            object = groupList.get(i); //从任何一级获取起, 数据的（封装）类型都应是ConsultTypeGroup, 只有中间嵌套的差异
            if (object instanceof ConsultTypeGroup) {
                parent = (ConsultTypeGroup) object;
                gList = parent.getGroupList();
                lList = parent.getLabelList();

                //一般不可能发生, 参考上面的readConsultTypesToList(), 由ConsultTypeGroup承载嵌套
                if (gList == null && lList == null)
                    return null;

                // A new list is made per parent, so no two entries share a list.
                subList = new ArrayList<>();

                if (!gList.isEmpty()) {
                    for (ConsultTypeGroup group : gList) {
                        subList.add(group);
                    }
                }

                if (!lList.isEmpty()) {
                    for (ConsultTypeLabel label : lList) {
                        subList.add(label);
                    }
                }

                // For example, a group with child groups [G1] and labels [L1, L2] adds the entry
                // [G1, L1, L2].
                subConsultTypeList.add(subList);
            }
        }

        return subConsultTypeList;
    }

}
