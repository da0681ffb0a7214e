// Part of the backend stand-in (see Backend): the users' messages and the surveys sent to them.
// A message is of one of four kinds (0 system, 1 audit, 2 platform reply, 3 survey) and points at
// its subject by fkId; skipWay tells the app which screen opens it. What a row shows of its subject
// (still there, audit state, a survey's packet) is read from the subject when the list is asked for.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class Messages {
    private Messages() {
    }

    static void register(Backend b) {
        for (String list : new String[]{"reports", "feedbacks"}) {
            if (!b.data.has(list)) b.data.add(list, new JsonArray());
        }
        b.signedIn("GET api/information/message", r -> {
            int[] unread = new int[4];
            int unclaimed = 0;
            for (JsonObject msg : mine(b, r.user)) {
                int kind = msg.get("type").getAsInt();
                if (msg.get("isRead").getAsInt() == 0) unread[kind]++;
                JsonObject survey = kind == 3 ? subject(b, msg) : null;
                if (survey != null && !Posts.expired(survey) && !claimed(survey, r.user)) unclaimed++;
            }
            JsonObject counts = new JsonObject();
            counts.addProperty("sysCount", unread[0]);
            counts.addProperty("auditCount", unread[1]);
            counts.addProperty("platformCount", unread[2]);
            counts.addProperty("researchCount", unread[3]);
            counts.addProperty("researchUnPacketCount", unclaimed);
            return counts;
        });
        // The user's messages of one kind, newest first.
        b.signedIn("GET api/information/message/list", r -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject msg : mine(b, r.user)) {
                if (r.need("type").equals(Backend.str(msg, "type"))) found.add(0, msg);
            }
            JsonArray rows = new JsonArray();
            for (JsonObject msg : Feed.page(r, found)) rows.add(row(b, msg, r.user));
            return Feed.paged(rows, found.size());
        });
        b.signedIn("POST api/information/message/read", r -> {
            JsonObject msg = find(mine(b, r.user), r.need("id"));
            if (msg == null) throw new Backend.Fail(400, "消息不存在");
            msg.addProperty("isRead", 1);
            return null;
        });
        // A report the user made (reports: id, userId, infoId, content), with the post it was about.
        b.byParam("GET api/information/info", "reportId", r -> {
            JsonObject report = find(b.array("reports"), r.need("reportId"));
            if (report == null || !Backend.str(r.user, "id").equals(Backend.str(report, "userId"))) {
                throw new Backend.Fail(400, "举报不存在");
            }
            JsonObject post = find(b.posts, Backend.str(report, "infoId"));
            if (post == null) throw new Backend.Fail(400, "该内容已被删除!");
            JsonObject view = Posts.view(b, post);
            view.add("reportContent", report.get("content"));
            return view;
        });
        b.signedIn("GET api/information/feedback", r -> {
            JsonObject feedback = find(b.array("feedbacks"), r.need("id"));
            if (feedback == null || !Backend.str(r.user, "id").equals(Backend.str(feedback, "userId"))) {
                throw new Backend.Fail(400, "反馈不存在");
            }
            return feedback;
        });
        // A survey as one it was sent to sees it.
        b.signedIn("GET api/information/research", r -> {
            JsonObject survey = survey(b, r.need("id"), r.user);
            JsonObject view = survey.deepCopy();
            view.remove("answers");
            view.addProperty("expireState", Posts.expired(survey) ? 1 : 0);
            view.addProperty("isGetPacket", claimed(survey, r.user));
            return view;
        });
        // Answering the survey's (first) question pays its red packet once into the balance.
        b.signedIn("POST api/information/research/packet", r -> {
            JsonObject body = r.body == null ? new JsonObject() : r.body;
            JsonObject survey = survey(b, Backend.str(body, "id"), r.user);
            if (Posts.expired(survey)) throw new Backend.Fail(400, "调研已截止");
            if (claimed(survey, r.user)) throw new Backend.Fail(400, "您已领取过该红包");
            if (!r.user.get("perfectInfo").getAsBoolean()) throw new Backend.Fail(402, "请先完善资料");
            if (!r.user.get("perfectCert").getAsBoolean()) throw new Backend.Fail(403, "请先实名认证");
            if (survey.get("packetRestNum").getAsInt() <= 0) throw new Backend.Fail(430, "红包已被领取完");
            JsonObject question = survey.getAsJsonArray("questionApiVoList").get(0).getAsJsonObject();
            JsonObject answer = body.has("testPaperDtos") ? body.getAsJsonArray("testPaperDtos").get(0).getAsJsonObject() : null;
            JsonObject item = find(question.getAsJsonArray("items"), Backend.str(answer, "answerId"));
            if (item == null || !Backend.str(question, "id").equals(Backend.str(answer, "questionId"))) {
                throw new Backend.Fail(400, "请选择题目");
            }
            item.addProperty("chooseNum", item.get("chooseNum").getAsInt() + 1);
            survey.addProperty("packetRestNum", survey.get("packetRestNum").getAsInt() - 1);
            JsonObject chosen = new JsonObject();
            chosen.addProperty("userId", Backend.str(r.user, "id"));
            chosen.addProperty("itemId", Backend.str(item, "id"));
            survey.getAsJsonArray("answers").add(chosen);
            b.pay(r.user, survey.get("packetMoney").getAsDouble(), "领取红包", Backend.str(survey, "title"));
            return null;
        });
    }

    /** Backend.sendMessage: a new unread message in the user's box. */
    static JsonObject send(Backend b, JsonObject user, int kind, int skipWay, String title, String fkId) {
        JsonObject msg = new JsonObject();
        msg.addProperty("id", b.newId());
        msg.addProperty("userId", Backend.str(user, "id"));
        msg.addProperty("type", kind);
        msg.addProperty("title", title);
        msg.addProperty("createTime", Posts.now());
        msg.addProperty("isRead", 0);
        msg.addProperty("skipWay", skipWay);
        msg.addProperty("fkId", fkId);
        b.messages.add(msg);
        return msg;
    }

    /** Backend.addSurvey: a survey as published (title, content, expireTime, packetMoney, packetTotalNum,
     * questionDtoList [{title, items [{item}]}]), by its owner, with its ids, counts and its answers (userId, itemId). */
    static JsonObject addSurvey(Backend b, JsonObject owner, JsonObject published) {
        JsonObject survey = published.deepCopy();
        survey.addProperty("id", b.newId());
        survey.addProperty("userId", Backend.str(owner, "id"));
        survey.add("nickname", owner.get("nickname"));
        survey.add("headImg", owner.get("headImg"));
        survey.addProperty("createTime", Posts.now());
        if (!survey.has("auditState")) survey.addProperty("auditState", 0);
        survey.add("packetRestNum", survey.get("packetTotalNum"));
        JsonArray questions = new JsonArray();
        for (JsonElement q : survey.getAsJsonArray("questionDtoList")) {
            JsonObject question = q.getAsJsonObject().deepCopy();
            question.addProperty("id", b.newId());
            for (JsonElement item : question.getAsJsonArray("items")) {
                item.getAsJsonObject().addProperty("id", b.newId());
                item.getAsJsonObject().addProperty("chooseNum", 0);
            }
            questions.add(question);
        }
        survey.remove("questionDtoList");
        survey.add("questionApiVoList", questions);
        survey.add("answers", new JsonArray());
        b.surveys.add(survey);
        return survey;
    }

    private static List<JsonObject> mine(Backend b, JsonObject user) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject msg : b.messages) {
            if (Backend.str(user, "id").equals(Backend.str(msg, "userId"))) mine.add(msg);
        }
        return mine;
    }

    /** A message as a row of the list: with whether its subject is gone, its audit state, and for a
     * survey its packet, whether it has ended and whether this user took the packet. */
    private static JsonObject row(Backend b, JsonObject msg, JsonObject user) {
        JsonObject row = msg.deepCopy();
        row.remove("userId");
        JsonObject subject = subject(b, msg);
        row.addProperty("fkDelFlag", msg.get("fkId").isJsonNull() || subject != null ? 0 : 1);
        if (subject != null && subject.has("auditState")) row.add("auditState", subject.get("auditState"));
        if (subject != null && msg.get("type").getAsInt() == 3) {
            row.add("price", subject.get("packetMoney"));
            row.add("expireTime", subject.get("expireTime"));
            row.addProperty("expireState", Posts.expired(subject) ? 1 : 0);
            row.addProperty("isGetPacket", claimed(subject, user));
        }
        return row;
    }

    /** What the message points at, by its kind and skipWay; null when it is gone or there is none. */
    private static JsonObject subject(Backend b, JsonObject msg) {
        String fkId = Backend.str(msg, "fkId");
        int way = msg.get("skipWay").getAsInt();
        if (fkId == null) return null;
        if (msg.get("type").getAsInt() == 3 || way == 1 || way == 3 || way == 6) return find(b.surveys, fkId);
        if (way == 8) return find(b.array("reports"), fkId);
        if (way == 9) return find(b.array("feedbacks"), fkId);
        return find(b.posts, fkId);
    }

    /** A survey that was sent to the user. */
    private static JsonObject survey(Backend b, String id, JsonObject user) throws Backend.Fail {
        JsonObject survey = find(b.surveys, id);
        boolean sent = mine(b, user).stream().anyMatch(m -> m.get("type").getAsInt() == 3 && id.equals(Backend.str(m, "fkId")));
        if (survey == null || !sent) {
            throw new Backend.Fail(400, "调研不存在");
        }
        return survey;
    }

    /** Whether the user answered the survey (and so took its packet). */
    private static boolean claimed(JsonObject survey, JsonObject user) {
        for (JsonElement answer : survey.getAsJsonArray("answers")) {
            if (Backend.str(user, "id").equals(Backend.str(answer.getAsJsonObject(), "userId"))) return true;
        }
        return false;
    }

    static JsonObject find(Iterable<? extends JsonElement> objects, String id) {
        for (JsonElement o : objects) {
            if (id != null && id.equals(Backend.str(o.getAsJsonObject(), "id"))) return o.getAsJsonObject();
        }
        return null;
    }
}
