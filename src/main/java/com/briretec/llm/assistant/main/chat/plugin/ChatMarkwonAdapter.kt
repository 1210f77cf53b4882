/*
 * Renders one chat message's markdown as a RecyclerView list, with one row per top-level node
 * produced by a MarkwonReducer. setMarkdown first drops an unclosed trailing <refImg> tag and
 * moves tables out of list items. It then parses with a temporary chunk resolver and hands the
 * node list to setParsedMarkdown. That method rebuilds the per-row rendered snapshots and notifies
 * RecyclerView in one of four ways: a full refresh on first load, a one-shot forced refresh, a
 * DiffUtil pass over the snapshots, or size-based range notifications. Table rows also carry
 * streaming state: completed positions, entry-wide flags, and titles matched to each table by its
 * ordinal, all applied when rows bind. Chunk data must be registered with putChunkList before
 * parsing so that <refImg> ids can be resolved.
 */
package com.briretec.llm.assistant.main.chat.plugin

import android.text.Spanned
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.chat.cache.ImgNodeParseContext
import com.briretec.llm.assistant.main.chat.callback.ITableCopyCallBack
import com.briretec.llm.assistant.main.chat.callback.ITableDownloadCallBack
import com.briretec.llm.assistant.main.chat.callback.ITableFullOpenCallBack
import com.briretec.llm.assistant.main.chat.model.ImgNode
import com.briretec.llm.assistant.main.network.model.ChunkInfoData
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.search.ui.extractTablesFromListItems
import com.briretec.llm.assistant.main.utils.logd
import com.briretec.llm.assistant.main.utils.dp2px
import io.noties.markwon.Markwon
import io.noties.markwon.MarkwonReducer
import io.noties.markwon.recycler.MarkwonAdapter
import io.noties.markwon.recycler.MarkwonAdapter.Builder
import io.noties.markwon.recycler.MarkwonAdapter.Entry
import io.noties.markwon.recycler.MarkwonAdapter.Holder
import io.noties.markwon.recycler.SimpleEntry
import org.commonmark.ext.gfm.tables.TableBlock
import org.commonmark.node.BulletList
import org.commonmark.node.Node
import org.commonmark.node.OrderedList
import java.util.Collections

/**
 * Rows use view types equal to the node class hashCode when that class was registered, and view
 * type 0 for the default entry; stable ids are turned on in init.
 */
class ChatMarkwonAdapter(
    entries: SparseArray<Entry<Node, Holder>>,
    defaultEntry: Entry<Node, Holder>,
    reducer: MarkwonReducer?
) : MarkwonAdapter() {
    /**
     * Must be set by the host for table completion to update visible holders directly; while it is
     * null, only completedTablePositions and the entry flags change.
     */
    var recyclerView: RecyclerView? = null
    /**
     * Keyed by Class.hashCode() of the node class, the same key BuilderImpl.include writes and
     * getNodeViewType looks up.
     */
    private var entries: SparseArray<Entry<Node, Holder>>
    private var markwon: Markwon? = null
    /**
     * Null until the first setParsedMarkdown, which keeps getItemCount at 0 so the !! reads in
     * getItemViewType and onBindViewHolder are not reached before then.
     */
    private var nodes: List<Node>? = null
    private var layoutInflater: LayoutInflater? = null
    /**
     * Holds one snapshot per row, at the same index as nodes, and is rebuilt on every update; it
     * feeds both getItemId and the DiffUtil comparison.
     */
    private var contentSnapshots: List<NodeContentSnapshot> = ArrayList()

    /**
     * 是否启用基于内容的 diff 更新
     * 当设置为 true 时，使用 ContentBasedDiffCallback 进行增量更新
     * 当设置为 false 时，按节点数量变化使用 notifyItemRangeInserted/Removed/Changed 更新
     */
    var enableContentDiff: Boolean = true
    /**
     * Declared nullable but always filled from the constructor; getEntry dereferences it with !!.
     */
    private var defaultEntry: Entry<Node, Holder>? = null
    private var reducer: MarkwonReducer? = null
    /**
     * The first chunk stored for an id wins, because putChunkList skips ids already present.
     */
    private val chunkMap = LinkedHashMap<String, ChunkInfoData>()

    /**
     * 当前引用列表。
     *
     * [@Volatile] 保证多线程可见性，读写操作都是原子的引用赋值，无需锁。
     */
    @Volatile
    private var currentReferences: List<MultiSearchItem> = emptyList()

    init {
        this.entries = entries
        this.defaultEntry = defaultEntry
        this.reducer = reducer
        setHasStableIds(true)
    }

    /**
     * Sets already-rendered Spanned text without parsing again; it does nothing if no Markwon has
     * been set yet.
     */
    private fun applyRenderedMarkdownToTextView(textView: TextView, renderedMarkdown: Spanned) {
        // 通过 Markwon 写入，与原始渲染链路保持一致
        markwon?.setParsedMarkdown(textView, renderedMarkdown)
    }

    // 记录已结束的 table
    private val completedTablePositions = mutableSetOf<Int>()

    /**
     * A table counts as finished once any node follows it. For [para, table, para] (size 3), index
     * 1 < 2 marks the table; for [para, table], index 1 < 1 fails, so it is still streaming. Each
     * position is marked only once. A visible holder shows its buttons now, and off-screen rows
     * pick up the state in onBindViewHolder.
     */
    private fun syncTableCompletionState(currentNodes: List<Node>) {
        val lastContentIndex = currentNodes.size
        currentNodes.forEachIndexed { index, node ->
            if (node is TableBlock) {
                val isStreamFinished =
                    index < lastContentIndex - 1 && !completedTablePositions.contains(index)
                if (isStreamFinished) {
                    completedTablePositions.add(index)
                    val holder = recyclerView?.findViewHolderForAdapterPosition(index)
                    if (holder is EnhancedTableEntry.Holder) {
                        holder.showButtons()
                    }
                }
            }
        }
    }

    /**
     * Called when the whole stream has ended, and does nothing before the first load. It sets the
     * flag on every table entry so later binds show the finished state, and marks every table
     * position. Visible table holders show their buttons directly; other table rows are rebound
     * through notifyItemChanged.
     */
    fun notifyTableStreamComplete() {
        val currentNodes = nodes ?: return
        // 标记所有 entry 为流结束，后续 bind 的新 holder 也能正确应用
        for (i in 0 until entries.size()) {
            val entry = entries.valueAt(i)
            if (entry is EnhancedTableEntry) {
                entry.setStreamComplete(true)
            }
        }
        currentNodes.forEachIndexed { index, node ->
            if (node is TableBlock) {
                completedTablePositions.add(index)
                val holder = recyclerView?.findViewHolderForAdapterPosition(index)
                if (holder is EnhancedTableEntry.Holder) {
                    holder.showButtons()
                } else {
                    notifyItemChanged(index)
                }
            }
        }
    }

    /**
     * 标题队列变更时，更新当前绑定的 TableBlock 标题。
     */
    private fun refreshTableTitles(pendingTitles: List<String>?) {
        // Titles are matched by ordinal: the nth TableBlock gets pendingTitles[n], or null if the
        // list is shorter. With rows [table, para, table] and titles ["A"], position 0 gets "A"
        // and position 2 gets null, which shows as "表格". The TitleChangePayload lets the partial
        // bind update only the title view.
        val currentNodes = nodes ?: return
        var titleIndex = 0
        currentNodes.forEachIndexed { index, node ->
            if (node is TableBlock) {
                val title = pendingTitles?.getOrNull(titleIndex)
                notifyItemChanged(index, TitleChangePayload(title))
                titleIndex++
            }
        }
    }

    /**
     * 设置表格标题，任一表格 entry 的标题发生变化时刷新表格标题。
     */
    fun setTableTitles(titles: List<String>?) {
        // The rows are refreshed only when at least one table entry reports that its titles
        // actually changed.
        var changed = false
        for (i in 0 until entries.size()) {
            val entry = entries.valueAt(i)
            if (entry is EnhancedTableEntry && entry.setTableTitles(titles)) {
                changed = true
            }
        }
        if (changed) {
            refreshTableTitles(titles)
        }
    }

    /**
     * Runs empty markdown through the normal setMarkdown update path, which is skipped when no
     * Markwon has been set yet; the chunks are dropped either way.
     */
    fun clear() {
        markwon?.let { setMarkdown(it, "") }
        clearChunks()
    }

    private fun clearChunks() {
        chunkMap.clear()
    }

    /**
     * A null list is ignored, chunks without an id are skipped, and duplicate ids keep the chunk
     * stored earlier.
     */
    fun putChunkList(chunks: List<ChunkInfoData>?) {
        if (chunks == null) return
        chunks.forEach { chunk ->
            val chunkId = chunk.id ?: return@forEach
            if (chunkMap.containsKey(chunkId)) return@forEach
            chunkMap[chunkId] = chunk
        }
    }

    /**
     * Reached only during parsing, through ImgNodeParseContext.resolver; ids not yet stored
     * resolve to null.
     */
    private fun resolveChunk(chunkId: String): ChunkInfoData? {
        return chunkMap[chunkId]
    }

    /**
     * Rebuilds ChunkInfoData from the ImgNode rows currently in nodes, in row order, rather than
     * from chunkMap, so only images that became rows are returned. The fields are passed
     * positionally in constructor order.
     */
    fun getAllChunkList(): List<ChunkInfoData> {
        return nodes?.filterIsInstance<ImgNode>()?.map{ node ->
            ChunkInfoData(node.key,
                node.caption,
                node.publisherIcon,
                node.imageUrl,
                node.width,
                node.height,
                node.licenseText,
                node.docId,
                node.bbox,
                node.bboxPageIndex,
                node.bboxDocOssKey)
        } ?: emptyList()
    }

    /**
     * Blank image URLs are dropped; before the first load the result is an empty list.
     */
    fun getAllImgUrls(): List<String> {
        return nodes?.filterIsInstance<ImgNode>()?.map { it.imageUrl }?.filter { it.isNotBlank() } ?: emptyList()
    }

    override fun getItemCount(): Int {
        return nodes?.size ?: 0
    }

    // 根据content内容判断
    override fun getItemId(position: Int): Long {
        // The id is built from the node type, its position and the text hash, then hashed to a
        // Long. The same text at a different index gets a different id, and changed text at the
        // same index gets a new id. Positions with no snapshot fall back to the entry's own id.
        if (position < contentSnapshots.size) {
            val snapshot = contentSnapshots[position]
            // 基于节点类型和内容哈希生成稳定ID
            val stableId = "${snapshot.nodeType}-${snapshot.position}-${snapshot.textHash}"
            return stableId.hashCode().toLong()
        }
        // 回退到 entry 提供的 id
        val node = nodes!![position]
        val entry = getEntry(getNodeViewType(node.javaClass))
        return entry.id(node)
    }

    override fun getItemViewType(position: Int): Int {
        val node = nodes!![position]
        return getNodeViewType(node.javaClass)
    }

    /**
     * Before the first load this returns a new empty list; afterwards it is a read-only view of
     * the current nodes.
     */
    val items: List<Node>
        get() = nodes?.let { Collections.unmodifiableList(it) } ?: ArrayList()

    /**
     * Only exact class matches count, so a subclass of a registered node class maps to 0 and uses
     * the default entry.
     */
    override fun getNodeViewType(node: Class<out Node>): Int {
        val hashCode = node.hashCode()
        return if (entries.indexOfKey(hashCode) > -1) {
            hashCode
        } else {
            0
        }
    }

    /**
     * The view type must come from getNodeViewType; any other nonzero value fails on the !!
     * lookup.
     */
    private fun getEntry(viewType: Int): Entry<Node, Holder> {
        return if (viewType == 0) defaultEntry!! else entries[viewType]!!
    }

    override fun setMarkdown(markwon: Markwon, markdown: String) {
        // 拼接前过滤半截 <refImg> 标签
        val (stableMd, _) = ChatMarkwonAdapter.Companion.stripIncompleteImgTag(markdown)
        // 将列表项中的表格提取出来
        val processedMd = extractTablesFromListItems(stableMd)

        // 设置 ChunkResolver，让 <refImg> 解析能查到 chunkMap 中的数据
        ImgNodeParseContext.resolver = { id -> resolveChunk(id) }
        // The resolver is a shared static that is set only around parse so <refImg> parsing can
        // read this adapter's chunkMap; it is cleared right afterwards.
        val parsedNodes = markwon.parse(processedMd)
        // 解析完立即清理 resolver
        ImgNodeParseContext.resolver = null

        setParsedMarkdown(markwon, parsedNodes)
    }

    /**
     * With the builder default, the reducer returns the document's direct children, and each
     * becomes one row.
     */
    override fun setParsedMarkdown(markwon: Markwon, document: Node) {
        val newList = reducer!!.reduce(document)
        setParsedMarkdown(markwon, newList!!)
    }

    override fun setParsedMarkdown(markwon: Markwon, nodes: List<Node>) {
        logd("setParsedMarkdown: ${nodes.size} nodes, enableContentDiff=$enableContentDiff")
        // 清理表格 entry 的状态
        val tableEntry = getTableEntry()
        // The table entry's state is reset on every update, before any row is rebound against the
        // new list.
        tableEntry?.clear()
        this.markwon = markwon

        // 处理首次加载
        if (historyNodes.isEmpty()) {
            // An empty historyNodes marks a first load. Since history is replaced after each
            // update, an update that yields zero nodes also makes the next call take this
            // full-refresh path.
            this.nodes = nodes
            this.contentSnapshots = generateContentSnapshots(markwon, nodes)
            this.notifyDataSetChanged()
            this.historyNodes.addAll(nodes)
            syncTableCompletionState(nodes)
            return
        }

        // 保存旧的内容快照
        val oldSnapshots = this.contentSnapshots

        // 生成新的内容快照
        val newSnapshots = generateContentSnapshots(markwon, nodes)

        // 更新节点和快照
        this.nodes = nodes
        // Nodes and snapshots are swapped in before any notification, so RecyclerView reads the
        // new data when it queries counts and binds rows.
        this.contentSnapshots = newSnapshots

        // The flag is one-shot: it is reset here, so only the next update after
        // setShouldForceRefresh(true) does a full refresh.
        if (shouldForceRefresh) {
            // 强制刷新整个列表
            this.notifyDataSetChanged()
            shouldForceRefresh = false
            this.historyNodes.clear()
            this.historyNodes.addAll(nodes)
            syncTableCompletionState(nodes)
            return
        }

        // ContentBasedDiffCallback compares the old and new snapshots and dispatches precise
        // insert, remove, move and change events.
        if (enableContentDiff && oldSnapshots.isNotEmpty()) {
            val diffCallback = ContentBasedDiffCallback(oldSnapshots, newSnapshots)
            val result = DiffUtil.calculateDiff(diffCallback)
            result.dispatchUpdatesTo(this)
        } else {
            // 比较新老数据的长度，如果有变化，则包括新增，修改，删除都需要处理
            val prevSize = historyNodes.size
            val nodeSize = nodes.size
            // Example: with 3 history nodes, 5 new nodes inserts 2 rows at 3, and 2 new nodes
            // removes 1 row at 2. With equal counts only the last row is notified, so changes to
            // earlier rows with an unchanged count are not rebound on this path.
            if (prevSize < nodeSize) {
                this.notifyItemRangeInserted(prevSize, nodeSize - prevSize)
            } else if (prevSize > nodeSize) {
                this.notifyItemRangeRemoved(nodeSize, prevSize - nodeSize)
            } else {
                // 刷新
                if (nodeSize > 0) {
                    this.notifyItemChanged(nodeSize - 1)
                }
            }
        }

        // 更新一次历史数据
        this.historyNodes.clear()
        // History is replaced only after notifying, because the size-based path above reads the
        // previous size from it.
        this.historyNodes.addAll(nodes)
        // Table completion is recomputed against the new list after every update path.
        syncTableCompletionState(nodes)
    }

    /**
     * 生成内容快照，用于基于内容的diff比较
     */
    private fun generateContentSnapshots(markwon: Markwon, nodes: List<Node>): List<NodeContentSnapshot> {
        // Every node is rendered to text on each update so the snapshots compare rendered content
        // rather than node identity.
        return nodes.mapIndexed { index, node ->
            val renderedText = markwon.render(node)
            NodeContentSnapshot.fromRenderedText(node, renderedText, index)
        }
    }

    /**
     * Recycling is delegated to the entry that owns this view type.
     */
    override fun onViewRecycled(holder: Holder) {
        super.onViewRecycled(holder)
        getEntry(holder.itemViewType).onViewRecycled(holder)
    }

    /**
     * The inflater is created from the first parent's context and reused for all later holders.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.context)
        }
        val entry = getEntry(viewType)
        return entry.createHolder(this.layoutInflater!!, parent)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val node = nodes!![position]
        val entry: Entry<Node, Holder> = getEntry(getNodeViewType(node.javaClass))

        // 增加紧挨list表格间距处理
        if (node is TableBlock) {
            // A table directly after a BulletList or OrderedList gets a top margin of 0; any other
            // table gets 8dp. The margin is applied only when the layout params support margins.
            val lp = holder.itemView.layoutParams as? ViewGroup.MarginLayoutParams
            if (lp != null) {
                val previousNode = if (position > 0) this.nodes!![position - 1] else null
                val isFollowingList = previousNode is BulletList || previousNode is OrderedList
                lp.topMargin = if (isFollowingList) 0 else 8.dp2px()
            }
        }

        if (entry is EnhancedTableEntry && node is TableBlock) {
            // 判断该 pos 是否流结束
            val isStreamComplete = completedTablePositions.contains(position) || entry.getIsStreamComplete()
            entry.prepareBindComplete(isStreamComplete)
            // titleIndex counts the TableBlocks before this row, the same ordinal
            // refreshTableTitles uses. For [table, para, table] at position 2, it is 1.
            var titleIndex = 0
            for (i in 0 until position) {
                val prevNode = this.nodes!![i]
                if (prevNode is TableBlock) {
                    titleIndex++
                }
            }
            val queueTitle = entry.getTableTitles().getOrNull(titleIndex)

            entry.prepareBindTitle(queueTitle)
            // The cast relies on the table entry creating EnhancedTableEntry.Holder; the callbacks
            // are read at bind time.
            entry.bindHolder(
                this.markwon!!,
                holder as EnhancedTableEntry.Holder,
                node,
                copyCallBack,
                openCallBack,
                downloadCallBack
            )
        } else {
            entry.bindHolder(this.markwon!!, holder, node)
        }
    }

    override fun onBindViewHolder(
        holder: Holder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // 如果有payload，说明只需要局部更新内容，不需要重新创建整个ViewHolder
        if (payloads.isNotEmpty()) {
            // Only the first payload is inspected; any further payloads in the list are ignored.
            val payload = payloads[0]
            if (payload is ContentChangePayload) {
                // 只更新文本内容，保持其他部分不变
                val textView = holder.itemView as? TextView
                if (textView != null) {
                    applyRenderedMarkdownToTextView(textView, payload.newContent)
                } else {
                    // 如果不是TextView，回退到完整重绘
                    super.onBindViewHolder(holder, position, payloads)
                }
            } else if (payload is TitleChangePayload) {
                // 只更新表格标题，不触发表格重建
                val titleTextView = holder.itemView.findViewById<TextView>(R.id.tv_markwon_table_title)
                if (titleTextView != null) {
                    // A null or empty title falls back to the label "表格", and the title view is
                    // made visible either way.
                    val title = if (payload.title.isNullOrEmpty()) "表格" else payload.title
                    titleTextView.text = title
                    titleTextView.visibility = View.VISIBLE
                } else {
                    super.onBindViewHolder(holder, position, payloads)
                }
            } else {
                // 其他类型的payload，回退到完整重绘
                super.onBindViewHolder(holder, position, payloads)
            }
        } else {
            // 没有payload，执行完整的绑定流程
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * Callbacks are handed to each table row as it binds, so setting one later affects only rows
     * bound afterwards.
     */
    private var copyCallBack:ITableCopyCallBack? = null
    private var openCallBack:ITableFullOpenCallBack? = null
    private var downloadCallBack:ITableDownloadCallBack? = null

    fun setCopyCallBack(callBack: ITableCopyCallBack?) {
        copyCallBack = callBack
    }

    fun setOpenCallBack(callBack: ITableFullOpenCallBack?) {
        openCallBack = callBack
    }

    fun setDownloadCallBack(downloadCallBack: ITableDownloadCallBack) {
        this.downloadCallBack = downloadCallBack
    }

    /**
     * 强制刷新标志，当为true时，无论内容是否相同都会刷新列表
     */
    private var shouldForceRefresh: Boolean = false

    /**
     * The flag is consumed and reset by the next setParsedMarkdown that is not a first load.
     */
    fun setShouldForceRefresh(force: Boolean) {
        shouldForceRefresh = force
    }

    /**
     * 历史节点记录，用于对比新老数据的差异
     */
    private val historyNodes: MutableList<Node> = mutableListOf()

    // 获取表格 entry
    fun getTableEntry(): EnhancedTableEntry? {
        // This returns the first EnhancedTableEntry in entries order, the one setParsedMarkdown
        // clears on each update.
        for (i in 0 until entries.size()) {
            val entry = entries.valueAt(i)
            if (entry is EnhancedTableEntry) {
                return entry
            }
        }
        return null
    }

    // 获取图片 entry
    fun getImageEntry(): ChatImageEntry? {
        // This returns the first ChatImageEntry in entries order, or null if none was included.
        for (i in 0 until entries.size()) {
            val entry = entries.valueAt(i)
            if (entry is ChatImageEntry) {
                return entry
            }
        }
        return null
    }

    /**
     * 批量隐藏所有表格的操作按钮
     */
    fun hideTableOperation() {
        // Only the entries' flags are set here; no notify is issued, so visible rows are not
        // rebound by this call.
        for (i in 0 until entries.size()) {
            val entry = entries.valueAt(i)
            if (entry is EnhancedTableEntry) {
                entry.isHideTableOperation(true)
            }
        }
    }

    /**
     * 更新当前引用列表，供外部通过 adapter 读取。
     */
    fun updateReferences(refs: List<MultiSearchItem>) {
        // The field is @Volatile and replaced with a copy, so readers of references see a whole
        // list without locking.
        currentReferences = refs.toList() // 防御性拷贝
    }

    /**
     * 获取当前消息引用列表的只读快照引用。
     */
    val references: List<MultiSearchItem>
        get() = currentReferences

    /**
     * Collects entries keyed by node class hashCode. Because SparseArray.append falls back to put,
     * a second include for the same class replaces the first.
     */
    class BuilderImpl(private val defaultEntry: Entry<Node, Holder>) : Builder {
        private val entries: SparseArray<Entry<Node, Holder>> = SparseArray(3)
        private var reducer: MarkwonReducer? = null
        override fun reducer(reducer: MarkwonReducer): Builder {
            this.reducer = reducer
            return this
        }

        override fun <N : Node> include(node: Class<N>, entry: Entry<in N, out Holder>): Builder {
            // The cast is unchecked; each entry is later called only with nodes of the class it
            // was registered under.
            entries.append(node.hashCode(), entry as Entry<Node, Holder>)
            return this
        }

        override fun build(): MarkwonAdapter {
            if (reducer == null) {
                // Without an explicit reducer, each direct child of the document becomes one row.
                reducer = MarkwonReducer.directChildren()
            }
            return ChatMarkwonAdapter(this.entries, this.defaultEntry, this.reducer)
        }
    }

    companion object {
        private val IMG_INLINE_REGEX = Regex(
            "<refImg>(.*?)</refImg>",
            setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)
        )

        /**
         * The unchecked cast lets one default entry handle any node class that has no registered
         * entry.
         */
        fun builder(defaultEntry: Entry<out Node, out Holder>): Builder {
            return BuilderImpl(defaultEntry as Entry<Node, Holder>)
        }

        /**
         * The default entry's root view is a TextView, which is what the ContentChangePayload
         * partial update needs.
         */
        fun builderTextViewIsRoot(@LayoutRes defaultEntryLayoutResId: Int): Builder {
            val entry = SimpleEntry.createTextViewIsRoot(defaultEntryLayoutResId)
            return builder(entry)
        }

        /**
         * Only the last opening tag is checked, case-insensitively. For
         * "a<refImg>x</refImg>b<refImg>y", the last tag has no close after it, so the result is
         * ("a<refImg>x</refImg>b", "<refImg>y"). If the last tag is closed, the whole text is kept
         * and the second part is "".
         */
        fun stripIncompleteImgTag(markdown: String): Pair<String, String> {
            val start = markdown.lastIndexOf("<refImg>", ignoreCase = true)
            if (start == -1) return markdown to ""               // 无标签
            val closeIdx = markdown.indexOf("</refImg>", start, ignoreCase = true)
            return if (closeIdx == -1)                           // 标签未闭合
                markdown.substring(0, start) to markdown.substring(start)  // 剔除半截
            else
                markdown to ""                                   // 标签已闭合，全部参与
        }
    }
}
