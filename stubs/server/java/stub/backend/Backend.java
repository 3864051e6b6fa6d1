// Backend replacement (stub), not the company's server: does the server's work for the WeCom app on the
// seed data (stubs/server/data/seed.json) with per-user state in memory. BackendServer puts it on HTTP.
package stub.backend;

import com.google.gson.*;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.Collectors;

final class Backend {
    /** Every field of the app's VNModel with its default; items of the seed override them. */
    private static final JsonObject VN = JsonParser.parseString("{cateId:0,id:0,contentTypeId:0,desc:'',name:'',"
            + "video_modifiedOn:'',video_url:'',video_thumb:'',video_createdByRealName:'',video_readOnly:false,video_isLiked:false,"
            + "video_ready:true,video_likeCount:0,video_viewCount:0,video_duration:'',questionnaireUrl:'',questionnaireType:0,"
            + "questionnaireRefNo:'',questionnairePassCode:'',passingRate:'',totalMark:'',examMode:0,isTimeBar:true,"
            + "notice_effectiveDate:'',notice_refNo:'',imgList:'',notice_deptName:'',notice_urlList:[],notice_imgList:[],tags:'',"
            + "isBookmark:false,modifiedOn:'',viewDate:'',location:'',isActive:true,isCompleted:false,isInbox:false,isExpired:false,"
            + "followupDeadline:'',referContentId:0,referContentTypeId:0,referCategoryID:0}").getAsJsonObject();
    private static final Gson GSON = new Gson();

    static final class UserState {
        final Map<Integer, Long> lastOpened = new HashMap<>();
        final Map<Integer, String> viewed = new LinkedHashMap<>();   // item id -> view date, oldest first
        final Set<Integer> bookmarks = new LinkedHashSet<>(), completed = new HashSet<>();
        final Map<Integer, String> answers = new HashMap<>();
    }

    final String base;
    private final JsonObject seed;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> folders = new LinkedHashMap<>(), items = new LinkedHashMap<>(), approvals = new LinkedHashMap<>();
    private final Map<Integer, String> cateNames = new HashMap<>();
    private final Map<String, UserState> states = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>();   // device id -> username
    private final Map<Integer, JsonObject> plays = new HashMap<>(); // history id -> {user, item, ended}
    final Map<Integer, byte[]> uploads = new HashMap<>();
    final List<JsonObject> comments = new ArrayList<>();
    private int nextItemId = 9001, nextPlayId = 1;

    Backend(String base, String seedText) {
        this.base = base;
        seed = JsonParser.parseString(seedText.replace("{base}", base)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("users")) users.put(s(e, "username"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("categories")) cateNames.put(i(e, "id"), s(e, "name"));
        for (JsonElement e : seed.getAsJsonArray("folders")) folders.put(i(e, "folderId"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("items")) items.put(i(e, "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("approvals")) approvals.put(i(e, "id"), e.getAsJsonObject());
    }

    /** Answers one request: a JsonObject (API), a String (HTML page) or null (not found). */
    Object handle(String path, Map<String, String> p, Map<String, byte[]> files) {
        switch (path) {
            case "api/login": return login(p);
            case "api/logout": return status(devices.remove(p.getOrDefault("deviceId", "")) != null ? 1 : 3);
            case "api/landing": return landing(p);
            case "Questionnaire/BlankPage": return page("Thank you", "<p>Your answers were saved.</p>");
        }
        if (path.startsWith("page/")) return page(path.substring(5), p);
        if (!path.startsWith("api/")) return null;
        JsonObject u = users.get(p.getOrDefault("username", ""));
        if (u == null || !s(u, "password").equals(p.get("password"))) return obj("status", 2, "error", "Wrong username or password", "msg", "Wrong username or password");
        String name = s(u, "username");
        UserState st = states.computeIfAbsent(name, k -> new UserState());
        JsonObject it = items.get(num(p.get(p.containsKey("video_id") ? "video_id" : p.containsKey("examId") ? "examId" : "id")));
        switch (path.substring(4)) {
            case "getLastUpdate": return lastUpdate(u, st, "true".equals(p.get("checkResetPW")));
            case "setLastUpdate": st.lastOpened.put(num(p.get("cate")), System.currentTimeMillis()); return status(1);
            case "inboxCount": return obj("status", 1, "data", obj("NonCompletedCount", countTodo(st, 0),
                    "NonReadNoticesCount", unreadNotices(st).size(), "TrainingRecordCount",
                    items.values().stream().filter(x -> i(x, "cateId") == 3 && st.completed.contains(i(x, "id"))).count()));
            case "checkPermission": return u.get("canUpload").getAsBoolean() ? status(1) : obj("status", 3, "error", "No permission to upload");
            case "examDetail":
                if (it == null || !it.has("examPages")) return obj("status", 3, "error", "No such exam");
                return obj("status", 1, "data", obj("total", it.getAsJsonArray("examPages").size(), "image", it.get("examPages")));
            case "hrCategory": return obj("status", 1, "data", seed.get("hr"));
            case "outstanding": return obj("status", 1, "msg", "", "list", approvals.values().stream().filter(a -> s(a, "user").equals(name)
                    && s(a, "cate").equals(p.get("cate")) && !a.has("decision")).map(this::approveRow).collect(Collectors.toList()));
            case "scannedVideo": return scanned(it, st);
            case "search": return search(st, p);
            case "contentList": return contentList(st, num(p.get("cateId")), num(p.get("folderId")));
            case "inbox": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject x : items.values()) if (isTodo(x, st)) list.add(vn(x, st));
                for (JsonObject x : unreadNotices(st)) list.add(vn(x, st));
                return obj("status", 1, "data", list, "totalPages", 1, "totalRecords", list.size());
            }
            case "myHistory": {
                List<Integer> ids = new ArrayList<>(st.viewed.keySet());
                Collections.reverse(ids);
                for (int id : st.bookmarks) if (!ids.contains(id)) ids.add(id);
                return obj("status", 1, "data", ids.stream().filter(items::containsKey).map(id -> vn(items.get(id), st)).collect(Collectors.toList()));
            }
            case "uploadVideo": return upload(u, p, files);
            case "setEndVideo": return endVideo(name, st, p);
        }
        if (it == null) return obj("status", 3, "error", "No such item");
        int id = i(it, "id");
        switch (path.substring(4)) {
            case "setViewCount":
                it.addProperty("video_viewCount", i(it, "video_viewCount") + 1);
                st.viewed.remove(id);
                st.viewed.put(id, now());
                return obj("status", 1, "viewCount", i(it, "video_viewCount"));
            case "setBookmark":
                if ("true".equalsIgnoreCase(p.get("isBookmark"))) st.bookmarks.add(id); else st.bookmarks.remove(id);
                return obj("status", 1, "isBookmark", st.bookmarks.contains(id));
            case "setPlayVideo":
                int hid = nextPlayId++;
                plays.put(hid, obj("user", name, "item", id, "start", now(), "ended", false));
                return obj("status", 1, "historyid", String.valueOf(hid));
            case "submitComment":
                if (p.getOrDefault("content", "").isBlank()) return obj("status", 3, "error", "Empty comment");
                comments.add(obj("user", name, "video_id", id, "display_name", p.get("display_name"), "phone", p.get("phone"),
                        "content", p.get("content"), "date", now()));
                return status(1);
        }
        return null;
    }

    private JsonObject login(Map<String, String> p) {
        JsonObject u = users.get(p.getOrDefault("username", ""));
        if (u == null || !s(u, "password").equals(p.get("password"))) return obj("status", 2, "error", "Wrong username or password");
        String dev = p.getOrDefault("deviceId", "");
        if (dev.isEmpty()) dev = "D" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        devices.put(dev, s(u, "username"));
        JsonObject r = obj("status", 1, "data", obj("deviceId", dev, "sessionId", UUID.randomUUID().toString(),
                "office_hours", seed.get("office_hours"), "department", seed.get("department")));
        if (u.get("mustChangePassword").getAsBoolean()) r.addProperty("pwURL", resetUrl(u));
        return r;
    }

    private JsonObject landing(Map<String, String> p) {
        JsonObject u = users.get(p.getOrDefault("username", ""));
        if (u == null) return obj("status", 3, "error", "Unknown user");
        String dev = p.getOrDefault("deviceId", "");
        if (dev.isEmpty()) dev = devices.entrySet().stream().filter(e -> e.getValue().equals(s(u, "username"))).map(Map.Entry::getKey).findFirst().orElse("");
        return obj("status", 1, "DeviceId", dev, "latestVer", seed.get("latestVer"), "appLink", seed.get("appLink"), "employee", u.get("employee"),
                "data", obj("approvalCategoryList", seed.get("approvalCategoryList"), "bannerAlwaysOn", seed.get("bannerAlwaysOn"),
                        "bannerImg", seed.get("bannerImg"), "office_hours", seed.get("office_hours"), "isHRInfo", u.get("isHRInfo"),
                        "isHomely", u.get("isHomely"), "homelyURL", seed.get("homelyURL")));
    }

    private JsonObject lastUpdate(JsonObject u, UserState st, boolean checkPw) {
        JsonObject d = new JsonObject();
        for (int c = 1; c <= 8; c++) {
            long since = st.lastOpened.getOrDefault(c, 0L);
            final int cate = c;
            d.addProperty("cate" + c, items.values().stream().anyMatch(x -> i(x, "cateId") == cate && time(s(x, "modifiedOn")) > since));
        }
        d.addProperty("cate7", approvals.values().stream().filter(a -> s(a, "user").equals(s(u, "username")) && !a.has("decision")).count());
        d.addProperty("cat3count", countTodo(st, 3));
        d.addProperty("cat5count", countTodo(st, 5));
        JsonObject r = obj("status", 1, "data", d);
        if (checkPw && u.get("mustChangePassword").getAsBoolean()) r.addProperty("pwURL", resetUrl(u));
        return r;
    }

    private JsonObject contentList(UserState st, int cate, int folderId) {
        JsonObject f = folderId == -1 ? folders.values().stream().filter(x -> i(x, "cateId") == cate && i(x, "parent") == 0).findFirst().orElse(null)
                : folders.get(folderId);
        if (f == null || i(f, "cateId") != cate) return obj("status", 3, "error", "No such folder");
        int fid = i(f, "folderId");
        List<JsonObject> data = new ArrayList<>(), sub = new ArrayList<>();
        for (JsonObject x : items.values()) if (i(x, "folderId") == fid) data.add(vn(x, st));
        for (JsonObject x : folders.values()) if (i(x, "parent") == fid) sub.add(folderObj(x));
        return obj("status", 1, "data", data, "folderList", sub);
    }

    private JsonObject search(UserState st, Map<String, String> p) {
        String q = p.getOrDefault("searchVal", "").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> hits = q.isEmpty() ? List.of() : items.values().stream()
                .filter(x -> (s(x, "name") + " " + s(x, "desc") + " " + s(x, "tags")).toLowerCase(Locale.ROOT).contains(q))
                .skip(Math.max(0, num(p.getOrDefault("start", "0")))).limit(Math.max(0, num(p.getOrDefault("count", "200"))))
                .map(x -> vn(x, st)).collect(Collectors.toList());
        return obj("status", 1, "data", obj("ContentList", hits));
    }

    private JsonObject scanned(JsonObject it, UserState st) {
        if (it == null || !List.of(2, 3, 8).contains(i(it, "contentTypeId"))) return obj("status", 3, "error", "No such video");
        int id = i(it, "id");
        return obj("status", 1, "data", obj("video_id", String.valueOf(id), "cate_id", i(it, "cateId"), "thumb", s(it, "video_thumb"),
                "name", s(it, "name"), "url", s(it, "video_url"), "desc", s(it, "desc"), "updated_at", s(it, "modifiedOn"),
                "created_at", s(it, "modifiedOn"), "duration", s(it, "video_duration"), "start_time", "", "end_time", "",
                "lastview", st.viewed.getOrDefault(id, ""), "is_deleted", "false", "user_id", "", "username", "",
                "like_count", String.valueOf(i(it, "video_likeCount")), "isliked", "false", "realname", s(it, "video_createdByRealName"),
                "readOnly", it.has("video_readOnly") && it.get("video_readOnly").getAsBoolean()));
    }

    private JsonObject upload(JsonObject u, Map<String, String> p, Map<String, byte[]> files) {
        if (!u.get("canUpload").getAsBoolean()) return obj("status", 3, "msg", "No permission to upload");
        byte[] file = files.get("file");
        if (file == null || file.length == 0 || p.getOrDefault("title", "").isBlank()) return obj("status", 3, "msg", "Title and video file are required");
        JsonObject f = folders.get(num(p.get("folderId")));
        if (f == null || i(f, "cateId") != 4) f = folders.values().stream().filter(x -> i(x, "cateId") == 4 && i(x, "parent") == 0).findFirst().get();
        int id = nextItemId++;
        uploads.put(id, file);
        items.put(id, obj("id", id, "cateId", 4, "folderId", i(f, "folderId"), "contentTypeId", 2, "name", p.get("title"),
                "desc", p.getOrDefault("description", ""), "modifiedOn", now(), "video_modifiedOn", now(),
                "video_url", base + "media/upload/" + id + ".mp4", "video_thumb", base + "media/img/upload" + id + ".png",
                "video_createdByRealName", s(u, "realName")));
        return obj("status", 1, "msg", "Upload completed", "data", String.valueOf(id));
    }

    /** setEndVideo: the play is over; the item is completed unless a quiz must still be passed. */
    private JsonObject endVideo(String user, UserState st, Map<String, String> p) {
        JsonObject play = plays.get(num(p.get("history_id")));
        if (play == null || !s(play, "user").equals(user)) return obj("status", 3, "error", "No such play");
        play.addProperty("ended", true);
        play.addProperty("end", now());
        JsonObject it = items.get(i(play, "item"));
        if (it != null && !it.has("quiz")) st.completed.add(i(it, "id"));
        return status(1);
    }

    // ---- HTML pages ----

    private String page(String name, Map<String, String> p) {
        JsonObject it = items.get(num(p.get("id")));
        String user = p.getOrDefault("Username", p.getOrDefault("user", p.getOrDefault("SSO", "")));
        switch (name) {
            case "resetPw": {
                JsonObject u = users.get(user);
                if (u != null && p.containsKey("new")) {
                    if (!s(u, "password").equals(p.get("old")) || p.get("new").isBlank()) return page("Reset password", "<p>The old password is wrong or the new one is empty.</p>" + resetForm(user));
                    u.addProperty("password", p.get("new"));
                    u.addProperty("mustChangePassword", false);
                    return page("Reset password", "<p>The password of " + esc(user) + " was changed. Log in again with the new one.</p>");
                }
                return page("Reset password", resetForm(user));
            }
            case "hrInfo": {
                JsonObject u = users.get(user);
                if (u == null) return page("HR info", "<p>Unknown staff.</p>");
                StringBuilder b = new StringBuilder("<table>");
                for (Map.Entry<String, JsonElement> e : u.getAsJsonObject("employee").entrySet())
                    b.append("<tr><td>").append(e.getKey()).append("</td><td>").append(esc(e.getValue().getAsString())).append("</td></tr>");
                return page("HR info of " + s(u, "realName"), b + "</table>");
            }
            case "homely": {
                String q = "SSO=" + enc(user) + "&buildingCode=" + enc(p.getOrDefault("buildingCode", ""));
                if (p.containsKey("section")) return page("Homely: " + p.get("section"), "<p>Requests for " + esc(p.get("section")) + " are handled by the building office.</p><a href=\"" + base + "page/homely?" + q + "\">Back to Homely</a>");
                return page("Homely", "<p>Services for " + esc(user) + ", building " + esc(p.getOrDefault("buildingCode", "")) + ".</p><ul>"
                        + "<li><a href=\"" + base + "page/homely?section=Repairs&" + q + "\">Repairs</a></li>"
                        + "<li><a href=\"" + base + "page/homely?section=Cleaning&" + q + "\">Cleaning</a></li>"
                        + "<li><a href=\"tel:21234567\">Call the building office</a></li></ul>");
            }
            case "quiz": {
                if (it == null || !it.has("quiz")) return page("Quiz", "<p>No such quiz.</p>");
                JsonObject q = it.getAsJsonObject("quiz");
                StringBuilder b = new StringBuilder("<p>Attempt " + (num(p.getOrDefault("currentAttemp", "0")) + 1) + "</p><p>" + esc(s(q, "question")) + "</p><ol>");
                JsonArray ch = q.getAsJsonArray("choices");
                for (int c = 0; c < ch.size(); c++)
                    b.append("<li><a href=\"").append(base).append("page/quiz/answer?id=").append(i(it, "id")).append("&Username=").append(enc(user))
                            .append("&choice=").append(c + 1).append("\">").append(esc(ch.get(c).getAsString())).append("</a></li>");
                return page(s(it, "name"), b + "</ol>");
            }
            case "quiz/answer": {
                UserState st = users.containsKey(user) ? states.computeIfAbsent(user, k -> new UserState()) : null;
                if (it == null || !it.has("quiz") || st == null) return page("Quiz", "<p>No such quiz or user.</p>");
                JsonObject q = it.getAsJsonObject("quiz");
                int id = i(it, "id"), type = i(it, "contentTypeId");
                boolean pass = !q.has("answer") || i(q, "answer") == num(p.get("choice"));
                st.answers.put(id, p.getOrDefault("choice", ""));
                if (pass) st.completed.add(id);
                String end = base + "page/quiz/end?id=" + id + "&";
                if (type == 6) return page(s(it, "name"), "<p>Thank you for your answer.</p><a href=\"" + base + "Questionnaire/BlankPage?id=" + id + "\">Finish</a>");
                if (type == 4) return page(s(it, "name"), pass ? "<p>Passed.</p><a href=\"" + end + "action=Back\">Back</a>"
                        : "<p>Not passed.</p><a href=\"" + end + "action=Replay\">Review and try again</a>");
                return page(s(it, "name"), pass ? "<p>Passed.</p><a href=\"" + end + "result=Pass\">Finish</a>"
                        : "<p>Not passed.</p><a href=\"" + end + "result=Fail\">Watch again</a>");
            }
            case "quiz/end": return page("Quiz", "<p>Finished.</p>");
            case "approval": {
                JsonObject a = approvals.get(num(p.get("id")));
                if (a == null) return page("Approval", "<p>No such application.</p>");
                if (("Approved".equals(p.get("decision")) || "Rejected".equals(p.get("decision"))) && !a.has("decision")) a.addProperty("decision", p.get("decision"));
                StringBuilder b = new StringBuilder();
                for (int l = 1; l <= 6; l++) b.append("<p>").append(esc(s(a, "line_" + l))).append("</p>");
                String link = base + "page/approval?id=" + i(a, "id") + "&decision=";
                return page(s(a, "line_1"), b + (a.has("decision") ? "<p>Status: " + s(a, "decision") + "</p>"
                        : "<a href=\"" + link + "Approved\">Approve</a> <a href=\"" + link + "Rejected\">Reject</a>"));
            }
            case "info": return page(p.getOrDefault("topic", "Information"), "<p>" + esc(p.getOrDefault("topic", "")) + ": information page of the company server.</p>");
        }
        return null;
    }

    private String resetForm(String user) {
        return "<form action=\"" + base + "page/resetPw\" method=\"get\"><p>User <input name=\"user\" value=\"" + esc(user) + "\"></p>"
                + "<p>Old password <input name=\"old\" type=\"password\"></p><p>New password <input name=\"new\" type=\"password\"></p>"
                + "<p><input type=\"submit\" value=\"Change password\"></p></form>";
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    // ---- helpers ----

    /** An item as the app's VNModel, with this user's bookmark, completion, view date and location. */
    private JsonObject vn(JsonObject it, UserState st) {
        JsonObject o = VN.deepCopy();
        for (String k : VN.keySet()) if (it.has(k)) o.add(k, it.get(k).deepCopy());
        int id = i(it, "id"), type = i(it, "contentTypeId");
        if ((type == 2 || type == 8) && s(o, "video_modifiedOn").isEmpty()) o.addProperty("video_modifiedOn", s(it, "modifiedOn"));
        List<String> imgs = new ArrayList<>();
        o.getAsJsonArray("notice_imgList").forEach(e -> imgs.add(e.getAsString()));
        o.addProperty("imgList", String.join(";;", imgs));
        o.addProperty("isBookmark", st.bookmarks.contains(id));
        o.addProperty("isCompleted", st.completed.contains(id));
        o.addProperty("viewDate", st.viewed.getOrDefault(id, ""));
        JsonObject f = folders.get(i(it, "folderId"));
        String cate = cateNames.getOrDefault(i(it, "cateId"), "");
        o.addProperty("location", f == null || i(f, "parent") == 0 ? cate : cate + " / " + s(f, "folderName"));
        return o;
    }

    private JsonObject folderObj(JsonObject f) {
        String date = s(f, "folderDate"), thumb = base + "media/img/folder" + i(f, "folderId") + ".png";
        boolean album = i(f, "cateId") == 6;
        return obj("folderId", i(f, "folderId"), "folderName", s(f, "folderName"), "folderDate", date, "folderCreator", "Admin",
                "folderThumb", thumb, "albumId", album ? i(f, "folderId") : 0, "albumName", album ? s(f, "folderName") : "",
                "albumDate", album ? date : "", "albumCreator", album ? "Admin" : "", "albumThumb", album ? thumb : "");
    }

    private JsonObject approveRow(JsonObject a) {
        JsonObject r = new JsonObject();
        for (int l = 1; l <= 6; l++) r.addProperty("line_" + l, s(a, "line_" + l));
        r.addProperty("url", base + "page/approval?id=" + i(a, "id"));
        r.addProperty("approvalCategoryId", i(a, "approvalCategoryId"));
        return r;
    }

    private boolean isTodo(JsonObject x, UserState st) {
        return x.has("isInbox") && x.get("isInbox").getAsBoolean() && !st.completed.contains(i(x, "id"));
    }

    private long countTodo(UserState st, int cate) {
        return items.values().stream().filter(x -> (cate == 0 || i(x, "cateId") == cate) && isTodo(x, st)).count();
    }

    private List<JsonObject> unreadNotices(UserState st) {
        return items.values().stream().filter(x -> i(x, "contentTypeId") == 1 && !st.viewed.containsKey(i(x, "id"))).collect(Collectors.toList());
    }

    private String resetUrl(JsonObject u) { return base + "page/resetPw?user=" + enc(s(u, "username")); }

    private static JsonObject status(int s) { return obj("status", s); }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) o.add((String) kv[k], kv[k + 1] instanceof JsonElement ? (JsonElement) kv[k + 1] : GSON.toJsonTree(kv[k + 1]));
        return o;
    }

    private static String s(JsonElement o, String k) {
        JsonElement e = o.getAsJsonObject().get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int i(JsonElement o, String k) {
        JsonElement e = o.getAsJsonObject().get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static int num(String v) {
        try { return Integer.parseInt(v.trim()); } catch (RuntimeException e) { return Integer.MIN_VALUE; }
    }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    private static long time(String d) {
        try { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(d).getTime(); } catch (Exception e) { return 0; }
    }

    private static String enc(String v) { return URLEncoder.encode(v, StandardCharsets.UTF_8); }

    static String esc(String v) {
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
