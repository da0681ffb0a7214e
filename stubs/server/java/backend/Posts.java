// Part of the backend stand-in (see Backend): a post's page and what a reader does with it: the
// detail, the quiz and its red packet, collecting, reporting and comments.
// A post keeps its quiz with the right answers in "questionVos" (items with correct = 1) and what
// its readers did under the other PRIVATE keys; readers see the quiz as "questionApiVoList",
// without the right answers. Reports go to the data's "reports" (id, userId, infoId, content).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

final class Posts {
    /** Fields of a post that readers never see: the right answers and what the readers did. */
    private static final String[] PRIVATE = {"questionVos", "collectors", "claimers", "lockouts", "commentApiVos"};

    private Posts() {
    }

    static void register(Backend b) {
        b.signedIn("GET api/information/info", r -> {
            JsonObject post = post(b, r.need("id"));
            String me = Backend.str(r.user, "id");
            JsonObject view = view(b, post);
            view.addProperty("isCollect", record(post, "collectors").has(me));
            view.addProperty("isGetPacket", record(post, "claimers").has(me));
            long left = record(post, "lockouts").has(me) ? record(post, "lockouts").get(me).getAsLong() - System.currentTimeMillis() : 0;
            view.addProperty("countDown", Math.max(0, (left + 999) / 1000));
            JsonArray quiz = new JsonArray();
            for (JsonElement q : questions(post)) {
                JsonObject question = q.getAsJsonObject().deepCopy();
                for (JsonElement item : question.getAsJsonArray("items")) item.getAsJsonObject().remove("correct");
                quiz.add(question);
            }
            view.add("questionApiVoList", quiz);
            return view;
        });
        b.signedIn("POST api/information/info/packet", r -> {
            JsonObject post = post(b, Backend.str(r.body, "id"));
            String me = Backend.str(r.user, "id");
            if (expired(post)) throw new Backend.Fail(400, "该信息已截止");
            if (record(post, "claimers").has(me)) throw new Backend.Fail(400, "您已领取过该红包");
            if (!r.user.get("perfectCert").getAsBoolean()) throw new Backend.Fail(403, "请先实名认证");
            if (!r.user.get("perfectInfo").getAsBoolean()) throw new Backend.Fail(402, "请先完善资料");
            if (post.get("packetRestNum").getAsInt() <= 0) throw new Backend.Fail(430, "红包已被领取完");
            JsonObject lockouts = record(post, "lockouts");
            if (lockouts.has(me) && lockouts.get(me).getAsLong() > System.currentTimeMillis()) {
                throw new Backend.Fail(432, "答题错误，请稍后重新答题");
            }
            for (JsonElement q : questions(post)) {
                if (!answeredRight(q.getAsJsonObject(), r.body.getAsJsonArray("testPaperDtos"))) {
                    long minutes = Long.parseLong(Backend.str(b.sysCode("wrong_answer_restar_time"), "codeValue"));
                    lockouts.addProperty(me, System.currentTimeMillis() + minutes * 60_000);
                    throw new Backend.Fail(432, "回答错误，" + minutes + "分钟后可重新答题");
                }
            }
            lockouts.remove(me);
            post.addProperty("packetRestNum", post.get("packetRestNum").getAsInt() - 1);
            record(post, "claimers").addProperty(me, now());
            b.pay(r.user, post.get("packetMoney").getAsDouble(), "领取红包", Backend.str(post, "title"));
            return null;
        });
        b.signedIn("POST api/information/collect", r -> {
            record(post(b, r.need("infoId")), "collectors").addProperty(Backend.str(r.user, "id"), Integer.parseInt(b.newId()));
            return null;
        });
        b.signedIn("DELETE api/information/collect", r -> {
            record(post(b, r.need("infoId")), "collectors").remove(Backend.str(r.user, "id"));
            return null;
        });
        b.signedIn("GET api/user/collect", r -> {
            String me = Backend.str(r.user, "id");
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject post : b.posts) if (record(post, "collectors").has(me)) mine.add(post);
            mine.sort(Comparator.comparingInt(p -> -record(p, "collectors").get(me).getAsInt()));
            JsonArray rows = new JsonArray();
            for (JsonObject post : mine) rows.add(view(b, post));
            return page(r, rows);
        });
        b.signedIn("POST api/information/info/report", r -> {
            JsonObject post = post(b, r.need("infoId"));
            JsonObject report = new JsonObject();
            report.addProperty("id", b.newId());
            report.addProperty("userId", Backend.str(r.user, "id"));
            report.addProperty("infoId", Backend.str(post, "id"));
            report.addProperty("content", r.need("content"));
            report.addProperty("createTime", now());
            if (!b.data.has("reports")) b.data.add("reports", new JsonArray());
            b.array("reports").add(report);
            b.say("report on post " + Backend.str(post, "id") + ": " + r.need("content"));
            return null;
        });
        b.signedIn("GET api/information/comment", r -> page(r, list(post(b, r.need("infoId")), "commentApiVos")));
        b.signedIn("POST api/information/comment", r -> {
            JsonObject post = post(b, r.need("infoId"));
            JsonObject comment = new JsonObject();
            comment.addProperty("id", b.newId());
            comment.addProperty("userId", Backend.str(r.user, "id"));
            comment.add("nickname", r.user.get("nickname"));
            comment.add("headImg", r.user.get("headImg"));
            comment.addProperty("createTime", now());
            comment.addProperty("content", r.need("content"));
            JsonArray comments = new JsonArray();
            comments.add(comment);
            comments.addAll(list(post, "commentApiVos"));
            post.add("commentApiVos", comments);
            return null;
        });
        b.signedIn("PUT api/information/comment", r -> {
            String id = r.need("id");
            for (JsonObject post : b.posts) {
                for (JsonElement c : list(post, "commentApiVos")) {
                    if (!id.equals(Backend.str(c.getAsJsonObject(), "id"))) continue;
                    if (!Backend.str(r.user, "id").equals(Backend.str(post, "userId"))) {
                        throw new Backend.Fail(400, "只有发布者可以回复评论");
                    }
                    c.getAsJsonObject().addProperty("reply", r.need("reply"));
                    return null;
                }
            }
            throw new Backend.Fail(400, "评论不存在");
        });
    }

    static JsonObject post(Backend b, String id) throws Backend.Fail {
        for (JsonObject post : b.posts) {
            if (id != null && id.equals(Backend.str(post, "id"))) return post;
        }
        throw new Backend.Fail(400, "信息不存在");
    }

    /** What readers see of a post: its publisher's name and avatar, whether it has ended. */
    static JsonObject view(Backend b, JsonObject post) {
        JsonObject view = post.deepCopy();
        for (String key : PRIVATE) view.remove(key);
        JsonObject publisher = b.users.get(Backend.str(post, "userId"));
        if (publisher != null) {
            view.add("nickname", publisher.get("nickname"));
            view.add("headImg", publisher.get("headImg"));
        }
        view.addProperty("expireState", expired(post) ? 1 : 0);
        return view;
    }

    static boolean expired(JsonObject post) {
        String end = Backend.str(post, "expireTime");
        try {
            return "1".equals(Backend.str(post, "expireState")) || end != null && new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(end).before(new Date());
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean answeredRight(JsonObject question, JsonArray answers) {
        for (JsonElement a : answers == null ? new JsonArray() : answers) {
            if (!Backend.str(question, "id").equals(Backend.str(a.getAsJsonObject(), "questionId"))) continue;
            for (JsonElement item : question.getAsJsonArray("items")) {
                JsonObject i = item.getAsJsonObject();
                if (Backend.str(i, "id").equals(Backend.str(a.getAsJsonObject(), "answerId"))) return "1".equals(Backend.str(i, "correct"));
            }
        }
        return false;
    }

    private static JsonArray questions(JsonObject post) {
        return post.has("questionVos") ? post.getAsJsonArray("questionVos") : new JsonArray();
    }

    /** A post's record of its readers, by user id (made on first use). */
    private static JsonObject record(JsonObject post, String key) {
        if (!post.has(key)) post.add(key, new JsonObject());
        return post.getAsJsonObject(key);
    }

    private static JsonArray list(JsonObject post, String key) {
        if (!post.has(key)) post.add(key, new JsonArray());
        return post.getAsJsonArray(key);
    }

    /** One page of rows: {"list": [...], "total": N}; pages count from 1. */
    static JsonObject page(Backend.Req r, JsonArray rows) {
        int num = r.param("pageNum") == null ? 1 : Integer.parseInt(r.param("pageNum"));
        int size = r.param("pageSize") == null ? 20 : Integer.parseInt(r.param("pageSize"));
        JsonArray list = new JsonArray();
        for (int i = (num - 1) * size; i < Math.min(rows.size(), num * size); i++) list.add(rows.get(i));
        JsonObject page = new JsonObject();
        page.add("list", list);
        page.addProperty("total", rows.size());
        return page;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
