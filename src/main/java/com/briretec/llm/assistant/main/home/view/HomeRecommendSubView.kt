/*
 * A LinearLayout that shows a recommendation's title, icon and a vertical list of sub-suggestion
 * strings, and fades itself in when given data. The init block inflates the layout, routes clicks
 * on both the close view and the title to onCloseClick, and attaches a RecyclerView whose adapter
 * forwards row clicks to onItemClick with the string and its position. setDataAndStartAnimation
 * fills the views, animates alpha from 0 to 1 over 210 ms, and then runs its callback. Both
 * callbacks are read when the click happens, so they may be assigned after construction.
 */
package com.briretec.llm.assistant.main.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.home.recycleview.HomeSubRecommendAdapter
import com.briretec.llm.assistant.main.network.model.RecommendItem
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.view.ViewAnimationListener
import com.nineoldandroids.animation.Animator
import com.nineoldandroids.animation.ObjectAnimator
import com.taobao.selvodor.view.widget.JKUrlImageView

/**
 * 建议详细的列表页
 *
 */
class HomeRecommendSubView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0


) : LinearLayout(context, attrs, defStyleAttr) {

    private val tvTitle: TextView
    private val icon: JKUrlImageView
    private val rvItems: RecyclerView


    //关闭点击事件回调
    var onCloseClick: (() -> Unit)? = null

    //item点击事件回调
    var onItemClick: ((String, Int) -> Unit)? = null


    /**
     * First created when init assigns it to rvItems; adapter.items holds the list most recently
     * passed to submitList, so a click on position 2 passes the third string.
     */
    private val dataAdapter: HomeSubRecommendAdapter by lazy {
        HomeSubRecommendAdapter(ArrayList()).apply {
            setOnItemClickListener { adapter, view, position ->

                onItemClick?.invoke(adapter.items[position], position)
            }
        }
    }


    init {
        // With this as root, the layout's children are attached to this view, so the findViewById
        // calls below must come after this line.
        inflate(context, R.layout.home_recommend_sub_items_layout, this)

        tvTitle = findViewById(R.id.home_recommend_sub_view_title)
        rvItems = findViewById(R.id.home_recommend_sub_view_items_rv)
        icon = findViewById(R.id.item_home_recommend_sub_icon)

        val ivClose: View = findViewById(R.id.home_recommend_sub_view_close)

        // Close and title clicks do the same thing: both only invoke onCloseClick, which does
        // nothing while it is null.
        ivClose.click {
            onCloseClick?.invoke()
        }

        tvTitle.click {
            onCloseClick?.invoke()
        }

        rvItems.layoutManager = LinearLayoutManager(context)
        rvItems.adapter = dataAdapter

    }


    /**
     * 设置数据和动画
     * @param item 建议主内容数据源
     * @param list 子建议数据
     * @param callback 动画结束的回调
     */
    fun setDataAndStartAnimation(item: RecommendItem, list: List<String>, callback: (() -> Unit)?) {

        //初始化透明度,演示透明变化
        alpha = 0f

        //设置标题
        tvTitle.text = item.title ?: ""
        //加载图片
        icon.setImageUrl(item.iconUrl)

        //设置列表数据
        dataAdapter.submitList(list)


        //透明度的ObjectAnimator动画
        val animator = ObjectAnimator.ofFloat(this, "alpha", 0F, 1F)

        //设置时间
        animator.duration = 210
        // The end handler sets alpha to 1 whatever value the animation last set, then tells the
        // caller the fade is done.
        animator.addListener(object : ViewAnimationListener() {
            override fun onAnimationEnd(animation: Animator) {
                //动画结束
                //还原alpha
                alpha = 1f

                //回调给外部结束了
                callback?.invoke()
            }
        })
        //开始动画
        animator.start()

    }
}
