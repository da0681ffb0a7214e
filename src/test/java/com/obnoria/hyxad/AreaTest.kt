package com.obnoria.hyxad

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import com.google.gson.JsonObject
import com.obnoria.hyxad.activity.publish.AddressAreaActivity
import com.obnoria.hyxad.activity.publish.CreateVillageActivity
import com.obnoria.hyxad.activity.publish.ExactPublishActivity
import com.obnoria.hyxad.activity.publish.SearchConditionActivity
import com.obnoria.hyxad.bean.PublishParam
import com.obnoria.module.custom.TitleView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Choosing an area with its communities and targeting conditions on the stand-in's data. */
@RunWith(RobolectricTestRunner::class)
class AreaTest : AppTest() {

    private fun find(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text && root.isShown -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), text) }
        else -> null
    }

    private fun confirm(text: String) {
        waitUntil { ShadowDialog.getShownDialogs().any { it.isShowing && texts(it.window!!.decorView).contains(text) } }
        click(ShadowDialog.getShownDialogs().last { it.isShowing && texts(it.window!!.decorView).contains(text) }.findViewById<View>(R.id.tvComplete))
    }

    private fun chosen(area: AddressAreaActivity) = area.addressMap.values.joinToString("-") { it.name ?: "" }

    @Test
    fun choosesAnAreaDownToItsStreetAndAddsAMissingCommunity() {
        signIn("13700000081")
        val exact = open(ExactPublishActivity::class.java)
        click(exact, R.id.linAddress)
        val area = follow(exact, AddressAreaActivity::class.java)
        tap(area, "北京市")
        for ((level, name) in listOf("市" to "北京市市辖区", "区" to "朝阳区", "街道" to "望京街道")) {
            tap(area, level)
            tap(area, name)
        }
        tap(area, "小区")
        waitUntil { find(area.window.decorView, "望京花园") != null && find(area.window.decorView, "望京西园") != null }
        click(area.fragmentList[4].requireView().findViewById<View>(R.id.btnToCreate))
        val village = follow(area, CreateVillageActivity::class.java)
        click(village, R.id.btnCreate).also { toast("请输入小区名称") }
        type(village, R.id.editVillage, " 望京新城 ")
        click(village, R.id.btnCreate)
        toast("创建成功")
        assertEquals(Activity.RESULT_OK, shadowOf(village).resultCode)
        assertTrue(backend.data.getAsJsonArray("districts").any { it.asJsonObject["name"].asString == "望京新城" && it.asJsonObject["streetId"].asString == "8" })

        click(area.findViewById<TitleView>(R.id.titleView).btnRightText)
        assertEquals("北京市-北京市市辖区-朝阳区-望京街道-", shadowOf(area).resultIntent.getStringExtra("address"))
    }

    @Test
    fun levelsOpenInOrderChangingOneClearsThoseBelowAndProfilesNeedThree() {
        signIn("13700000082")
        val area = open(AddressAreaActivity::class.java, Intent(app, AddressAreaActivity::class.java).putExtra("type", 1))
        tap(area, "区").also { toast("请选择市") }
        tap(area, "北京市")
        tap(area, "市")
        tap(area, "北京市市辖区")
        tap(area, "区")
        tap(area, "海淀区")
        tap(area, "省")
        tap(area, "上海市")
        confirm("切换省将清除省以下数据,确认切换吗?")
        assertEquals("上海市", chosen(area))
        click(area.findViewById<TitleView>(R.id.titleView).btnRightText).also { toast("至少选择省市区") }
        tap(area, "上海市")
        assertEquals("", chosen(area))

        val any = open(AddressAreaActivity::class.java)
        tap(any, "不限")
        assertEquals("", shadowOf(any).resultIntent.getStringExtra("address"))
        assertTrue(any.isFinishing)
    }

    @Test
    fun conditionsCountTheUsersWhoseProfilesMatch() {
        // Certified identity numbers: the 17th digit tells the sex (even: a woman).
        for ((phone, idNo, conditions) in listOf(Triple("13700000083", "110105199003072345", mapOf("1" to "102")),
                Triple("13700000084", "110105199103072325", mapOf("1" to "102", "2" to "203")),
                Triple("13700000085", "110105198803072305", mapOf("1" to "101")),
                Triple("13700000086", "110105199003072355", mapOf("1" to "102")))) {
            backend.addUser(phone, "123456").apply {
                add("cert", JsonObject().apply { addProperty("name", "用户"); addProperty("idNo", idNo) })
                add("conditions", JsonObject().apply { conditions.forEach { (k, v) -> addProperty(k, v) } })
            }
        }
        signIn("13700000087")
        val women = PublishParam().apply { sex = "0"; matchingNum = "7" }
        val screen = open(SearchConditionActivity::class.java, Intent(app, SearchConditionActivity::class.java).putExtra("data", women))
        assertEquals("总共：7 人", text(screen, R.id.tvTotalNum))
        for ((condition, item, people) in listOf(Triple("婚姻状况", 1, "2"), Triple("学历", 2, "1"))) {
            tap(screen, condition)
            waitUntil { pickers(screen.window.decorView).isNotEmpty() }
            val picker = pickers(screen.window.decorView).first().apply { value = item }
            click(generateSequence(picker as View) { it.parent as? View }.firstNotNullOf { find(it, "确定") })
            waitUntil { text(screen, R.id.tvTotalNum) == "总共：${people}人" }
        }
        assertEquals("已婚 本科及以上", listOf(0, 1).joinToString(" ") {
            screen.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvCondition).getChildAt(it).findViewById<TextView>(R.id.tvType).text })
        assertEquals("1", shadowOf(screen).resultIntent.getStringExtra("num"))
    }

    private fun pickers(root: View): List<NumberPicker> = when {
        root is NumberPicker && root.isShown -> listOf(root)
        root is ViewGroup -> (0 until root.childCount).flatMap { pickers(root.getChildAt(it)) }
        else -> emptyList()
    }
}
