/*
 * Robolectric tests of the wallet: recharge, withdrawal to Alipay or a bank, the bill tabs, coupon
 * records and coupon purchase, and opening VIP. Each test sets up a user record at the backend,
 * then wallet() signs that user in and goes from MainActivity's personal tab to MyWalletActivity.
 * The tests follow links from there and check both the screens and the backend's JSON (balance,
 * ticketNum, orders, bills). The main screen's controller is kept in mainScreen so that closeMain
 * can destroy it after each test. Helpers find views by their exact text, wait for a dialog
 * showing a given text and read private fields by reflection.
 */
package com.obnoria.hyxad

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.obnoria.hyxad.activity.OpenVipActivity
import com.obnoria.hyxad.activity.personal.MyAuthenticationActivity
import com.obnoria.hyxad.activity.personal.safety.PayPwdSettingActivity
import com.obnoria.hyxad.activity.personal.wallet.BillActivity
import com.obnoria.hyxad.activity.personal.wallet.CouponBuyActivity
import com.obnoria.hyxad.activity.personal.wallet.MyWalletActivity
import com.obnoria.hyxad.activity.personal.wallet.RechargeActivity
import com.obnoria.hyxad.activity.personal.wallet.UseBalanceActivity
import com.obnoria.hyxad.activity.personal.wallet.WithdrawalActivity
import com.obnoria.hyxad.activity.personal.wallet.WithdrawalNextActivity
import com.obnoria.hyxad.fragment.personal.BillFragment
import com.obnoria.hyxad.popup.PopupPay
import com.obnoria.hyxad.popup.PopupPwd
import com.obnoria.module.utils.SharePreUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WalletTest : AppTest() {

    /** A user of the stand-in, as [setUp] leaves it. */
    private fun user(phone: String, setUp: JsonObject.() -> Unit = {}): JsonObject =
        (backend.userByPhone(phone) ?: backend.addUser(phone, "123456")).apply(setUp)

    /**
     * Set by wallet() and destroyed by closeMain. It stays null in a test that never opens the
     * main screen.
     */
    private var mainScreen: ActivityController<MainActivity>? = null

    /** Closes the main screen: left open, it stays subscribed to the app's events and answers every later screen's resume. */
    @After
    fun closeMain() {
        // The safe calls make this do nothing when no main screen was opened.
        mainScreen?.pause()?.stop()?.destroy()
    }

    /** Signs in, opens 我的 on the main screen and from it the wallet. */
    private fun wallet(phone: String): ActivityController<MyWalletActivity> {
        signIn(phone)
        // The first-run flag is saved false before MainActivity is built.
        SharePreUtils.saveBool(app, "isfirst", false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { mainScreen = it }.get()
        click(main, R.id.rb4)
        // Waits until the user has loaded before tapping the wallet entry.
        waitUntil { MyApp.userBean?.phone == phone }
        click(main, R.id.linWallet)
        // The tap starts the wallet asynchronously. The intent it started is then used to build
        // MyWalletActivity, so the activity gets whatever extras the intent carries.
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        return Robolectric.buildActivity(MyWalletActivity::class.java, shadowOf(main).nextStartedActivity).setup()
    }

    /**
     * Searches depth-first, the root included, and gives the first TextView (an EditText too)
     * whose text matches exactly, or null if none does.
     */
    private fun find(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), text) }
        else -> null
    }

    private fun dialog(text: String): Dialog {
        waitUntil { ShadowDialog.getShownDialogs().any { it.isShowing && texts(it.window!!.decorView).contains(text) } }
        // Gives the newest matching dialog when several showing dialogs hold the text.
        return ShadowDialog.getShownDialogs().last { it.isShowing && texts(it.window!!.decorView).contains(text) }
    }

    /**
     * getDeclaredField looks only at the object's own class, so a field that is declared in a
     * superclass throws NoSuchFieldException.
     */
    private fun field(owner: Any, name: String): Any? = owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    /** The user's payment orders at the stand-in, oldest first. */
    private fun orders(user: JsonObject) =
        backend.data.getAsJsonArray("orders")?.map { it.asJsonObject }?.filter { it["userId"] == user["id"] }.orEmpty()

    /** The row of a list that takes the tap, around one of its texts. */
    private fun row(list: View, text: String, id: Int) = generateSequence(find(list, text)) { it.parent as? View }.first { it.id == id }

    /**
     * Throws NoSuchElementException when the backend has no bills.
     */
    private fun lastBill() = backend.bills.last()

    @Test
    fun theWalletShowsTheBalanceAndCouponsOnEveryResumeAndLeadsOn() {
        // The user starts with a balance of 12.5 and 3 coupons. The wallet shows the balance with
        // two decimals, as "12.50".
        val me = user("13511000001") { addProperty("balance", 12.5); addProperty("ticketNum", 3) }
        val wallet = wallet("13511000001")
        waitUntil { text(wallet.get(), R.id.tvBalance) == "12.50" && text(wallet.get(), R.id.tvCouponNum) == "3" }
        // The change is made on the JsonObject that user() returned. Pausing and resuming must
        // fetch the wallet again to show "20.00".
        me.addProperty("balance", 20.0)
        wallet.pause().resume()
        waitUntil { text(wallet.get(), R.id.tvBalance) == "20.00" }
        val links = listOf(R.id.tvToRecharge to RechargeActivity::class.java, R.id.tvWithdrawal to WithdrawalActivity::class.java,
            R.id.tvBill to BillActivity::class.java, R.id.tvRecord to UseBalanceActivity::class.java,
            R.id.tvToBuy to CouponBuyActivity::class.java, R.id.imgVip to OpenVipActivity::class.java)
        for ((id, screen) in links) {
            click(wallet.get(), id)
            // nextStartedActivity removes the intent it returns, so each pass of the loop reads
            // the activity started by its own tap.
            assertEquals(screen.name, shadowOf(wallet.get()).nextStartedActivity.component?.className)
        }
    }

    @Test
    fun aRechargeIsCreditedOnlyWhenThePaymentServiceSaysItWasPaid() {
        val me = user("13511000002")
        val wallet = wallet("13511000002")
        val recharge = follow(wallet.get().also { click(it, R.id.tvToRecharge) }, RechargeActivity::class.java)
        type(recharge, R.id.editPrice, "20")
        click(recharge, R.id.btnPay)
        // PayTask.pay in this build always answers resultStatus 4000, so the app reports the
        // payment as failed.
        toast("支付失败")
        val order = orders(me).single()
        // Every value is read as a string: the amount of 20 is stored as the double 20.0, and the
        // order is marked unpaid.
        assertEquals(listOf(me["id"].asString, "recharge", "alipay", "20.0", "false"),
            listOf("userId", "kind", "payWay", "amount", "paid").map { order[it].asString })
        assertEquals(0.0, me["balance"].asDouble, 0.0)
        backend.paid(order["orderNo"].asString)
        // The same order is reported paid twice. The balance still rises only once, from 0 to 20.
        backend.paid(order["orderNo"].asString)
        assertEquals(20.0, me["balance"].asDouble, 0.0)
        // An inOut of "1" marks money coming in. The withdrawals below record "2".
        assertEquals(listOf("充值", "20.0", "1"), listOf("title", "price", "inOut").map { lastBill()[it].asString })
        wallet.pause().resume()
        waitUntil { text(wallet.get(), R.id.tvBalance) == "20.00" }
    }

    @Test
    fun theAmountsAreCheckedBeforeRechargingAndWithdrawing() {
        // VIP and certification are both set, so that only the amount checks below stop the
        // withdrawal.
        val me = user("13511000003") { addProperty("balance", 50.0); addProperty("vip", true); addProperty("perfectCert", true) }
        val wallet = wallet("13511000003").get()
        val recharge = follow(wallet.also { click(it, R.id.tvToRecharge) }, RechargeActivity::class.java)
        click(recharge, R.id.btnPay).also { toast("请输入充值金额") }
        type(recharge, R.id.editPrice, "0.5")
        // An empty amount and then 0.5 are each refused before any order is created.
        click(recharge, R.id.btnPay).also { toast("金额不能小于1") }
        val withdrawal = follow(wallet.also { click(it, R.id.tvWithdrawal) }, WithdrawalActivity::class.java)
        // Waits for the rules text and for lowPrice, loaded from the backend, to be 10.0, so that
        // the minimum checked below is 10.
        waitUntil { text(withdrawal, R.id.tvContent).startsWith("1. 仅会员可提现") && field(withdrawal, "lowPrice") == 10.0 }
        click(withdrawal, R.id.btnNext).also { toast("请填写提现金额") }
        type(withdrawal, R.id.editPrice, "60")
        // 60 is more than the balance of 50, and 5 is then below the minimum of 10.
        click(withdrawal, R.id.btnNext).also { toast("余额不足") }
        type(withdrawal, R.id.editPrice, "5")
        click(withdrawal, R.id.btnNext).also { toast("提现金额不能小于10.0元") }
        // Drains every started intent until none is left and checks that none of them opened
        // WithdrawalNextActivity.
        assertFalse(generateSequence { shadowOf(withdrawal).nextStartedActivity }.any { it.component?.className == WithdrawalNextActivity::class.java.name })
        assertEquals(listOf<JsonObject>(), orders(me))
    }

    @Test
    fun aWithdrawalToAlipayTakesTheAmountFromTheBalance() {
        val me = user("13511000004") { addProperty("balance", 50.0); addProperty("vip", true); addProperty("perfectCert", true) }
        val wallet = wallet("13511000004")
        val withdrawal = follow(wallet.get().also { click(it, R.id.tvWithdrawal) }, WithdrawalActivity::class.java)
        // The withdrawal screen shows the balance of 50 with two decimals.
        assertEquals("余额¥ 50.00，全部提现", text(withdrawal, R.id.tvBalance))
        type(withdrawal, R.id.editPrice, "20")
        click(withdrawal, R.id.btnNext)
        val next = follow(withdrawal, WithdrawalNextActivity::class.java)
        // Alipay is the payment way chosen by default.
        assertEquals("支付宝", text(next, R.id.tvPayType))
        type(next, R.id.editAccount, "pay@mail.example")
        type(next, R.id.editAccount2, "pay@mail.example")
        type(next, R.id.editName, "张三")
        click(next, R.id.tvSubmit)
        toast("操作成功")
        // A successful submit finishes both the second screen and the first one.
        assertTrue(next.isFinishing && withdrawal.isFinishing)
        // 50 − 20 = 30.
        assertEquals(30.0, me["balance"].asDouble, 0.0)
        // The remarks join the payment way, the account and the name, separated by spaces.
        assertEquals(listOf("提现", "20.0", "2", "支付宝 pay@mail.example 张三"),
            listOf("title", "price", "inOut", "remarks").map { lastBill()[it].asString })
        wallet.pause().resume()
        waitUntil { text(wallet.get(), R.id.tvBalance) == "30.00" }
    }

    @Test
    fun aBankWithdrawalChecksTheBankAndBothCardNumbers() {
        val me = user("13511000005") { addProperty("balance", 50.0); addProperty("vip", true); addProperty("perfectCert", true) }
        val withdrawal = follow(wallet("13511000005").get().also { click(it, R.id.tvWithdrawal) }, WithdrawalActivity::class.java)
        // Choosing the bank switches the second screen's labels to the ones checked below.
        click(withdrawal, R.id.rbBank)
        type(withdrawal, R.id.editPrice, "12.5")
        click(withdrawal, R.id.btnNext)
        val next = follow(withdrawal, WithdrawalNextActivity::class.java)
        assertEquals(listOf("银行卡", "提现卡号", "确认卡号"), listOf(R.id.tvPayType, R.id.tvAccount, R.id.tvAccount2).map { text(next, it) })
        // The checks come in a fixed order: bank name, card number, confirmation, a match between
        // the two numbers, then the payee's name. Each empty or mismatched field stops the submit
        // with its own toast.
        click(next, R.id.tvSubmit).also { toast("请输入开户行名称") }
        type(next, R.id.editBankName, "工商银行")
        click(next, R.id.tvSubmit).also { toast("请输入提现卡号") }
        type(next, R.id.editAccount, "6222000011112222")
        click(next, R.id.tvSubmit).also { toast("请输入确认卡号") }
        type(next, R.id.editAccount2, "6222000011113333")
        click(next, R.id.tvSubmit).also { toast("两次输入卡号不一致") }
        type(next, R.id.editAccount2, "6222000011112222")
        click(next, R.id.tvSubmit).also { toast("请输入收款人名") }
        type(next, R.id.editName, "李四")
        click(next, R.id.tvSubmit)
        toast("操作成功")
        // 50 − 12.5 = 37.5.
        assertEquals(37.5, me["balance"].asDouble, 0.0)
        assertEquals("工商银行 6222000011112222 李四", lastBill()["remarks"].asString)
    }

    @Test
    fun withdrawingNeedsVipThenCertification() {
        val me = user("13511000006") { addProperty("balance", 50.0) }
        val wallet = wallet("13511000006").get()
        val withdrawal = follow(wallet.also { click(it, R.id.tvWithdrawal) }, WithdrawalActivity::class.java)
        type(withdrawal, R.id.editPrice, "20")
        // Waits until the screen has loaded the openVipWithdrawal setting as "1", which makes the
        // next tap ask for VIP.
        waitUntil { field(withdrawal, "openVipWithdrawal") == "1" }
        click(withdrawal, R.id.btnNext)
        click(dialog("仅会员才可提现\n是否开通会员?").findViewById<View>(R.id.tvComplete))
        assertEquals(OpenVipActivity::class.java.name, shadowOf(withdrawal).nextStartedActivity.component?.className)
        me.addProperty("vip", true)
        // Set both at the backend and in MyApp.userBean, so the next tap gets past the VIP check
        // and stops at certification.
        MyApp.userBean!!.isVip = true
        click(withdrawal, R.id.btnNext)
        click(dialog("请先认证身份\n 才可提现").findViewById<View>(R.id.tvSure))
        val auth = shadowOf(withdrawal).nextStartedActivity
        assertEquals(MyAuthenticationActivity::class.java.name, auth.component?.className)
        // The certification screen is started with a status extra of 0.
        assertEquals(0, auth.getIntExtra("status", -1))
        // Neither refusal takes anything from the balance.
        assertEquals(50.0, me["balance"].asDouble, 0.0)
    }

    @Test
    fun theBillShowsIncomeAndExpenseOnTheirOwnTabs() {
        val me = user("13511000007")
        // A positive amount is entered as income and a negative one as an expense.
        backend.pay(me, 1.5, "领取红包", "新店开业")
        backend.pay(me, -1.0, "发布信息", "周末特惠")
        val bill = follow(wallet("13511000007").get().also { click(it, R.id.tvBill) }, BillActivity::class.java)
        // The destructuring takes the first two BillFragments in the manager's order, income and
        // then expense. It throws if there are fewer than two.
        val (income, expense) = bill.supportFragmentManager.fragments.filterIsInstance<BillFragment>().map { it.requireView() }
        waitUntil { find(income, "领取红包") != null && find(expense, "发布信息") != null }
        assertEquals(listOf("领取红包", "¥ 1.50"), texts(income).filter { it == "领取红包" || it.startsWith("¥") })
        // The expense of −1.0 is shown without its sign, as "¥ 1.00".
        assertEquals(listOf("发布信息", "¥ 1.00"), texts(expense).filter { it == "发布信息" || it.startsWith("¥") })
    }

    @Test
    fun theCouponRecordsShowWhatCameAndWent() {
        val me = user("13511000008")
        backend.tickets(me, 10, "购买搜索券")
        backend.tickets(me, -3, "精准发布")
        val records = follow(wallet("13511000008").get().also { click(it, R.id.tvRecord) }, UseBalanceActivity::class.java)
        val list = records.findViewById<View>(R.id.rvRecord)
        waitUntil { find(list, "购买搜索券") != null }
        // The newest record comes first. Texts that contain ":", such as times, are filtered out,
        // which leaves the titles and the signed counts.
        assertEquals(listOf("精准发布", "-3", "购买搜索券", "+10"), texts(list).filter { !it.contains(":") })
    }

    @Test
    fun theCouponRecordsPageByTwentyAndAFailedPageIsAskedForAgain() {
        val me = user("13511000012")
        // 25 records: the first page holds 20. The helper's failed and repeated load-more request
        // must then bring the remaining 5.
        repeat(25) { backend.tickets(me, 1, "邀请奖励") }
        val records = follow(wallet("13511000012").get().also { click(it, R.id.tvRecord) }, UseBalanceActivity::class.java)
        val count = { records.findViewById<RecyclerView>(R.id.rvRecord).adapter!!.itemCount }
        waitUntil { count() == 20 }
        loadMoreAfterAFailure(records.window.decorView, R.id.rvRecord, "GET api/wallet/log/ticket")
        waitUntil { count() == 25 }
    }

    @Test
    fun buyingCouponsTakesThePackagePriceAfterThePayPassword() {
        // The pay password is set and the balance of 50 covers the package.
        val me = user("13511000009") { addProperty("balance", 50.0); addProperty("payPassword", "123456"); addProperty("perfectPayPassword", true) }
        val wallet = wallet("13511000009")
        val buy = follow(wallet.get().also { click(it, R.id.tvToBuy) }, CouponBuyActivity::class.java)
        waitUntil { find(buy.findViewById(R.id.rvCoupon), "50张搜索券") != null && text(buy, R.id.tvBalance) == "我的余额：¥ 50.00" }
        click(row(buy.findViewById(R.id.rvCoupon), "50张搜索券", R.id.rlContent))
        // The package of 50 coupons costs ¥ 45.
        assertEquals("¥ 45", text(buy, R.id.tvTotalPrice))
        click(buy, R.id.btnPay)
        // Reads the password popup from a private field of the activity.
        val popup = field(buy, "popupPwd") as PopupPwd
        assertTrue(popup.isShowing)
        // Setting the text is enough to submit: the toast follows without another tap.
        popup.findViewById<EditText>(R.id.passwd).setText("123456")
        toast("购买成功")
        // 50 − 45 leaves a balance of 5, and the coupons go from 0 to 50.
        assertEquals(listOf(5.0, 50.0), listOf(me["balance"].asDouble, me["ticketNum"].asDouble))
        assertEquals(listOf("购买搜索券", "45.0", "50张搜索券"), listOf("title", "price", "remarks").map { lastBill()[it].asString })
        wallet.pause().resume()
        waitUntil { text(wallet.get(), R.id.tvBalance) == "5.00" && text(wallet.get(), R.id.tvCouponNum) == "50" }
    }

    @Test
    fun buyingCouponsNeedsAPackageASetAndRightPayPasswordAndTheBalance() {
        val me = user("13511000010") { addProperty("balance", 50.0) }
        val buy = follow(wallet("13511000010").get().also { click(it, R.id.tvToBuy) }, CouponBuyActivity::class.java)
        waitUntil { find(buy.findViewById(R.id.rvCoupon), "100张搜索券") != null }
        // Paying without a chosen package is refused.
        click(buy, R.id.btnPay).also { toast("请选择购买数量") }
        fun choose(num: String) = click(row(buy.findViewById(R.id.rvCoupon), num, R.id.rlContent))
        choose("10张搜索券")
        click(buy, R.id.btnPay)
        // This user has no pay password yet, so the app offers to set one.
        click(dialog("请先设置支付密码，马上设置？").findViewById<View>(R.id.tvComplete))
        assertEquals(PayPwdSettingActivity::class.java.name, shadowOf(buy).nextStartedActivity.component?.className)
        me.addProperty("payPassword", "123456")
        me.addProperty("perfectPayPassword", true)
        // Set both at the backend and in MyApp.userBean, so the next tap shows the password popup.
        MyApp.userBean!!.perfectPayPassword = true
        // The same popup instance serves every later tap on the pay button.
        val popup = field(buy, "popupPwd") as PopupPwd
        click(buy, R.id.btnPay)
        popup.findViewById<EditText>(R.id.passwd).setText("654321")
        toast("支付密码错误")
        // The price of 100 coupons is more than the balance of 50, so the right password leads to
        // the recharge dialog.
        choose("100张搜索券")
        click(buy, R.id.btnPay)
        popup.findViewById<EditText>(R.id.passwd).setText("123456")
        click(dialog("余额不足，请先充值！").findViewById<View>(R.id.tvComplete))
        assertEquals(RechargeActivity::class.java.name, shadowOf(buy).nextStartedActivity.component?.className)
        // No attempt changed the balance or the coupons.
        assertEquals(listOf(50.0, 0.0), listOf(me["balance"].asDouble, me["ticketNum"].asDouble))
    }

    @Test
    fun vipOpensOnlyWhenThePaymentServiceSaysItWasPaid() {
        val me = user("13511000011")
        val wallet = wallet("13511000011").get()
        click(wallet, R.id.imgVip)
        waitUntil { shadowOf(wallet).peekNextStartedActivity() != null }
        val vip = Robolectric.buildActivity(OpenVipActivity::class.java, shadowOf(wallet).nextStartedActivity).setup()
        val popup = field(vip.get(), "popupPay") as PopupPay
        click(vip.get(), R.id.tvVip)
        // Alipay is the default way of paying here, and its payment comes back unpaid.
        click(popup.findViewById<View>(R.id.tvSure))
        toast("支付失败")
        val alipay = orders(me).single()
        // VIP costs 99.0.
        assertEquals(listOf("vip", "alipay", "99.0"), listOf("kind", "payWay", "amount").map { alipay[it].asString })
        click(vip.get(), R.id.tvVip)
        click(row(popup.findViewById(R.id.rvPay), "微信", R.id.linContent))
        click(popup.findViewById<View>(R.id.tvSure))
        // The WeChat order is created asynchronously, and it is the second of this user's orders.
        waitUntil { orders(me).size == 2 }
        assertEquals(listOf("vip", "wechat", "false"), listOf("kind", "payWay", "paid").map { orders(me)[1][it].asString })
        vip.pause().resume()
        assertFalse(me["vip"].asBoolean)
        // Resuming with neither order paid leaves the user without VIP and the button shown.
        assertEquals(View.VISIBLE, vip.get().findViewById<View>(R.id.tvVip).visibility)
        // Marks the first order, the Alipay one, as paid.
        backend.paid(alipay["orderNo"].asString)
        vip.pause().resume()
        // The next resume sees VIP and hides the button.
        waitUntil { vip.get().findViewById<View>(R.id.tvVip).visibility == View.GONE }
        assertTrue(me["vip"].asBoolean && MyApp.userBean!!.isVip)
        // Opening VIP leaves the balance at 0.
        assertEquals(0.0, me["balance"].asDouble, 0.0)
    }
}
