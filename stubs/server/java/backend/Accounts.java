// Part of the backend stand-in (see Backend): signing up and in, proving who one is, the session's
// user, system codes, the upload voucher and the update check.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

final class Accounts {
    private Accounts() {
    }

    static void register(Backend b) {
        b.open("GET api/security/getCurSysTimestamp", r -> {
            String phone = r.need("phone");
            boolean known = b.userByPhone(phone) != null;
            if ("true".equals(r.param("isValid")) && !known) throw new Backend.Fail(400, "该手机号未注册");
            if ("false".equals(r.param("isValid")) && known) throw new Backend.Fail(400, "该手机号已注册");
            String stamp = String.valueOf(System.currentTimeMillis());
            b.stamps.put(phone, stamp);
            return stamp;
        });
        b.open("GET api/security/getMsgCode", r -> {
            String phone = r.need("account");
            String stamp = b.stamps.remove(phone);
            if (stamp == null || !Backend.md5(phone + stamp + Backend.APP_NAME).equals(r.param("secret"))) {
                throw new Backend.Fail(411, "非法请求");
            }
            b.sendCode(phone);
            return null;
        });
        b.open("POST api/security/register", r -> {
            String phone = r.need("account");
            if (b.userByPhone(phone) != null) throw new Backend.Fail(400, "该手机号已注册");
            b.checkCode(phone, r.param("msgCode"));
            JsonObject user = b.addUser(phone, r.need("password"));
            user.addProperty("token", b.signIn(user));
            return b.view(user);
        });
        b.open("POST api/security/auth", r -> {
            String phone = r.need("account");
            JsonObject user = b.userByPhone(phone);
            if ("phone".equals(r.param("guide"))) {
                if (user == null) throw new Backend.Fail(400, "该手机号未注册");
                b.checkCode(phone, r.param("msgCode"));
            } else if (user == null || !Backend.str(user, "password").equals(r.param("password"))) {
                throw new Backend.Fail(400, "账号或密码错误");
            }
            user.addProperty("token", b.signIn(user));
            return b.view(user);
        });
        b.open("GET api/security/isRegistered", r -> b.userByPhone(r.need("account")) != null);
        b.open("GET api/security/someValid", r -> {
            JsonObject user = b.userByPhone(r.need("account"));
            JsonObject found = new JsonObject();
            found.addProperty("hasPhone", user != null);
            found.addProperty("isBindEmail", user != null && user.has("mail"));
            found.addProperty("isBindQuestion", user != null && user.has("answers"));
            return found;
        });
        b.open("GET api/security/forget", r -> {
            JsonObject user = r.user != null ? r.user : b.userByPhone(r.need("account"));
            if (user == null) throw new Backend.Fail(400, "该手机号未注册");
            if (!user.has("answers")) throw new Backend.Fail(437, "您还未设置密保问题");
            JsonArray mine = new JsonArray();
            for (String id : user.getAsJsonObject("answers").keySet()) {
                for (JsonElement q : b.array("securityQuestions")) {
                    if (id.equals(Backend.str(q.getAsJsonObject(), "id"))) mine.add(q);
                }
            }
            return mine;
        });
        b.open("GET api/security/mailCode", r -> {
            String mail = r.need("mail");
            JsonObject owner = b.userByMail(mail);
            if ("true".equals(r.param("isValidMail")) && owner == null) throw new Backend.Fail(436, "该邮箱未绑定");
            if ("false".equals(r.param("isValidMail")) && owner != null && owner != r.user) {
                throw new Backend.Fail(400, "该邮箱已被绑定");
            }
            b.sendCode(mail);
            return null;
        });
        b.open("POST api/security/forget", r -> {
            JsonObject body = r.body == null ? new JsonObject() : r.body;
            JsonObject user = r.user != null ? r.user : b.userByPhone(Backend.str(body, "account"));
            if (user == null) throw new Backend.Fail(400, "该手机号未注册");
            int proofs = 0;
            if (body.has("questions") && !body.get("questions").isJsonNull()) {
                if (!user.has("answers")) throw new Backend.Fail(437, "您还未设置密保问题");
                JsonObject answers = user.getAsJsonObject("answers");
                for (JsonElement a : body.getAsJsonArray("questions")) {
                    String id = Backend.str(a.getAsJsonObject(), "id");
                    if (id == null || !answers.has(id) || !answers.get(id).getAsString().equals(Backend.str(a.getAsJsonObject(), "answer"))) {
                        throw new Backend.Fail(400, "密保答案错误");
                    }
                }
                proofs++;
            }
            if (body.has("mail") && !body.get("mail").isJsonNull()) {
                JsonObject mail = body.getAsJsonObject("mail");
                if (!user.has("mail")) throw new Backend.Fail(436, "您还未绑定邮箱");
                if (!Backend.str(user, "mail").equals(Backend.str(mail, "mail"))) throw new Backend.Fail(400, "邮箱不正确");
                b.checkCode(Backend.str(mail, "mail"), Backend.str(mail, "mailCode"));
                proofs++;
            }
            if (body.has("phone") && !body.get("phone").isJsonNull()) {
                JsonObject phone = body.getAsJsonObject("phone");
                if (!Backend.str(user, "phone").equals(Backend.str(phone, "phone"))) throw new Backend.Fail(400, "手机号不正确");
                b.checkCode(Backend.str(phone, "phone"), Backend.str(phone, "msgCode"));
                proofs++;
            }
            if (body.has("password") && !body.get("password").isJsonNull()) {
                if (!Backend.str(user, "password").equals(Backend.str(body.getAsJsonObject("password"), "password"))) {
                    throw new Backend.Fail(400, "登录密码错误");
                }
                proofs++;
            }
            if (proofs < 2) throw new Backend.Fail(400, "请完成两项身份验证");
            String key = UUID.randomUUID().toString();
            b.keys.put(key, Backend.str(user, "id"));
            return key;
        });
        b.open("POST api/security/updatePassword/forget", r -> {
            Security.spendKey(b, r).addProperty("password", r.need("newPwd"));
            return null;
        });
        b.signedIn("GET api/user/info", r -> b.view(r.user));
        b.open("GET commonApi/getSysCode", r -> b.sysCode(r.param("codeKey")));
        b.signedIn("GET commonApi/getOssPreUploadInfo", r -> {
            JsonObject voucher = b.data.getAsJsonObject("oss").deepCopy();
            voucher.addProperty("endpoint", b.address());
            return b.encrypt(b.gson.toJson(voucher));
        });
        b.open("GET commonApi/app/update/android", r -> {
            b.say("update check");
            JsonObject update = b.data.getAsJsonObject("appUpdate").deepCopy();
            String file = "files/" + Backend.str(update, "apk_file");
            b.objects.putIfAbsent(file, ("package " + Backend.str(update, "new_version")).getBytes());
            update.remove("apk_file");
            update.addProperty("apk_file_url", b.address() + "/" + file);
            return new Backend.Raw(update);
        });
    }
}
