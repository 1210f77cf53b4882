/*
 * Shows a set of images in a swipeable pager, opened for a result, where the user can pick some of
 * them. start packs the URLs, start position, preselected URLs and maximum count into intent
 * extras. onCreate passes the intent to ImageSelectViewModel and lets it hold the state. In
 * browse-only mode the bottom bar is hidden and only the page indicator is observed. Otherwise the
 * checkbox, thumbnail strip and upload button send changes to the ViewModel, its LiveData updates
 * the views, and upload returns the selected URLs under "result_selected_urls".
 */
package com.briretec.llm.assistant.component

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.StatusBarUtil
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.mvvm.SimpleBaseActivity
import com.taobao.ecoupon.view.JKGalleryViewPager

class ImageSelectActivity : SimpleBaseActivity<ImageSelectViewModel>() {

    private lateinit var pageView: JKGalleryViewPager
    private lateinit var tvIndicator: TextView
    private lateinit var ivBack: ImageView
    private lateinit var cbCheck: AicCheckBox
    private lateinit var tvUpload: TextView
    private lateinit var rvThumbs: RecyclerView
    private lateinit var llBottom: LinearLayout

    private lateinit var adapter: ImageGalleryPagerAdapter
    private lateinit var thumbAdapter: SelectedThumbAdapter
    /**
     * True only while an observer sets the checkbox in code, so the listener returns true without
     * calling toggleCurrentSelection.
     */
    private var suppressCheckChange = false

    companion object {
        @JvmStatic
        fun start(
            fromAct: Activity?,
            pics: Array<String>,
            position: Int = 0,
            selectedUrls: Array<String>? = null,
            requestCode: Int = 1001,
            maxSelectCount: Int = 0,
            sourceView: View? = null
        ) {
            // A null activity or an empty URL array starts nothing, so the caller receives no
            // result.
            if (fromAct == null || pics.isEmpty()) {
                return
            }
            val intent = Intent(fromAct, ImageSelectActivity::class.java)
            intent.putExtra("img_pic_urls", pics)
            intent.putExtra("img_pic_pos", position)
            intent.putExtra("img_select_count", maxSelectCount)
            // The extra is left out entirely when there is no preselection.
            selectedUrls?.let {
                intent.putExtra("img_selected_urls", it)
            }
            // Scale the page up from the tapped view when one is given
            val options = sourceView?.let {
                // The new screen scales up from the bounds of the tapped view, from its corner
                // (0,0) to its full width and height.
                ActivityOptionsCompat.makeScaleUpAnimation(
                    it, 0, 0, it.width, it.height
                ).toBundle()
            }
            fromAct.startActivityForResult(intent, requestCode, options)
        }

        @JvmStatic
        fun start(
            fromAct: Activity?,
            pics: List<String>,
            position: Int = 0,
            selectedUrls: List<String>? = null,
            requestCode: Int = 1001,
            maxSelectCount: Int = 0,
            sourceView: View? = null
        ) {
            // Converts the lists to arrays and delegates to the array overload with the same
            // defaults.
            start(fromAct, pics.toTypedArray(), position, selectedUrls?.toTypedArray(), requestCode, maxSelectCount, sourceView)
        }
    }

    override fun getViewModelClass(): Class<ImageSelectViewModel> = ImageSelectViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ah_aic_img_select_act)
        StatusBarUtil.setTransparent(this, false)

        // The intent has to be read before picUrls is checked; with no URLs the screen closes
        // straight away.
        viewModel.initFromIntent(intent)
        val urls = viewModel.picUrls
        if (urls.isNullOrEmpty()) {
            finish()
            return
        }

        // initViews must run before initAdapter, which uses pageView; thumbAdapter is only created
        // in initViews outside browse-only mode, so only that mode may observe selectedUrls.
        initViews()
        initAdapter()
        if (!viewModel.browseOnly) {
            observeViewModel()
        } else {
            viewModel.indicatorText.observe(this) { tvIndicator.text = it }
        }
    }

    private fun initViews() {
        pageView = findViewById(R.id.vp_img_select_pager)
        tvIndicator = findViewById(R.id.tv_img_select_indicator)
        // With a single image (total 1) the indicator is hidden.
        tvIndicator.visibility = if (viewModel.total > 1) View.VISIBLE else View.GONE
        ivBack = findViewById(R.id.iv_img_select_back)
        cbCheck = findViewById(R.id.cb_img_select_check)
        tvUpload = findViewById(R.id.tv_img_select_upload)
        rvThumbs = findViewById(R.id.rv_img_select_thumbs)
        llBottom = findViewById(R.id.ll_img_select_bottom)

        if (viewModel.browseOnly) {
            llBottom.visibility = View.GONE
        }

        ivBack.click { finish() }

        // Browse-only mode stops here, so the checkbox, upload button and thumbnail strip get no
        // listeners and thumbAdapter stays unset.
        if (viewModel.browseOnly) {
            return
        }

        // The listener returns the Boolean from toggleCurrentSelection back to the checkbox; when
        // it is false, a toast shows maxSelectCount.
        cbCheck.setOnCheckedChangeListener { checked ->
            if (suppressCheckChange) {
                return@setOnCheckedChangeListener true
            }
            val ok = viewModel.toggleCurrentSelection(checked)
            if (!ok) {
                toast("最多只能选择${viewModel.maxSelectCount}张图片")
            }
            ok
        }

        tvUpload.click {
            val result = Intent()
            // Sends the ViewModel's selected list back to the caller as a string ArrayList.
            result.putStringArrayListExtra(
                "result_selected_urls",
                viewModel.getSelectedResult()
            )
            setResult(Activity.RESULT_OK, result)
            finish()
        }

        // Tapping a thumbnail removes it through the ViewModel; the strip then refreshes through
        // the selectedUrls observer.
        thumbAdapter = SelectedThumbAdapter { url ->
            viewModel.removeSelection(url)
        }
        rvThumbs.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvThumbs.adapter = thumbAdapter
    }

    private fun initAdapter() {
        adapter = ImageGalleryPagerAdapter(this, R.layout.ah_aic_img_gallery_item)
        adapter.picUrls = viewModel.picUrls
        pageView.adapter = adapter
        // Set after the adapter is attached, so the starting page exists.
        pageView.currentItem = viewModel.curPos
        pageView.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageSelected(position: Int) {
                // Only page selection is passed on; scroll callbacks are ignored.
                viewModel.onPageSelected(position)
            }
        })
    }

    private fun observeViewModel() {
        viewModel.indicatorText.observe(this) { tvIndicator.text = it }
        viewModel.currentChecked.observe(this) { checked ->
            // Keep the programmatic update from reaching the check listener
            suppressCheckChange = true
            cbCheck.setChecked(checked)
            suppressCheckChange = false
        }
        viewModel.selectedUrls.observe(this) { list ->
            thumbAdapter.submitList(list)
            // The strip hides when nothing is selected; for example, 2 picked with a maximum of 9
            // gives the button "（2/9）".
            rvThumbs.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
            tvUpload.text = "确认上传（${list.size}/${viewModel.maxSelectCount}）"
        }
    }

    override fun finish() {
        super.finish()
        // Every close, whether by the back arrow, upload or the system, plays the exit animation
        // with no enter animation.
        overridePendingTransition(0, R.anim.ah_aic_img_select_exit)
    }

}
