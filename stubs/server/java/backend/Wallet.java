// Part of the backend stand-in (see Backend): the signed-in user's wallet: balance and search coupons,
// recharge and VIP orders, withdrawal, the bill and the coupon records, buying coupon packages.
// Orders go to the data's "orders" (orderNo, userId, kind recharge|vip, payWay, amount, paid); payment
// is an outside service: an order is credited only by its notification (paid), which the tests play.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.function.Predicate;

final class Wallet {
    private Wallet() {
    }

    static void register(Backend b) {
        b.signedIn("GET api/wallet/info", r -> {
            JsonObject wallet = new JsonObject();
            wallet.add("balance", r.user.get("balance"));
            wallet.add("ticketNum", r.user.get("ticketNum"));
            return wallet;
        });
        b.signedIn("POST api/wallet/recharge", r -> {
            double amount = Double.parseDouble(r.need("payMoney"));
            if (amount < 1) throw new Backend.Fail(400, "金额不能小于1");
            return order(b, r, "recharge", amount, "余额充值");
        });
        b.signedIn("POST api/wallet/recharge/vip", r -> {
            if (r.user.get("vip").getAsBoolean()) throw new Backend.Fail(400, "您已是会员");
            return order(b, r, "vip", b.data.get("vipPrice").getAsDouble(), "开通会员");
        });
        b.signedIn("POST api/wallet/withdraw/deposit", r -> {
            if ("1".equals(Backend.str(b.sysCode("is_open_only_vip_can_withdrawal"), "codeValue"))
                    && !r.user.get("vip").getAsBoolean()) {
                throw new Backend.Fail(400, "仅会员才可提现");
            }
            if (!r.user.get("perfectCert").getAsBoolean()) throw new Backend.Fail(403, "请先认证身份");
            double price = Double.parseDouble(r.need("price"));
            double low = Double.parseDouble(Backend.str(b.sysCode("cash_withdrawal_low"), "codeValue"));
            if (price < low) throw new Backend.Fail(400, "提现金额不能小于" + low + "元");
            String way = r.need("way");
            if (!way.equals("alipay") && !way.equals("bank")) throw new Backend.Fail(400, "不支持的提现方式");
            String to = (way.equals("bank") ? r.need("bankOfDeposit") + " " : "支付宝 ") + r.need("cardOrAccount") + " " + r.need("payee");
            b.pay(r.user, -price, "提现", to);
            b.say("withdrawal of " + price + " to " + to);
            return null;
        });
        b.signedIn("GET api/wallet/log/wallet", r -> {
            boolean income = "1".equals(r.need("inOut"));
            return Posts.page(r, mine(b.bills, r.user, bill -> income == "1".equals(Backend.str(bill, "inOut"))));
        });
        b.signedIn("GET api/wallet/log/ticket", r -> Posts.page(r, mine(b.ticketRecords, r.user, record -> true)));
        b.signedIn("GET api/wallet/ticket/price", r -> b.array("couponPackages"));
        b.signedIn("GET api/wallet/buy/ticket", r -> {
            JsonObject chosen = null;
            for (JsonElement p : b.array("couponPackages")) {
                if (Backend.str(p.getAsJsonObject(), "id").equals(r.need("id"))) chosen = p.getAsJsonObject();
            }
            if (chosen == null) throw new Backend.Fail(400, "套餐不存在");
            Security.checkPayPassword(r.user, r.param("payPassword"));
            int num = chosen.get("num").getAsInt();
            b.pay(r.user, -chosen.get("price").getAsDouble(), "购买搜索券", num + "张搜索券");
            b.tickets(r.user, num, "购买搜索券");
            return null;
        });
    }

    /** A new unpaid order: Alipay gets its signed order string, WeChat the fields of its PayReq. */
    private static Object order(Backend b, Backend.Req r, String kind, double amount, String subject) throws Backend.Fail {
        String way = r.need("payWay");
        if (!way.equals("alipay") && !way.equals("wechat")) throw new Backend.Fail(400, "不支持的支付方式");
        JsonObject order = new JsonObject();
        String no = "HYX" + System.currentTimeMillis() + b.newId();
        order.addProperty("orderNo", no);
        order.addProperty("userId", Backend.str(r.user, "id"));
        order.addProperty("kind", kind);
        order.addProperty("payWay", way);
        order.addProperty("amount", amount);
        order.addProperty("paid", false);
        if (!b.data.has("orders")) b.data.add("orders", new JsonArray());
        b.array("orders").add(order);
        String stamp = String.valueOf(System.currentTimeMillis() / 1000);
        if (way.equals("alipay")) {
            String content = "out_trade_no=" + no + "&total_amount=" + String.format("%.2f", amount) + "&subject=" + subject + "&timestamp=" + stamp;
            // The order string is signed here with an MD5 of its content and the company name,
            // unlike Alipay, which signs an app payment's order string with the merchant's RSA
            // key.
            return content + "&sign=" + Backend.md5(content + Backend.COM_NAME);
        }
        // The PayReq gets a fixed appid and partnerid, and a sign over only the order number and
        // the stamp, unlike WeChat Pay, whose sign covers all the request's fields, sorted,
        // together with the merchant's key.
        JsonObject req = new JsonObject();
        req.addProperty("appid", "wx-hyxad");
        req.addProperty("partnerid", "hyxad");
        req.addProperty("prepayid", no);
        req.addProperty("packageValue", "Sign=WXPay");
        req.addProperty("noncestr", Backend.md5(no));
        req.addProperty("timestamp", stamp);
        req.addProperty("sign", Backend.md5(no + stamp + Backend.COM_NAME));
        return req;
    }

    /** The payment service's notification: a recharge is credited to the balance, a VIP order opens VIP; once. */
    static void paid(Backend b, String orderNo) throws Backend.Fail {
        for (JsonElement o : b.array("orders")) {
            JsonObject order = o.getAsJsonObject();
            if (!orderNo.equals(Backend.str(order, "orderNo")) || order.get("paid").getAsBoolean()) continue;
            order.addProperty("paid", true);
            JsonObject user = b.users.get(Backend.str(order, "userId"));
            if (Backend.str(order, "kind").equals("vip")) {
                user.addProperty("vip", true);
            } else {
                b.pay(user, order.get("amount").getAsDouble(), "充值", "alipay".equals(Backend.str(order, "payWay")) ? "支付宝充值" : "微信充值");
            }
        }
    }

    /** The user's rows of a record, newest first. */
    private static JsonArray mine(List<JsonObject> rows, JsonObject user, Predicate<JsonObject> keep) {
        JsonArray list = new JsonArray();
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject row = rows.get(i);
            if (Backend.str(user, "id").equals(Backend.str(row, "userId")) && keep.test(row)) list.add(row);
        }
        return list;
    }
}
