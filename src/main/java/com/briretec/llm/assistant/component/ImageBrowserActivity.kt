/*
 * Shows a list of image URLs in a swipeable pager and lets the user save the current image. The
 * companion start methods put the URLs and the start position into intent extras. onCreate passes
 * the intent to the view model, closes at once if it yields no URLs, and otherwise finds views,
 * builds the adapter and observes the indicator text, in that order. Page changes go to the view
 * model, whose current position decides which adapter image is saved.
 */
package com.briretec.llm.assistant.component

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.briretec.ahpermission.AhPermissionUtil
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.StatusBarUtil
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.mvvm.SimpleBaseActivity
import com.taobao.ecoupon.view.JKGalleryViewPager

/**
 * 描述：全屏图片查看
 */
class ImageBrowserActivity : SimpleBaseActivity<ImageBrowserViewModel>() {
    private lateinit var pageView: JKGalleryViewPager
    private lateinit var tvCount: TextView

    companion object {
        @JvmStatic
        fun start(
            fromAct: Activity?, pics: Array<String>, position: Int = 0,
            sourceView: View? = null
        ) {
            // A null caller or an empty array opens nothing, so the browser never starts without
            // images.
            if (fromAct == null || pics.isEmpty()) {
                return
            }
            val intent = Intent(fromAct, ImageBrowserActivity::class.java)
            intent.putExtra("img_pic_urls", pics)
            intent.putExtra("img_pic_pos", position)
            // With a source view, the activity scales up from that view's bounds (offset 0,0, its
            // full width and height); without one, null options keep the default transition.
            fromAct.startActivity(intent, if (sourceView != null) ActivityOptionsCompat.makeScaleUpAnimation(
                sourceView,
                0,
                0,
                sourceView.width,
                sourceView.height
            ).toBundle() else null)
        }

        @JvmStatic
        fun start(
            fromAct: Activity?, pics: List<String>, position: Int = 0,
            sourceView: View? = null
        ) {
            // Converts the list to an array so both overloads write the same extras.
            start(fromAct, pics.toTypedArray(), position, sourceView)
        }
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish so this exit animation replaces the default one; the enter value
        // 0 gives the revealed screen no animation.
        overridePendingTransition(0, R.anim.ah_aic_img_select_exit)
    }

    override fun getViewModelClass(): Class<ImageBrowserViewModel> {
        return ImageBrowserViewModel::class.java
    }

    private lateinit var adapter: ImageGalleryPagerAdapter

    private fun initAdapter() {
        adapter = ImageGalleryPagerAdapter(this, R.layout.ah_aic_img_gallery_item)
        // Relies on initFromIntent having already filled the view model's URL list.
        adapter.picUrls = viewModel.picUrls
        pageView.adapter = adapter
        // Set after the adapter is attached so the start position maps to an existing page.
        pageView.currentItem = viewModel.curPos
        pageView.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    viewModel.onPageSelected(position)
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
    }

    private fun initViews() {
        pageView = findViewById(R.id.vp_img_gallery_pager)
        tvCount = findViewById(R.id.tv_img_gallery_indicator_tv)
        findViewById<View>(R.id.tv_img_gallery_save).click {
            requestSaveImage()
        }

        findViewById<View>(R.id.tv_img_gallery_close).click {
            finish()
        }
    }

    private fun observeViewModel() {
        viewModel.indicatorText.observe(this, Observer<String?> { str: String? -> tvCount.text = str })
    }

    private fun performSave() {
        // The modulo keeps the index below total, e.g. curPos 7 with total 5 reads entry 2; a
        // missing entry leaves iv null and shows a failure toast instead of saving.
        val iv = adapter.images.get(viewModel.curPos % viewModel.total) as ImageView?
        if (iv == null) {
            toast("保存图片失败")
            return
        }
        viewModel.saveImage(iv)
    }

    private fun requestSaveImage() {
        // The view model decides whether a save may start; if not, nothing happens.
        if (!viewModel.canSave()) {
            return
        }
        // From Android 10 the save runs with no permission prompt; older versions first ask for
        // WRITE_EXTERNAL_STORAGE and, if it is denied, show a toast pointing to settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            performSave()
        } else {
            AhPermissionUtil.buildPermissionTask(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            ).setTaskOnPermissionGranted(Runnable { performSave() })
                .setTaskOnPermissionDenied(Runnable { toast("请到设置中开启存储权限") })
                .execute()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ah_aic_img_gallery_act)
        StatusBarUtil.setTransparent(this, false)
        // Must run before picUrls is read, since the list comes from the intent extras.
        viewModel.initFromIntent(getIntent())
        val picUrls = viewModel.picUrls
        if (picUrls == null || picUrls.isEmpty()) {
            finish()
            return
        }
        // The views must be bound first, because the adapter setup uses pageView and the observer
        // writes to tvCount.
        initViews()
        initAdapter()
        observeViewModel()
    }
}
