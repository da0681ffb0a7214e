/*
 * Shows a full-screen, swipeable gallery of the pictures passed in by intent, with a page counter
 * and a back button. initView reads the path string and start index, then initData splits the path
 * into imgList, builds the pager on it and keeps tvNum in step with the selected page, so initData
 * relies on initView having run first. Each page is a zoomable PhotoView that is created on demand
 * and removed when the pager drops it.
 */
package com.obnoria.module.activity

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.github.chrisbanes.photoview.PhotoView
import com.obnoria.module.R
import com.obnoria.module.utils.ImageLoader
import com.obnoria.module.utils.ImageUrlSplit
import com.obnoria.module.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_preview_pic.*

/**
 * 预览图片
 * */
class PreviewPicActivity : BaseActivity(), View.OnClickListener {
    override fun layoutID(): Int {
        return R.layout.activity_preview_pic
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> finish()
        }
    }

    override fun initView() {
        MyBarUtils.setTitleFL(this, false, titleView)

        // The single path extra holds several images and is split later in initData; index picks
        // the page shown first and defaults to 0.
        imgPath = intent.getStringExtra("path")
        index = intent.getIntExtra("index", 0)
    }

    override fun initData() {
        imgList.addAll(ImageUrlSplit.splitToList(imgPath))

        vPagerPics.adapter = myPagerApdapter()
        vPagerPics.currentItem = index
        // Page positions start at zero, so start index 2 among 5 images reads 3/5.
        tvNum.text = "${index + 1}/${imgList.size}"

        vPagerPics.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                tvNum.text = "${position + 1}/${imgList.size}"
            }

        })

        titleView.btnBack.setOnClickListener(this)
    }

    // Each page's object is its own PhotoView, which is why isViewFromObject compares by equality
    // and destroyItem can cast it back to View.
    inner class myPagerApdapter : PagerAdapter() {
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val photoView = PhotoView(container.context)
            ImageLoader.showImage2(
                 this@PreviewPicActivity,
                 imgList[position].trim(),
                 photoView
            )
            container.addView(photoView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            return photoView
        }

        override fun getCount(): Int {
            return imgList.size
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View?)
        }

    }

    private var imgPath: String = ""
    private var index: Int = 0
    private var imgList: ArrayList<String> = arrayListOf()
}
