/*
 * Shows images full screen in a swipeable pager with a page counter. Paths come from a "^^"-joined
 * string in the intent extras, and when no start path is given a single built-in drawable is shown
 * instead. initData fills one of the two lists and sets type, and only then attaches the adapter.
 * The adapter reads type and the lists on every call to decide what each page loads.
 */
package com.obnoria.module.activity

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.LogUtils
import com.github.chrisbanes.photoview.PhotoView
import com.obnoria.module.R
import com.obnoria.module.utils.ImageLoader
import com.obnoria.module.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_pic_preview.*

class PicPreviewActivity : BaseActivity(), View.OnClickListener {

    private var imgList=ArrayList<Int>()
    private var imgListStr=ArrayList<String>()

    private val imgs = arrayListOf(R.drawable.bg_img_def)

    private var imgPath=""
    private var position=0
    private var index=0

    // Set in initData from whether imgPath is empty, not from how many paths were parsed. The
    // adapter and the counter read imgList for 0 and imgListStr for 1.
    private var type=0//默认 1 网络图片


    override fun layoutID(): Int {
        return R.layout.activity_pic_preview
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> finish()
        }
    }

    override fun initView() {
        MyBarUtils.setTitleFL(this, false,titleView)

    }

    override fun initData() {
        if(intent.extras!=null){
            // When extras exist, a missing img or imgs string throws. getInt returns 0 for an
            // absent key, so the position line never throws.
            imgPath=intent.extras?.getString("img") ?: throw NullPointerException()
            var joinedImgs=intent.extras?.getString("imgs") ?: throw NullPointerException()
            position= intent.extras?.getInt("position") ?: throw NullPointerException()
            if (!TextUtils.isEmpty(joinedImgs)) {
                LogUtils.e("+图片==" + joinedImgs)
                // Example: "^^a.jpg^^^^b.jpg" splits to ["", "a.jpg", "", "b.jpg"]. Dropping the
                // first piece leaves a.jpg, an empty piece that is logged and skipped, and b.jpg,
                // so imgListStr is [a.jpg, b.jpg], and an imgPath of b.jpg gives index 1. A string
                // that does not start with "^^" loses its first path here.
                var list=joinedImgs.split("^^")
                list=list.subList(1,list.size)
                (0 until list.size).forEach {
                    if(!TextUtils.isEmpty(list[it])){
                        if (imgPath==list[it]){
                            // The start page counts only the non-empty pieces. If imgPath occurs
                            // more than once, the last match becomes the start page.
                            index=imgListStr.size
                        }
                        imgListStr.add(list[it])
                    }else{
                        LogUtils.e("===图片为空")
                    }
                }
            }
        }
        if(!TextUtils.isEmpty(imgPath)){
            type = 1
        }else{
            type = 0
            imgList.addAll(imgs)
        }
        LogUtils.e("+==接受的图片=="+imgListStr.size+","+index)
        // The adapter is set before currentItem so the pager has pages to move to. index stays 0
        // when no path matched or type is 0.
        vPagerPics.adapter = myPagerApdapter()
        vPagerPics.currentItem = index
        if(type==1){
            tvNum.text = "${index+1}/${imgListStr.size}"
        }else{
            tvNum.text = "${index+1}/${imgList.size}"
        }
        vPagerPics.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // The counter counts pages from 1, over the size of whichever list the adapter is
            // using.
            override fun onPageSelected(position: Int) {
                if(type==1){
                    tvNum.text = "${position+1}/${imgListStr.size}"
                }else{
                    tvNum.text = "${position+1}/${imgList.size}"
                }
            }
        })
        titleView.btnBack.setOnClickListener(this)
    }

    inner class myPagerApdapter : PagerAdapter() {

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // instantiateItem returns the PhotoView itself as the page key, so a view belongs to a
            // key only when both are the same object.
            return view == `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val photoView = PhotoView(container.context)
            if(type==0){
                ImageLoader.showImage(this@PicPreviewActivity, imgList[position], photoView)
            }else{
                ImageLoader.showImage2(this@PicPreviewActivity, imgListStr[position], R.drawable.no_banner,photoView)
            }
            container.addView(photoView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            return photoView
        }

        override fun getCount(): Int {
            return if(type==0){
                imgList.size
            }else{
                imgListStr.size
            }
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Removes the view that instantiateItem added to the container and returned as the
            // key.
            container.removeView(`object` as View)
        }
    }
}
