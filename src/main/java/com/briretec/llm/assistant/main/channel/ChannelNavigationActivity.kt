/*
 * Shows a two-section channel editor: a user's own channels and a pool of additional channels,
 * each in a four-column grid whose first cell is a full-width title. onCreate binds the views,
 * builds both adapters and the drag helper, registers the LiveData observers, and then asks the
 * view model to load the lists. Every change goes through the view model, which publishes the two
 * lists, the edit-mode flag and the save status back to the observers here. A drag on the user's
 * channels pushes the adapter's reordered list into the view model when the drag ends. While the
 * drag is in progress, incoming list updates are ignored.
 */
package com.briretec.llm.assistant.main.channel

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.mvvm.BaseActivity

/**
 * ARouter registers this activity under the given path, so other modules can open it by path
 * instead of by class reference.
 */
@Route(path = "/search/channel/navigation")
class ChannelNavigationActivity : BaseActivity<ChannelNavigationRepository, ChannelNavigationViewModel>() {

    private lateinit var backButton: ImageView
    private lateinit var editButton: TextView
    private lateinit var myChannelRecycler: RecyclerView
    private lateinit var moreChannelRecycler: RecyclerView
    private lateinit var bottomButtonContainer: LinearLayout
    private lateinit var cancelButton: TextView
    private lateinit var saveButton: TextView

    private lateinit var myChannelAdapter: ChannelAdapter
    private lateinit var moreChannelAdapter: ChannelAdapter

    private lateinit var touchHelper: ChannelItemTouchHelper
    private lateinit var itemTouchHelper: ItemTouchHelper
    /**
     * Set by the drag-start and drag-end callbacks and read by the myChannels observer, so the
     * adapter is not reset under the user's finger.
     */
    private var isDragging = false  // 拖拽中标志位

    override fun getViewModelClass(): Class<ChannelNavigationViewModel> =
        ChannelNavigationViewModel::class.java

    override fun spmB(): String = "channel_navigation"

    override fun pageName(): String = "/BrireTecMall.ali_dr.ChannelNavigationActivity"

    /**
     * The order matters: the views and adapters must exist before the observers touch them,
     * because touching a lateinit field before it is set throws. Loading comes last, so the first
     * emitted lists land in adapters that are already built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channel_navigation)

        initView()
        observeViewModel()
        loadData()
    }

    private fun initView() {
        findViews()
        initToolbar()
        initRecyclerViews()
        initButtons()
    }

    private fun findViews() {
        backButton = findViewById(R.id.back_button)
        editButton = findViewById(R.id.edit_button)
        myChannelRecycler = findViewById(R.id.my_channel_recycler)
        moreChannelRecycler = findViewById(R.id.more_channel_recycler)
        bottomButtonContainer = findViewById(R.id.bottom_button_container)
        cancelButton = findViewById(R.id.cancel_button)
        saveButton = findViewById(R.id.save_button)
    }

    private fun initToolbar() {
        backButton.setOnClickListener { finish() }
        editButton.setOnClickListener { viewModel.toggleEditMode() }
    }

    private fun initRecyclerViews() {
        // 我的频道适配器
        myChannelAdapter = ChannelAdapter(
            section = ChannelSection.MY,
            onItemClick = { position, item ->
                onMyChannelClick(item)
            },
            onDeleteClick = { position, item ->
                // 点击删除按钮：从"我的频道"移除
                onMyChannelDelete(position)
            },
            onToggleEditMode = {
                viewModel.toggleEditMode()
            }
        )

        // 更多频道适配器
        moreChannelAdapter = ChannelAdapter(
            section = ChannelSection.MORE,
            onItemClick = { position, item ->
                // 点击频道：移到"我的频道"
                onMoreChannelClick(position)
            },
            onDeleteClick = { _, _ ->
                // "更多频道"不处理删除
            }
        )

        // 设置 RecyclerView
        myChannelRecycler.layoutManager = GridLayoutManager(this, 4).apply {
            // With four spans, position 0 (the title) takes all 4 and every channel takes 1.
            // Positions 1–4 therefore fill the second row, and position 5 wraps to the third.
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // "我的频道"标题占满一行
                    return if (position == 0) 4 else 1
                }
            }
        }
        myChannelRecycler.adapter = myChannelAdapter

        // Uses the same layout rule as the user's channels, so both grids line up column for
        // column.
        moreChannelRecycler.layoutManager = GridLayoutManager(this, 4).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // "更多频道"标题占满一行
                    return if (position == 0) 4 else 1
                }
            }
        }
        moreChannelRecycler.adapter = moreChannelAdapter

        // 创建并配置 ItemTouchHelper
        touchHelper = ChannelItemTouchHelper(
            adapter = myChannelAdapter,
            onDragStart = { itemView ->
                isDragging = true
                myChannelAdapter.setDraggedView(itemView)
                // 拖拽开始时，停止该项的摇晃动画
                ChannelShakeAnimationHelper.stopSingleItemAnimation(itemView)
            },
            onDragEnd = { itemView ->
                isDragging = false
                myChannelAdapter.setDraggedView(null)

                // 获取最新的列表并同步到 ViewModel
                val newList = myChannelAdapter.getCurrentItems()
                viewModel.updateMyChannels(newList)

                // 在编辑模式下，拖拽后需要重新启动动画
                if (viewModel.isEditMode.value == true) {
                    // 延迟启动动画
                    myChannelRecycler.postDelayed({
                        // Only the dragged view is restarted. The other items' shake animations
                        // are not touched by the drag callbacks.
                        ChannelShakeAnimationHelper.restartSingleItemAnimation(itemView)
                    }, 100)
                }
            }
        )
        // The helper is attached only to the user's channel grid, so items in the
        // additional-channel grid cannot be dragged.
        itemTouchHelper = ItemTouchHelper(touchHelper)
        itemTouchHelper.attachToRecyclerView(myChannelRecycler)
    }

    private fun initButtons() {
        cancelButton.setOnClickListener { viewModel.cancelEdit() }
        saveButton.setOnClickListener { viewModel.saveChannelOrder() }
    }

    /**
     * Each observer is bound to this activity's lifecycle. LiveData delivers values only while the
     * activity is at least started and removes the observers when it is destroyed.
     */
    private fun observeViewModel() {
        // 监听"我的频道"
        viewModel.myChannels.observe(this) { myList ->
            // 如果正在拖拽中，不要刷新列表
            if (!isDragging) {
                // An emission that arrives mid-drag is dropped rather than queued. The adapter
                // shows the view model's list again only on the next emission after the drag.
                myChannelAdapter.updateData(myList)
            }
        }

        // 监听"更多频道"
        viewModel.moreChannels.observe(this) { moreList ->
            moreChannelAdapter.updateData(moreList)
        }

        // 监听编辑模式
        viewModel.isEditMode.observe(this) { isEdit ->
            handleEditModeChange(isEdit)
        }

        // 监听保存状态
        viewModel.saveStatus.observe(this) { status ->
            when (status) {
                // Disabling the button while saving blocks repeated taps from starting overlapping
                // saves.
                SaveStatus.SAVING -> {
                    saveButton.isEnabled = false
                    saveButton.text = "保存中..."
                }
                SaveStatus.SUCCESS -> {
                    saveButton.isEnabled = true
                    saveButton.text = "保存"
                    Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()
                }
                SaveStatus.ERROR -> {
                    saveButton.isEnabled = true
                    saveButton.text = "保存"
                    Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show()
                }
                SaveStatus.REFUSE -> {
                    saveButton.isEnabled = true
                    saveButton.text = "保存"
                    // Refusal tells the user to keep at least noCanChangeNum channels, using the
                    // number the view model holds.
                    Toast.makeText(this, "至少保留${viewModel.noCanChangeNum}个频道", Toast.LENGTH_SHORT).show()
                }
                else -> {
                    // Any other status restores the idle button without a toast.
                    saveButton.isEnabled = true
                    saveButton.text = "保存"
                }
            }
        }
    }

    /**
     * The bottom Cancel/Save bar, both adapters and the drag helper all follow the same flag, so
     * entering or leaving edit mode updates them together.
     */
    private fun handleEditModeChange(isEdit: Boolean) {
        if (isEdit) {
            // 进入编辑模式
            editButton.visibility = View.INVISIBLE
            bottomButtonContainer.visibility = View.VISIBLE
            myChannelAdapter.setEditMode(true)
            moreChannelAdapter.setEditMode(true)
            touchHelper.setEditMode(true)
        } else {
            // 退出编辑模式
            editButton.visibility = View.INVISIBLE
            editButton.text = "编辑"
            bottomButtonContainer.visibility = View.GONE
            myChannelAdapter.setEditMode(false)
            moreChannelAdapter.setEditMode(false)
            touchHelper.setEditMode(false)
        }
    }

    /**
     * 加载数据
     */
    private fun loadData() {
        // Results arrive only through the observers registered just before this call.
        viewModel.loadChannelList()
    }

    /**
     * 点击"我的频道"的频道
     */
    private fun onMyChannelClick(item: ChannelItem) {
    }

    /**
     * 点击"更多频道"的频道
     */
    private fun onMoreChannelClick(position: Int) {
        // Edit mode is read before the channel moves, and that value decides whether to save.
        // Outside edit mode, tapping a channel moves it and saves at once. In edit mode, the move
        // waits for Save or Cancel.
        val isEditMode = viewModel.isEditMode.value == true
        viewModel.addToMyChannels(position)
        // 非编辑模式立即保存
        if(!isEditMode){
            viewModel.saveChannelOrder()
        }
    }

    /**
     * 点击"我的频道"的删除按钮
     */
    private fun onMyChannelDelete(position: Int) {
        // The position is the one the adapter passed to its delete callback. The view model
        // decides how to map it onto its own list.
        viewModel.removeFromMyChannels(position)
    }

    /**
     * Stops every shake animation still running on the user's channel grid when the page goes
     * away.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 页面销毁时，停止所有摇晃动画
        ChannelShakeAnimationHelper.stopShakeAnimation(myChannelRecycler)
    }
}
