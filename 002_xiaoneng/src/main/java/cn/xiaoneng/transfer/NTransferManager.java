/*
 * Fetches a site's transfer groups and one group's members over HTTP and turns the JSON replies
 * into GroupBean and MemberBean trees. getGroupList and getMemberList each build a URL from the
 * "waiterServer" entry of the server map, issue a GET, accept the reply only when its code is 200,
 * and pass the data to the matching recursive parser. An empty reply, a code other than 200, or an
 * exception while reading the top-level JSON yields null.
 */
package cn.xiaoneng.transfer;

import android.text.TextUtils;
import android.util.Log;

import cn.xiaoneng.http.NHttpUitls;
import cn.xiaoneng.servercenter.NServersManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NTransferManager {

    private NTransferManager() {
    }

    /**
     * Holder class: the JVM creates ins the first time getInstance touches this class, so the
     * single instance is built lazily and only once.
     */
    private static class NTransferFactory {
        private static NTransferManager ins = new NTransferManager();
    }

    public static NTransferManager getInstance() {
        return NTransferFactory.ins;
    }

    public List<GroupBean> getGroupList(String siteId) {
        // Without a server map no request is made and the method returns null.
        Map<String, String> servers = NServersManager.getInstance().getServer();

        if(servers != null){
            String httpUrl = servers.get("waiterServer");
            // For siteId "s1" the request goes to the waiterServer address followed by
            // /evs/s1/groups?scope=group.
            String action = "/evs/" + siteId + "/groups?scope=group";

            String groupUrl = httpUrl + action;

            Map<String, String> map = NHttpUitls.getInstance().doGet(groupUrl);
            String transferInfo = map.get(NHttpUitls.RESULT);
            if (!TextUtils.isEmpty(transferInfo)) {
                Log.i("transfer", transferInfo);
                try {
                    JSONObject json = new JSONObject(transferInfo);
                    // A missing code reads as 0, so it fails the 200 check just as an error code
                    // does.
                    int code = json.optInt("code",0);
                    if(200 != code) return null;//返回数据的code为200表示成功
                    JSONObject data = json.optJSONObject("data");
                    // getJSONArray throws when "groups" is absent, and the catch then turns that
                    // into a null result.
                    JSONArray groups = data.getJSONArray("groups");
                    return parseGroupListJson(groups);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Recursively maps each group object to a GroupBean, using 0 or an empty string for missing
     * fields, and returns nested groups as its children list. An exception inside a nested call
     * makes only that child's children null, while the outer loop goes on.
     */
    public List<GroupBean> parseGroupListJson(JSONArray array) {
        if(array == null) return null;
        try {
            List<GroupBean> groupList = new ArrayList<>();
            for (int i=0,j=array.length(); i < j; i++) {
                JSONObject group = array.getJSONObject(i);
                GroupBean groupBean = new GroupBean();
                groupBean.createdAt = group.optLong("createdAt",0);
                groupBean.groupName = group.optString("groupName","");
                groupBean.groupId = group.optString("groupId","");
                JSONArray children = group.optJSONArray("children");
                // An empty children array leaves groupBean.children untouched, so a leaf group
                // gets no child list from this method.
                if(children.length() == 0) {
                } else {
                    groupBean.children = parseGroupListJson(children);
                }
                groupList.add(groupBean);
            }
            return groupList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same request flow as getGroupList, but the URL adds the groupId path segment and
     * asks for scope=member. The data object itself, not an array inside it, goes to the parser.
     */
    public List<MemberBean> getMemberList(String groupId, String siteId) {

        Map<String, String> servers = NServersManager.getInstance().getServer();
        if(servers != null){
            String httpUrl = servers.get("waiterServer");
            String action = "/evs/" + siteId + "/groups/" + groupId + "?scope=member";

            String groupUrl = httpUrl + action;

            Map<String, String> map = NHttpUitls.getInstance().doGet(groupUrl);
            String transferMemberInfo = map.get(NHttpUitls.RESULT);
            if (!TextUtils.isEmpty(transferMemberInfo)) {
                Log.i("transfer", transferMemberInfo);
                try {
                    JSONObject json = new JSONObject(transferMemberInfo);
                    int code = json.optInt("code",0);
                    if(200 != code) return null;//返回数据的code为200表示成功
                    JSONObject data = json.optJSONObject("data");
                    return parseMemberListJson(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Returns a one-element list holding a MemberBean for this group and its users. Nested groups
     * are parsed by this same method, and each such call also returns one element, so addAll adds
     * exactly one MemberBean per child that parses; a child that returns null is skipped.
     */
    public List<MemberBean> parseMemberListJson(JSONObject json) {
        if(json == null) return null;
        try {
            List<MemberBean> memberList = new ArrayList<>();
            List<UserBean> userList = new ArrayList<>();
            MemberBean member = new MemberBean();
            member.groupId = json.optString("groupId","");
            member.groupName = json.optString("groupName","");
            // getJSONArray throws when "children" is missing, so a group object without that key
            // makes this call return null.
            JSONArray children = json.getJSONArray("children");
            if(children.length() != 0) {

                // Every child group's result is kept, in order.
                member.children = new ArrayList<>();
                for (int i=0,j=children.length(); i<j; i++) {
                    List<MemberBean> child = parseMemberListJson(children.getJSONObject(i));
                    if (child != null) member.children.addAll(child);
                }

            }

            JSONArray users = json.optJSONArray("users");
            // Users are copied in array order, and missing fields default to an empty string or 0.
            for (int i=0,j=users.length(); i<j; i++) {

                UserBean userBean = new UserBean();
                JSONObject user = users.getJSONObject(i);
                userBean.showname = user.optString("showname","");
                userBean.level = user.optInt("level",0);
                userBean.userid = user.optString("userid","");
                userBean.username = user.optString("username","");
                userBean.status = user.optInt("status",0);
                userList.add(userBean);
            }

            member.users = userList;
            memberList.add(member);
            return memberList;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
