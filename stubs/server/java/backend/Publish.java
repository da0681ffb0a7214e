// Part of the backend stand-in (see Backend): publishing a post and the platform's review of it
// (Backend.review, the operators' call), the areas and their residential communities, the targeting
// conditions and the number of users they match, and the publish screens' system codes.
// Areas ("areas": id, name, code, level 0-3, upCode = the code of the level above) and communities
// ("districts": id, name, streetId) come from the data. A user's profile, which targeting matches, is
// "area" {provinceId, cityId, areaId, streetId, districtId}, "industry" {industryId, jobId},
// "conditions" {conditionId: conditionItemId}, and its sex and age, read from the certified identity number
// ("cert" {idNo}) as Profile reads them.
// A post is paid when published: (packetMoney + its share_ratio percent, rounded up to the cent)
// x packetTotalNum from the balance, a post to a survey's respondents (type 2) without the percent;
// it waits in review (auditState 0), and a rejected one (2) is refunded and may be sent again with
// remakeId. An exact post (type 1) or one to a survey's respondents
// (type 2) also goes only to its users and takes search coupons (Exact.target).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

final class Publish {
    private static final String[] LEVELS = {"provinceId", "cityId", "areaId", "streetId", "districtId"};

    private Publish() {
    }

    static void register(Backend b) {
        for (JsonElement code : b.array("publishSysCodes")) {
            if (b.sysCode(Backend.str(code.getAsJsonObject(), "codeKey")) == null) b.array("sysCodes").add(code);
        }
        b.open("GET commonApi/area", r -> {
            JsonArray rows = new JsonArray();
            for (JsonElement area : b.array("areas")) {
                JsonObject a = area.getAsJsonObject();
                if (r.need("level").equals(Backend.str(a, "level"))
                        && ("0".equals(r.param("level")) || Backend.str(a, "upCode").equals(r.param("upCode")))) {
                    rows.add(a);
                }
            }
            return rows;
        });
        b.open("GET commonApi/district", r -> {
            List<JsonElement> found = new ArrayList<>();
            for (JsonElement d : b.array("districts")) {
                if (r.need("streetId").equals(Backend.str(d.getAsJsonObject(), "streetId"))) found.add(d);
            }
            JsonArray rows = new JsonArray();
            Feed.page(r, found).forEach(rows::add);
            return Feed.paged(rows, found.size());
        });
        // A community is added under a street whose parents are linked to it by their codes.
        b.signedIn("POST api/information/district", r -> {
            JsonObject parent = null;
            for (int level = 0; level < 4; level++) {
                JsonObject area = find(b.array("areas"), r.need(LEVELS[level]));
                if (area == null || area.get("level").getAsInt() != level
                        || parent != null && !Backend.str(parent, "code").equals(Backend.str(area, "upCode"))) {
                    throw new Backend.Fail(400, "上级地区不正确");
                }
                parent = area;
            }
            String name = r.need("name").trim();
            for (JsonElement d : b.array("districts")) {
                JsonObject district = d.getAsJsonObject();
                if (r.param("streetId").equals(Backend.str(district, "streetId")) && name.equals(Backend.str(district, "name"))) {
                    throw new Backend.Fail(400, "该小区已存在");
                }
            }
            JsonObject district = new JsonObject();
            district.addProperty("id", b.newId());
            district.addProperty("name", name);
            district.addProperty("streetId", r.param("streetId"));
            b.array("districts").add(district);
            return null;
        });
        b.open("GET commonApi/condition", r -> {
            List<JsonElement> all = new ArrayList<>();
            for (JsonElement c : b.array("conditions")) {
                JsonObject row = new JsonObject();
                row.add("id", c.getAsJsonObject().get("id"));
                row.add("name", c.getAsJsonObject().get("name"));
                all.add(row);
            }
            JsonArray rows = new JsonArray();
            Feed.page(r, all).forEach(rows::add);
            return Feed.paged(rows, all.size());
        });
        // The other users the targeting matches, and the search coupons a person costs: one, and one
        // more for each kind of targeting given.
        b.signedIn("POST api/information/refresh/Info", r -> {
            JsonObject target = r.body == null ? new JsonObject() : r.body;
            int people = 0;
            for (JsonObject user : b.users.values()) {
                if (user != r.user && matches(user, target)) people++;
            }
            JsonObject found = new JsonObject();
            found.addProperty("peopleNum", String.valueOf(people));
            found.addProperty("ticketNum", String.valueOf(1 + criteria(target)));
            return found;
        });
        b.signedIn("POST api/information/publish/Info", r -> {
            publish(b, r.user, r.body == null ? new JsonObject() : r.body);
            return null;
        });
    }

    /** Checks and pays for a post, then holds it for review: a new one, or the rejected one named by remakeId. */
    static JsonObject publish(Backend b, JsonObject user, JsonObject body) throws Backend.Fail {
        if (!user.has("payPassword")) throw new Backend.Fail(400, "请先设置支付密码");
        if (!Backend.str(user, "payPassword").equals(Backend.str(body, "payPassword"))) throw new Backend.Fail(400, "支付密码错误");
        String type = Backend.str(body, "type");
        if (!"0".equals(type) && !"1".equals(type) && !"2".equals(type)) throw new Backend.Fail(400, "发布类型不正确");
        JsonObject post = null;
        if (Backend.str(body, "remakeId") != null) {
            post = Posts.post(b, Backend.str(body, "remakeId"));
            if (!Backend.str(user, "id").equals(Backend.str(post, "userId")) || post.get("auditState").getAsInt() != 2) {
                throw new Backend.Fail(400, "只能重新提交被驳回的信息");
            }
        }
        for (String field : new String[]{"title", "content", "contact", "file"}) {
            if (Backend.str(body, field) == null || Backend.str(body, field).trim().isEmpty()) throw new Backend.Fail(400, "缺少参数" + field);
        }
        JsonObject category = find(b.array("categories"), Backend.str(body, "infoTypeId"));
        if (category == null) throw new Backend.Fail(400, "请选择信息类别");
        boolean video = "1".equals(Backend.str(body, "fileType"));
        List<String> keys = new ArrayList<>();
        for (String key : Backend.str(body, "file").split(",")) keys.add(key);
        if (video) keys.add(Backend.str(body, "imgCover") == null ? "" : Backend.str(body, "imgCover").trim());
        if (keys.size() > (video ? 2 : 9)) throw new Backend.Fail(400, "文件过多");
        String bucket = b.data.getAsJsonObject("oss").get("bucketName").getAsString();
        for (String key : keys) {
            if (!b.objects.containsKey(bucket + "/" + key)) throw new Backend.Fail(400, "文件未上传：" + key);
        }
        checkExpiry(b, Backend.str(body, "expireTime"));
        BigDecimal money = number(body, "packetMoney", "请输入单个红包金额").setScale(2, RoundingMode.DOWN);
        int count = number(body, "packetTotalNum", "请输入红包个数").intValue();
        if (money.compareTo(new BigDecimal("0.01")) < 0) throw new Backend.Fail(400, "金额不能小于0.01");
        if (count < 1) throw new Backend.Fail(400, "红包个数不能小于1");
        BigDecimal ratio = "2".equals(type) ? BigDecimal.ZERO : new BigDecimal(Backend.str(b.sysCode("share_ratio"), "codeValue"));
        BigDecimal total = money.add(money.multiply(ratio).divide(new BigDecimal(100)).setScale(2, RoundingMode.UP))
                .multiply(new BigDecimal(count));
        JsonObject target = "0".equals(type) ? new JsonObject() : Exact.target(b, user, body, count,
                1 + criteria(body.has("accurate") ? body.getAsJsonObject("accurate") : new JsonObject()));
        b.pay(user, -total.doubleValue(), "0".equals(type) ? "发布信息" : "精准发布", Backend.str(body, "title"));
        if (target.has("ticketPaid")) b.tickets(user, -target.get("ticketPaid").getAsInt(), Backend.str(body, "title"));
        boolean fresh = post == null;
        if (fresh) post = new JsonObject();
        post.addProperty("type", Integer.parseInt(type));
        for (String field : target.keySet()) post.add(field, target.get(field));
        post.addProperty("userId", Backend.str(user, "id"));
        for (String field : new String[]{"title", "content", "contact", "expireTime", "infoTypeId"}) post.add(field, body.get(field));
        post.add("infoTypeName", category.get("name"));
        post.addProperty("fileType", video ? 1 : 0);
        post.addProperty("file", String.join(",", video ? keys.subList(0, 1) : keys));
        if (video) post.addProperty("imgCover", keys.get(1));
        else post.remove("imgCover");
        post.addProperty("packetMoney", money.doubleValue());
        post.addProperty("packetTotalNum", count);
        post.addProperty("packetRestNum", count);
        post.addProperty("paid", total.doubleValue());
        post.add("questionVos", quiz(b, body.getAsJsonArray("questionDtoList")));
        post.addProperty("auditState", 0);
        post.remove("auditReason");
        post.add("auditTime", null);
        post.addProperty("createTime", Posts.now());
        if (fresh) b.addPost(post);
        b.say("post " + Backend.str(post, "id") + " in review: " + Backend.str(post, "title"));
        return post;
    }

    /** The operators' review of a post: approved, it goes out; rejected, its money goes back. The
     * publisher gets an audit message that opens the post (a rejected one for editing). */
    static void review(Backend b, String id, boolean approved, String reason) throws Backend.Fail {
        JsonObject post = Posts.post(b, id);
        if (post.get("auditState").getAsInt() != 0) throw new Backend.Fail(400, "该信息不在审核中");
        JsonObject owner = b.users.get(Backend.str(post, "userId"));
        String title = Backend.str(post, "title");
        post.addProperty("auditState", approved ? 1 : 2);
        if (approved) {
            post.addProperty("auditTime", Posts.now());
        } else {
            post.addProperty("auditReason", reason);
            b.pay(owner, post.get("paid").getAsDouble(), "发布驳回退款", title);
            if (post.has("ticketPaid")) b.tickets(owner, post.get("ticketPaid").getAsInt(), "发布驳回退还");
        }
        int skipWay = new int[]{2, -2, -4}[post.get("type").getAsInt()];
        b.sendMessage(owner, 1, skipWay, approved ? "您发布的《" + title + "》已通过审核"
                : "您发布的《" + title + "》未通过审核：" + reason, id);
    }

    /** The quiz as the post keeps it: each question and item with an id, the right items marked correct = 1. */
    private static JsonArray quiz(Backend b, JsonArray given) throws Backend.Fail {
        JsonArray questions = new JsonArray();
        for (JsonElement q : given == null ? new JsonArray() : given) {
            JsonObject question = new JsonObject();
            question.addProperty("id", b.newId());
            question.add("title", q.getAsJsonObject().get("title"));
            JsonArray items = new JsonArray();
            int right = 0;
            for (JsonElement i : q.getAsJsonObject().getAsJsonArray("items")) {
                JsonObject item = i.getAsJsonObject().deepCopy();
                item.addProperty("id", b.newId());
                right += item.get("correct").getAsInt();
                items.add(item);
            }
            if (right == 0) throw new Backend.Fail(400, "题目至少有一个正确答案");
            question.add("items", items);
            questions.add(question);
        }
        if (questions.size() > 3) throw new Backend.Fail(400, "最多3道题目");
        return questions;
    }

    /** The end date: from post_min_time to post_max_time days after today. */
    private static void checkExpiry(Backend b, String expireTime) throws Backend.Fail {
        try {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            Date end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(expireTime);
            Calendar first = Calendar.getInstance();
            first.setTime(day.parse(day.format(new Date())));
            Calendar last = (Calendar) first.clone();
            first.add(Calendar.DATE, Integer.parseInt(Backend.str(b.sysCode("post_min_time"), "codeValue")));
            last.add(Calendar.DATE, Integer.parseInt(Backend.str(b.sysCode("post_max_time"), "codeValue")));
            if (end.before(first.getTime()) || end.after(last.getTime())) throw new Backend.Fail(400, "截止时间不正确");
        } catch (ParseException | NullPointerException e) {
            throw new Backend.Fail(400, "请选择截止时间");
        }
    }

    /** A number the request must give; [missing] is the answer when it is empty or not a number. */
    static BigDecimal number(JsonObject body, String field, String missing) throws Backend.Fail {
        String value = Backend.str(body, field);
        try {
            return new BigDecimal(value == null ? "" : value.trim());
        } catch (NumberFormatException e) {
            throw new Backend.Fail(400, missing);
        }
    }

    /** Whether a user's profile meets every targeting given (an empty or "0" id or age is no targeting; sex "0" is female). */
    static boolean matches(JsonObject user, JsonObject target) {
        JsonObject area = user.has("area") ? user.getAsJsonObject("area") : new JsonObject();
        for (String level : LEVELS) {
            if (given(target, level) && !Backend.str(target, level).equals(Backend.str(area, level))) return false;
        }
        JsonObject industry = user.has("industry") ? user.getAsJsonObject("industry") : new JsonObject();
        for (String field : new String[]{"industryId", "jobId"}) {
            if (given(target, field) && !Backend.str(target, field).equals(Backend.str(industry, field))) return false;
        }
        String idNo = user.has("cert") ? Backend.str(user.getAsJsonObject("cert"), "idNo") : null;
        String sex = Backend.str(target, "sex");
        if (sex != null && !sex.isEmpty()
                && (idNo == null || !sex.equals(Profile.sex(idNo)))) return false;
        if (given(target, "ageMin") || given(target, "ageMax")) {
            if (idNo == null) return false;
            int age = age(Profile.birth(idNo));
            if (given(target, "ageMin") && age < Integer.parseInt(Backend.str(target, "ageMin"))) return false;
            if (given(target, "ageMax") && age > Integer.parseInt(Backend.str(target, "ageMax"))) return false;
        }
        JsonObject mine = user.has("conditions") ? user.getAsJsonObject("conditions") : new JsonObject();
        for (JsonElement c : target.has("conditions") && target.get("conditions").isJsonArray() ? target.getAsJsonArray("conditions") : new JsonArray()) {
            String item = Backend.str(c.getAsJsonObject(), "conditionItemId");
            if (item != null && !item.equals(Backend.str(mine, Backend.str(c.getAsJsonObject(), "conditionId")))) return false;
        }
        return true;
    }

    private static int criteria(JsonObject target) {
        int n = given(target, "provinceId") ? 1 : 0;
        if (given(target, "ageMin") || given(target, "ageMax")) n++;
        if (Backend.str(target, "sex") != null && !Backend.str(target, "sex").isEmpty()) n++;
        if (given(target, "industryId")) n++;
        return n + (target.has("conditions") && target.get("conditions").isJsonArray() ? target.getAsJsonArray("conditions").size() : 0);
    }

    private static boolean given(JsonObject o, String field) {
        String value = Backend.str(o, field);
        return value != null && !value.isEmpty() && !"0".equals(value);
    }

    /** The age today of one born on that day (yyyyMMdd). */
    private static int age(String birth) {
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - Integer.parseInt(birth.substring(0, 4));
        return new SimpleDateFormat("MMdd").format(now.getTime()).compareTo(birth.substring(4)) < 0 ? age - 1 : age;
    }

    static JsonObject find(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (id != null && id.equals(Backend.str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        }
        return null;
    }
}
