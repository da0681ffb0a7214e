/*
 * Shows a grid of square thumbnails from a list of image URLs, drawing an empty entry as an
 * add-picture slot. The two-argument constructor gives a read-only grid, the max constructor turns
 * on delete buttons and a slot counter, and the Boolean constructor sets delete buttons alone.
 * Taps go to onItemClickListener through one shared OtherBean, with x naming the action and y the
 * position. The one exception is a thumbnail tap when no max was given, which opens
 * PreviewPicActivity on the whole list.
 */
package com.obnoria.module.adapter

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.obnoria.module.R
import com.obnoria.module.activity.PreviewPicActivity
import com.obnoria.module.bean.OtherBean
import com.obnoria.module.callback.OnCallback
import com.obnoria.module.utils.AppUtils
import com.obnoria.module.utils.ImageLoader

class ImageListAdapter(context: Context, list: List<String>) : RecyclerView.Adapter<ImageListAdapter.ViewHolder>() {
    var onItemClickListener: OnCallback<OtherBean>? = null
        private set

    fun setOnItemClickListener(listener: OnCallback<OtherBean>?) {
        onItemClickListener = listener
    }
    /**
     * One instance is reused for every callback, so a listener that keeps it sees x and y
     * overwritten by the next tap.
     */
    var otherBean= OtherBean()

    private var context: Context = context
    private var list: List<String> = list

    /**
     * Zero means no limit was given; a positive value makes image taps report a callback instead
     * of opening the preview, and shows the N/max counter on empty slots.
     */
    private var maxPics = 0

    constructor(context: Context, list: List<String>, max: Int) : this(context, list) {
        this@ImageListAdapter.maxPics = max
        isDelShow = true
    }

    private var isDelShow = false

    constructor(context: Context, list: List<String>, isShow: Boolean) : this(context, list) {
        isDelShow = isShow
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.view_image_list, viewGroup, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        ImageLoader.showImage(context, list[position], holder.imgCover)
        // An empty entry replaces the cover with the icon_tjtp drawable and hides the delete
        // button; tapping it reports x=1.
        if (TextUtils.isEmpty(list[position])) {
            ImageLoader.showImage(context, R.drawable.icon_tjtp, holder.imgCover)
            holder.imgClose.visibility = View.INVISIBLE

            holder.linImg.setOnClickListener {
                otherBean.x=1
                otherBean.y=position
                onItemClickListener?.callback(otherBean)
            }
            if (maxPics > 0){
                holder.tvNum.visibility=View.VISIBLE
                // Counts from one, so position 2 with maxPics 9 reads 3/9.
                holder.tvNum.text=String.format("%s/%s",position+1,maxPics)
            }else{
                holder.tvNum.visibility=View.GONE
            }
        } else {
            holder.tvNum.visibility=View.GONE
            if (isDelShow) {
                holder.imgClose.visibility = View.VISIBLE
            } else {
                holder.imgClose.visibility = View.INVISIBLE
            }
            ImageLoader.showImage(context, list[position], holder.imgCover)

            holder.linImg.setOnClickListener {
                if (maxPics > 0){
                    otherBean.x=2
                    otherBean.y=position
                    onItemClickListener?.callback(otherBean)
                }else {
                    // The whole list is joined back into one string by AppUtils.splitImg and sent
                    // with the tapped position; PreviewPicActivity then splits it again.
                    context.startActivity(Intent(context, PreviewPicActivity::class.java)
                        .putExtra("index", position)
                        .putExtra("path", AppUtils.splitImg(list)))
                }
            }

            // Delete taps only report x=3 and the position; removing the entry is left to the
            // listener.
            holder.imgClose.setOnClickListener {
                otherBean.x=3
                otherBean.y=position
                onItemClickListener?.callback(otherBean)
            }
        }
    }

    inner class ViewHolder(val item: View) : RecyclerView.ViewHolder(item) {
        val flImg: FrameLayout = item.findViewById(R.id.flImg)
        val linImg: LinearLayout = item.findViewById(R.id.linImg)
        val imgCover: RoundedImageView = item.findViewById(R.id.imgCover)
        val imgClose: ImageView = item.findViewById(R.id.imgClose)
        val tvNum: TextView=item.findViewById(R.id.tvNum)

        init {
            val margin: Int = SizeUtils.dp2px(5f)
            // Thumbnails are a third of the screen width less 20dp. For example, 1080px at density
            // 3 gives 360 - 60 = 300px square, with 5dp (15px) margins on every side.
            val layoutParams = FrameLayout.LayoutParams(ScreenUtils.getScreenWidth() / 3 - SizeUtils.dp2px(20f), ScreenUtils.getScreenWidth() / 3 - SizeUtils.dp2px(20f))
            layoutParams.setMargins(margin, margin, margin, margin)
            imgCover.layoutParams = layoutParams
        }
    }
}
