// Part of the backend stand-in (see Backend): the signed-in user's account security: bound phone,
// login password, security questions, e-mail and pay password.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Security {
    private Security() {
    }

    /** The one-time key from api/security/forget: good once, and only for its own account. */
    static JsonObject spendKey(Backend b, Backend.Req r) throws Backend.Fail {
        String owner = b.keys.remove(r.need("updateKey"));
        if (owner == null || (r.user != null && !owner.equals(Backend.str(r.user, "id")))) {
            throw new Backend.Fail(400, "身份验证已失效，请重新验证");
        }
        return b.users.get(owner);
    }

    /** A spending's pay password: it must be set, and be the one given. */
    static void checkPayPassword(JsonObject user, String given) throws Backend.Fail {
        if (!user.get("perfectPayPassword").getAsBoolean()) throw new Backend.Fail(400, "请先设置支付密码");
        if (given == null || !given.equals(Backend.str(user, "payPassword"))) throw new Backend.Fail(400, "支付密码错误");
    }

    static void changePhone(Backend b, JsonObject user, String phone, String code) throws Backend.Fail {
        if (b.userByPhone(phone) != null) throw new Backend.Fail(400, "该手机号已注册");
        b.checkCode(phone, code);
        user.addProperty("phone", phone);
    }

    static void register(Backend b) {
        b.signedIn("POST api/security/updatePhone", r -> {
            if (!r.need("phone").equals(Backend.str(r.user, "phone"))) throw new Backend.Fail(400, "旧手机号不正确");
            b.checkCode(r.need("phone"), r.param("msgCode"));
            changePhone(b, r.user, r.need("newPhone"), r.param("newMsgCode"));
            return null;
        });
        b.signedIn("POST api/security/updatePhone/lose", r -> {
            JsonObject user = spendKey(b, r);
            changePhone(b, user, r.need("newPhone"), r.param("newMsgCode"));
            return null;
        });
        b.signedIn("POST api/security/updatePassword", r -> {
            if (!Backend.str(r.user, "password").equals(r.param("password"))) throw new Backend.Fail(400, "旧密码错误");
            r.user.addProperty("password", r.need("newPwd"));
            return null;
        });
        b.open("GET api/security/sys/security/question", r -> b.array("securityQuestions"));
        b.signedIn("POST api/security/bind/question", r -> {
            JsonObject answers = new JsonObject();
            for (JsonElement given : r.body.getAsJsonArray("securityQuestions")) {
                String text = Backend.str(given.getAsJsonObject(), "question");
                for (JsonElement q : b.array("securityQuestions")) {
                    if (q.getAsJsonObject().get("question").getAsString().equals(text)) {
                        answers.addProperty(Backend.str(q.getAsJsonObject(), "id"), Backend.str(given.getAsJsonObject(), "answer"));
                    }
                }
            }
            if (answers.size() != 3) throw new Backend.Fail(400, "请选择三个不同的密保问题");
            r.user.add("answers", answers);
            r.user.addProperty("perfectSecurity", true);
            return null;
        });
        b.signedIn("POST api/security/bind/mail", r -> {
            String mail = r.need("mail");
            JsonObject owner = b.userByMail(mail);
            if (owner != null && owner != r.user) throw new Backend.Fail(400, "该邮箱已被绑定");
            b.checkCode(mail, r.param("mailCode"));
            r.user.addProperty("mail", mail);
            r.user.addProperty("perfectMail", true);
            return null;
        });
        b.signedIn("POST api/security/bind/payPassword", r -> {
            r.user.addProperty("payPassword", r.need("payPassword"));
            r.user.addProperty("perfectPayPassword", true);
            return null;
        });
        b.signedIn("PUT api/security/bind/payPassword", r -> {
            checkPayPassword(r.user, r.param("payPassword"));
            r.user.addProperty("payPassword", r.need("newPayPassword"));
            return null;
        });
        b.signedIn("PUT api/security/bind/payPassword/valid", r -> {
            JsonObject user = spendKey(b, r);
            user.addProperty("payPassword", r.need("newPayPassword"));
            user.addProperty("perfectPayPassword", true);
            return null;
        });
    }
}
