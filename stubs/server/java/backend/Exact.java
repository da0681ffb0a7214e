// Part of the backend stand-in (see Backend): exact publishing: the exact survey, the users its
// targeting matches (Publish.matches) and its review (Backend.review), which sends it to them as survey
// messages that they answer (Messages); posts of types 1 and 2 (Publish.publish) sent to targeted users
// or to the respondents of one answer, only they see them in the feed; and red packets added to an
// approved post. A survey keeps its targeting ("accurateVo", with the names the screens show), the ids
// of the users it goes to ("matchingList", comma separated, and "matchingNum") and what was paid
// ("paid": packetMoney x packetTotalNum, no commission).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

final class Exact {
    private Exact() {
    }

    static void register(Backend b) {
        // The other users the targeting matches: their number and their ids.
        b.signedIn("POST api/information/refresh/research", r -> {
            List<String> people = audience(b, r.user, r.body);
            JsonObject found = new JsonObject();
            found.addProperty("peopleNum", String.valueOf(people.size()));
            found.addProperty("peopleList", String.join(",", people));
            return found;
        });
        // Pays for the survey and holds it for review: a new one, or the rejected one named by remakeId.
        b.signedIn("POST api/information/publish/research", r -> {
            JsonObject body = r.body == null ? new JsonObject() : r.body;
            Security.checkPayPassword(r.user, Backend.str(body, "payPassword"));
            JsonObject old = null;
            if (Backend.str(body, "remakeId") != null) {
                old = Messages.find(b.surveys, Backend.str(body, "remakeId"));
                if (old == null || !Backend.str(r.user, "id").equals(Backend.str(old, "userId")) || old.get("auditState").getAsInt() != 2) {
                    throw new Backend.Fail(400, "只能重新提交被驳回的调研");
                }
            }
            for (String field : new String[]{"title", "content", "expireTime"}) {
                if (Backend.str(body, field) == null || Backend.str(body, field).trim().isEmpty()) throw new Backend.Fail(400, "缺少参数" + field);
            }
            JsonArray questions = body.has("questionDtoList") ? body.getAsJsonArray("questionDtoList") : new JsonArray();
            if (questions.size() == 0 || questions.get(0).getAsJsonObject().getAsJsonArray("items").size() < 2) {
                throw new Backend.Fail(400, "请设置题目");
            }
            BigDecimal money = Publish.number(body, "packetMoney", "请输入单个红包金额").setScale(2, RoundingMode.DOWN);
            int count = Publish.number(body, "packetTotalNum", "请输入红包个数").intValue();
            if (money.compareTo(new BigDecimal("0.01")) < 0) throw new Backend.Fail(400, "金额不能小于0.01");
            JsonObject accurate = body.has("accurate") ? body.getAsJsonObject("accurate") : new JsonObject();
            List<String> people = audience(b, r.user, accurate);
            if (count < 1 || count > people.size()) throw new Backend.Fail(400, "人数须在1到匹配人数" + people.size() + "之间");
            BigDecimal total = money.multiply(new BigDecimal(count));
            b.pay(r.user, -total.doubleValue(), "精准调研", Backend.str(body, "title"));
            JsonObject published = new JsonObject();
            for (String field : new String[]{"title", "content", "expireTime"}) published.add(field, body.get(field));
            published.addProperty("packetMoney", money.doubleValue());
            published.addProperty("packetTotalNum", count);
            published.add("questionDtoList", questions);
            JsonObject survey = b.addSurvey(r.user, published);
            survey.add("accurateVo", described(b, accurate));
            survey.addProperty("matchingNum", String.valueOf(people.size()));
            survey.addProperty("matchingList", String.join(",", people));
            survey.addProperty("paid", total.doubleValue());
            if (old != null) {
                b.surveys.remove(old);
                survey.add("id", old.get("id"));
            }
            b.say("survey " + Backend.str(survey, "id") + " in review: " + Backend.str(survey, "title"));
            return null;
        });
        // More red packets for my approved post, at its price with the commission, and for an exact
        // post its coupons per packet (ticketUnitNum); the end date may only move later.
        b.signedIn("POST api/information/info/packet/append", r -> {
            JsonObject post = Posts.post(b, r.need("infoId"));
            if (!Backend.str(r.user, "id").equals(Backend.str(post, "userId"))) throw new Backend.Fail(400, "信息不存在");
            if (post.get("auditState").getAsInt() != 1) throw new Backend.Fail(400, "审核通过的信息才能追加红包");
            Security.checkPayPassword(r.user, r.param("payPassword"));
            int num = Integer.parseInt(r.need("packetNum"));
            if (num < 1) throw new Backend.Fail(400, "红包数量大于1");
            String end = r.need("expireTime");
            if (end.compareTo(Backend.str(post, "expireTime")) < 0 || end.compareTo(Posts.now()) < 0) {
                throw new Backend.Fail(400, "截止时间不能早于原截止时间");
            }
            BigDecimal money = post.get("packetMoney").getAsBigDecimal();
            BigDecimal ratio = new BigDecimal(Backend.str(b.sysCode("share_ratio"), "codeValue"));
            BigDecimal total = money.add(money.multiply(ratio).divide(new BigDecimal(100)).setScale(2, RoundingMode.UP))
                    .multiply(new BigDecimal(num));
            int tickets = (post.has("ticketUnitNum") ? post.get("ticketUnitNum").getAsInt() : 0) * num;
            if (tickets > r.user.get("ticketNum").getAsInt()) throw new Backend.Fail(431, "搜索券不足");
            b.pay(r.user, -total.doubleValue(), "追加红包", Backend.str(post, "title"));
            if (tickets > 0) b.tickets(r.user, -tickets, "追加红包");
            post.addProperty("packetTotalNum", post.get("packetTotalNum").getAsInt() + num);
            post.addProperty("packetRestNum", post.get("packetRestNum").getAsInt() + num);
            post.addProperty("expireTime", end);
            post.addProperty("expireState", 0);
            JsonObject append = new JsonObject();
            append.addProperty("totalMoney", total.doubleValue());
            append.addProperty("packetNum", String.valueOf(num));
            append.addProperty("createTime", Posts.now());
            if (!post.has("appends")) post.add("appends", new JsonArray());
            post.getAsJsonArray("appends").add(append);
            return null;
        });
    }

    /** Who an exact post (type 1: the users its targeting matches) or a post to respondents (type 2: those
     * who chose researchItemId in my survey researchId) goes to, and the search coupons it takes: [unit]
     * a person; 431 when the user has too few. The fields to keep on the post. */
    static JsonObject target(Backend b, JsonObject user, JsonObject body, int count, int unit) throws Backend.Fail {
        JsonObject accurate = body.has("accurate") ? body.getAsJsonObject("accurate") : new JsonObject();
        JsonObject target = new JsonObject();
        List<String> people = new ArrayList<>();
        if ("1".equals(Backend.str(body, "type"))) {
            people = audience(b, user, accurate);
        } else {
            JsonObject survey = Messages.find(b.surveys, Backend.str(body, "researchId"));
            if (survey == null || !Backend.str(user, "id").equals(Backend.str(survey, "userId"))) throw new Backend.Fail(400, "调研不存在");
            String item = Backend.str(body, "researchItemId");
            for (JsonElement answer : survey.getAsJsonArray("answers")) {
                if (item != null && item.equals(Backend.str(answer.getAsJsonObject(), "itemId"))) people.add(Backend.str(answer.getAsJsonObject(), "userId"));
            }
            target.add("researchId", survey.get("id"));
            target.addProperty("researchItemId", item);
        }
        if (people.isEmpty()) throw new Backend.Fail(400, "没有匹配的用户");
        if (unit * count > user.get("ticketNum").getAsInt()) throw new Backend.Fail(431, "搜索券不足");
        target.add("accurateVo", described(b, accurate));
        target.addProperty("matchingNum", String.valueOf(people.size()));
        target.addProperty("matchingList", String.join(",", people));
        target.addProperty("ticketUnitNum", unit);
        target.addProperty("ticketPaid", unit * count);
        return target;
    }

    /** The targeting as the screens read it back: with the names of its areas ("address", joined with "-")
     * and of its industry and job ("industryName", "行业-职位"). */
    static JsonObject described(Backend b, JsonObject accurate) {
        JsonObject shown = accurate.deepCopy();
        List<String> names = new ArrayList<>();
        for (String level : new String[]{"provinceId", "cityId", "areaId", "streetId"}) {
            JsonObject area = Publish.find(b.array("areas"), Backend.str(accurate, level));
            if (area != null) names.add(Backend.str(area, "name"));
        }
        JsonObject district = Publish.find(b.array("districts"), Backend.str(accurate, "districtId"));
        if (district != null) names.add(Backend.str(district, "name"));
        if (!names.isEmpty()) shown.addProperty("address", String.join("-", names));
        JsonObject industry = Publish.find(b.array("industries"), Backend.str(accurate, "industryId"));
        if (industry != null) {
            JsonObject job = Publish.find(industry.getAsJsonArray("jobs"), Backend.str(accurate, "jobId"));
            shown.addProperty("industryName", Backend.str(industry, "name") + (job == null ? "" : "-" + Backend.str(job, "name")));
        }
        return shown;
    }

    /** Whether a post reaches the user: one with a matchingList only those it names. */
    static boolean reaches(JsonObject post, JsonObject user) {
        String list = Backend.str(post, "matchingList");
        return list == null || user != null && ("," + list + ",").contains("," + Backend.str(user, "id") + ",");
    }

    /** The ids of the other users whose profile meets the targeting. */
    static List<String> audience(Backend b, JsonObject publisher, JsonObject target) {
        List<String> people = new ArrayList<>();
        for (JsonObject user : b.users.values()) {
            if (user != publisher && Publish.matches(user, target == null ? new JsonObject() : target)) people.add(Backend.str(user, "id"));
        }
        return people;
    }

    /** The operators' review of a survey (Backend.review): approved, it goes to its users as survey
     * messages; rejected, its money goes back. The publisher gets an audit message either way. */
    static void review(Backend b, JsonObject survey, boolean approved, String reason) throws Backend.Fail {
        if (survey.get("auditState").getAsInt() != 0) throw new Backend.Fail(400, "该调研不在审核中");
        JsonObject owner = b.users.get(Backend.str(survey, "userId"));
        String title = Backend.str(survey, "title");
        survey.addProperty("auditState", approved ? 1 : 2);
        if (approved) {
            for (String id : Backend.str(survey, "matchingList").split(",")) {
                b.sendMessage(b.users.get(id), 3, 0, title, Backend.str(survey, "id"));
            }
        } else {
            survey.addProperty("auditReason", reason);
            b.pay(owner, survey.get("paid").getAsDouble(), "调研驳回退款", title);
        }
        b.sendMessage(owner, 1, 3, approved ? "您发布的调研《" + title + "》已通过审核"
                : "您发布的调研《" + title + "》未通过审核：" + reason, Backend.str(survey, "id"));
    }
}
