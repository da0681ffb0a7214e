// Part of the backend stand-in (see Backend): the user's own profile and community: completing the
// profile, avatar and nickname, real-name certification and its appeal, the inviter's code, the
// invited users and their commission, feedback.
// A user keeps the profile as "area" (AreaBean's ids and names), "industry" {industryId, jobId} and
// "conditions" {conditionId: conditionItemId}; each part can change again only profile_valid_time
// days after its last change ("profileTimes": {area, job, <conditionId>}). The certified identity
// is kept in "cert" {name, idNo}, with the "birthday" (yyyy-MM-dd) and "sex" ("1" male) its number
// tells (birth, sex; targeting reads the number through them too); the inviter's code in
// "parentShareCode". When a user with an inviter gets a bill that a rule of the data's
// "shareRebates" names, the inviter is paid that rule's percent of it (of a user's first "node" yuan
// only, when the rule has one), and gives it back when a bill the rule names among its "refunds"
// returns that money.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

final class Profile {
    private static final String REBATE = "邀请返佣";

    private Profile() {
    }

    static void register(Backend b) {
        for (String list : new String[]{"appeals", "feedbacks"}) {
            if (!b.data.has(list)) b.data.add(list, new JsonArray());
        }
        for (JsonElement code : b.array("profileSysCodes")) {
            if (b.sysCode(Backend.str(code.getAsJsonObject(), "codeKey")) == null) b.array("sysCodes").add(code);
        }
        b.open("GET commonApi/industry", r -> b.array("industries"));
        b.open("GET commonApi/condition/item", r -> {
            JsonObject condition = find(b.array("conditions"), r.need("conditionId"));
            if (condition == null) throw new Backend.Fail(400, "条件不存在");
            List<JsonElement> items = new ArrayList<>();
            condition.getAsJsonArray("items").forEach(items::add);
            JsonArray rows = new JsonArray();
            Feed.page(r, items).forEach(rows::add);
            return Feed.paged(rows, items.size());
        });
        b.signedIn("GET api/user/profile", r -> {
            JsonObject profile = new JsonObject();
            JsonObject area = r.user.getAsJsonObject("area");
            if (area != null) {
                StringBuilder address = new StringBuilder();
                for (String level : new String[]{"province", "city", "area", "street", "district"}) {
                    String name = Backend.str(area, level + "Name");
                    if (name != null && !name.isEmpty()) address.append(address.length() > 0 ? "-" : "").append(name);
                }
                profile.addProperty("address", address.toString());
            }
            JsonObject industry = find(b.array("industries"), Backend.str(r.user.getAsJsonObject("industry"), "industryId"));
            JsonObject job = industry == null ? null : find(industry.getAsJsonArray("jobs"), Backend.str(r.user.getAsJsonObject("industry"), "jobId"));
            if (job != null) {
                profile.add("industryName", industry.get("name"));
                profile.add("jobName", job.get("name"));
            }
            profile.add("addressLastTime", times(r.user).get("area"));
            profile.add("jobLastTime", times(r.user).get("job"));
            profile.addProperty("now", Posts.now());
            return profile;
        });
        // The conditions with the item the user chose for each.
        b.signedIn("GET api/user/profile/condition", r -> {
            JsonArray rows = new JsonArray();
            JsonObject mine = r.user.has("conditions") ? r.user.getAsJsonObject("conditions") : new JsonObject();
            for (JsonElement c : b.array("conditions")) {
                String id = Backend.str(c.getAsJsonObject(), "id");
                JsonObject row = new JsonObject();
                row.addProperty("conditionId", id);
                row.add("conditionName", c.getAsJsonObject().get("name"));
                JsonObject item = find(c.getAsJsonObject().getAsJsonArray("items"), Backend.str(mine, id));
                if (item != null) {
                    row.add("conditionItemName", item.get("name"));
                    row.addProperty("bindId", Backend.str(r.user, "id") + "-" + id);
                    row.add("lastTime", times(r.user).get(id));
                }
                rows.add(row);
            }
            return Feed.paged(rows, rows.size());
        });
        // What the app leaves empty stays as it was; what changes must not be locked.
        b.signedIn("POST api/user/profile", r -> {
            JsonObject body = r.body == null ? new JsonObject() : r.body;
            JsonObject area = body.has("area") ? body.getAsJsonObject("area") : new JsonObject();
            JsonObject industry = body.has("industry") ? body.getAsJsonObject("industry") : new JsonObject();
            String jobId = Backend.str(industry, "jobId");
            JsonObject job = find(b.array("industries"), Backend.str(industry, "industryId"));
            if (job != null) job = find(job.getAsJsonArray("jobs"), jobId);
            if (jobId != null && !jobId.isEmpty() && job == null) throw new Backend.Fail(400, "职位不存在");
            boolean newArea = Backend.str(area, "provinceId") != null && !Backend.str(area, "provinceId").isEmpty();
            if (newArea) unlocked(b, r.user, "area", "常住地");
            if (job != null) unlocked(b, r.user, "job", "行业职位");
            JsonObject conditions = r.user.has("conditions") ? r.user.getAsJsonObject("conditions").deepCopy() : new JsonObject();
            if (body.has("conditions")) {
                for (JsonElement given : body.getAsJsonArray("conditions")) {
                    String id = Backend.str(given.getAsJsonObject(), "conditionId");
                    JsonObject condition = find(b.array("conditions"), id);
                    String item = Backend.str(given.getAsJsonObject(), "conditionItemId");
                    if (condition == null || find(condition.getAsJsonArray("items"), item) == null) {
                        throw new Backend.Fail(400, "条件不存在");
                    }
                    unlocked(b, r.user, id, Backend.str(condition, "name"));
                    conditions.addProperty(id, item);
                }
            }
            if (!newArea && !r.user.has("area")) throw new Backend.Fail(400, "请选择常住地");
            if (job == null && !r.user.has("industry")) throw new Backend.Fail(400, "请选择行业职位");
            JsonObject times = times(r.user);
            if (newArea) {
                r.user.add("area", area);
                times.addProperty("area", Posts.now());
            }
            if (job != null) {
                r.user.add("industry", industry);
                times.addProperty("job", Posts.now());
            }
            for (String id : conditions.keySet()) {
                if (!conditions.get(id).equals(r.user.has("conditions") ? r.user.getAsJsonObject("conditions").get(id) : null)) {
                    times.addProperty(id, Posts.now());
                }
            }
            r.user.add("conditions", conditions);
            r.user.add("profileTimes", times);
            r.user.addProperty("perfectInfo", true);
            return null;
        });
        b.signedIn("POST api/user/info", r -> {
            if (r.param("nickname") != null) {
                if (r.param("nickname").trim().isEmpty()) throw new Backend.Fail(400, "昵称不能为空");
                r.user.addProperty("nickname", r.param("nickname").trim());
            }
            if (r.param("headImg") != null && !r.param("headImg").isEmpty()) {
                r.user.addProperty("headImg", uploaded(b, r.param("headImg")));
            }
            return null;
        });
        b.signedIn("GET api/user/certification", r -> {
            if (!r.user.has("cert")) throw new Backend.Fail(400, "您还未实名认证");
            JsonObject view = r.user.getAsJsonObject("cert").deepCopy();
            view.add("birthday", r.user.get("birthday"));
            view.add("sex", r.user.get("sex"));
            return view;
        });
        // An identity that another account has certified answers 423 (the way to the appeal).
        b.signedIn("POST api/user/certification", r -> {
            String name = r.need("name").trim();
            String idNo = r.need("idNo").trim().toUpperCase();
            if (r.user.has("cert")) throw new Backend.Fail(400, "您已实名认证");
            if (!idNo.matches("\\d{15}|\\d{17}[\\dX]")) throw new Backend.Fail(400, "请输入正确的身份证号码");
            for (JsonObject other : b.users.values()) {
                if (other.has("cert") && idNo.equals(Backend.str(other.getAsJsonObject("cert"), "idNo"))) {
                    throw new Backend.Fail(423, "当前身份信息已被使用");
                }
            }
            JsonObject cert = new JsonObject();
            cert.addProperty("name", name);
            cert.addProperty("idNo", idNo);
            r.user.add("cert", cert);
            String birth = birth(idNo);
            r.user.addProperty("birthday", birth.substring(0, 4) + "-" + birth.substring(4, 6) + "-" + birth.substring(6));
            r.user.addProperty("sex", sex(idNo));
            r.user.addProperty("perfectCert", true);
            return null;
        });
        // The appeal waits for the operators, with both ID photos in the object store.
        b.signedIn("POST api/user/identify/apply", r -> {
            JsonObject appeal = new JsonObject();
            appeal.addProperty("id", b.newId());
            appeal.addProperty("userId", Backend.str(r.user, "id"));
            appeal.addProperty("name", r.need("name"));
            appeal.addProperty("idNo", r.need("idNo"));
            String contact = r.need("contact");
            if (!contact.matches("1\\d{10}")) throw new Backend.Fail(400, "请输入正确的电话号码");
            appeal.addProperty("contact", contact);
            appeal.addProperty("imgPerson", uploaded(b, r.need("imgPerson")));
            appeal.addProperty("imgEmblem", uploaded(b, r.need("imgEmblem")));
            appeal.addProperty("createTime", Posts.now());
            b.array("appeals").add(appeal);
            return null;
        });
        // The inviter's code can be set once, and only to another user's code.
        b.signedIn("POST api/user/fillIn/shareCode", r -> {
            String code = r.need("fillShareCode").trim().toUpperCase();
            if (r.user.has("parentShareCode")) throw new Backend.Fail(400, "您已设置过邀请码");
            if (code.equals(Backend.str(r.user, "shareCode"))) throw new Backend.Fail(400, "不能填写自己的邀请码");
            if (inviter(b, code) == null) throw new Backend.Fail(400, "邀请码不存在");
            r.user.addProperty("parentShareCode", code);
            return null;
        });
        // The commission of one rule (type): this month's and all of it.
        b.signedIn("GET api/user/share/statistics", r -> {
            double month = 0, all = 0;
            String thisMonth = Posts.now().substring(0, 7);
            for (JsonObject bill : b.bills) {
                if (Backend.str(r.user, "id").equals(Backend.str(bill, "userId")) && r.need("type").equals(Backend.str(bill, "rebateType"))) {
                    all += signed(bill);
                    if (Backend.str(bill, "createTime").startsWith(thisMonth)) month += signed(bill);
                }
            }
            JsonObject totals = new JsonObject();
            totals.addProperty("monthTotal", cents(month));
            totals.addProperty("allTotal", cents(all));
            return totals;
        });
        // The users who entered my code, with what the rule counts of theirs and what it paid me.
        b.signedIn("GET api/user/share/statistics/user", r -> {
            JsonObject rule = rule(b, r.need("type"));
            JsonArray rows = new JsonArray();
            List<JsonObject> invited = new ArrayList<>();
            for (JsonObject user : b.users.values()) {
                if (Backend.str(r.user, "shareCode").equals(Backend.str(user, "parentShareCode"))) invited.add(user);
            }
            for (JsonObject user : Feed.page(r, invited)) {
                double paid = 0;
                for (JsonObject bill : b.bills) {
                    if (Backend.str(user, "id").equals(Backend.str(bill, "fromUserId")) && r.need("type").equals(Backend.str(bill, "rebateType"))) {
                        paid += signed(bill);
                    }
                }
                JsonObject row = new JsonObject();
                row.add("nickname", user.get("nickname"));
                row.add("headImg", user.get("headImg"));
                row.addProperty("rabateTotal", cents(paid));
                row.addProperty("total", cents(counted(b, user, rule)));
                row.add("node", rule.get("node"));
                rows.add(row);
            }
            return Feed.paged(rows, invited.size());
        });
        b.signedIn("POST api/user/feedback", r -> {
            if (r.need("content").trim().isEmpty()) throw new Backend.Fail(400, "请填写您遇到的问题");
            String[] imgs = r.need("imgs").split(",");
            if (imgs.length > 6) throw new Backend.Fail(400, "最多上传六张图片");
            for (String img : imgs) uploaded(b, img);
            int type = Integer.parseInt(r.need("type"));
            if (type < 0 || type > 4) throw new Backend.Fail(400, "请选择反馈类型");
            JsonObject feedback = new JsonObject();
            feedback.addProperty("id", b.newId());
            feedback.addProperty("userId", Backend.str(r.user, "id"));
            feedback.addProperty("type", type);
            feedback.addProperty("content", r.need("content").trim());
            feedback.addProperty("imgs", r.need("imgs"));
            feedback.addProperty("createTime", Posts.now());
            b.array("feedbacks").add(feedback);
            return null;
        });
    }

    /** Backend.replyFeedback: the operators answer a feedback; the user gets a platform message. */
    static void reply(Backend b, String id, String reply) {
        JsonObject feedback = find(b.array("feedbacks"), id);
        feedback.addProperty("reply", reply);
        b.sendMessage(b.users.get(Backend.str(feedback, "userId")), 2, 9, "您的反馈已回复", id);
    }

    /** Backend.pay calls this after each bill: the inviter's commission on it, by the rules. */
    static void rebate(Backend b, JsonObject user, double amount, String title) throws Backend.Fail {
        JsonObject inviter = inviter(b, Backend.str(user, "parentShareCode"));
        if (inviter == null || REBATE.equals(title)) return;
        for (JsonElement r : b.array("shareRebates")) {
            JsonObject rule = r.getAsJsonObject();
            boolean refund = rule.has("refunds") && rule.getAsJsonArray("refunds").contains(new JsonPrimitive(title));
            if (!refund && !rule.getAsJsonArray("titles").contains(new JsonPrimitive(title))) continue;
            double counted = Math.abs(amount);
            if (rule.has("node") && !refund) {
                double before = counted(b, user, rule) - counted;
                counted = Math.max(0, Math.min(counted, rule.get("node").getAsDouble() - before));
            }
            double commission = cents(counted * rule.get("percent").getAsDouble() / 100);
            if (refund) commission = -Math.min(commission, inviter.get("balance").getAsDouble());
            if (commission == 0) continue;
            b.pay(inviter, commission, REBATE, Backend.str(user, "nickname") + "：" + title);
            JsonObject bill = b.bills.get(b.bills.size() - 1);
            bill.add("rebateType", rule.get("type"));
            bill.add("fromUserId", user.get("id"));
        }
    }

    /** The invitation commission the user earned: a seeded starting "commission" plus the 邀请返佣 bills. */
    static double earned(Backend b, JsonObject user) {
        double total = user.has("commission") ? user.get("commission").getAsDouble() : 0;
        for (JsonObject bill : b.bills) {
            if (REBATE.equals(Backend.str(bill, "title")) && Backend.str(user, "id").equals(Backend.str(bill, "userId"))) total += signed(bill);
        }
        return cents(total);
    }

    /** What the rule counts of the user's bills, less what was refunded. */
    private static double counted(Backend b, JsonObject user, JsonObject rule) {
        double total = 0;
        for (JsonObject bill : b.bills) {
            boolean refund = rule.has("refunds") && rule.getAsJsonArray("refunds").contains(bill.get("title"));
            if (Backend.str(user, "id").equals(Backend.str(bill, "userId")) && (refund || rule.getAsJsonArray("titles").contains(bill.get("title")))) {
                total += refund ? -bill.get("price").getAsDouble() : bill.get("price").getAsDouble();
            }
        }
        return total;
    }

    /** The birthday (yyyyMMdd) an identity number tells. */
    static String birth(String idNo) {
        return idNo.length() == 18 ? idNo.substring(6, 14) : "19" + idNo.substring(6, 12);
    }

    /** The sex an identity number tells: "1" male, "0" female. */
    static String sex(String idNo) {
        return (idNo.charAt(idNo.length() == 18 ? 16 : 14) - '0') % 2 == 1 ? "1" : "0";
    }

    /** A bill's amount, negative when it was spent. */
    private static double signed(JsonObject bill) {
        return "1".equals(Backend.str(bill, "inOut")) ? bill.get("price").getAsDouble() : -bill.get("price").getAsDouble();
    }

    private static JsonObject rule(Backend b, String type) throws Backend.Fail {
        for (JsonElement rule : b.array("shareRebates")) {
            if (type.equals(Backend.str(rule.getAsJsonObject(), "type"))) return rule.getAsJsonObject();
        }
        throw new Backend.Fail(400, "类型不存在");
    }

    private static JsonObject inviter(Backend b, String code) {
        for (JsonObject user : b.users.values()) {
            if (code != null && code.equals(Backend.str(user, "shareCode"))) return user;
        }
        return null;
    }

    /** A key of the object store that holds an upload. */
    private static String uploaded(Backend b, String key) throws Backend.Fail {
        String bucket = b.data.getAsJsonObject("oss").get("bucketName").getAsString();
        if (!b.objects.containsKey(bucket + "/" + key) && !b.objects.containsKey(key)) throw new Backend.Fail(400, "图片未上传");
        return key;
    }

    private static JsonObject times(JsonObject user) {
        return user.has("profileTimes") ? user.getAsJsonObject("profileTimes") : new JsonObject();
    }

    /** Refuses a change of what was changed less than profile_valid_time days ago. */
    private static void unlocked(Backend b, JsonObject user, String part, String name) throws Backend.Fail {
        String last = Backend.str(times(user), part);
        long days = Long.parseLong(Backend.str(b.sysCode("profile_valid_time"), "codeValue"));
        try {
            if (last != null && new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(last).getTime() + days * 86_400_000L > System.currentTimeMillis()) {
                throw new Backend.Fail(400, name + "修改后" + days + "天内不能再次修改");
            }
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    private static double cents(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    private static JsonObject find(JsonArray objects, String id) {
        for (JsonElement o : objects == null ? new JsonArray() : objects) {
            if (id != null && id.equals(Backend.str(o.getAsJsonObject(), "id"))) return o.getAsJsonObject();
        }
        return null;
    }
}
