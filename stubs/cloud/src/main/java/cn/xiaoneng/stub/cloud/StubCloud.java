/*
 * STAND-IN: a small working replacement for the SDK's vendor cloud (gate, account, settings,
 * storage, trail, file and card servers), which can't be had here. See shared/CLOUD.md.
 * HTTP is served by the JDK's HttpServer on 127.0.0.1; the MQTT chat service is ChatService.
 */
package cn.xiaoneng.stub.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubCloud {

    private final JSONObject site;
    private HttpServer http;
    private ChatService chat;
    private String base;

    /** leave messages, trails and uploaded files, as received */
    private final List<JSONObject> leaveMessages = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final List<JSONObject> trails = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, Integer> hits = new ConcurrentHashMap<String, Integer>();

    public StubCloud() {
        try (InputStream in = StubCloud.class.getResourceAsStream("/site.json")) {
            site = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("site.json missing", e);
        }
    }

    /** Starts HTTP and MQTT on 127.0.0.1; 0 picks a free port. */
    public StubCloud start(int httpPort, int mqttPort) throws IOException {
        chat = new ChatService(site);
        chat.start(mqttPort);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (chat != null) chat.stop();
    }

    /** the value to give as GlobalConfig.serverHeader */
    public String baseUrl() {
        return base;
    }

    public String siteId() {
        return site.getString("siteid");
    }

    /** the site data, which a test may change */
    public JSONObject site() {
        return site;
    }

    public ChatService chat() {
        return chat;
    }

    /** a copy of the leave messages received so far */
    public List<JSONObject> leaveMessages() {
        synchronized (leaveMessages) {
            return new ArrayList<JSONObject>(leaveMessages);
        }
    }

    /** a copy of the trails received so far */
    public List<JSONObject> trails() {
        synchronized (trails) {
            return new ArrayList<JSONObject>(trails);
        }
    }

    /** how many requests reached a path */
    public int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        int mqttPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        StubCloud cloud = new StubCloud().start(httpPort, mqttPort);
        System.out.println("stand-in cloud: serverHeader " + cloud.baseUrl() + " , mqtt tcp://127.0.0.1:"
                + cloud.chat().port() + " , site " + cloud.siteId());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            hits.merge(path, 1, Integer::sum);
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String[] p = path.substring(1).split("/");
            Object reply = route(ex, p, q, body);
            if (reply == null) {
                send(ex, 404, "{\"success\":false,\"message\":\"not found\"}".getBytes(StandardCharsets.UTF_8), "application/json");
            } else if (reply instanceof byte[]) {
                send(ex, 200, (byte[]) reply, "application/octet-stream");
            } else {
                String type = reply.toString().startsWith("<") ? "text/html" : "application/json";
                send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8), type + "; charset=UTF-8");
            }
        } catch (SecurityException e) {
            send(ex, 401, ("{\"success\":false,\"message\":\"" + e.getMessage() + "\"}").getBytes(StandardCharsets.UTF_8), "application/json");
        } catch (Exception e) {
            send(ex, 500, ("{\"success\":false,\"message\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8), "application/json");
        }
    }

    private Object route(HttpExchange ex, String[] p, Map<String, String> q, byte[] body) {
        String sid = siteId();
        String first = p[0];
        if (first.equals("api") && p.length == 4 && p[1].equals("gate")) {
            return p[3].equals(sid) ? gate() : "{\"error\":\"no site\"}";
        }
        if (first.equals("files") && p.length == 2) {
            return files.get(p[1]);
        }
        if (first.equals("guest")) {
            if (p[1].equals("token")) {
                return ok(new JSONObject().put("token", UUID.randomUUID().toString().replace("-", "")));
            }
            JSONObject param = new JSONObject(form(body).get("param"));
            String username = param.optString("username", param.optString("loginid"));
            return ok(new JSONObject().put("ntid", param.getString("siteid") + "_ISME9754_" + param.getString("loginid"))
                    .put("username", username));
        }
        if (first.equals("file")) {
            return upload(ex, body);
        }
        if (first.equals("magicbox")) {
            StringBuilder html = new StringBuilder("<div class=\"card\">");
            for (Map.Entry<String, String> e : q.entrySet()) {
                html.append("<p data-key=\"").append(e.getKey()).append("\">").append(e.getValue()).append("</p>");
            }
            return html.append("</div>").toString();
        }
        String siteOfPath = first.equals("function") || first.equals("leaveMsg") ? p[p.length - 1] : p.length > 1 ? p[1] : "";
        if (!siteOfPath.equals(sid) && !first.equals("enterprises")) {
            return null;
        }
        switch (first) {
            case "function":
                return coded(site.getJSONArray("toolbar"));
            case "webChat":
                return coded(new JSONObject().put("name", site.get("name")).put("logo", site.get("logo"))
                        .put("autoconnect", site.get("autoconnect")).put("leaveMsg", site.get("leaveMsg")).put("sdk", site.get("sdk")));
            case "summary":
                JSONArray summaries = new JSONArray();
                String parent = p[2].equals("node") ? q.get("summaryid") : "";
                for (JSONObject s : objects(site.getJSONArray("summaries"))) {
                    if (s.getString("parentid").equals(parent)) summaries.put(summaryTree(s));
                }
                return coded(summaries);
            case "fastResponse":
                JSONArray groups = new JSONArray();
                for (JSONObject g : objects(site.getJSONArray("fastResponses"))) {
                    if (q.containsKey("templateid") && !g.getString("templateid").equals(q.get("templateid"))) continue;
                    if (q.containsKey("userid") && !g.getString("userid").equals(q.get("userid"))) continue;
                    groups.put(g);
                }
                return coded(groups);
            case "evaluation":
                String templateid = p.length > 2 ? p[2] : "";
                JSONArray items = new JSONArray();
                for (JSONObject item : objects(site.getJSONObject("evaluation").getJSONArray("items"))) {
                    if (item.getString("templateid").isEmpty() || item.getString("templateid").equals(templateid)) items.put(item);
                }
                return new JSONObject().put("data", new JSONObject()
                        .put("evaluationButton", site.getJSONObject("evaluation").get("evaluationButton"))
                        .put("conversationEvaluationItems", items));
            case "leaveMsg":
                JSONObject msg = new JSONObject(form(body).get("param"));
                msg.put("id", "lm_" + (leaveMessages.size() + 1));
                leaveMessages.add(msg);
                return coded(new JSONObject().put("id", msg.getString("id")));
            case "evs":
                // the conversation storage answers only a request that carries its token
                String token = ex.getRequestHeaders().getFirst("action");
                if (p.length > 3 && p[3].equals("conversationstorage") && (token == null || token.isEmpty())) {
                    throw new SecurityException("no action token");
                }
                return evs(p, q);
            case "enterprises":
                return enterprises(p, q, body);
            default:
                return null;
        }
    }

    private Object evs(String[] p, Map<String, String> q) {
        switch (p[2]) {
            case "template":
                JSONArray templates = new JSONArray();
                for (JSONObject t : objects(site.getJSONArray("templates"))) {
                    templates.put(new JSONObject().put("templateid", t.get("templateid")).put("name", t.get("name")).put("status", t.get("status")));
                }
                return templates;
            case "groups":
                if (p.length == 3) return coded(new JSONObject().put("groups", site.getJSONArray("groups")));
                JSONObject group = findGroup(site.getJSONArray("groups"), p[3]);
                return group == null ? null : coded(memberTree(group));
            case "storage":
                if (p[3].equals("fastQuestion")) {
                    String templateid = q.getOrDefault("templateid", "");
                    JSONObject all = site.getJSONObject("fastQuestions");
                    JSONArray questions = templateid.isEmpty() ? new JSONArray() : all.optJSONArray(templateid);
                    if (templateid.isEmpty()) {
                        for (java.util.Iterator<String> keys = all.keys(); keys.hasNext(); ) {
                            JSONArray some = all.getJSONArray(keys.next());
                            for (int i = 0; i < some.length(); i++) questions.put(some.get(i));
                        }
                    }
                    return new JSONObject().put("siteid", q.get("siteid")).put("templateid", templateid)
                            .put("questions", questions == null ? new JSONArray() : questions);
                }
                if ("gcc".equals(q.get("a"))) {
                    return new JSONObject().put("converids", chat.converIdsOf(q.get("customerid"), Integer.parseInt(q.getOrDefault("count", "5"))));
                }
                return chat.messagesOf(q.get("converid"), Integer.parseInt(q.getOrDefault("page", "1")),
                        Integer.parseInt(q.getOrDefault("per_page", "20")), "1".equals(q.get("order")));
            default:
                return null;
        }
    }

    private Object enterprises(String[] p, Map<String, String> q, byte[] body) {
        if (p[1].equals("configs")) {
            return new JSONObject().put("data", site.getJSONArray("visitorSources"));
        }
        if (!p[1].equals(siteId())) return null;
        if (p[2].equals("collector")) {
            if (p.length == 3) return new JSONObject().put("status", site.getInt("trailStatus"));
            trails.add(new JSONObject(form(body).get("param")));
            return new JSONObject().put("success", true);
        }
        if (p[2].equals("navigations") && p.length == 5) {
            JSONObject product = site.getJSONObject("products").optJSONObject(p[4]);
            return product == null ? null : product;
        }
        return null;
    }

    private JSONObject gate() {
        JSONObject server = new JSONObject().put("httpServer", base);
        JSONObject pigeon = new JSONObject().put("httpServer", base).put("socketServer", "tcp://127.0.0.1:" + chat.port());
        JSONObject addr = new JSONObject();
        for (String name : new String[]{"NDolphinServer", "NMagicServer", "NImstatusServer", "NTAccountCenter-Visitant",
                "NTSettingServer", "NSkyEyeServer", "NFileServer", "NPantherServer", "NClientInitServer", "NAccountServer",
                "NRegionServer", "NApiGatewayServer", "NStorageProvider", "KFServer", "NSettingServer"}) {
            addr.put(name, server);
        }
        addr.put("NPigeonServer", pigeon);
        return new JSONObject().put("serverTime", System.currentTimeMillis())
                .put("productInfo", new JSONObject().put("NPanther", "1").put("NPigeon", "1").put("NSkyEye", "1").put("NDolphin", "1"))
                .put("commonConfig", new JSONObject().put("TrailEnabled", "1").put("TrailEventLevel", "1").put("MessageNotificationMode", "0"))
                .put("serverAddr", addr);
    }

    private Object upload(HttpExchange ex, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0 || !part.contains("filename=\"")) continue;
            String head = part.substring(0, split);
            String name = head.substring(head.indexOf("filename=\"") + 10);
            name = name.substring(0, name.indexOf('"'));
            byte[] data = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String id = UUID.randomUUID().toString().replace("-", "") + "_" + name;
            files.put(id, data);
            return ok(new JSONObject().put("url", base + "/files/" + id).put("size", data.length));
        }
        return new JSONObject().put("success", false).put("message", "no file part");
    }

    private JSONObject summaryTree(JSONObject node) {
        JSONArray children = new JSONArray();
        for (JSONObject s : objects(site.getJSONArray("summaries"))) {
            if (s.getString("parentid").equals(node.getString("summaryid"))) children.put(summaryTree(s));
        }
        return new JSONObject(node.toString()).put("siteid", siteId()).put("children", children);
    }

    private static JSONObject findGroup(JSONArray groups, String id) {
        for (JSONObject g : objects(groups)) {
            if (g.getString("groupId").equals(id)) return g;
            JSONObject found = findGroup(g.getJSONArray("children"), id);
            if (found != null) return found;
        }
        return null;
    }

    private JSONObject memberTree(JSONObject group) {
        JSONArray children = new JSONArray();
        for (JSONObject child : objects(group.getJSONArray("children"))) children.put(memberTree(child));
        JSONArray users = new JSONArray();
        for (JSONObject a : objects(site.getJSONArray("agents"))) {
            if (!a.getString("groupId").equals(group.getString("groupId"))) continue;
            users.put(new JSONObject().put("userid", a.get("userid")).put("username", a.get("username"))
                    .put("showname", a.get("showname")).put("level", a.get("level"))
                    .put("status", chat.isConnected(a.getString("userid")) ? 1 : 0));
        }
        return new JSONObject().put("groupId", group.get("groupId")).put("groupName", group.get("groupName"))
                .put("children", children).put("users", users);
    }

    /** the objects of a JSON array (an index loop, so that Android's org.json serves too) */
    static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; array != null && i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    private static JSONObject ok(Object data) {
        return new JSONObject().put("success", true).put("data", data);
    }

    private static JSONObject coded(Object data) {
        return ok(data).put("code", 200);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static Map<String, String> form(byte[] body) {
        return query(new String(body, StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
