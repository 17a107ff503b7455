// Stand-in for the app's backend: the in-memory state and the rules every API answer is computed from.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * All state of the stand-in backend. Every method runs under the lock of this object (StubServer
 * synchronizes on it), so the collections here are plain ones. Answers are maps and lists of
 * strings that StubServer turns into JSON; all scalars are numeric or plain text, and head
 * pictures stay JSON text inside strings, as the app's beans parse them.
 */
final class Backend {

    static final int DAILY_TOTAL = 20;                      // broadcast quota per day, in people
    static final long SMS_TTL = 10 * 60 * 1000L;            // an SMS code or a verified phone lasts 10 min
    static final long AUDIT_TTL = 7 * 24 * 3600 * 1000L;    // a pending application expires after 7 days
    static final String SYSTEM = "0";                       // sender id of server notices

    static final class User {
        String id, phone, jjNumber, token, nickName, sex, headPic, signature = "", status = "0", gtToken, usedDay;
        int credit = 80, used;
        boolean deleted;
        final List<String[]> tags = new ArrayList<>();      // {id, name}
        final Set<String> blocked = new LinkedHashSet<>();  // ids this user has blocked
    }

    static final class Circle {
        String id, num, name, notice, ownerId;
        long createTime;
        boolean disbanded;
        final List<String> members = new ArrayList<>();     // owner first
    }

    static final class Audit {
        String id, circleId, userId, explain, pic, status = "2"; // 0 passed, 1 rejected, 2 pending (3 = expired, computed)
        long createTime;
    }

    static final class Post {
        String id, userId, tagName, content, picPath;
        long createTime;
    }

    static final class Square {
        String id, type, creatorId, toUserId, title, circleId;  // type 0 = group broadcast, 1 = private
        long lastTime;
        boolean dissolved;
        final List<String> members = new ArrayList<>();
        final List<Map<String, String>> records = new ArrayList<>();
        final Map<String, Long> read = new HashMap<>();     // user id -> last record id read
    }

    private final StubServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Circle> circles = new LinkedHashMap<>();
    private final Map<String, Audit> audits = new LinkedHashMap<>();
    private final Map<String, Post> posts = new LinkedHashMap<>();
    private final Map<String, Square> squares = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>(), lastSms = new HashMap<>();
    private final Map<String, Long> smsTimes = new HashMap<>(), verified = new HashMap<>();
    private final Set<String> judged = new HashSet<>();     // from|to|type|day of praise/complaint
    private final Map<String, List<String>> pushes = new HashMap<>();
    private final List<String> interestTags = lines("interest_tags.txt"), identityTags = lines("identity_tags.txt");
    private final String version = lines("version.txt").get(0);
    private int seqUser = 1000, seqCircle, seqAudit, seqPost, seqTag, seqSquare = 1, seqRecord; // square "1" is the app's reserved square

    private static final Set<String> OPEN = new HashSet<>(Arrays.asList(
            "/user/sendsms", "/user/login", "/user/register", "/user/getInteresTagByType"));
    private static final Set<String> ROUTES = new HashSet<>(Arrays.asList(
            "/user/sendsms", "/user/login", "/user/register", "/user/getInteresTagByType", "/user/getHomePageByUserId",
            "/user/updateHeadPic", "/user/saveloginOutByUserId", "/user/cancelByUser", "/user/getUserInfoById",
            "/user/getUserByPhone", "/app/getVersion", "/credit/getSurplusByUserId",
            "/tag/getAllListByTags", "/tag/searchTag", "/tag/createTagSquare", "/tag/getTagsByUid", "/tag/saveTagByUid",
            "/tag/deleteTagByUid", "/tag/disbandSquareByUid",
            "/tagDynamic/getTagDynamicById", "/tagDynamic/saveTagDynamicById", "/tagDynamic/deleteTagDynamicById",
            "/GroupTag/getGroupTagListByUid", "/GroupTag/saveGroupTagByUid", "/GroupTag/searchGroupTagByGroupNum",
            "/GroupTag/updateGroupTagByUid", "/GroupTag/disbandGroupTagByUid", "/GroupTag/searchUserByGroupId",
            "/GroupTag/deleteGroupTagById", "/GroupTag/getUsersByGroupTagId", "/GroupTag/getUserByUserNumber",
            "/GroupTag/getGroupTagAllByUserId", "/GroupTag/getGroupTagInfoById", "/GroupTag/createSquareByGroupTagId",
            "/GroupTag/saveUserGTToken", "/GroupTag/geTuiPush", "/GroupTag/getEqualsTagsByUid",
            "/GroupTagAudit/saveGroupTagAuditById", "/GroupTagAudit/getListByGroupTagAudit",
            "/GroupTagAudit/getNumberByGroupTagAudit", "/GroupTagAudit/updateGroupTagAuditById",
            "/record/chatlist", "/record/getSquareListByUid", "/record/getSquareListPageByUid",
            "/record/getSquareRecordByUserId", "/userRecord/saveUserRecordByid", "/interact/register",
            "/blackList/getBlackListByUserId", "/blackList/saveBlackListByUserId", "/blackList/deleteBlackListByUserId"));

    Backend(StubServer server) {
        this.server = server;
    }

    static boolean isRoute(String route) {
        return ROUTES.contains(route) || route.equals("/user/uploadFile");
    }

    String lastSms(String phone) {
        return lastSms.get(phone);
    }

    List<String> takePushes(String userId) {
        List<String> list = pushes.remove(userId);
        return list == null ? new ArrayList<String>() : list;
    }

    String gtToken(String userId) {
        User u = users.get(userId);
        return u == null ? null : u.gtToken;
    }

    /** Answers one API call; null means the route does not exist (HTTP 404). */
    Map<String, Object> call(String route, Map<String, String> p, String token) {
        if (!ROUTES.contains(route)) return null;
        User me = null;
        if (!OPEN.contains(route)) {
            for (User u : users.values()) if (!u.deleted && u.token != null && u.token.equals(token)) me = u;
            if (me == null) return res("-2", "登录已过期,请重新登录");
            for (String k : new String[]{"userId", "fromUid"}) {
                if (p.containsKey(k) && !v(p, k).equals(me.id)) return res("-1", "用户信息不匹配");
            }
        }
        switch (route) {
            case "/user/sendsms": return sendSms(v(p, "phone"));
            case "/user/login": return login(v(p, "phone"), v(p, "msmCode"));
            case "/user/register": return register(p);
            case "/user/getInteresTagByType": {
                String type = v(p, "type");
                if (!type.equals("1") && !type.equals("2")) return fail("未知的标签类型", new ArrayList<Object>());
                List<Object> rows = new ArrayList<>();
                for (String name : type.equals("1") ? interestTags : identityTags) rows.add(map("name", name));
                return ok("查询成功", rows);
            }
            case "/user/getHomePageByUserId": return homePage(me, live(v(p, "search_userId")));
            case "/user/updateHeadPic": return updateUser(me, p);
            case "/user/saveloginOutByUserId":
                me.token = null;
                me.gtToken = null;
                return res("0", "已退出登录");
            case "/user/cancelByUser":
                cancel(me);
                return res("0", "账号已注销");
            case "/user/getUserInfoById": {
                User u = live(p.containsKey("id") ? v(p, "id") : v(p, "userId"));
                return u == null ? res("-1", "用户不存在") : ok("查询成功", profile(u));
            }
            case "/user/getUserByPhone": {
                User u = byPhone(v(p, "phone"));
                return u == null ? res("-1", "用户不存在") : ok("查询成功", profile(u));
            }
            case "/app/getVersion": return ok("查询成功", map("version", version));
            case "/credit/getSurplusByUserId":
                return ok("查询成功", map("credit", "" + me.credit, "total", "" + DAILY_TOTAL, "surplus", "" + surplus(me)));

            case "/tag/getAllListByTags": {
                List<Object> groups = new ArrayList<>();
                for (Circle c : myCircles(me)) groups.add(map("id", c.id, "groupTagName", c.name, "headPic", users.get(c.ownerId).headPic));
                int online = 0;
                for (User u : users.values()) if (!u.deleted && server.online(u.id)) online++;
                return ok("查询成功", map("userNum", "" + online, "groupTag", groups, "tag", allTags(me)));
            }
            case "/tag/searchTag": {
                List<String> gids = list(p.get("groupTagIds")), names = list(p.get("tagNames"));
                boolean none = gids.isEmpty() && names.isEmpty();
                List<User> found = none ? new ArrayList<User>() : match(me, gids, names);
                List<Object> rows = new ArrayList<>();
                for (User u : found) rows.add(map("id", u.id, "headPic", u.headPic));
                return ok("查询成功", map("count", "" + found.size(), "tagNames", none ? allTags(me) : tagsOf(found), "data", rows));
            }
            case "/tag/createTagSquare": return createTagSquare(me, p);
            case "/tag/getTagsByUid": {
                List<Object> rows = new ArrayList<>();
                for (String[] t : me.tags) rows.add(map("id", t[0], "tagName", t[1]));
                return ok("查询成功", rows);
            }
            case "/tag/saveTagByUid": {
                String name = v(p, "tagName");
                if (name.isEmpty()) return res("-1", "请输入标签");
                if (name.length() > 12 || name.matches(".*\\s.*")) return res("-1", "标签格式不正确");
                if (tagOf(me, name) != null) return res("-1", "该标签已存在");
                me.tags.add(new String[]{"" + (++seqTag), name});
                return res("0", "添加成功");
            }
            case "/tag/deleteTagByUid": {
                String[] tag = tagOf(me, v(p, "tagName"));
                if (tag == null) for (String[] t : me.tags) if (t[0].equals(v(p, "id"))) tag = t;
                if (tag == null) return res("-1", "标签不存在");
                me.tags.remove(tag);
                for (Post post : new ArrayList<>(posts.values())) {
                    if (post.userId.equals(me.id) && post.tagName.equals(tag[1])) posts.remove(post.id);
                }
                return res("0", "删除成功");
            }
            case "/tag/disbandSquareByUid": return leaveSquare(me, squares.get(v(p, "squareId")), v(p, "type"));

            case "/tagDynamic/getTagDynamicById": {
                User u = live(v(p, "toUserId"));
                if (u == null) return fail("用户不存在", new ArrayList<Object>());
                List<Object> rows = new ArrayList<>();
                for (Post post : posts.values()) {
                    if (post.userId.equals(u.id) && post.tagName.equals(v(p, "tagName"))) {
                        rows.add(0, map("id", post.id, "content", post.content, "createTime", "" + post.createTime, "picPath", post.picPath));
                    }
                }
                return ok("查询成功", page(rows, p));
            }
            case "/tagDynamic/saveTagDynamicById": {
                String name = v(p, "tagName"), content = v(p, "content"), pics = v(p, "picPath");
                if (tagOf(me, name) == null) return res("-1", "标签不存在");
                int count = 0;
                try {
                    if (pics.isEmpty()) pics = "[]";
                    count = JsonParser.parseString(pics).getAsJsonArray().size();
                } catch (RuntimeException e) {
                    return res("-1", "图片格式不正确");
                }
                if (content.isEmpty() && count == 0) return res("-1", "请输入内容或添加图片");
                Post post = new Post();
                post.id = "" + (++seqPost);
                post.userId = me.id;
                post.tagName = name;
                post.content = content;
                post.picPath = pics;
                post.createTime = now();
                posts.put(post.id, post);
                return ok("发布成功", map("id", post.id));
            }
            case "/tagDynamic/deleteTagDynamicById": {
                Post post = posts.get(v(p, "tdId"));
                if (post == null || !post.userId.equals(me.id)) return res("-1", "动态不存在");
                posts.remove(post.id);
                return res("0", "删除成功");
            }

            case "/GroupTag/getGroupTagListByUid": {
                List<Object> rows = new ArrayList<>();
                for (Circle c : myCircles(me)) {
                    User owner = users.get(c.ownerId);
                    boolean admin = owner == me;
                    rows.add(map("id", c.id, "groupNum", c.num, "groupTagName", c.name, "groupNotfiy", c.notice,
                            "count", admin ? "" + pending(c) : "0", "isAdmin", admin ? "1" : "0",
                            "adminInfo", map("id", owner.id, "headPic", owner.headPic, "phone", owner.phone, "nickName", owner.nickName)));
                }
                return ok("查询成功", rows);
            }
            case "/GroupTag/saveGroupTagByUid": {
                String name = v(p, "groupTagName"), notice = v(p, "groupNotfiy");
                if (name.isEmpty()) return res("-1", "请填写圈子名称!");
                if (name.length() > 12) return res("-1", "圈子名称过长");
                if (notice.isEmpty()) return res("-1", "请输入圈子简介");
                for (Circle c : circles.values()) if (!c.disbanded && c.name.equals(name)) return res("-1", "该圈子名称已存在");
                Circle c = new Circle();
                c.id = "" + (++seqCircle);
                c.num = "" + (100000 + seqCircle);
                c.name = name;
                c.notice = notice;
                c.ownerId = me.id;
                c.createTime = now();
                c.members.add(me.id);
                circles.put(c.id, c);
                return ok("创建成功", map("number", c.num, "id", c.id));
            }
            case "/GroupTag/searchGroupTagByGroupNum": {
                String q = v(p, "groupNum");
                if (q.isEmpty()) return res("-1", "请输入圈子号");
                List<Object> exact = new ArrayList<>(), named = new ArrayList<>();
                for (Circle c : circles.values()) {
                    if (c.disbanded) continue;
                    User owner = users.get(c.ownerId);
                    if (c.num.equals(q) || owner.phone.equals(q) || owner.jjNumber.equals(q)) exact.add(circleRow(c));
                    else if (c.name.toLowerCase().contains(q.toLowerCase())) named.add(circleRow(c));
                }
                exact.addAll(named);
                return exact.isEmpty() ? res("-1", "未找到相关圈子") : ok("查询成功", exact);
            }
            case "/GroupTag/updateGroupTagByUid": {
                Circle c = circle(v(p, "groupTagId"));
                if (c == null) return res("-1", "圈子不存在");
                if (!c.ownerId.equals(me.id)) return res("-1", "只有圈主可以修改圈子");
                String name = v(p, "groupTagName"), notice = v(p, "groupNotfiy");
                if (notice.isEmpty()) return res("-1", "请输入圈子公告!");
                if (name.length() > 12) return res("-1", "圈子名称过长");
                if (!name.isEmpty()) c.name = name;
                c.notice = notice;
                return res("0", "修改成功");
            }
            case "/GroupTag/disbandGroupTagByUid": {
                Circle c = circle(v(p, "groupTagId"));
                if (c == null) return res("-1", "圈子不存在");
                if (!c.ownerId.equals(me.id)) return res("-1", "只有圈主可以解散圈子");
                c.disbanded = true;
                return res("0", "圈子已解散");
            }
            case "/GroupTag/searchUserByGroupId": {   // "0" = not a member, "-1" = member, as the app reads it
                Circle c = circle(v(p, "groupTagId"));
                return c != null && c.members.contains(me.id) ? res("-1", "已是圈子成员") : res("0", "不是圈子成员");
            }
            case "/GroupTag/deleteGroupTagById": {
                Circle c = circle(v(p, "groupTagId"));
                String who = v(p, "toUserId"), status = v(p, "status");
                if (c == null) return res("-1", "圈子不存在");
                if (!c.members.contains(who)) return res("-1", "该用户不是圈子成员");
                if (status.equals("1")) {
                    if (!who.equals(me.id)) return res("-1", "只能退出自己");
                    if (c.ownerId.equals(me.id)) return res("-1", "圈主不能退出圈子,请解散圈子");
                    c.members.remove(who);
                    return res("0", "已退出圈子");
                }
                if (!status.equals("2")) return res("-1", "操作类型不正确");
                if (!c.ownerId.equals(me.id)) return res("-1", "只有圈子的创建人才可以踢出成员");
                if (who.equals(me.id)) return res("-1", "不能删除圈主");
                c.members.remove(who);
                return res("0", "已移出圈子");
            }
            case "/GroupTag/getUsersByGroupTagId": {
                Circle c = circle(v(p, "groupTagId"));
                if (c == null) return with(fail("圈子不存在", new ArrayList<Object>()), "total", "0");
                List<Object> rows = new ArrayList<>();
                for (String id : c.members) rows.add(member(users.get(id)));
                return with(ok("查询成功", page(rows, p)), "total", "" + rows.size());
            }
            case "/GroupTag/getUserByUserNumber": {
                Circle c = circle(v(p, "groupTagId"));
                String q = v(p, "userNumber");
                if (c != null && !q.isEmpty()) {
                    for (String id : c.members) {
                        User u = users.get(id);
                        if (u.jjNumber.equals(q) || u.phone.equals(q)) return ok("查询成功", member(u));
                    }
                }
                return res("-1", "未找到该成员");
            }
            case "/GroupTag/getGroupTagAllByUserId": {
                List<Object> rows = new ArrayList<>();
                for (Circle c : myCircles(me)) {
                    if (!c.disbanded) rows.add(0, map("id", c.id, "groupNum", c.num, "groupTagName", c.name, "headPic", users.get(c.ownerId).headPic));
                }
                return ok("查询成功", rows);
            }
            case "/GroupTag/getGroupTagInfoById": {
                Circle c = circle(v(p, "groupTagId"));
                if (c == null) return res("-1", "圈子不存在");
                User owner = users.get(c.ownerId);
                List<String> heads = new ArrayList<>();
                for (String id : c.members) if (heads.size() < 4) heads.add(users.get(id).headPic);
                return ok("查询成功", map("id", c.id, "userId", owner.id, "nickName", owner.nickName, "groupTagName", c.name,
                        "groupNum", c.num, "count", "" + c.members.size(), "groupNotfiy", c.notice, "headPics", heads));
            }
            case "/GroupTag/createSquareByGroupTagId": {
                Circle c = circle(v(p, "groupTagId"));
                String message = v(p, "message");
                if (c == null) return res("-1", "圈子不存在");
                if (!c.ownerId.equals(me.id)) return res("-1", "只有圈子的创建人才可以发送群广播");
                if (c.members.size() < 2) return res("-1", "未找到圈子成员");
                if (message.isEmpty()) return res("-1", "请填写圈子广播的内容");
                Square s = newSquare("0", me, message);
                s.circleId = c.id;
                s.members.addAll(c.members);
                record(s, me, "1", message, "" + now(), null, null);
                announce(s);
                return ok("广播已发送给" + (c.members.size() - 1) + "人", map("id", s.id));
            }
            case "/GroupTag/saveUserGTToken": {
                if (v(p, "gtToken").isEmpty()) return res("-1", "推送标识为空");
                me.gtToken = v(p, "gtToken");
                return res("0", "绑定成功");
            }
            case "/GroupTag/geTuiPush":
                // The text is only written to the console. No notification reaches any device, and
                // nothing is added to the push outbox that takePushes reads.
                System.out.println("[push] text from " + me.id + ": " + v(p, "text"));
                return res("0", "推送成功");
            case "/GroupTag/getEqualsTagsByUid": {
                User other = users.get(v(p, "groupUid"));
                if (other == null) return res("-1", "用户不存在");
                List<String> groups = new ArrayList<>(), tags = new ArrayList<>();
                for (Circle c : myCircles(me)) if (c.members.contains(other.id) && other != me) groups.add(c.name);
                for (String[] t : me.tags) if (tagOf(other, t[1]) != null && other != me) tags.add(t[1]);
                return ok("查询成功", map("groupTag", join(groups), "tag", join(tags)));
            }

            case "/GroupTagAudit/saveGroupTagAuditById": {
                Circle c = circle(v(p, "groupTagId"));
                if (c == null) return res("-1", "圈子不存在");
                if (c.members.contains(me.id)) return res("-1", "你已是圈子成员");
                Audit a = null;
                for (Audit x : audits.values()) if (x.circleId.equals(c.id) && x.userId.equals(me.id) && status(x).equals("2")) a = x;
                boolean again = a != null;
                if (a == null) {
                    a = new Audit();
                    a.id = "" + (++seqAudit);
                    a.circleId = c.id;
                    a.userId = me.id;
                    audits.put(a.id, a);
                }
                a.explain = v(p, "applyExplain");
                a.pic = v(p, "pic");
                a.createTime = now();
                push(c.ownerId, map("cmd", "groupTagAudit", "groupTagId", c.id, "userId", me.id));
                return res("0", again ? "申请已更新,请等待圈主审核" : "申请已提交,请等待圈主审核");
            }
            case "/GroupTagAudit/getListByGroupTagAudit": {
                Circle c = circle(v(p, "groupTagId"));
                if (c == null) return fail("圈子不存在", new ArrayList<Object>());
                if (!c.ownerId.equals(me.id)) return fail("只有圈主可以审核", new ArrayList<Object>());
                List<Object> rows = new ArrayList<>();
                for (Audit a : audits.values()) {
                    if (!a.circleId.equals(c.id)) continue;
                    User u = users.get(a.userId);
                    rows.add(0, map("id", a.id, "userId", u.id, "auditStatus", status(a), "headPic", u.headPic, "pic", a.pic,
                            "nickName", u.nickName, "sex", u.sex, "createTime", "" + a.createTime, "applyExplain", a.explain));
                }
                return ok("查询成功", page(rows, p));
            }
            case "/GroupTagAudit/getNumberByGroupTagAudit": {
                for (Circle c : circles.values()) if (!c.disbanded && c.num.equals(v(p, "groupNum"))) return ok("查询成功", "" + pending(c));
                return fail("圈子不存在", "0");
            }
            case "/GroupTagAudit/updateGroupTagAuditById": {
                Audit a = audits.get(v(p, "auditId"));
                Circle c = a == null ? null : circle(a.circleId);
                String to = v(p, "auditStatus");
                if (c == null) return res("-1", "申请不存在");
                if (!c.ownerId.equals(me.id)) return res("-1", "只有圈子的创建人才可以审核新人");
                if (!status(a).equals("2")) return res("-1", "该申请已处理或已过期");
                if (!to.equals("0") && !to.equals("1")) return res("-1", "审核状态不正确");
                a.status = to;
                if (to.equals("1")) return res("0", "已拒绝");
                if (!c.members.contains(a.userId) && live(a.userId) != null) c.members.add(a.userId);
                push(a.userId, map("cmd", "groupTagAuditPass", "groupTagId", c.id, "userId", me.id));
                return res("0", "已通过");
            }

            case "/record/chatlist": return chatList(me, squares.get(v(p, "squareId")), v(p, "recordId"), v(p, "pageSize"));
            case "/record/getSquareListByUid":
            case "/record/getSquareListPageByUid": {
                List<Square> mine = new ArrayList<>();
                for (Square s : squares.values()) if (!s.dissolved && s.members.contains(me.id)) mine.add(s);
                Collections.sort(mine, (a, b) -> a.lastTime != b.lastTime ? Long.compare(a.lastTime, b.lastTime)
                        : Integer.compare(Integer.parseInt(a.id), Integer.parseInt(b.id)));
                List<Object> rows = new ArrayList<>();
                for (Square s : mine) rows.add(squareRow(s, me));
                if (route.endsWith("PageByUid")) rows = page(rows, p);
                return with(ok("查询成功", rows), "total", "" + mine.size());
            }
            case "/record/getSquareRecordByUserId": {   // "0" = that user has written in the square, "-1" = not yet
                Square s = squares.get(v(p, "squareId"));
                if (s == null) return fail("群聊不存在", "-1");
                for (Map<String, String> r : s.records) {
                    if (r.get("userId").equals(v(p, "toUserId")) && Arrays.asList("1", "2", "8").contains(r.get("msgType"))) return ok("已发言", "0");
                }
                return ok("未发言", "-1");
            }
            case "/userRecord/saveUserRecordByid": {
                Square s = squares.get(v(p, "squareId"));
                if (s == null || !s.members.contains(me.id)) return res("-1", "群聊不存在");
                for (Map<String, String> r : s.records) {
                    if (r.get("id").equals(v(p, "recordId"))) {
                        Long mark = s.read.get(me.id);
                        s.read.put(me.id, Math.max(mark == null ? 0 : mark, Long.parseLong(r.get("id"))));
                        return res("0", "已读");
                    }
                }
                return res("-1", "消息不存在");
            }
            case "/interact/register": {
                User to = live(v(p, "toUid"));
                String type = v(p, "type");
                if (to == null || to == me) return res("-1", "用户不存在");
                if (!type.equals("0") && !type.equals("1")) return res("-1", "操作类型不正确");
                if (!judged.add(me.id + "|" + to.id + "|" + type + "|" + today())) return res("-1", "今天已经评价过了");
                to.credit = type.equals("1") ? Math.min(100, to.credit + 1) : Math.max(0, to.credit - 5);
                return res("0", type.equals("1") ? "点赞成功" : "举报成功");
            }

            case "/blackList/getBlackListByUserId": {
                List<Object> rows = new ArrayList<>();
                for (String id : me.blocked) {
                    User u = users.get(id);
                    rows.add(map("toUserId", u.id, "headPic", u.headPic, "nickName", u.nickName));
                }
                return ok("查询成功", rows);
            }
            case "/blackList/saveBlackListByUserId":
            case "/blackList/deleteBlackListByUserId": {
                User to = live(v(p, "toUserId"));
                if (to == null || to == me) return res("-1", "用户不存在");
                boolean block = route.startsWith("/blackList/save");
                if (block ? me.blocked.add(to.id) : me.blocked.remove(to.id)) {
                    for (Square s : squares.values()) {
                        if (!s.dissolved && s.type.equals("1") && s.members.contains(me.id) && s.members.contains(to.id)) {
                            String text = block ? "拉黑中, 无法继续聊天" : "已解除拉黑,可以继续聊天了";
                            push(s.members, record(s, me, block ? "6" : "7", text, "" + now(), null, null));
                        }
                    }
                }
                return res("0", block ? "已拉黑" : "已解除拉黑");
            }
            default:
                return null;
        }
    }

    // ---- account ----------------------------------------------------------------------------

    private Map<String, Object> sendSms(String phone) {
        if (!phone.matches("1\\d{10}")) return res("-1", "请输入正确的手机号");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        lastSms.put(phone, code);
        smsTimes.put(phone, now());
        // No SMS is actually sent. The code is only printed to the console and kept in lastSms,
        // where the caller can read it back through lastSms(phone).
        System.out.println("[sms] to " + phone + ": your code is " + code);
        return res("0", "验证码已发送");
    }

    private Map<String, Object> login(String phone, String code) {
        Long sent = smsTimes.get(phone);
        if (code.isEmpty() || !code.equals(smsCodes.get(phone)) || sent == null || now() - sent > SMS_TTL) {
            return res("-1", "验证码错误");
        }
        smsCodes.remove(phone);
        User u = byPhone(phone);
        if (u == null) {
            verified.put(phone, now());
            return res("1", "新用户,请完善资料");
        }
        u.token = newToken();
        return ok("登录成功", map("token", u.token, "data", profile(u)));
    }

    private Map<String, Object> register(Map<String, String> p) {
        String phone = v(p, "phone"), name = v(p, "nickName"), sex = v(p, "sex"), head = pic(v(p, "headPic"));
        Long at = verified.get(phone);
        List<String> tags = list(p.get("tagNames"));
        if (at == null || now() - at > SMS_TTL) return res("-1", "请先验证手机号");
        if (byPhone(phone) != null) return res("-1", "该手机号已注册");
        if (name.isEmpty() || name.length() > 20) return res("-1", "请输入正确的名称");
        if (!sex.equals("0") && !sex.equals("1")) return res("-1", "请选择性别！");
        if (head.isEmpty()) return res("-1", "请上传头像");
        if (tags.isEmpty()) return res("-1", "请选择标签!");
        User u = new User();
        u.id = "" + (++seqUser);
        u.jjNumber = "" + (10000000 + seqUser);
        u.phone = phone;
        u.nickName = name;
        u.sex = sex;
        u.headPic = head;
        for (String t : tags) u.tags.add(new String[]{"" + (++seqTag), t});
        u.token = newToken();
        users.put(u.id, u);
        verified.remove(phone);
        return ok("注册成功", map("token", u.token, "data", profile(u)));
    }

    private Map<String, Object> homePage(User me, User t) {
        if (t == null) return res("-1", "该用户已注销");
        List<Object> groups = new ArrayList<>();
        for (Circle c : myCircles(t)) {
            User owner = users.get(c.ownerId);
            groups.add(map("id", c.id, "groupNum", c.num, "groupTagName", c.name, "groupNotfiy", c.notice,
                    "count", "" + c.members.size(), "adminId", owner.id, "headPic", owner.headPic,
                    "socialCircle", owner == me ? "0" : "1",
                    "adminInfo", map("id", owner.id, "phone", owner.phone, "nickName", owner.nickName, "headPic", owner.headPic)));
        }
        List<String> names = new ArrayList<>();
        for (String[] tag : t.tags) names.add(tag[1]);
        return ok("查询成功", map("id", t.id, "jjNumber", t.jjNumber, "nickName", t.nickName, "signature", t.signature,
                "sex", t.sex, "headPic", t.headPic, "blackList", blockedEither(me, t) ? "1" : "0", "credit", "" + t.credit,
                "groupTags", groups, "tagNames", join(names), "tagId", t.tags.isEmpty() ? "" : t.tags.get(0)[0]));
    }

    private Map<String, Object> updateUser(User me, Map<String, String> p) {
        String head = pic(v(p, "headPic")), name = v(p, "nickName"), sign = v(p, "signature"), sex = v(p, "sex");
        if (head.isEmpty() && name.isEmpty() && sign.isEmpty() && sex.isEmpty()) return res("-1", "没有需要修改的内容");
        if (!sex.isEmpty() && !sex.equals("0") && !sex.equals("1")) return res("-1", "性别不正确");
        if (name.length() > 20) return res("-1", "昵称过长");
        if (sign.length() > 60) return res("-1", "个人简介过长");
        if (!head.isEmpty()) me.headPic = head;
        if (!name.isEmpty()) me.nickName = name;
        if (!sign.isEmpty()) me.signature = sign;
        if (!sex.isEmpty()) me.sex = sex;
        return res("0", "修改成功");
    }

    /** Deleting an account: owned circles and squares end, other memberships are left. */
    private void cancel(User me) {
        me.deleted = true;
        me.token = null;
        me.gtToken = null;
        for (Circle c : circles.values()) {
            if (c.ownerId.equals(me.id)) c.disbanded = true;
            else c.members.remove(me.id);
        }
        for (Square s : squares.values()) {
            if (s.dissolved || !s.members.contains(me.id)) continue;
            if (s.creatorId.equals(me.id)) leaveSquare(me, s, "2");
            else leaveSquare(me, s, "1");
        }
    }

    private static Map<String, Object> profile(User u) {
        return map("id", u.id, "phone", u.phone, "sex", u.sex, "nickName", u.nickName, "headPic", u.headPic,
                "jjNumber", u.jjNumber, "signature", u.signature, "status", u.status);
    }

    // ---- squares and chat -------------------------------------------------------------------

    private Map<String, Object> createTagSquare(User me, Map<String, String> p) {
        String type = v(p, "type");
        if (type.equals("1")) {
            User to = live(v(p, "toUserId"));
            if (to == null || to == me) return res("-1", "用户不存在");
            if (blockedEither(me, to)) return res("-1", "拉黑中, 无法继续聊天");
            for (Square s : squares.values()) {
                if (!s.dissolved && s.type.equals("1") && s.members.contains(me.id) && s.members.contains(to.id)) {
                    return ok("会话已存在", map("id", s.id));
                }
            }
            if (surplus(me) < 1) return res("-1", "今日余额已用完");
            Square s = newSquare("1", me, v(p, "title").isEmpty() ? to.nickName : v(p, "title"));
            s.toUserId = to.id;
            s.members.add(me.id);
            s.members.add(to.id);
            me.used += 1;
            announce(s);
            return ok("创建成功", map("id", s.id));
        }
        if (!type.equals("0")) return res("-1", "未知的广场类型");
        String title = v(p, "title"), text = v(p, "publication");
        int number;
        try {
            number = Integer.parseInt(v(p, "number"));
        } catch (NumberFormatException e) {
            number = 0;
        }
        if (title.isEmpty()) title = text;
        if (title.isEmpty()) return res("-1", "请输入群话题！");
        if (number < 1) return res("-1", "人数必须大于0才可以创建群聊");
        if (surplus(me) < 1) return res("-1", "今日余额已用完");
        List<User> found = match(me, list(p.get("groupTagIds")), list(p.get("tagNames")));
        if (found.isEmpty()) return res("-1", "没有找到符合条件的人");
        int n = Math.min(number, Math.min(surplus(me), found.size()));
        Square s = newSquare("0", me, title);
        s.members.add(me.id);
        for (int i = 0; i < n; i++) s.members.add(found.get(i).id);
        me.used += n;
        record(s, me, "1", text.isEmpty() ? title : text, "" + now(), null, null);
        announce(s);
        return ok("已广播给" + n + "人", map("id", s.id));
    }

    /** type "2": the creator dissolves the square; type "1": a member leaves it. */
    private Map<String, Object> leaveSquare(User me, Square s, String type) {
        if (s == null || s.dissolved || !s.members.contains(me.id)) return res("-1", "群聊不存在");
        boolean owner = s.creatorId.equals(me.id);
        if (type.equals("2")) {
            if (!owner) return res("-1", "只有群主可以解散群聊");
            push(s.members, record(s, me, "4", "群聊已被解散", "" + now(), null, null));
            s.dissolved = true;
            return res("0", "群聊已解散");
        }
        if (!type.equals("1")) return res("-1", "操作类型不正确");
        if (owner) return res("-1", "群主不能退出,请解散群聊");
        s.members.remove(me.id);
        push(s.members, record(s, me, "3", me.nickName + "已退出群聊", "" + now(), null, null));
        return res("0", "已退出群聊");
    }

    private Map<String, Object> chatList(User me, Square s, String recordId, String pageSize) {
        if (s == null || !s.members.contains(me.id)) return res("-1", "群聊不存在");
        long before;
        int size;
        try {
            before = Long.parseLong(recordId);
        } catch (NumberFormatException e) {
            before = -1;
        }
        try {
            size = Math.max(1, Math.min(50, Integer.parseInt(pageSize)));
        } catch (NumberFormatException e) {
            size = 10;
        }
        List<Object> page = new ArrayList<>();
        for (int i = s.records.size() - 1; i >= 0 && page.size() < size; i--) {
            Map<String, String> r = s.records.get(i);
            if (before <= 0 || Long.parseLong(r.get("id")) < before) page.add(0, new LinkedHashMap<>(r));
        }
        return ok("查询成功", map("content", page));
    }

    private Map<String, Object> squareRow(Square s, User me) {
        User other = users.get(s.type.equals("1") ? (s.creatorId.equals(me.id) ? s.toUserId : s.creatorId) : s.creatorId);
        boolean friend = s.circleId != null;
        for (Circle c : myCircles(me)) friend |= other != me && c.members.contains(other.id);
        Long mark = s.read.get(me.id);
        int unread = 0;
        for (Map<String, String> r : s.records) {
            if (!r.get("userId").equals(me.id) && Long.parseLong(r.get("id")) > (mark == null ? 0 : mark)) unread++;
        }
        Map<String, Object> row = map("id", s.id, "userId", s.creatorId, "title", s.type.equals("1") ? other.nickName : s.title,
                "type", s.type, "userList", "" + s.members.size(), "pic", picUrl(other.headPic), "createTime", "" + s.lastTime,
                "circleFriend", friend ? "1" : "0", "count", "" + unread, "sex", other.sex);
        if (s.type.equals("1")) row.put("toUserId", other.id);
        return row;
    }

    private Square newSquare(String type, User creator, String title) {
        Square s = new Square();
        s.id = "" + (++seqSquare);
        s.type = type;
        s.creatorId = creator.id;
        s.title = title;
        s.lastTime = now();
        squares.put(s.id, s);
        return s;
    }

    /** Stores one chat record in the square and returns it (the frame relayed to its members). */
    private Map<String, String> record(Square s, User from, String msgType, String content, String createTime,
                                       String communityUsers, String isGif) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("id", "" + (++seqRecord));
        r.put("cmd", "SENDMSG");
        r.put("squareId", s.id);
        r.put("userId", from == null ? SYSTEM : from.id);
        r.put("msgType", msgType);
        r.put("content", content);
        if (from != null) {
            r.put("nickName", from.nickName);
            r.put("headPic", from.headPic);
            r.put("sex", from.sex);
        }
        r.put("chatType", s.type);
        r.put("title", s.title);
        r.put("communityUsers", communityUsers == null ? "[]" : communityUsers);
        if (isGif != null) r.put("isGIF", isGif);
        s.lastTime = now();
        r.put("createMessageTime", "" + s.lastTime);
        r.put("createTime", createTime);
        s.records.add(r);
        return r;
    }

    /** Tells every member of a new square about it, over the WebSocket and the push outbox. */
    private void announce(Square s) {
        User creator = users.get(s.creatorId);
        for (String id : s.members) {
            User other = users.get(s.type.equals("1") && id.equals(s.creatorId) ? s.toUserId : s.creatorId);
            String title = s.type.equals("1") ? other.nickName : s.title;
            server.send(id, map("cmd", "GREATESQUARE", "squareId", s.id, "userId", creator.id, "title", title));
            push(id, map("cmd", "GREATESQUARE", "squareId", s.id, "userId", creator.id, "title", title, "chatType", s.type));
        }
    }

    /** A frame from the WebSocket of user wsUser: SENDMSG is stored and relayed, anything else (HEARTBEAT) ignored. */
    void onFrame(String wsUser, String text) {
        JsonObject o;
        try {
            o = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        User me = live(wsUser);
        if (!"SENDMSG".equals(str(o, "cmd")) || me == null || (o.has("userId") && !wsUser.equals(str(o, "userId")))) return;
        String squareId = str(o, "squareId"), type = str(o, "msgType"), content = str(o, "content");
        Square s = squares.get(squareId);
        if (s == null || s.dissolved || !s.members.contains(me.id)) {
            notice(me.id, squareId, "该群聊已解散或你已不在群聊中");
            return;
        }
        if (!"1".equals(type) && !"2".equals(type) && !"8".equals(type) || content == null || content.trim().isEmpty()) return;
        if (s.type.equals("1")) {
            for (String id : s.members) {
                if (!id.equals(me.id) && blockedEither(me, users.get(id))) {
                    notice(me.id, squareId, "拉黑中, 无法继续聊天");
                    return;
                }
            }
        }
        String createTime = str(o, "createTime");
        try {
            Long.parseLong(createTime);
        } catch (RuntimeException e) {
            createTime = "" + now();
        }
        push(s.members, record(s, me, type, content, createTime, str(o, "communityUsers"), str(o, "isGIF")));
    }

    private void notice(String userId, String squareId, String text) {
        server.send(userId, map("cmd", "SENDMSG", "squareId", squareId, "userId", SYSTEM, "msgType", "5",
                "content", text, "createMessageTime", "" + now(), "createTime", "" + now()));
    }

    private void push(Collection<String> members, Map<String, String> frame) {
        for (String id : members) server.send(id, frame);
    }

    /** The push gateway's stand-in: payloads are kept per user for takePushes and logged. */
    private void push(String userId, Map<String, Object> payload) {
        String json = server.toJson(payload);
        List<String> list = pushes.get(userId);
        if (list == null) pushes.put(userId, list = new ArrayList<>());
        list.add(json);
        if (list.size() > 100) list.remove(0);
        System.out.println("[push] to " + userId + ": " + json);
    }

    // ---- lookups and rules ------------------------------------------------------------------

    private User live(String id) {
        User u = users.get(id);
        return u == null || u.deleted ? null : u;
    }

    private User byPhone(String phone) {
        for (User u : users.values()) if (!u.deleted && u.phone.equals(phone)) return u;
        return null;
    }

    private Circle circle(String id) {
        Circle c = circles.get(id);
        return c == null || c.disbanded ? null : c;
    }

    private List<Circle> myCircles(User u) {
        List<Circle> list = new ArrayList<>();
        for (Circle c : circles.values()) if (!c.disbanded && c.members.contains(u.id)) list.add(c);
        return list;
    }

    private int pending(Circle c) {
        int n = 0;
        for (Audit a : audits.values()) if (a.circleId.equals(c.id) && status(a).equals("2")) n++;
        return n;
    }

    private static String status(Audit a) {
        return a.status.equals("2") && now() - a.createTime > AUDIT_TTL ? "3" : a.status;
    }

    private static String[] tagOf(User u, String name) {
        for (String[] t : u.tags) if (t[1].equals(name)) return t;
        return null;
    }

    private boolean blockedEither(User a, User b) {
        return a.blocked.contains(b.id) || b.blocked.contains(a.id);
    }

    private int surplus(User u) {
        if (!today().equals(u.usedDay)) {
            u.usedDay = today();
            u.used = 0;
        }
        return Math.max(0, DAILY_TOTAL - u.used);
    }

    /** People found by a search: in every picked circle, holding every picked tag, not me, not blocked. */
    private List<User> match(User me, List<String> circleIds, List<String> tags) {
        List<User> found = new ArrayList<>();
        if (circleIds.isEmpty() && tags.isEmpty()) return found;
        next:
        for (User u : users.values()) {
            if (u.deleted || u == me || blockedEither(me, u)) continue;
            for (String id : circleIds) {
                Circle c = circle(id);
                if (c == null || !c.members.contains(u.id)) continue next;
            }
            for (String t : tags) if (tagOf(u, t) == null) continue next;
            found.add(u);
        }
        return found;
    }

    /** Distinct tag names of the given people, most common first. */
    private static List<String> tagsOf(Collection<User> people) {
        final Map<String, Integer> count = new LinkedHashMap<>();
        for (User u : people) for (String[] t : u.tags) count.put(t[1], count.containsKey(t[1]) ? count.get(t[1]) + 1 : 1);
        List<String> names = new ArrayList<>(count.keySet());
        Collections.sort(names, (a, b) -> count.get(b) - count.get(a));
        return names;
    }

    private List<String> allTags(User me) {
        List<User> others = new ArrayList<>();
        for (User u : users.values()) if (!u.deleted && u != me) others.add(u);
        return tagsOf(others);
    }

    private Map<String, Object> circleRow(Circle c) {
        User owner = users.get(c.ownerId);
        return map("id", c.id, "userId", owner.id, "groupNum", c.num, "groupTagName", c.name, "phone", owner.phone,
                "nickName", owner.nickName, "groupNotfiy", c.notice, "count", "" + c.members.size(), "headPic", owner.headPic);
    }

    private static Map<String, Object> member(User u) {
        return map("id", u.id, "headPic", u.headPic, "nickName", u.nickName, "sex", u.sex);
    }

    // ---- small helpers ----------------------------------------------------------------------

    /** A parameter, trimmed; missing and the literal text "null" (what the app sends for null) read as "". */
    private static String v(Map<String, String> p, String key) {
        String s = p.get(key);
        return s == null || s.trim().equals("null") ? "" : s.trim();
    }

    private static List<String> list(String csv) {
        List<String> out = new ArrayList<>();
        if (csv != null) for (String s : csv.split(",")) if (!s.trim().isEmpty() && !s.trim().equals("null") && !out.contains(s.trim())) out.add(s.trim());
        return out;
    }

    private static String join(List<String> parts) {
        StringBuilder b = new StringBuilder();
        for (String s : parts) b.append(b.length() > 0 ? "," : "").append(s);
        return b.toString();
    }

    private static List<Object> page(List<Object> rows, Map<String, String> p) {
        int num, size;
        try {
            num = Math.max(1, Integer.parseInt(v(p, "pageNum")));
            size = Math.max(1, Math.min(50, Integer.parseInt(v(p, "pageSize"))));
        } catch (NumberFormatException e) {
            num = 1;
            size = 10;
        }
        int from = Math.min(rows.size(), (num - 1) * size);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    /** Head pictures are kept as the JSON text the app sends ({"pic_path":url,...}); a bare URL is wrapped. */
    private static String pic(String s) {
        if (s.isEmpty()) return "";
        try {
            JsonElement e = JsonParser.parseString(s);
            if (e.isJsonObject() && e.getAsJsonObject().has("pic_path")) return s;
        } catch (RuntimeException ignored) {
            // not JSON: a plain URL
        }
        JsonObject o = new JsonObject();
        o.addProperty("pic_path", s);
        o.addProperty("pic_width", "150");
        o.addProperty("pic_height", "150");
        return o.toString();
    }

    private static String picUrl(String headPic) {
        try {
            return JsonParser.parseString(headPic).getAsJsonObject().get("pic_path").getAsString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> res(String code, String msg) {
        return map("code", code, "msg", msg);
    }

    private static Map<String, Object> ok(String msg, Object data) {
        return with(res("0", msg), "data", data);
    }

    private static Map<String, Object> fail(String msg, Object data) {
        return with(res("-1", msg), "data", data);
    }

    private static Map<String, Object> with(Map<String, Object> m, String key, Object value) {
        m.put(key, value);
        return m;
    }

    private String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    /** A data file beside this class: one entry a line, '#' lines are comments. */
    private static List<String> lines(String file) {
        List<String> out = new ArrayList<>();
        try (InputStream in = Backend.class.getResourceAsStream("/stubserver/" + file)) {
            if (in == null) throw new IllegalStateException("missing resource /stubserver/" + file);
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = r.readLine()) != null; ) {
                if (!line.trim().isEmpty() && !line.trim().startsWith("#")) out.add(line.trim());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
