// Stand-in for the app's backend: answers every "method" the app posts, working on the state in Store.
package com.elnorio.stubs.server;

import static com.elnorio.stubs.server.Store.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

final class Api {
    /** An answer with errorCode != 0. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A file that came with the request: raw body (header "jsonparams") or multipart part "file". */
    static final class Upload {
        String name;
        String type;
        byte[] data;
    }

    private static final Random RANDOM = new Random();

    private Api() {
    }

    static synchronized JsonObject handle(JsonObject req, Upload up) {
        String m = s(req, "method");
        JsonObject a = new JsonObject();
        if (req.has("params") && req.get("params").isJsonObject()) {
            for (java.util.Map.Entry<String, JsonElement> e : req.getAsJsonObject("params").entrySet()) {
                a.add(e.getKey(), e.getValue());
            }
        }
        for (java.util.Map.Entry<String, JsonElement> e : req.entrySet()) {
            if (!a.has(e.getKey()) && !e.getKey().equals("params")) {
                a.add(e.getKey(), e.getValue());
            }
        }
        try {
            if (m.equals("base.project.area")) {
                JsonArray list = new JsonArray();
                for (JsonObject area : all("areas", null)) {
                    list.add(o("domain", s(area, "domain"), "name", s(area, "name"), "area_code", s(area, "area_code")));
                }
                return o("status", 1, "method", m, "response", list);
            }
            if (m.equals("base.software.update")) {
                JsonObject sw = db.getAsJsonObject("software");
                if (!s(sw, "softcode").equals(s(a, "softcode"))) {
                    return o("status", 0, "method", m, "msg", "未知的软件编码");
                }
                return o("status", 1, "method", m, "response", o("version", s(sw, "version"),
                        "download", "http://www.update-server.example/files/" + s(sw, "filename"),
                        "filename", s(sw, "filename"), "description", s(sw, "description")));
            }
            JsonElement result;
            switch (m) {
                case "Sms.sendSms":
                    result = sendSms(a);
                    break;
                case "User.login":
                    result = login(a);
                    break;
                case "User.registerMobile":
                    result = register(a);
                    break;
                case "User.forgetPwd":
                    result = forgetPwd(a);
                    break;
                default:
                    Integer uid = tokens.get(s(req, "token"));
                    if (uid == null || find("users", "uid", uid) == null) {
                        throw new Fail(10003, "登录已失效,请重新登录");
                    }
                    result = call(m, a, uid, s(req, "token"), up);
            }
            return o("errorCode", 0, "errorMessage", "成功", "result", result);
        } catch (Fail f) {
            return o("errorCode", f.code, "errorMessage", f.getMessage(), "result", null);
        }
    }

    // ---------------------------------------------------------------- accounts

    private static void checkMobile(String mobile) {
        if (!mobile.matches("1\\d{10}")) {
            throw new Fail(1001, "手机号格式不正确");
        }
    }

    private static JsonElement sendSms(JsonObject a) {
        String mobile = s(a, "mobile").trim();
        String type = s(a, "type");
        checkMobile(mobile);
        boolean exists = find("users", "mobile", mobile) != null;
        if (type.equals("register") && exists) {
            throw new Fail(1002, "该手机号已注册");
        }
        if (type.equals("forgetpwd") && !exists) {
            throw new Fail(1003, "该手机号未注册");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("SMS code for " + mobile + ": " + code);
        return o("mobile", mobile, "type", type);
    }

    /** The classroom's four streams, under the type names the player asks for, as 20-digit SIP ids. */
    private static JsonArray channels(int frontendid, String domain) {
        JsonArray list = new JsonArray();
        String[] types = {"Student", "Teacher", "VGA", "Mixed"};
        for (int k = 0; k < types.length; k++) {
            list.add(o("sip_uid", String.format("sip:3402000000132%07d@%s", frontendid * 10 + k + 1, domain), "type_name", types[k]));
        }
        return list;
    }

    /** The stream of the classroom line with this SIP id (its stream digits, at '@' - 9 and - 8, left aside), or null. */
    static String classroomStream(String sip) {
        String domain = s(db.getAsJsonObject("media"), "domain");
        int at = sip.indexOf('@');
        for (JsonObject c : all("classes", null)) {
            for (JsonElement line : channels(i(c, "frontendid"), domain)) {
                String id = s(line.getAsJsonObject(), "sip_uid");
                if (at > 9 && id.length() == sip.length() && id.indexOf('@') == at && id.regionMatches(0, sip, 0, at - 9)
                        && id.regionMatches(at - 7, sip, at - 7, id.length() - at + 7)) {
                    return "rtmp://" + domain + "/live/" + s(line.getAsJsonObject(), "type_name").toLowerCase() + s(c, "frontendid");
                }
            }
        }
        return null;
    }

    private static void checkCode(String mobile, String code) {
        String kept = smsCodes.get(mobile);
        if (kept == null || !kept.equals(code.trim())) {
            throw new Fail(1004, "验证码错误");
        }
    }

    private static void checkPassword(String pwd) {
        if (pwd.length() < 6 || pwd.length() > 16) {
            throw new Fail(1005, "密码长度应为6-16位");
        }
    }

    private static String newToken(int uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, uid);
        return token;
    }

    private static JsonElement login(JsonObject a) {
        JsonObject user = find("users", "mobile", s(a, "acct").trim());
        if (user == null) {
            throw new Fail(1006, "账号不存在");
        }
        if (!s(user, "password").equals(s(a, "pwd"))) {
            throw new Fail(1007, "账号或密码错误");
        }
        if (!s(a, "area_code").isEmpty()) {
            user.addProperty("area_code", s(a, "area_code"));
        }
        return o("token", newToken(i(user, "uid")), "uid", i(user, "uid"));
    }

    private static JsonElement register(JsonObject a) {
        String mobile = s(a, "mobile").trim();
        checkMobile(mobile);
        if (find("users", "mobile", mobile) != null) {
            throw new Fail(1002, "该手机号已注册");
        }
        checkCode(mobile, s(a, "code"));
        checkPassword(s(a, "password"));
        smsCodes.remove(mobile);
        int uid = nextId("users", "uid");
        arr("users").add(o("uid", uid, "mobile", mobile, "password", s(a, "password"),
                "nickname", "用户" + mobile.substring(7), "avatar", "", "area_code", s(a, "area_code")));
        return o("token", newToken(uid), "uid", uid);
    }

    private static JsonElement forgetPwd(JsonObject a) {
        String mobile = s(a, "mobile").trim();
        JsonObject user = find("users", "mobile", mobile);
        if (user == null) {
            throw new Fail(1003, "该手机号未注册");
        }
        checkCode(mobile, s(a, "code"));
        checkPassword(s(a, "password"));
        smsCodes.remove(mobile);
        user.addProperty("password", s(a, "password"));
        return o("mobile", mobile);
    }

    // ---------------------------------------------------------------- lookups

    private static JsonObject user(int uid) {
        return find("users", "uid", uid);
    }

    private static String nick(int uid) {
        JsonObject u = user(uid);
        return u == null ? "" : s(u, "nickname");
    }

    private static String avatar(int uid) {
        return url(s(user(uid), "avatar"));
    }

    private static List<JsonObject> children(int uid) {
        return all("students", st -> has(st.getAsJsonArray("parents"), uid));
    }

    private static JsonObject child(int uid, int studentId) {
        JsonObject st = find("students", "id", studentId);
        if (st == null || !has(st.getAsJsonArray("parents"), uid)) {
            throw new Fail(2001, "未找到该孩子信息");
        }
        return st;
    }

    private static JsonObject clazz(JsonObject st) {
        return find("classes", "id", i(st, "class_id"));
    }

    private static JsonObject school(JsonObject clazz) {
        return find("schools", "id", i(clazz, "school_id"));
    }

    private static JsonObject teacher(int id) {
        return find("teachers", "id", id);
    }

    private static Set<Integer> classIds(int uid) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (JsonObject st : children(uid)) {
            ids.add(i(st, "class_id"));
        }
        return ids;
    }

    private static Set<Integer> schoolIds(int uid) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (int c : classIds(uid)) {
            ids.add(i(find("classes", "id", c), "school_id"));
        }
        return ids;
    }

    private static String spaceUrl(String kind, int id) {
        return "http://" + AREA_HOST + "/service/mengmuh5/space/" + kind + "/id/" + id;
    }

    private static JsonObject need(JsonObject o, String what) {
        if (o == null) {
            throw new Fail(2002, what);
        }
        return o;
    }

    private static String notBlank(JsonObject a, String key, String message) {
        String v = s(a, key).trim();
        if (v.isEmpty()) {
            throw new Fail(2003, message);
        }
        return v;
    }

    private static JsonObject childMsg(JsonObject st) {
        JsonObject c = clazz(st);
        return o("studentid", i(st, "id"), "realname", s(st, "realname"),
                "schoolname", s(school(c), "name"), "classname", s(c, "name"));
    }

    private static String week(String time) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(time));
            return time + " " + "日一二三四五六".replaceAll("(.)", "星期$1,").split(",")[c.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (Exception e) {
            return time;
        }
    }

    private static JsonObject keep(Upload up, int uid, String kind) {
        if (up == null || up.data == null || up.data.length == 0) {
            throw new Fail(3001, "没有收到上传的文件");
        }
        int id = nextId("attachments", "id");
        String ext = up.name != null && up.name.contains(".") ? up.name.substring(up.name.lastIndexOf('.'))
                : up.type != null && up.type.contains("/") ? "." + up.type.substring(up.type.indexOf('/') + 1) : "";
        String saved = "upload" + id + ext;
        putFile(saved, up.data, up.type);
        JsonObject att = o("id", id, "uid", uid, "kind", kind, "type", up.type, "savename", up.name == null ? saved : up.name,
                "file", saved, "savepath", url(saved), "create_time", now());
        arr("attachments").add(att);
        return att;
    }

    private static List<String> attachUrls(String ids) {
        List<String> urls = new ArrayList<>();
        for (String id : ids.split(",")) {
            JsonObject att = find("attachments", "id", id.trim());
            if (att != null) {
                urls.add(s(att, "savepath"));
            }
        }
        return urls;
    }

    // ---------------------------------------------------------------- methods with a token

    private static JsonElement call(String m, JsonObject a, int uid, String token, Upload up) {
        JsonObject me = user(uid);
        switch (m) {
            case "User.logout":
                tokens.remove(token);
                deviceTokens.remove(String.valueOf(uid));
                return o("uid", uid);
            case "User.writeOff":
                remove("users", me);
                tokens.values().removeIf(v -> v == uid);
                deviceTokens.remove(String.valueOf(uid));
                for (JsonObject st : children(uid)) {
                    toggle(st.getAsJsonArray("parents"), uid, false);
                }
                return o("uid", uid);
            case "My.getInfo": {
                JsonObject media = db.getAsJsonObject("media");
                int unread = 0;
                for (JsonObject n : notices(uid)) {
                    unread += has(n.getAsJsonArray("reads"), uid) ? 0 : 1;
                }
                return o("uid", uid, "mobile", s(me, "mobile"), "nickname", s(me, "nickname"), "avatar", avatar(uid),
                        "domain", s(media, "domain"), "cpip", s(media, "cpip"), "cpport", s(media, "cpport"), "cpsip", s(media, "cpsip"),
                        "usable_play_time", i(me, "usable_play_time"), "unReadCount", unread, "space_url", spaceUrl("user", uid));
            }
            case "My.editNickname": {
                String name = notBlank(a, "nickname", "昵称不能为空");
                me.addProperty("nickname", name);
                return o("nickname", name);
            }
            case "My.editAvatar": {
                JsonObject att = keep(up, uid, "avatar");
                me.addProperty("avatar", s(att, "file"));
                return o("avatar", s(att, "savepath"));
            }
            case "Attachment.upload": {
                JsonObject att = keep(up, uid, "picture");
                return o("id", i(att, "id"), "file_path", s(att, "savepath"));
            }
            case "Attachment.uploadAttach": {
                JsonObject att = keep(up, uid, "attach");
                att.addProperty("audio_size", i(a, "audio_size"));
                String file = s(att, "file");
                return o("id", s(att, "id"), "type", file.substring(file.lastIndexOf('.') + 1), "savepath", s(att, "savepath"),
                        "savename", s(att, "savename"));
            }
            case "My.SaveMoment": {
                JsonObject src = a.has("source") && a.get("source").isJsonObject() ? a.getAsJsonObject("source") : new JsonObject();
                int id = nextId("moments", "id");
                arr("moments").add(o("id", id, "uid", uid, "content", s(a, "content"), "t", s(src, "t"), "p", s(src, "p"),
                        "f", src.has("f") ? src.get("f") : new JsonArray(), "create_time", now()));
                return o("id", id);
            }
            case "My.getMyChildrenList": {
                JsonArray list = new JsonArray();
                for (JsonObject st : children(uid)) {
                    list.add(o("studentid", i(st, "id"), "studentname", s(st, "realname"), "avatar", url(s(st, "avatar")),
                            "space_url", spaceUrl("student", i(st, "id"))));
                }
                return o("children", list);
            }
            case "My.getChildInfo":
                return childMsg(child(uid, i(a, "studentid")));
            case "Dict.items": {
                JsonElement list = db.getAsJsonObject("dict").get(s(a, "code"));
                if (list == null) {
                    throw new Fail(2004, "字典不存在");
                }
                return o("list", list.deepCopy());
            }
            case "ServiceConfig.batchGetConfig":
                return db.getAsJsonObject("config").deepCopy();
            default:
        }
        if (m.startsWith("Supervise.")) {
            return supervise(m, a, uid);
        }
        if (m.startsWith("Course.") || m.startsWith("LuboCourseComment.") || m.startsWith("Favorite.")
                || m.startsWith("HotKeywords.") || m.startsWith("Teacher.")) {
            return courses(m, a, uid);
        }
        if (m.startsWith("Notice.")) {
            return notice(m, a, uid);
        }
        if (m.startsWith("Zuoye.")) {
            return homework(m, a, uid);
        }
        if (m.startsWith("Leave.")) {
            return leave(m, a, uid);
        }
        if (m.startsWith("VideoMeeting.")) {
            return meeting(m, a, uid);
        }
        if (m.startsWith("ParentMember.")) {
            return family(m, a, uid);
        }
        throw new Fail(10001, "未知的接口: " + m);
    }

    // ---------------------------------------------------------------- supervision (class live video)

    private static JsonObject liveComment(JsonObject c, int uid) {
        return o("id", i(c, "id"), "nickname", nick(i(c, "uid")), "avatar", avatar(i(c, "uid")), "content", s(c, "content"),
                "create_time", s(c, "create_time"), "is_like", has(c.getAsJsonArray("likes"), uid) ? "1" : "0",
                "like_count", c.getAsJsonArray("likes").size());
    }

    private static JsonElement supervise(String m, JsonObject a, int uid) {
        switch (m) {
            case "Supervise.searchChild": {
                JsonObject st = find("students", "account", notBlank(a, "user", "账号或密码不能为空"));
                if (st == null || !s(st, "pwd").equals(s(a, "pwd"))) {
                    throw new Fail(2005, "学生账号或密码错误");
                }
                return childMsg(st);
            }
            case "Supervise.bindChild": {
                JsonObject st = need(find("students", "id", i(a, "studentid")), "学生不存在");
                if (has(st.getAsJsonArray("parents"), uid)) {
                    throw new Fail(2006, "已绑定该孩子");
                }
                toggle(st.getAsJsonArray("parents"), uid, true);
                return childMsg(st);
            }
            case "Supervise.unbindChild": {
                JsonObject st = child(uid, i(a, "studentid"));
                toggle(st.getAsJsonArray("parents"), uid, false);
                return childMsg(st);
            }
            case "Supervise.getMyChildrenLive": {
                JsonArray list = new JsonArray();
                for (JsonObject st : children(uid)) {
                    JsonObject c = clazz(st);
                    list.add(o("studentid", i(st, "id"), "studentname", s(st, "realname"), "classid", i(c, "id"),
                            "classname", s(c, "name"), "teachername", s(teacher(i(c, "teacher_id")), "realname"),
                            "frontendid", s(c, "frontendid"), "coverimg", url(s(c, "coverimg"))));
                }
                return o("children", list);
            }
            case "Supervise.getChildLive": {
                JsonObject st = child(uid, i(a, "studentid"));
                JsonObject c = clazz(st);
                JsonObject t = teacher(i(c, "teacher_id"));
                JsonObject media = db.getAsJsonObject("media");
                JsonObject subject = find("subjects", "id", i(find("courses", "teacher_id", i(t, "id")), "subject"));
                return o("studentid", i(st, "id"), "studentname", s(st, "realname"), "schoolname", s(school(c), "name"),
                        "classname", s(c, "name"), "grade", s(c, "grade"), "subject", s(subject, "name"), "teachername", s(t, "realname"),
                        "frontendid", i(c, "frontendid"), "frontend_provider", s(c, "frontend_provider"),
                        "channel", channels(i(c, "frontendid"), s(media, "domain")),
                        "domain", s(media, "domain"), "cpip", s(media, "cpip"), "cpport", s(media, "cpport"), "cpsip", s(media, "cpsip"));
            }
            case "Supervise.getLiveComments": {
                int fid = i(a, "frontendid");
                List<JsonObject> rows = all("live_comments", c -> i(c, "frontendid") == fid);
                Collections.reverse(rows);
                int size = i(a, "pagesize");
                return o("total_page", pages(rows.size(), size), "list",
                        page(rows, i(a, "page"), size).stream().map(c -> liveComment(c, uid)).collect(Collectors.toList()));
            }
            case "Supervise.addLiveComment": {
                String content = notBlank(a, "content", "评论内容不能为空");
                JsonObject c = o("id", nextId("live_comments", "id"), "frontendid", i(a, "frontendid"), "uid", uid,
                        "content", content, "create_time", now(), "likes", new JsonArray());
                arr("live_comments").add(c);
                return liveComment(c, uid);
            }
            case "Supervise.likeComment":
            case "Supervise.dislikeComment": {
                JsonObject c = need(find("live_comments", "id", a.has("id") ? i(a, "id") : i(a, "commentid")), "评论不存在");
                toggle(c.getAsJsonArray("likes"), uid, m.endsWith("likeComment") && !m.endsWith("dislikeComment"));
                return o("like_num", c.getAsJsonArray("likes").size());
            }
            default:
                throw new Fail(10001, "未知的接口: " + m);
        }
    }

    // ---------------------------------------------------------------- courses, comments, favourites, search words

    private static String teacherName(JsonObject course) {
        return s(teacher(i(course, "teacher_id")), "realname");
    }

    private static List<JsonObject> courseRows(JsonObject a, boolean live) {
        String kw = s(a, "keywords").trim();
        int grade = i(a, "grade");
        int teacherId = i(a, "teacherid");
        return all("courses", c -> c.get("live").getAsBoolean() == live
                && (grade == 0 || i(c, "grade") == grade)
                && (teacherId == 0 || i(c, "teacher_id") == teacherId)
                && (kw.isEmpty() || s(c, "title").contains(kw) || s(c, "description").contains(kw) || teacherName(c).contains(kw)));
    }

    private static int chapterTime(JsonObject c) {
        int t = 0;
        for (JsonElement l : c.getAsJsonArray("lessons")) {
            t += i(l.getAsJsonObject(), "chapter_time");
        }
        return t;
    }

    private static JsonObject courseComment(JsonObject c, int uid) {
        boolean anon = i(c, "is_anonymity") == 1;
        return o("id", s(c, "id"), "username", anon ? "匿名用户" : nick(i(c, "uid")), "avatar", anon ? "" : avatar(i(c, "uid")),
                "content", s(c, "content"), "score", s(c, "score"), "is_anonymity", s(c, "is_anonymity"),
                "create_time", s(c, "create_time"), "like_num", String.valueOf(c.getAsJsonArray("likes").size()),
                "is_like", has(c.getAsJsonArray("likes"), uid) ? 1 : 0);
    }

    private static JsonObject courseOfChapter(int chapterId) {
        for (JsonObject c : all("courses", null)) {
            for (JsonElement l : c.getAsJsonArray("lessons")) {
                if (i(l.getAsJsonObject(), "chapterid") == chapterId) {
                    return c;
                }
            }
        }
        throw new Fail(2007, "章节不存在");
    }

    private static JsonElement courses(String m, JsonObject a, int uid) {
        int size = a.has("pagesize") ? i(a, "pagesize") : i(a, "page_size");
        switch (m) {
            case "Teacher.famous": {
                List<JsonObject> rows = all("teachers", t -> t.get("famous").getAsBoolean());
                return o("list", page(rows, i(a, "page"), size).stream()
                        .map(t -> o("teacheruid", s(t, "uid"), "picture", url(s(t, "avatar")))).collect(Collectors.toList()));
            }
            case "Course.qualityCourses": {
                List<JsonObject> rows = courseRows(a, false);
                return o("total_page", pages(rows.size(), size), "count", String.valueOf(rows.size()), "list",
                        page(rows, i(a, "page"), size).stream().map(c -> o("courseid", s(c, "courseid"), "title", s(c, "title"),
                                "course_type", "1", "coverpic", s(c, "coverpic").isEmpty() ? "" : "files/" + s(c, "coverpic"),
                                "amount", s(c, "amount"), "count_buy", s(c, "count_buy"), "count_study", i(c, "count_study"),
                                "grade", i(c, "grade"), "chapter_time", chapterTime(c))).collect(Collectors.toList()));
            }
            case "Course.liveCourses": {
                List<JsonObject> rows = courseRows(a, true);
                return o("total_page", pages(rows.size(), size), "count", String.valueOf(rows.size()), "list",
                        page(rows, i(a, "page"), size).stream().map(c -> o("courseid", s(c, "courseid"), "t", s(c, "live_type"),
                                "title", s(c, "title"), "realname", teacherName(c),
                                "coverpic", s(c, "coverpic").isEmpty() ? "" : "files/" + s(c, "coverpic"),
                                "amount", s(c, "amount"), "course_members", s(c, "count_study"))).collect(Collectors.toList()));
            }
            case "Course.forecastCourses": {
                List<JsonObject> rows = courseRows(a, true).stream()
                        .filter(c -> !s(c.getAsJsonArray("lessons").get(0).getAsJsonObject(), "lesson_live_status").equals("2"))
                        .sorted(Comparator.comparing(c -> s(c, "start_time"))).collect(Collectors.toList());
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject c : page(rows, i(a, "page"), size)) {
                    JsonObject l = c.getAsJsonArray("lessons").get(0).getAsJsonObject();
                    list.add(o("title", s(c, "title"), "lesson_index", s(l, "lesson"), "lesson_title", s(l, "lesson_title"),
                            "start_time_desc", s(c, "start_time").substring(0, 16), "coverpic", "files/" + s(c, "coverpic")));
                }
                return o("page", Math.max(1, i(a, "page")), "total_page", pages(rows.size(), size), "list", list);
            }
            case "Course.info": {
                JsonObject c = need(find("courses", "courseid", i(a, "courseid")), "课程不存在");
                JsonObject t = teacher(i(c, "teacher_id"));
                List<JsonObject> comments = new ArrayList<>();
                JsonArray lessons = new JsonArray();
                for (JsonElement e : c.getAsJsonArray("lessons")) {
                    JsonObject l = e.getAsJsonObject().deepCopy();
                    int chapter = i(l, "chapterid");
                    comments.addAll(all("course_comments", x -> i(x, "chapterid") == chapter));
                    l.addProperty("chapterid", s(l, "chapterid"));
                    l.addProperty("share_url", "http://" + AREA_HOST + "/service/mengmuh5/course/share/id/" + chapter);
                    lessons.add(l);
                }
                double score = comments.stream().mapToInt(x -> i(x, "score")).average().orElse(10);
                JsonObject grade = null;
                for (JsonElement g : db.getAsJsonObject("dict").getAsJsonArray("grade")) {
                    grade = s(g.getAsJsonObject(), "value").equals(s(c, "grade")) ? g.getAsJsonObject() : grade;
                }
                boolean fav = !all("favorites", f -> i(f, "uid") == uid && i(f, "courseid") == i(c, "courseid")).isEmpty();
                return o("info", o("title", s(c, "title"), "description", s(c, "description"), "coverpic", "files/" + s(c, "coverpic"),
                        "grade_name", grade == null ? "全部" : s(grade, "title"), "subject_name", s(find("subjects", "id", i(c, "subject")), "name"),
                        "comment_score", String.format("%.1f", score), "comment_count", comments.size(),
                        "count_study", i(c, "count_study"), "is_favorite", fav ? 1 : 0),
                        "lessons", lessons, "teacher_info", o("realname", s(t, "realname"), "avatar", url(s(t, "avatar")),
                                "teacher_title", s(t, "teacher_title"), "introduce", s(t, "introduce")));
            }
            case "Course.simpleInfo": {
                JsonObject c = need(find("courses", "courseid", i(a, "courseid")), "课程不存在");
                return o("name", s(c, "title"), "live_url", s(c, "live_url"), "share", o("title", s(c, "title"),
                        "desc", s(c, "description"), "img", url(s(c, "coverpic")),
                        "url", "http://" + AREA_HOST + "/service/mengmuh5/course/live/id/" + s(c, "courseid")));
            }
            case "Course.addCourseLog": {
                JsonObject c = need(find("courses", "courseid", i(a, "course_id")), "课程不存在");
                if (all("course_logs", l -> i(l, "uid") == uid && i(l, "course_id") == i(c, "courseid")).isEmpty()) {
                    c.addProperty("count_study", i(c, "count_study") + 1);
                }
                arr("course_logs").add(o("uid", uid, "course_id", i(c, "courseid"), "chapterid", i(a, "type"), "time", now()));
                return o("course_id", i(c, "courseid"));
            }
            case "LuboCourseComment.comments": {
                int chapter = i(a, "chapterid");
                List<JsonObject> rows = all("course_comments", c -> i(c, "chapterid") == chapter);
                Collections.reverse(rows);
                return o("total_page", pages(rows.size(), size), "list",
                        page(rows, i(a, "page"), size).stream().map(c -> courseComment(c, uid)).collect(Collectors.toList()));
            }
            case "LuboCourseComment.add": {
                courseOfChapter(i(a, "chapterid"));
                JsonObject c = o("id", nextId("course_comments", "id"), "chapterid", i(a, "chapterid"), "uid", uid,
                        "content", notBlank(a, "content", "评论内容不能为空"), "score", Math.max(1, Math.min(10, i(a, "score"))),
                        "is_anonymity", i(a, "is_anonymity"), "create_time", now(), "likes", new JsonArray());
                arr("course_comments").add(c);
                return courseComment(c, uid);
            }
            case "LuboCourseComment.like":
            case "LuboCourseComment.cancelLike": {
                JsonObject c = need(find("course_comments", "id", i(a, "commentid")), "评论不存在");
                toggle(c.getAsJsonArray("likes"), uid, m.endsWith(".like"));
                return o("like_num", c.getAsJsonArray("likes").size());
            }
            case "Favorite.getList": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject f : all("favorites", f -> i(f, "uid") == uid)) {
                    JsonObject c = find("courses", "courseid", i(f, "courseid"));
                    if (c != null) {
                        rows.add(o("courseid", i(c, "courseid"), "title", s(c, "title"), "coverpic", "files/" + s(c, "coverpic"),
                                "amount", s(c, "amount"), "course_members", s(c, "count_study")));
                    }
                }
                Collections.reverse(rows);
                return o("total_page", pages(rows.size(), size), "list", page(rows, i(a, "page"), size));
            }
            case "Favorite.add": {
                JsonObject c = need(find("courses", "courseid", i(a, "courseid")), "课程不存在");
                // adding a course already kept is no error: the course screen adds again when it shows a kept course
                if (all("favorites", f -> i(f, "uid") == uid && i(f, "courseid") == i(c, "courseid")).isEmpty()) {
                    arr("favorites").add(o("uid", uid, "courseid", i(c, "courseid")));
                }
                return o("courseid", i(c, "courseid"));
            }
            case "Favorite.cancel": {
                List<JsonObject> rows = all("favorites", f -> i(f, "uid") == uid && i(f, "courseid") == i(a, "courseid"));
                if (rows.isEmpty()) {
                    throw new Fail(2009, "未收藏该课程");
                }
                rows.forEach(f -> remove("favorites", f));
                return o("courseid", i(a, "courseid"));
            }
            case "HotKeywords.randomList": {
                List<String> words = new ArrayList<>();
                arr("hotkeywords").forEach(w -> words.add(w.getAsString()));
                Collections.shuffle(words, RANDOM);
                return el(words.subList(0, Math.min(6, words.size())).stream()
                        .map(w -> o("keywords", w)).collect(Collectors.toList()));
            }
            case "HotKeywords.add": {
                String kw = notBlank(a, "keywords", "关键字不能为空");
                toggle(arr("hotkeywords"), kw, true);
                return o("keywords", kw);
            }
            default:
                throw new Fail(10001, "未知的接口: " + m);
        }
    }

    // ---------------------------------------------------------------- notices

    private static List<JsonObject> notices(int uid) {
        Set<Integer> schools = schoolIds(uid);
        List<JsonObject> rows = all("notices", n -> schools.contains(i(n, "school_id")));
        rows.sort(Comparator.comparing((JsonObject n) -> s(n, "create_time")).reversed());
        return rows;
    }

    private static JsonObject myNotice(int uid, int id) {
        for (JsonObject n : notices(uid)) {
            if (i(n, "id") == id) {
                return n;
            }
        }
        throw new Fail(2010, "通知不存在");
    }

    private static JsonElement notice(String m, JsonObject a, int uid) {
        switch (m) {
            case "Notice.newNotices": {
                JsonArray list = new JsonArray();
                for (JsonObject n : all("push_notices", n -> i(n, "uid") == uid && !n.get("delivered").getAsBoolean())) {
                    n.addProperty("delivered", true);
                    JsonObject st = find("students", "id", i(n, "student_id"));
                    list.add(o("id", s(n, "id"), "uid", s(n, "uid"), "title", s(n, "title"), "body", s(n, "body"),
                            "face_img", s(n, "face_img"), "camera_img", s(n, "camera_img"), "notice_type", s(n, "notice_type"),
                            "time", s(n, "time"), "relate_id", s(n, "relate_id"), "stu_info", st == null ? new JsonObject() : childMsg(st)));
                }
                return list;
            }
            case "Notice.updateDeviceToken":
                deviceTokens.put(String.valueOf(uid), s(a, "device_token"));
                return o("device_token", s(a, "device_token"), "platform", s(a, "platform"));
            case "Notice.getNoticeList": {
                int status = a.has("status") ? i(a, "status") : -1;
                List<JsonObject> rows = notices(uid).stream()
                        .filter(n -> status < 0 || (has(n.getAsJsonArray("reads"), uid) ? 1 : 0) == status).collect(Collectors.toList());
                int size = i(a, "page_size");
                return o("current_page", Math.max(1, i(a, "page")), "last_page", pages(rows.size(), size), "data",
                        page(rows, i(a, "page"), size).stream().map(n -> o("id", i(n, "id"), "title", s(n, "title"),
                                "department_name", s(n, "department_name"), "create_time", s(n, "create_time"),
                                "description", s(n, "description"), "status", has(n.getAsJsonArray("reads"), uid) ? 1 : 0))
                                .collect(Collectors.toList()));
            }
            case "Notice.getNoticeDetails": {
                JsonObject n = myNotice(uid, i(a, "notice_id"));
                toggle(n.getAsJsonArray("reads"), uid, true);
                boolean signed = false;
                for (JsonElement e : n.getAsJsonArray("signatures")) {
                    signed |= i(e.getAsJsonObject(), "uid") == uid;
                }
                List<JsonObject> pics = new ArrayList<>();
                n.getAsJsonArray("pictures").forEach(p -> pics.add(o("pic_url", url(p.getAsString()))));
                return o("id", i(n, "id"), "title", s(n, "title"), "notify_content", s(n, "content"), "create_time", s(n, "create_time"),
                        "person_name", s(n, "person_name"), "read_count", n.getAsJsonArray("reads").size(),
                        "allow_message", i(n, "allow_message"), "allow_sign", i(n, "allow_sign"), "video_path", url(s(n, "video_path")),
                        "video_name", s(n, "video_name"), "did_signature", signed ? 1 : 0,
                        "detail_link", "http://" + AREA_HOST + "/service/mengmuh5/notice/detail/id/" + i(n, "id"), "pictures", pics);
            }
            case "Notice.signList": {
                JsonObject n = myNotice(uid, i(a, "notice_id"));
                Set<Integer> parents = new LinkedHashSet<>();
                for (JsonObject st : all("students", st -> school(clazz(st)) != null && i(school(clazz(st)), "id") == i(n, "school_id"))) {
                    st.getAsJsonArray("parents").forEach(p -> parents.add(p.getAsInt()));
                }
                JsonArray list = new JsonArray();
                for (int p : parents) {
                    JsonObject sig = null;
                    for (JsonElement e : n.getAsJsonArray("signatures")) {
                        sig = i(e.getAsJsonObject(), "uid") == p ? e.getAsJsonObject() : sig;
                    }
                    list.add(o("header_img", avatar(p), "person_name", nick(p), "signature_time", s(sig, "time"),
                            "signature_img", url(s(sig, "img")), "user_id", p));
                }
                return list;
            }
            case "Notice.signature": {
                JsonObject n = myNotice(uid, i(a, "notice_id"));
                if (i(n, "allow_sign") != 1) {
                    throw new Fail(2011, "该通知无需签名");
                }
                for (JsonElement e : n.getAsJsonArray("signatures")) {
                    if (i(e.getAsJsonObject(), "uid") == uid) {
                        throw new Fail(2012, "您已签名");
                    }
                }
                n.getAsJsonArray("signatures").add(o("uid", uid, "img", notBlank(a, "signature_img", "签名图片不能为空"), "time", now()));
                return o("notice_id", i(n, "id"));
            }
            case "Notice.getCommentList": {
                JsonObject n = myNotice(uid, i(a, "notice_id"));
                JsonArray list = new JsonArray();
                for (JsonObject c : all("notice_comments", c -> i(c, "notice_id") == i(n, "id"))) {
                    list.add(o("comment_id", i(c, "id"), "header_img", avatar(i(c, "uid")), "person_name", nick(i(c, "uid")),
                            "content", s(c, "content"), "author_answer", s(c, "author_answer"),
                            "assist_num", c.getAsJsonArray("assists").size(), "is_assist", has(c.getAsJsonArray("assists"), uid) ? 1 : 0));
                }
                return list;
            }
            case "Notice.comment": {
                JsonObject n = myNotice(uid, i(a, "notice_id"));
                if (i(n, "allow_message") != 1) {
                    throw new Fail(2013, "该通知不允许留言");
                }
                int id = nextId("notice_comments", "id");
                arr("notice_comments").add(o("id", id, "notice_id", i(n, "id"), "uid", uid, "content", notBlank(a, "content", "评论内容不能为空"),
                        "author_answer", "", "assists", new JsonArray(), "create_time", now()));
                return o("comment_id", id);
            }
            case "Notice.assistComment":
            case "Notice.cancelAssist": {
                JsonObject c = need(find("notice_comments", "id", i(a, "comment_id")), "评论不存在");
                toggle(c.getAsJsonArray("assists"), uid, m.endsWith("assistComment"));
                return o("assist_num", c.getAsJsonArray("assists").size());
            }
            default:
                throw new Fail(10001, "未知的接口: " + m);
        }
    }

    // ---------------------------------------------------------------- homework (zuoye); row ids are zuoye_student ids

    /** Gives every student of a class a (not yet submitted) row for each homework of the class. */
    static void assignHomework() {
        for (JsonObject hw : all("homeworks", null)) {
            for (JsonObject st : all("students", st -> i(st, "class_id") == i(hw, "class_id"))) {
                if (all("submissions", x -> i(x, "zuoye_id") == i(hw, "id") && i(x, "student_id") == i(st, "id")).isEmpty()) {
                    arr("submissions").add(o("id", nextId("submissions", "id"), "zuoye_id", i(hw, "id"), "student_id", i(st, "id"),
                            "status", 0, "content", "", "submit_uid", 0, "submit_time", "", "read_time", "", "score", 0, "read_content", "",
                            "attach", new JsonArray(), "video_path", "", "audio_path", "", "audio_size", 0,
                            "likes", new JsonArray(), "comments", new JsonArray()));
                }
            }
        }
    }

    private static JsonObject homeworkRow(JsonObject x) {
        JsonObject hw = find("homeworks", "id", i(x, "zuoye_id"));
        JsonObject st = find("students", "id", i(x, "student_id"));
        JsonObject subject = find("subjects", "id", i(hw, "subject"));
        boolean expired = s(hw, "end_time").compareTo(now()) < 0;
        return o("id", i(x, "id"), "classes_id", i(hw, "class_id"), "student_id", i(st, "id"), "student_ucenter_uid", i(st, "ucenter_uid"),
                "status", i(x, "status"), "content", s(hw, "content"), "submit_uid", i(x, "submit_uid"), "submit_time", s(x, "submit_time"),
                "read_time", s(x, "read_time"), "score", s(x, "score"), "read_content", s(x, "read_content"),
                "student_real_name", s(st, "realname"), "student_header_pic", url(s(st, "avatar")), "subject", i(hw, "subject"),
                "create_time", s(hw, "create_time"), "end_time", s(hw, "end_time"),
                "display_time_text", (expired ? "已截止 " : "截止 ") + s(hw, "end_time").substring(5, 16), "display_time_color", expired ? 1 : 0,
                "subject_name", s(subject, "name"), "subject_short_name", s(subject, "short"),
                "video_path", url(s(hw, "video_path")), "audio_path", url(s(hw, "audio_path")), "attach", hw.get("attach"));
    }

    private static JsonObject mySubmission(int uid, int id) {
        assignHomework();
        JsonObject x = need(find("submissions", "id", id), "作业不存在");
        child(uid, i(x, "student_id"));
        return x;
    }

    private static JsonArray comments(JsonObject x) {
        JsonArray list = new JsonArray();
        for (JsonElement e : x.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            list.add(o("id", i(c, "id"), "zuoye_student_id", i(x, "id"), "ucenter_uid", i(c, "ucenter_uid"),
                    "to_ucenter_uid", i(c, "to_ucenter_uid"), "content", s(c, "content"), "create_time", s(c, "create_time"),
                    "is_reply", i(c, "is_reply"), "real_name", nick(i(c, "ucenter_uid")), "to_real_name", nick(i(c, "to_ucenter_uid"))));
        }
        return list;
    }

    private static JsonObject studentWork(JsonObject x, int uid) {
        JsonObject st = find("students", "id", i(x, "student_id"));
        List<String> likers = new ArrayList<>();
        x.getAsJsonArray("likes").forEach(l -> likers.add(nick(l.getAsInt())));
        JsonArray attach = new JsonArray();
        x.getAsJsonArray("attach").forEach(f -> attach.add(url(f.getAsString())));
        return o("id", i(x, "id"), "zuoye_id", i(x, "zuoye_id"), "classes_id", i(st, "class_id"), "student_id", i(st, "id"),
                "student_ucenter_uid", i(st, "ucenter_uid"), "status", i(x, "status"), "content", s(x, "content"),
                "submit_uid", i(x, "submit_uid"), "submit_time", s(x, "submit_time"), "read_time", s(x, "read_time"),
                "score", i(x, "score"), "read_content", s(x, "read_content"), "student_real_name", s(st, "realname"),
                "student_header_pic", url(s(st, "avatar")), "create_time_text", s(x, "submit_time"),
                "is_like", has(x.getAsJsonArray("likes"), uid) ? 1 : 0, "like", String.join(",", likers),
                "video_path", url(s(x, "video_path")), "audio_path", url(s(x, "audio_path")), "attach", attach,
                "comment", comments(x), "is_self", has(st.getAsJsonArray("parents"), uid) ? 1 : 0, "audio_size", i(x, "audio_size"));
    }

    private static List<JsonObject> topNotices(int uid) {
        JsonArray hidden = me(uid).has("hw_hidden") ? me(uid).getAsJsonArray("hw_hidden") : new JsonArray();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject st : children(uid)) {
            for (JsonObject x : all("submissions", x -> i(x, "student_id") == i(st, "id") && i(x, "status") == 0 && !has(hidden, i(x, "id")))) {
                JsonObject hw = find("homeworks", "id", i(x, "zuoye_id"));
                rows.add(o("id", i(x, "id"), "zuoye_student_id", i(x, "id"), "content",
                        s(st, "realname") + "的" + s(find("subjects", "id", i(hw, "subject")), "name") + "作业待提交"));
            }
        }
        return rows;
    }

    private static JsonObject me(int uid) {
        return user(uid);
    }

    private static JsonElement homework(String m, JsonObject a, int uid) {
        assignHomework();
        int size = i(a, "page_size");
        switch (m) {
            case "Zuoye.getSubject":
                return el(all("subjects", null).stream().map(x -> o("id", i(x, "id"), "name", s(x, "name")))
                        .collect(Collectors.toList()));
            case "Zuoye.getList": {
                int studentId = i(a, "id");
                int check = i(a, "is_check");
                int subject = i(a, "target_id");
                Set<Integer> kids = children(uid).stream().map(st -> i(st, "id")).collect(Collectors.toSet());
                List<JsonObject> rows = all("submissions", x -> kids.contains(i(x, "student_id"))
                        && (studentId == 0 || i(x, "student_id") == studentId)
                        && (check == 0 || (check == 1 ? i(x, "status") == 0 : check == 2 ? i(x, "status") == 1 : i(x, "status") >= 2))
                        && (subject == 0 || i(find("homeworks", "id", i(x, "zuoye_id")), "subject") == subject));
                rows.sort(Comparator.comparing((JsonObject x) -> s(find("homeworks", "id", i(x, "zuoye_id")), "create_time")).reversed());
                return o("current_page", Math.max(1, i(a, "page")), "last_page", pages(rows.size(), size), "data",
                        page(rows, i(a, "page"), size).stream().map(Api::homeworkRow).collect(Collectors.toList()));
            }
            case "Zuoye.detail": {
                JsonObject x = mySubmission(uid, i(a, "id"));
                JsonObject hw = find("homeworks", "id", i(x, "zuoye_id"));
                JsonObject row = homeworkRow(x);
                JsonObject t = teacher(i(hw, "teacher_id"));
                return o("zuoye_id", i(hw, "id"), "ucenter_uid", i(t, "uid"), "user_id", i(t, "uid"), "subject", i(hw, "subject"),
                        "real_name", s(t, "realname"), "status", i(x, "status"), "content", s(hw, "content"), "zuoye_student_id", i(x, "id"),
                        "student_ucenter_uid", row.get("student_ucenter_uid"), "student_real_name", row.get("student_real_name"),
                        "subject_name", row.get("subject_name"), "subject_short_name", row.get("subject_short_name"),
                        "display_time_color", row.get("display_time_color"), "display_time_text", row.get("display_time_text"),
                        "is_expire", row.get("display_time_color"), "video_path", row.get("video_path"), "audio_path", row.get("audio_path"),
                        "attach", hw.get("attach"));
            }
            case "Zuoye.studentList": {
                JsonObject x0 = mySubmission(uid, i(a, "zuoye_id"));
                List<JsonObject> rows = all("submissions", x -> i(x, "zuoye_id") == i(x0, "zuoye_id") && i(x, "status") >= 1);
                rows.sort(Comparator.comparing((JsonObject x) -> s(x, "submit_time")).reversed());
                return o("current_page", Math.max(1, i(a, "page")), "last_page", pages(rows.size(), size), "data",
                        page(rows, i(a, "page"), size).stream().map(x -> studentWork(x, uid)).collect(Collectors.toList()));
            }
            case "Zuoye.like":
            case "Zuoye.cancelLike": {
                JsonObject x = need(find("submissions", "id", i(a, "id")), "作业不存在");
                toggle(x.getAsJsonArray("likes"), uid, m.endsWith(".like"));
                JsonObject w = studentWork(x, uid);
                return o("is_like", w.get("is_like"), "name", w.get("like"), "num", x.getAsJsonArray("likes").size());
            }
            case "Zuoye.sendComment": {
                JsonObject x = need(find("submissions", "id", i(a, "zuoye_student_id")), "作业不存在");
                int to = i(a, "to_ucenter_uid");
                JsonArray list = x.getAsJsonArray("comments");
                int id = 1;
                for (JsonElement e : list) {
                    id = Math.max(id, i(e.getAsJsonObject(), "id") + 1);
                }
                list.add(o("id", id, "ucenter_uid", uid, "to_ucenter_uid", to, "content", notBlank(a, "content", "评论内容不能为空"),
                        "create_time", now(), "is_reply", i(a, "is_reply")));
                JsonObject st = find("students", "id", i(x, "student_id"));
                Set<Integer> notify = new LinkedHashSet<>();
                st.getAsJsonArray("parents").forEach(p -> notify.add(p.getAsInt()));
                if (to != 0) {
                    notify.add(to);
                }
                notify.remove(uid);
                for (int p : notify) {
                    arr("homework_messages").add(o("id", nextId("homework_messages", "id"), "to_uid", p, "from_uid", uid,
                            "zuoye_student_id", i(x, "id"), "type", 1, "content", s(a, "content"), "create_time", now()));
                }
                return comments(x);
            }
            case "Zuoye.getMessageList": {
                List<JsonObject> rows = all("homework_messages", x -> i(x, "to_uid") == uid);
                Collections.reverse(rows);
                return o("current_page", Math.max(1, i(a, "page")), "last_page", pages(rows.size(), size), "data",
                        page(rows, i(a, "page"), size).stream().map(x -> o("id", i(x, "id"), "ucenter_uid", i(x, "from_uid"),
                                "to_ucenter_uid", uid, "zuoye_student_id", i(x, "zuoye_student_id"), "type", i(x, "type"),
                                "content", s(x, "content"), "real_name", nick(i(x, "from_uid")), "header_pic", avatar(i(x, "from_uid")),
                                "to_real_name", nick(uid), "to_header_pic", avatar(uid), "create_time_text", s(x, "create_time"),
                                "attach_type", "", "attach", "")).collect(Collectors.toList()));
            }
            case "Zuoye.clearMessage":
                all("homework_messages", x -> i(x, "to_uid") == uid).forEach(x -> remove("homework_messages", x));
                return o("message_count", 0);
            case "Zuoye.messageDetail": {
                JsonObject msg = need(find("homework_messages", "id", i(a, "id")), "消息不存在");
                if (i(msg, "to_uid") != uid) {
                    throw new Fail(2014, "消息不存在");
                }
                return studentWork(need(find("submissions", "id", i(msg, "zuoye_student_id")), "作业不存在"), uid);
            }
            case "Zuoye.notice":
                return o("message_count", all("homework_messages", x -> i(x, "to_uid") == uid).size(), "data", topNotices(uid));
            case "Zuoye.deleteNotice": {
                JsonObject me = me(uid);
                if (!me.has("hw_hidden")) {
                    me.add("hw_hidden", new JsonArray());
                }
                for (JsonObject n : topNotices(uid)) {
                    toggle(me.getAsJsonArray("hw_hidden"), i(n, "id"), true);
                }
                return o("message_count", 0);
            }
            case "Zuoye.submit": {
                JsonObject x = mySubmission(uid, i(a, "id"));
                String content = s(a, "content").trim();
                List<String> files = attachUrls(s(a, "url"));
                if (content.isEmpty() && files.isEmpty()) {
                    throw new Fail(2015, "请填写作业内容或上传附件");
                }
                JsonArray attach = new JsonArray();
                String video = "";
                String audio = "";
                for (String id : s(a, "url").split(",")) {
                    JsonObject att = find("attachments", "id", id.trim());
                    if (att == null) {
                        continue;
                    }
                    String type = s(att, "type");
                    if (type.startsWith("video")) {
                        video = s(att, "file");
                    } else if (type.startsWith("audio")) {
                        audio = s(att, "file");
                        x.addProperty("audio_size", i(att, "audio_size"));
                    } else {
                        attach.add(s(att, "file"));
                    }
                }
                x.addProperty("status", 1);
                x.addProperty("content", content);
                x.addProperty("submit_uid", uid);
                x.addProperty("submit_time", now());
                x.add("attach", attach);
                x.addProperty("video_path", video);
                x.addProperty("audio_path", audio);
                int rank = all("submissions", y -> i(y, "zuoye_id") == i(x, "zuoye_id") && i(y, "status") >= 1).size();
                return o("num", rank);
            }
            case "Zuoye.delete": {
                JsonObject x = mySubmission(uid, i(a, "id"));
                if (i(x, "status") == 0) {
                    throw new Fail(2016, "作业尚未提交");
                }
                for (String k : new String[]{"content", "submit_time", "video_path", "audio_path"}) {
                    x.addProperty(k, "");
                }
                x.addProperty("status", 0);
                x.add("attach", new JsonArray());
                x.add("likes", new JsonArray());
                x.add("comments", new JsonArray());
                return o("id", i(x, "id"));
            }
            default:
                throw new Fail(10001, "未知的接口: " + m);
        }
    }

    // ---------------------------------------------------------------- leave requests

    private static final String[] LEAVE_STATUS = {"待审批", "已同意", "已驳回"};

    private static JsonObject myLeave(int uid, int id) {
        JsonObject l = find("leaves", "id", id);
        if (l == null || i(l, "uid") != uid) {
            throw new Fail(2017, "请假单不存在");
        }
        return l;
    }

    private static void fillLeave(JsonObject l, JsonObject a, int uid) {
        for (String k : new String[]{"student_id", "teacher_id", "type", "content", "start_time", "end_time", "attachment_ids"}) {
            if (a.has(k) && !a.get(k).isJsonNull() && !s(a, k).isEmpty()) {
                l.addProperty(k, s(a, k));
            }
        }
        for (String k : new String[]{"student_id", "teacher_id", "type", "content", "start_time", "end_time"}) {
            if (s(l, k).trim().isEmpty()) {
                throw new Fail(2018, "请完善请假信息！");
            }
        }
        child(uid, i(l, "student_id"));
        need(teacher(i(l, "teacher_id")), "审批老师不存在");
        need(find("leave_types", "id", s(l, "type")), "请假类型不存在");
        if (s(l, "end_time").compareTo(s(l, "start_time")) <= 0) {
            throw new Fail(2019, "结束时间必须大于开始时间！");
        }
    }

    private static JsonElement leave(String m, JsonObject a, int uid) {
        switch (m) {
            case "Leave.getLeaveType":
                return arr("leave_types").deepCopy();
            case "Leave.getMyChildrenList":
                return el(children(uid).stream().map(st -> o("student_id", s(st, "id"), "student_name", s(st, "realname")))
                        .collect(Collectors.toList()));
            case "Leave.getTeacherList": {
                JsonObject c = clazz(child(uid, i(a, "student_id")));
                JsonObject main = teacher(i(c, "teacher_id"));
                List<JsonObject> info = all("teachers", t -> has(t.getAsJsonArray("class_ids"), i(c, "id"))).stream()
                        .map(t -> o("teacher_id", s(t, "id"), "teacher_name", s(t, "realname"))).collect(Collectors.toList());
                return o("main", o("teacher_id", s(main, "id"), "teacher_name", s(main, "realname")), "info", info);
            }
            case "Leave.getList": {
                List<JsonObject> rows = all("leaves", l -> i(l, "uid") == uid);
                Collections.reverse(rows);
                int size = i(a, "page_size");
                return o("page", Math.max(1, i(a, "page")), "page_count", pages(rows.size(), size), "list",
                        page(rows, i(a, "page"), size).stream().map(l -> o("id", s(l, "id"), "status", s(l, "status"),
                                "type_desc", s(find("leave_types", "id", s(l, "type")), "content"),
                                "student_name", s(find("students", "id", i(l, "student_id")), "realname"),
                                "start_time_week", week(s(l, "start_time")), "end_time_week", week(s(l, "end_time")),
                                "create_time", s(l, "create_time"), "status_desc", LEAVE_STATUS[i(l, "status") % 3])).collect(Collectors.toList()));
            }
            case "Leave.add": {
                JsonObject l = o("id", nextId("leaves", "id"), "uid", uid, "status", "0", "result", "", "attachment_ids", "", "create_time", now());
                fillLeave(l, a, uid);
                arr("leaves").add(l);
                return o("id", s(l, "id"));
            }
            case "Leave.edit": {
                JsonObject l = myLeave(uid, i(a, "id"));
                if (!s(l, "status").equals("0")) {
                    throw new Fail(2020, "已审批的请假单不能修改");
                }
                JsonObject copy = l.deepCopy();
                fillLeave(copy, a, uid);
                for (java.util.Map.Entry<String, JsonElement> e : copy.entrySet()) {
                    l.add(e.getKey(), e.getValue());
                }
                return o("id", s(l, "id"));
            }
            case "Leave.del": {
                JsonObject l = myLeave(uid, i(a, "id"));
                if (!s(l, "status").equals("0")) {
                    throw new Fail(2021, "已审批的请假单不能删除");
                }
                remove("leaves", l);
                return o("id", s(l, "id"));
            }
            case "Leave.getDetail": {
                JsonObject l = myLeave(uid, i(a, "id"));
                List<JsonObject> attach = new ArrayList<>();
                for (String id : s(l, "attachment_ids").split(",")) {
                    JsonObject att = find("attachments", "id", id.trim());
                    if (att != null) {
                        attach.add(o("id", s(att, "id"), "file_path", s(att, "savepath")));
                    }
                }
                return o("id", s(l, "id"), "student_id", s(l, "student_id"), "teacher_id", s(l, "teacher_id"),
                        "start_time", s(l, "start_time"), "end_time", s(l, "end_time"), "type", s(l, "type"), "content", s(l, "content"),
                        "type_desc", s(find("leave_types", "id", s(l, "type")), "content"),
                        "student_name", s(find("students", "id", i(l, "student_id")), "realname"),
                        "teacher_name", s(teacher(i(l, "teacher_id")), "realname"),
                        "start_time_week", week(s(l, "start_time")), "end_time_week", week(s(l, "end_time")),
                        "status", s(l, "status"), "status_desc", LEAVE_STATUS[i(l, "status") % 3], "result", s(l, "result"),
                        "attach_list", attach);
            }
            default:
                throw new Fail(10001, "未知的接口: " + m);
        }
    }

    // ---------------------------------------------------------------- parents' meetings

    private static JsonObject meetingInfo(JsonObject mt) {
        JsonObject t = teacher(i(mt, "teacher_id"));
        return o("meeting_id", s(mt, "meeting_id"), "meeting_type", s(mt, "meeting_type"), "sip", s(mt, "sip"), "status", s(mt, "status"),
                "title", s(mt, "title"), "start_time", s(mt, "start_time"), "user_id", s(t, "uid"), "remark", s(mt, "remark"),
                "school_id", s(mt, "school_id"), "attachment", s(mt, "attachment"), "attachment_path", s(mt, "attachment_path"),
                "cover_img", url(s(mt, "cover_img")), "user_real_name", s(t, "realname"), "uid", s(t, "uid"), "is_applying", "0",
                "school_name", s(find("schools", "id", i(mt, "school_id")), "name"), "live_url", s(mt, "live_url"),
                "share_url", "http://" + AREA_HOST + "/service/mengmuh5/meeting/share/id/" + s(mt, "meeting_id"));
    }

    private static JsonElement meeting(String m, JsonObject a, int uid) {
        Set<Integer> classes = classIds(uid);
        List<JsonObject> mine = all("meetings", mt -> {
            for (JsonElement c : mt.getAsJsonArray("class_ids")) {
                if (classes.contains(c.getAsInt())) {
                    return true;
                }
            }
            return false;
        });
        switch (m) {
            case "VideoMeeting.getLivingMeeting":
            case "VideoMeeting.getNoticeMeeting": {
                String status = m.endsWith("LivingMeeting") ? "1" : "0";
                List<JsonObject> rows = mine.stream().filter(mt -> s(mt, "status").equals(status))
                        .sorted(Comparator.comparing(mt -> s(mt, "start_time"))).collect(Collectors.toList());
                return o("page", Math.max(1, i(a, "page")), "list",
                        page(rows, i(a, "page"), i(a, "page_size")).stream().map(Api::meetingInfo).collect(Collectors.toList()));
            }
            case "VideoMeeting.getMeetingInfo":
                for (JsonObject mt : mine) {
                    if (s(mt, "meeting_id").equals(s(a, "meeting_id"))) {
                        return meetingInfo(mt);
                    }
                }
                throw new Fail(2022, "会议不存在");
            default:
                throw new Fail(10001, "未知的接口: " + m);
        }
    }

    // ---------------------------------------------------------------- family members

    private static JsonObject member(int id) {
        return need(find("family", "id", id), "家长成员记录不存在");
    }

    private static JsonElement family(String m, JsonObject a, int uid) {
        JsonObject me = user(uid);
        switch (m) {
            case "ParentMember.index": {
                List<JsonObject> rows = all("family", f -> i(f, "owner_uid") == uid);
                return el(rows.stream().map(f -> {
                    JsonObject u = find("users", "mobile", s(f, "mobile"));
                    return o("id", s(f, "id"), "mobile", s(f, "mobile"), "headerpic", u == null ? "" : url(s(u, "avatar")),
                            "status", s(f, "status"), "create_time", s(f, "create_time"));
                }).collect(Collectors.toList()));
            }
            case "ParentMember.add": {
                String mobile = s(a, "mobile").trim();
                checkMobile(mobile);
                if (mobile.equals(s(me, "mobile"))) {
                    throw new Fail(2023, "不能添加自己");
                }
                if (!all("family", f -> i(f, "owner_uid") == uid && s(f, "mobile").equals(mobile)).isEmpty()) {
                    throw new Fail(2024, "该家长成员已添加");
                }
                if (children(uid).isEmpty()) {
                    throw new Fail(2025, "请先绑定孩子!");
                }
                int id = nextId("family", "id");
                arr("family").add(o("id", id, "owner_uid", uid, "mobile", mobile, "status", "0", "create_time", now()));
                JsonObject invitee = find("users", "mobile", mobile);
                if (invitee != null) {
                    arr("push_notices").add(o("id", nextId("push_notices", "id"), "uid", i(invitee, "uid"), "title", "家长成员邀请",
                            "body", s(me, "nickname") + "邀请您成为家长成员", "notice_type", "2", "student_id", 0, "time", now(),
                            "relate_id", String.valueOf(id), "face_img", "", "camera_img", "", "delivered", false));
                }
                return el(Collections.singletonList(String.valueOf(id)));
            }
            case "ParentMember.delete": {
                JsonObject f = member(i(a, "member_id"));
                if (i(f, "owner_uid") != uid) {
                    throw new Fail(2026, "家长成员记录不存在");
                }
                remove("family", f);
                JsonObject u = find("users", "mobile", s(f, "mobile"));
                if (u != null && s(f, "status").equals("1")) {
                    for (JsonObject st : children(uid)) {
                        toggle(st.getAsJsonArray("parents"), i(u, "uid"), false);
                    }
                }
                return o("id", s(f, "id"));
            }
            case "ParentMember.detail": {
                JsonObject f = member(i(a, "id"));
                int owner = i(f, "owner_uid");
                boolean invitee = s(f, "mobile").equals(s(me, "mobile"));
                if (owner != uid && !invitee) {
                    throw new Fail(2026, "家长成员记录不存在");
                }
                JsonObject other = invitee ? user(owner) : find("users", "mobile", s(f, "mobile"));
                List<JsonObject> kids = children(owner).stream()
                        .map(st -> o("realname", s(st, "realname"), "header_pic", url(s(st, "avatar")))).collect(Collectors.toList());
                return o("mobile", invitee ? s(other, "mobile") : s(f, "mobile"), "headerpic", other == null ? "" : url(s(other, "avatar")),
                        "status", s(f, "status"), "children", kids,
                        "url", "http://" + AREA_HOST + "/service/mengmuh5/family/invite/id/" + s(f, "id"),
                        "title", "邀请你加入孟母通家长成员", "content", nick(owner) + "邀请你共同关注孩子的学习成长.");
            }
            case "ParentMember.update": {
                JsonObject f = member(i(a, "id"));
                if (!s(f, "mobile").equals(s(me, "mobile"))) {
                    throw new Fail(2026, "家长成员记录不存在");
                }
                f.addProperty("status", s(a, "invite"));
                if (s(a, "invite").equals("1")) {
                    for (JsonObject st : children(i(f, "owner_uid"))) {
                        toggle(st.getAsJsonArray("parents"), uid, true);
                    }
                }
                return o("id", s(f, "id"), "status", s(f, "status"));
            }
            default:
                throw new Fail(10001, "未知的接口: " + m);
        }
    }
}
