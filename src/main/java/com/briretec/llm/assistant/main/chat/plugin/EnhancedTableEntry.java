/*
 * Renders a GFM table block as an Android TableLayout inside a Markwon recycler adapter, with
 * copy, download and full-screen buttons on each table. bindHolder parses each TableBlock once and
 * caches it, then measures column widths, fills cells and applies the border drawables. Each
 * Holder keeps the Table it last drew as a view tag, so rebinding the same block skips the
 * rebuild. The flag from prepareBindComplete and the title from prepareBindTitle are one-shot: set
 * them before bindHolder, which uses them and then resets them. The button handlers turn the table
 * back into Markdown by walking the commonmark AST of the block the holder last rebuilt.
 */
package com.briretec.llm.assistant.main.chat.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Px;
import androidx.annotation.VisibleForTesting;

import com.briretec.llm.assistant.main.R;
import com.briretec.llm.assistant.main.chat.callback.ITableCopyCallBack;
import com.briretec.llm.assistant.main.chat.callback.ITableDownloadCallBack;
import com.briretec.llm.assistant.main.chat.callback.ITableFullOpenCallBack;
import com.briretec.llm.assistant.main.chat.model.ChatPagerModeEnum;
import com.briretec.llm.assistant.main.network.model.MultiSearchItem;
import com.briretec.llm.assistant.main.utils.DeviceUtilsKt;
import com.briretec.llm.assistant.main.utils.MarkdownReferenceChunkUtils;
import com.briretec.llm.assistant.main.utils.TableImageUtils;

import io.noties.markwon.Markwon;
import io.noties.markwon.ext.tables.Table;
import io.noties.markwon.recycler.MarkwonAdapter;
import io.noties.markwon.recycler.table.TableEntryPlugin;
import io.noties.markwon.recycler.table.TableEntryTheme;
import io.noties.markwon.utils.NoCopySpannableFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.commonmark.ext.gfm.tables.TableBlock;
import org.commonmark.node.Code;
import org.commonmark.node.Emphasis;
import org.commonmark.node.HardLineBreak;
import org.commonmark.node.Node;
import org.commonmark.node.SoftLineBreak;
import org.commonmark.node.StrongEmphasis;
import org.commonmark.node.Text;

/**
 * 增强版表格视图，同时支持复制和下载功能
 */
public class EnhancedTableEntry extends MarkwonAdapter.Entry<TableBlock, EnhancedTableEntry.Holder> {

    /**
     * Layout inflated for each holder; bindHolder also uses this id as the tag key that records
     * which Table a TableLayout currently shows.
     */
    private final int tableLayoutResId;
    /**
     * Zero means the inflated table layout root must itself be the TableLayout; any other value is
     * looked up inside that root.
     */
    private final int tableIdRes;
    private final int textLayoutResId;
    /**
     * Layout inflated once per table cell; textIdRes picks the TextView inside it, or zero if the
     * root is the TextView.
     */
    private final int textIdRes;
    /**
     * Passed to every created holder through setIsRecyclable.
     */
    private final boolean isRecyclable;
    /**
     * When true, textGravity adds CENTER_VERTICAL to the cell gravity.
     */
    private final boolean cellTextCenterVertical;

    /**
     * Created on first use from the context of the first table that needs new cells, then reused
     * for all later cells.
     */
    private LayoutInflater inflater;

    /**
     * Cache of parsed tables per block, emptied by clear(); returning the same Table object on a
     * rebind is what lets bindHolder's tag check skip a rebuild.
     */
    private final Map<TableBlock, Table> map = new HashMap<>(3);
    private List<MultiSearchItem> mQuoteList;

    /**
     * One-shot flag read by the next bindHolder (enabled versus dimmed buttons) and reset to false
     * there.
     */
    private boolean isCurrentBindComplete = false; // 是否当前流式输出对话已经渲染完成

    // 标记当前流式输出是否已经渲染完成
    private boolean isStreamComplete = false;

    /**
     * In SELECT_MODE, bindHolder takes another 29dp off the width it spreads columns over.
     */
    private ChatPagerModeEnum mChatPagerModeEnum = ChatPagerModeEnum.NORMAL_MODE;
    /**
     * When set, bindHolder hides the buttons, but only on a bind that actually rebuilds the table.
     */
    private boolean isHideTableOperation = false; // 是否是隐藏操作按钮

    /**
     * Replaced by setTableTitles with the caller's list itself, not a copy.
     */
    private List<String> tableTitles = new ArrayList<>(); // 当前页面ai生成的表格标题数

    /**
     * One-shot title used by the next bindHolder and then cleared, so a later bind without
     * prepareBindTitle shows the default title.
     */
    private String currentBindTitle = null;


    /**
     * Mutable builder; both layout ids start at zero and must be set before build(), while both
     * boolean options default to true.
     */
    public static class BuilderImpl implements Builder {
        private int tableLayoutResId;
        private int tableIdRes;
        private int textLayoutResId;
        private int textIdRes;
        private boolean cellTextCenterVertical = true;
        private boolean isRecyclable = true;

        @NonNull
        @Override
        public Builder tableLayout(
                @LayoutRes int tableLayoutResId,
                @IdRes int tableIdRes) {
            this.tableLayoutResId = tableLayoutResId;
            this.tableIdRes = tableIdRes;
            return this;
        }

        /**
         * Setting the id to zero tells the Holder that the inflated root is the TableLayout.
         */
        @NonNull
        @Override
        public Builder tableLayoutIsRoot(@LayoutRes int tableLayoutResId) {
            this.tableLayoutResId = tableLayoutResId;
            this.tableIdRes = 0;
            return this;
        }

        @NonNull
        @Override
        public Builder textLayout(@LayoutRes int textLayoutResId,
                                  @IdRes int textIdRes) {
            this.textLayoutResId = textLayoutResId;
            this.textIdRes = textIdRes;
            return this;
        }

        /**
         * Setting the id to zero tells ensureTextView that the inflated cell root is the TextView.
         */
        @NonNull
        @Override
        public Builder textLayoutIsRoot(@LayoutRes int textLayoutResId) {
            this.textLayoutResId = textLayoutResId;
            this.textIdRes = 0;
            return this;
        }

        @NonNull
        @Override
        public Builder cellTextCenterVertical(boolean cellTextCenterVertical) {
            this.cellTextCenterVertical = cellTextCenterVertical;
            return this;
        }

        @NonNull
        @Override
        public Builder isRecyclable(boolean isRecyclable) {
            this.isRecyclable = isRecyclable;
            return this;
        }

        /**
         * Checks only the two layout ids; the view ids may stay zero, which selects the root view.
         */
        @NonNull
        @Override
        public EnhancedTableEntry build() {

            if (tableLayoutResId == 0) {
                throw new IllegalStateException("`tableLayoutResId` argument is required");
            }

            if (textLayoutResId == 0) {
                throw new IllegalStateException("`textLayoutResId` argument is required");
            }

            return new EnhancedTableEntry(
                    tableLayoutResId,
                    tableIdRes,
                    textLayoutResId,
                    textIdRes,
                    isRecyclable,
                    cellTextCenterVertical);
        }
    }


    /**
     * Configuration surface that create() hands to a BuilderConfigure before it calls build().
     */
    public interface Builder {

        @NonNull
        Builder isRecyclable(boolean isRecyclable);

        @NonNull
        Builder tableLayout(@LayoutRes int layoutResId, @IdRes int textViewIdRes);

        @NonNull
        Builder tableLayoutIsRoot(@LayoutRes int layoutResId);

        @NonNull
        Builder textLayout(@LayoutRes int layoutResId, @IdRes int textViewIdRes);

        @NonNull
        Builder textLayoutIsRoot(@LayoutRes int layoutResId);

        @NonNull
        Builder cellTextCenterVertical(boolean cellTextCenterVertical);

        @NonNull
        EnhancedTableEntry build();
    }

    public interface BuilderConfigure {
        void configure(@NonNull Builder builder);
    }


    @NonNull
    public static Builder builder() {
        return new BuilderImpl();
    }

    /**
     * Makes a fresh builder, lets the caller configure it, then builds; build() throws
     * IllegalStateException if a layout id was not set.
     */
    @NonNull
    public static EnhancedTableEntry create(@NonNull BuilderConfigure configure) {
        final Builder builder = builder();
        configure.configure(builder);
        return builder.build();
    }

    /**
     * Converts density-independent pixels with the display density, e.g. 8dp at density 2.75 gives
     * 22.0px.
     */
    private float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Trims a recycled layout to the current table's size. Example: with 5 rows of 4 cells and a
     * new 3x2 table, rows 3 and 4 are removed, then cells 2 and 3 in each remaining row; every
     * child must be a TableRow.
     */
    @VisibleForTesting
    public static void removeUnused(
            @NonNull TableLayout layout,
            int rowsSet,
            int columnsSet) {

        // if we have more rows -> remove them (we DO have more rows)
        final int rowsCurrent = layout.getChildCount();
        // removeViews(start, count) drops the tail, from index rowsSet to the end.
        if (rowsCurrent > rowsSet) {
            layout.removeViews(rowsSet, rowsCurrent - rowsSet);
        }

        // remove overfilling columns
        for (int i = 0; i < rowsSet; i++) {
            // Only rows that survive trimming are visited, so rowsSet must not exceed the child
            // count.
            final TableRow row = (TableRow) layout.getChildAt(i);
            final int columnsCurrent = row.getChildCount();
            if (columnsCurrent > columnsSet) {
                row.removeViews(columnsSet, columnsCurrent - columnsSet);
            }
        }
    }


    @SuppressLint("RtlHardcoded")
    @VisibleForTesting
    public static int textGravity(@NonNull Table.Alignment alignment, boolean cellTextCenterVertical) {
        // cell text is always left aligned, whatever the column alignment
        alignment.ordinal();
        // The result does not depend on the column alignment: it is LEFT, or LEFT|CENTER_VERTICAL
        // when the flag is set.
        int gravity = Gravity.LEFT;

        if (cellTextCenterVertical) {
            gravity |= Gravity.CENTER_VERTICAL;
        }

        return gravity;
    }

    /**
     * Resets the parse cache and the per-stream and per-bind state; titles, select mode and the
     * hide flag are kept.
     */
    @Override
    public void clear() {
        map.clear();
        this.isStreamComplete = false;
        this.isCurrentBindComplete = false;
        currentBindTitle = null;
    }

    public void setStreamComplete(boolean streamComplete) {
        this.isStreamComplete = streamComplete;
    }

    public boolean getIsStreamComplete() {
        return this.isStreamComplete;
    }

    /**
     * Must be called just before bindHolder for the item it concerns, because bindHolder resets
     * the flag after reading it.
     */
    public void prepareBindComplete(boolean currentBindComplete) {
        this.isCurrentBindComplete = currentBindComplete;
    }

    public void prepareBindTitle(String title) {
        this.currentBindTitle = title;
    }

    public void setQuoteList(List<MultiSearchItem> quoteList) {
        mQuoteList = quoteList;
    }

    public ChatPagerModeEnum getSelectMode() {
        return mChatPagerModeEnum;
    }

    public void setSelectMode(ChatPagerModeEnum pagerModeEnum) {
        mChatPagerModeEnum = pagerModeEnum;
    }

    public List<String> getTableTitles() {
        return tableTitles;
    }

    /**
     * Returns true when the stored titles changed. Null empties the current list in place (false
     * if it was already empty). A non-null list with different content becomes the stored list;
     * e.g. [a, b] against [a, b] returns false and keeps the old list.
     */
    public boolean setTableTitles(List<String> titles) {
        if (null == titles) {
            if (tableTitles.isEmpty()) {
                return false;
            }
            tableTitles.clear();
            return true;
        } else if (!isSameContent(this.tableTitles, titles)) {
            this.tableTitles = titles;
            return true;
        }
        return false;
    }

    /**
     * Compares element by element with nulls counted equal to each other, after a size check that
     * catches lists of different length.
     */
    private boolean isSameContent(List<String> list1, List<String> list2) {
        if (list1.size() != list2.size()) {
            return false;
        }
        for (int i = 0; i < list1.size(); i++) {
            String str1 = list1.get(i);
            String str2 = list2.get(i);
            if ((str1 == null) ? (str2 != null) : !str1.equals(str2)) {
                return false;
            }
        }
        return true;
    }

    public void isHideTableOperation(boolean hideTableOperation) {
        this.isHideTableOperation = hideTableOperation;
    }

    /**
     * Attaches the callbacks to the holder on every call, even when the table itself is not
     * rebuilt, then runs the normal bind.
     */
    public void bindHolder(@NonNull Markwon markwon, @NonNull Holder holder, @NonNull TableBlock node, ITableCopyCallBack copyCallBack, ITableFullOpenCallBack openTableFullCallBack,  ITableDownloadCallBack downloadCallBack) {
        holder.setCopyCallBack(copyCallBack);
        holder.setOpenTableFullCallBack(openTableFullCallBack);
        holder.setDownloadCallBack(downloadCallBack);
        bindHolder(markwon, holder, node);
    }

    /**
     * Inflates without attaching to the parent; the RecyclerView adds the item view itself.
     */
    @NonNull
    @Override
    public EnhancedTableEntry.Holder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new EnhancedTableEntry.Holder(
                isRecyclable,
                tableIdRes,
                inflater.inflate(tableLayoutResId, parent, false));
    }

    /**
     * Parses the block or takes it from the cache, updates button state and title, and returns
     * early if the holder already shows this Table. Otherwise it rebuilds: it wires the buttons,
     * measures and widens the columns, fills every cell and row background, and trims leftover
     * views.
     */
    @Override
    public void bindHolder(@NonNull Markwon markwon, @NonNull Holder holder, @NonNull TableBlock node) {
        // Cached per node so that repeated binds during streaming reuse one Table object for the
        // same block.
        Table table = map.get(node);
        if (table == null) {
            table = Table.parse(markwon, node);
            map.put(node, table);
        }
        // Button state and title below are applied on every bind, before the early return, so they
        // update even for unchanged tables.
        final TableLayout tableLayout = holder.tableLayout;

        // 设置按钮状态
        if (this.isCurrentBindComplete) {
            // 显示按钮
            holder.showButtons();
        } else {
            // 隐藏按钮
            holder.hideToolbarButtons();
        }
        // reset
        this.isCurrentBindComplete = false;
        // Applied every bind; null or empty shows the default title through Holder.setTitle.
        holder.setTitle(this.currentBindTitle);
        currentBindTitle = null;

        // if we have a table that had been previously set -> just return
        if (table == null || table == tableLayout.getTag(tableLayoutResId)) {
            // Reached when this holder already shows this exact Table object, so the views,
            // listeners and widths from the earlier bind are still valid.
            return;
        }

        // The tag is set before filling, so a later bind with the same Table takes the early
        // return.
        tableLayout.setTag(tableLayoutResId, table);

        // The holder's Markdown conversion reads the AST from this block, and it is set in the
        // same step that wires the listeners, so a click always converts the table those listeners
        // hold.
        holder.setTableBlock(node);
        holder.setupCopyButton(table);
        holder.setupDownloadButton(table);
        holder.setFullScreenButton(table);

        if (this.isHideTableOperation) {
            holder.hideOperation();
        }


        // Throws if TableEntryPlugin was not registered with this Markwon instance, because the
        // border, padding and row colors come from its theme.
        final TableEntryPlugin plugin =
                markwon.getPlugin(TableEntryPlugin.class);

        if (plugin == null) {
            throw new IllegalStateException("No TableEntryPlugin is found. Make sure that it is _used_ whilst configuring Markwon instance");
        }

        final TableEntryTheme theme = plugin.theme();

        // Creates row 0 and cell 0 if they are missing, so a TextView paint is always available
        // for the theme and for measuring, even for an empty table.
        final TextView sample = ensureTextView(tableLayout, 0, 0);
        final int tableBorderWidth = theme.tableBorderWidth(sample.getPaint());
        final int tableBorderColor = theme.tableBorderColor(sample.getPaint());
        final int tableCellPadding = theme.tableCellPadding();


        final List<Table.Row> rows = table.rows();

        final int rowsSize = rows.size();
        final int columnsSize;

        if (rowsSize > 0) {
            // The first row's column count sets the table width; rows with fewer columns are
            // skipped when measuring.
            columnsSize = rows.get(0).columns().size();
        } else {
            columnsSize = 0;
        }

        final int[] columnWidths = new int[columnsSize];


        // Step 1: Measure the natural width of each column's content
        if (columnsSize > 0) {
            // This is the sample cell's own paint, so its fake-bold setting is saved here and
            // restored after measuring.
            Paint tempPaint = sample.getPaint();
            // The sample cell's min and max width clamp each measured cell; a max of
            // Integer.MAX_VALUE counts as no limit.
            int minContentWidthPx = sample.getMinimumWidth();
            int maxContentWidthPx = sample.getMaxWidth();

            boolean originalBoldSetting = tempPaint.isFakeBoldText();

            // Each column ends at the widest content over all rows, header rows measured in bold.
            for (int i = 0; i < rowsSize; i++) {
                final Table.Row row = rows.get(i);
                tempPaint.setFakeBoldText(row.header()); // Set bold for measurement if it's a header row
                final List<Table.Column> columns = row.columns();

                for (int j = 0; j < columnsSize; j++) {
                    if (j < columns.size()) { // Check if this column exists for this row
                        final Table.Column column = columns.get(j);
                        CharSequence cellContent = column.content();
                        // Plain text width plus padding on both sides, e.g. "Price" measuring
                        // 40.3px with 8px padding gives ceil(40.3) + 16 = 57px.
                        int natural = (int) Math.ceil(tempPaint.measureText(cellContent != null ? cellContent.toString() : "")) + (tableCellPadding * 2);

                        if (minContentWidthPx > 0) natural = Math.max(natural, minContentWidthPx);
                        if (maxContentWidthPx > 0 && maxContentWidthPx != Integer.MAX_VALUE)
                            natural = Math.min(natural, maxContentWidthPx);

                        if (natural > columnWidths[j]) {
                            columnWidths[j] = natural;
                        }
                    }
                }
            }
            tempPaint.setFakeBoldText(originalBoldSetting); // Restore original bold setting
            int totalNatural = 0;
            for (int width : columnWidths) {
                totalNatural += width;
            }

            // Step 2: Get the available width and calculate extra space
            int mTargetAdaptiveWidth = 0;
            if (mChatPagerModeEnum == ChatPagerModeEnum.SELECT_MODE) {
                mTargetAdaptiveWidth = DeviceUtilsKt.dp2px(29);
            }
            // Usable width is the screen minus 42dp, minus 29dp more in select mode; e.g. 1080px
            // at density 3 gives 1080 - 126 = 954px, or 867px in select mode.
            int adaptiveWidth = DeviceUtilsKt.getScreenWidth() - DeviceUtilsKt.dp2px(42) - mTargetAdaptiveWidth;

            // Only narrower tables are widened, by an equal share per column; e.g. 954 available,
            // 601 natural over 3 columns adds 117px each and leaves 2px unused. Wider tables keep
            // their natural widths.
            if (totalNatural < adaptiveWidth) {
                // Step 3: Distribute the extra space evenly among columns
                int extraSpacePerColumn = (adaptiveWidth - totalNatural) / columnsSize;
                if (extraSpacePerColumn > 0) {
                    for (int i = 0; i < columnsSize; i++) {
                        columnWidths[i] += extraSpacePerColumn;
                    }
                }
            }
        }

        // Step 4: Iterate through rows and apply column widths and content
        for (int row = 0; row < rowsSize; row++) {
            final Table.Row rowNode = rows.get(row);
            // Creates the row when the recycled layout has fewer rows than the table.
            final TableRow tableRow = ensureRow(tableLayout, row);
            final int columnsCurrent = rowNode.columns().size();


            for (int column = 0; column < columnsSize; column++) {
                final Table.Column columnNode = rowNode.columns().get(column);
                final TextView textView = ensureTextView(tableLayout, row, column);

                // Apply calculated width to the cell's LayoutParams
                if (columnsCurrent > column) {
                    ViewGroup.LayoutParams lp = textView.getLayoutParams();
                    if (lp != null) {
                        lp.width = columnWidths[column];
                        textView.setLayoutParams(lp);
                    }
                }

                // Text alignment
                final int gravity = textGravity(columnNode.alignment(), cellTextCenterVertical);
                textView.setGravity(gravity);
                final TextPaint paint = textView.getPaint();
                // Set on every cell because recycled cells may have been bold header cells before.
                paint.setFakeBoldText(rowNode.header());
                // With zero padding in the theme, the cell keeps the padding from its layout.
                if (tableCellPadding > 0) {
                    textView.setPadding(
                            tableCellPadding,
                            tableCellPadding,
                            tableCellPadding,
                            tableCellPadding
                    );
                }

                // 渲染，根据类型决定右边框
                ensureTableCellBorder(textView, tableBorderWidth, tableBorderColor, column == columnsSize - 1);

                // The cell's right border is dropped on the last column, where
                // ensureTableCellBorder clears the background; the content is then rendered
                // through Markwon.
                markwon.setParsedMarkdown(textView, columnNode.content());
            }

            // 行渲染，根据类型决定是否显示下边框
            final boolean isLastRow = row == rowsSize - 1;
            // Header rows use the header color and every body row the even-row color; every row
            // except the last gets a bottom border. Rows and cells beyond this table's size are
            // then removed.
            ensureTableRowBackground(tableRow, rowNode.header() ? theme.tableHeaderRowBackgroundColor() : theme.tableEvenRowBackgroundColor(), tableBorderWidth, tableBorderColor, !isLastRow);
        }
        // 移除超出的行和列...
        removeUnused(tableLayout, rowsSize, columnsSize);
    }

    public EnhancedTableEntry(
            @LayoutRes int tableLayoutResId,
            @IdRes int tableIdRes,
            @LayoutRes int textLayoutResId,
            @IdRes int textIdRes,
            boolean isRecyclable,
            boolean cellTextCenterVertical) {
        this.tableLayoutResId = tableLayoutResId;
        this.tableIdRes = tableIdRes;
        this.textLayoutResId = textLayoutResId;
        this.textIdRes = textIdRes;
        this.isRecyclable = isRecyclable;
        this.cellTextCenterVertical = cellTextCenterVertical;
    }

    /**
     * Appends rows until the index exists, e.g. with 1 row present and row 3 asked for, 3 new rows
     * are added.
     */
    @NonNull
    private TableRow ensureRow(@NonNull TableLayout tableLayout, int row) {

        final int rowsCurrent = tableLayout.getChildCount();
        if (row >= rowsCurrent) {
            final Context context = tableLayout.getContext();
            final int size = row - rowsCurrent + 1;
            // let's create row manually here
            for (int i = 0; i < size; i++) {
                tableLayout.addView(new TableRow(context));
            }
        }

        return (TableRow) tableLayout.getChildAt(row);
    }

    @NonNull
    private TextView ensureTextView(@NonNull TableLayout tableLayout, int row, int column) {
        final ViewGroup tableRow = ensureRow(tableLayout, row);

        final int columnsCurrent = tableRow.getChildCount();
        if (column >= columnsCurrent) {

            // reuse inflater while we inflate row
            final LayoutInflater inflater = ensureInflater(tableLayout.getContext());

            // Only the first newly created cell is checked, with descriptive errors; later cells
            // come from the same layout and are cast without checks.
            boolean usedGivenTextResIdAsRoot = false;

            // let's create cell manually here
            final int size = column - columnsCurrent + 1;
            // Adds cells up to the requested index, e.g. with 2 cells present and column 4 asked
            // for, 3 cells are inflated.
            for (int i = 0; i < size; i++) {
                final View view = inflater.inflate(textLayoutResId, tableRow, false);

                final ViewGroup.LayoutParams lp = view.getLayoutParams();
                // Cells take the full row height, so the backgrounds and borders of shorter cells
                // line up with the tallest cell in the row.
                if (lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }

                // Width will be set later in the loop for each cell based on column calculations.

                final TextView textView;
                if (!usedGivenTextResIdAsRoot) {
                    usedGivenTextResIdAsRoot = true;
                    if (textIdRes == 0) {
                        // let's check if root view can be casted as TextView instance
                        if (view instanceof TextView) {
                            // The root is the TextView itself, as textIdRes = 0 requires.
                            textView = (TextView) view;
                        } else {
                            final String layoutResName = tableLayout.getContext().getResources().getResourceName(textLayoutResId);
                            throw new IllegalStateException(
                                    String.format("textLayoutResId(R.layout.%s) has other than TextView root view." +
                                                    " Specify TextView ID explicitly",
                                            layoutResName));
                        }
                    } else {
                        textView = view.findViewById(textIdRes);
                        if (textView == null) {
                            final Resources resources = tableLayout.getContext().getResources();
                            final String layoutResName = resources.getResourceName(textLayoutResId);
                            final String idResName = resources.getResourceName(textIdRes);
                            throw new NullPointerException(
                                    String.format("textLayoutResId(R.layout.%s) has no TextView found by id(R.id.%s): %s",
                                            layoutResName, idResName, view));
                        }
                    }
                } else {
                    if (textIdRes == 0) {
                        textView = (TextView) view;
                    } else {
                        textView = view.findViewById(textIdRes);
                    }
                }

                // Lets the TextView keep the Spannable that Markwon sets instead of copying it.
                textView.setSpannableFactory(NoCopySpannableFactory.getInstance());
                tableRow.addView(textView);
            }
        }

        final View view = tableRow.getChildAt(column);
        final TextView textView;
        // Reads the cell with the same id rule used when it was created.
        if (textIdRes == 0) {
            textView = (TextView) view;
        } else {
            textView = view.findViewById(textIdRes);
        }

        return textView;
    }

    /**
     * Cached after the first call, so later calls ignore their context argument.
     */
    @NonNull
    private LayoutInflater ensureInflater(@NonNull Context context) {
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        return inflater;
    }

    /**
     * Reuses the row's existing TableBorderDrawable when there is one, otherwise installs a new
     * one. From the calls in this class, setBorderSides takes (right, bottom), so rows get only a
     * bottom border, and only when hasBottomBorder is true.
     */
    private void ensureTableRowBackground(
            @NonNull TableRow tableRow,
            @ColorInt int backgroundColor,
            @Px int borderWidth,
            @ColorInt int borderColor,
            boolean hasBottomBorder) {
        TableBorderDrawable drawable;
        final Drawable original = tableRow.getBackground();
        if (!(original instanceof TableBorderDrawable)) {
            drawable = new TableBorderDrawable();
            tableRow.setBackground(drawable);
        } else {
            drawable = (TableBorderDrawable) original;
        }
        drawable.setBackgroundColor(backgroundColor);
        drawable.update(
                borderWidth,
                borderColor);

        drawable.setBorderSides(false, hasBottomBorder);
        drawable.setBottomCornerRadii(0, 0);
    }

    /**
     * Cells get only a right border, used as the column divider; the last column or a zero border
     * width clears the background entirely, so the row background shows through.
     */
    private void ensureTableCellBorder(
            @NonNull View cell,
            @Px int borderWidth,
            @ColorInt int borderColor,
            boolean isRightColumn) {
        if (borderWidth == 0 || isRightColumn) {
            cell.setBackground(null);
            return;
        }

        TableBorderDrawable drawable;
        final Drawable original = cell.getBackground();
        if (!(original instanceof TableBorderDrawable)) {
            drawable = new TableBorderDrawable();
            cell.setBackground(drawable);
        } else {
            drawable = (TableBorderDrawable) original;
        }
        drawable.update(borderWidth, borderColor);

        drawable.setBorderSides(true, false);
        drawable.setBottomCornerRadii(0, 0);
    }

    /**
     * Draws a full cell border: right unless it is the last column, bottom unless it is the last
     * row, and an 8dp bottom corner radius on the outer cells of the last row, e.g. the left
     * corner only for the first column.
     */
    private void ensureTableBorderBackground(@NonNull View cell, @Px int borderWidth, @ColorInt int borderColor, boolean isLeftColumn, boolean isRightColumn, boolean isLastRow) {

        if (borderWidth == 0) {
            cell.setBackground(null);
            return;
        }

        TableBorderDrawable drawable;
        final Drawable original = cell.getBackground();
        if (!(original instanceof TableBorderDrawable)) {
            drawable = new TableBorderDrawable();
            cell.setBackground(drawable);
        } else {
            drawable = (TableBorderDrawable) original;
        }
        drawable.update(borderWidth, borderColor);

        drawable.setBorderSides(!isRightColumn, !isLastRow);

        // 最后一行的外侧单元格使用底部圆角
        if (isLastRow) {
            float cornerRadius = dpToPx(cell.getContext(), 8);
            drawable.setBottomCornerRadii(
                    isLeftColumn ? cornerRadius : 0,
                    isRightColumn ? cornerRadius : 0
            );
        } else {
            drawable.setBottomCornerRadii(0, 0);
        }
    }

    /**
     * Finds the TableLayout and the optional title and button views by fixed ids; any of those
     * four may be missing from the layout, so every use checks for null.
     */
    public static class Holder extends MarkwonAdapter.Holder {

        private final TableLayout tableLayout;

        private final View ivCopy;
        private final View ivDownload;
        private final View ivFullScreen;
        private final TextView tvTitle;
        private TableBlock currentTableBlock;
        private ITableCopyCallBack copyCallBack;
        private ITableFullOpenCallBack openTableFullCallBack;
        private ITableDownloadCallBack downloadCallBack;

        /**
         * With tableIdRes zero the item view must be a TableLayout, otherwise this throws
         * IllegalStateException.
         */
        public Holder(boolean isRecyclable, @IdRes int tableIdRes, @NonNull View itemView) {
            super(itemView);

            setIsRecyclable(isRecyclable);

            final TableLayout tableLayout;
            if (tableIdRes == 0) {
                // let's see whether we have `itemView` as TableLayout
                if (itemView instanceof TableLayout) {
                    tableLayout = (TableLayout) itemView;
                } else {
                    throw new IllegalStateException("Root view is not TableLayout." +
                            " Please provide TableLayout ID explicitly");
                }
            } else {
                tableLayout = requireView(tableIdRes);
            }
            this.tableLayout = tableLayout;


            this.ivCopy = itemView.findViewById(R.id.iv_markwon_copy);
            this.ivDownload = itemView.findViewById(R.id.iv_markwon_down);
            this.ivFullScreen = itemView.findViewById(R.id.iv_markwon_full_screen);
            this.tvTitle = itemView.findViewById(R.id.tv_markwon_table_title);
        }

        /**
         * INVISIBLE keeps the buttons' space in the layout, so the title row does not shift.
         */
        public void hideOperation() {
            if (ivCopy != null) ivCopy.setVisibility(View.INVISIBLE);
            if (ivDownload != null) ivDownload.setVisibility(View.INVISIBLE);
            if (ivFullScreen != null) ivFullScreen.setVisibility(View.INVISIBLE);
        }

        /**
         * Applied at once during binding: the buttons are dimmed to half alpha and ignore taps
         * while content is still streaming.
         */
        public void hideToolbarButtons() {
            if (ivCopy != null) {
                ivCopy.setAlpha(0.5f);
                ivCopy.setEnabled(false);
            }
            if (ivDownload != null) {
                ivDownload.setAlpha(0.5f);
                ivDownload.setEnabled(false);
            }
            if (ivFullScreen != null) {
                ivFullScreen.setAlpha(0.5f);
                ivFullScreen.setEnabled(false);
            }
        }

        /**
         * Enabling is posted to the view's message queue, so it runs after the current bind; a
         * hideToolbarButtons call made synchronously afterwards is undone by the queued enable.
         */
        public void showButtons() {
            itemView.post(this::enableToolbarButtons);
        }

        // 启用按钮的方法
        private void enableToolbarButtons() {
            if (ivCopy != null) {
                ivCopy.setAlpha(1.0f);
                ivCopy.setEnabled(true);
            }
            if (ivDownload != null) {
                ivDownload.setAlpha(1.0f);
                ivDownload.setEnabled(true);
            }
            if (ivFullScreen != null) {
                ivFullScreen.setAlpha(1.0f);
                ivFullScreen.setEnabled(true);
            }
        }

        public void setCopyCallBack(ITableCopyCallBack copyCallBack) {
            this.copyCallBack = copyCallBack;
        }

        public void setOpenTableFullCallBack(ITableFullOpenCallBack openTableFullCallBack) {
            this.openTableFullCallBack = openTableFullCallBack;
        }

        public void setDownloadCallBack(ITableDownloadCallBack downloadCallBack) {
            this.downloadCallBack = downloadCallBack;
        }

        public void setTableBlock(TableBlock tableBlock) {
            this.currentTableBlock = tableBlock;
        }

        /**
         * Falls back to the default title "表格" for null or empty input; does nothing if the layout
         * has no title view.
         */
        public void setTitle(String title) {
            if (this.tvTitle == null) {
                return;
            }
            if (title == null || title.isEmpty()) {
                this.tvTitle.setText("表格");
            } else {
                this.tvTitle.setText(title);
            }
        }

        /**
         * The listener captures this Table; it is replaced only when bindHolder rebuilds for a
         * different Table.
         */
        public void setupCopyButton(Table table) {
            if (ivCopy != null) {
                ivCopy.setOnClickListener(v -> handleCopyClick(table, v));
            }
        }

        public void setupDownloadButton(Table table) {
            if (ivDownload != null) {
                ivDownload.setOnClickListener(v -> handleDownloadClick(table, v));
            }
        }
        public void setFullScreenButton(Table table) {
            if (ivFullScreen != null) {
                ivFullScreen.setOnClickListener(v -> handleFullScreenClick(table, v));
            }
        }

        /**
         * Does nothing without a callback; the title passed is the current title text, or the
         * default when there is no title view.
         */
        private void handleFullScreenClick(Table table, View view) {
            // 这里可以实现打开 Table 全屏的逻辑
            if (this.openTableFullCallBack != null) {
                String markdown = convertTableToMarkdown(table);
                this.openTableFullCallBack.open(markdown, tvTitle != null ? tvTitle.getText().toString() : "表格");
            }
        }


        private void handleCopyClick(Table table, View view) {
            copyTableToClipboard(view.getContext(), table);
        }
        
        /**
         * The Markdown is always handed to TableImageUtils, with a null third argument and an
         * empty list; the optional callback is called afterwards with the raw Table.
         */
        private void handleDownloadClick(Table table, View view) {
            String markdown = convertTableToMarkdown(table);
            TableImageUtils.INSTANCE.downloadMarkData(view.getContext(), markdown, null, Collections.emptyList());
            if (this.downloadCallBack != null) {
                this.downloadCallBack.download(table);
            }
        }

        /**
         * Converts the table, passes it through MarkdownReferenceChunkUtils.restoreContent and
         * gives the result to the copy callback; without a callback nothing visible happens. Any
         * exception shows a "复制失败" toast, and a null table shows "表格数据为空".
         */
        private void copyTableToClipboard(Context context, Table table) {
            if (table == null) {
                Toast.makeText(context, "表格数据为空", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                String markdown = convertTableToMarkdown(table);
                // 反操作
                markdown = MarkdownReferenceChunkUtils.restoreContent(markdown);
                if (this.copyCallBack != null) {
                    this.copyCallBack.copyTableContent(markdown);
                }
            } catch (Exception e) {
                Toast.makeText(context, "复制失败", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        private String convertTableToMarkdown(Table table) {
            // 1. 获取文本表格数据
            StringBuilder markdownBuilder = new StringBuilder();
            // Returns "" for a table with no rows, so no header or alignment line is written.
            List<Table.Row> rows = table.rows();
            if (rows == null || rows.isEmpty()) return "";

            // 2. 获取AST节点集合
            // 注意：这里的转换可能比较脆弱，依赖 CommonMark 和 GFM Table 的 AST 结构
            List<List<Node>> rowsCellNodes = buildAstCellMatrix(currentTableBlock);

            // Pairs row i of the parsed Table with row i of the AST matrix; cells the AST lacks
            // fall back to the displayed text. Example output: "| A | B |\n| --- | :---: |\n| 1 |
            // 2 |\n" for a center-aligned column B.
            for (int i = 0; i < rows.size(); i++) {
                Table.Row row = rows.get(i); // 获取 Markwon 行节点
                List<Table.Column> columns = row.columns(); // 获取 Markwon 列节点
                List<Node> cellNodes;
                // A row missing from the AST, or a null currentTableBlock, makes every cell in
                // that row use the Spanned fallback.
                if (i < rowsCellNodes.size()) {
                    cellNodes = rowsCellNodes.get(i);
                } else {
                    cellNodes = Collections.emptyList();
                }

                // Start table row
                markdownBuilder.append("|");

                // Process each cell in the row
                for (int j = 0; j < columns.size(); j++) {
                    String cellText;
                    if (j < cellNodes.size()) {
                        // 提取ast节点的文本
                        cellText = extractMarkdownFromAstCell(cellNodes.get(j));
                    } else {
                        // 兜底方案
                        Table.Column cell = columns.get(j);
                        cellText = extractTextFromSpanned(cell.content());
                    }
                    // Add cell content surrounded by spaces for readability
                    markdownBuilder.append(" ").append(cellText).append(" |");
                }
                markdownBuilder.append("\n"); // End table row line

                // Add alignment row after the header row
                if (row.header()) {
                    markdownBuilder.append("|");
                    for (Table.Column column : columns) {
                        // LEFT and NONE alignments both become the plain "---" separator.
                        String alignmentChar = "---"; // 默认使用最左侧对齐的语法
                        if (column.alignment() == Table.Alignment.CENTER) {
                            alignmentChar = ":---:";
                        } else if (column.alignment() == Table.Alignment.RIGHT) {
                            alignmentChar = "---:";
                        }
                        // Use symmetric spacing consistent with cell content spacing
                        markdownBuilder.append(" ").append(alignmentChar).append(" |");
                    }
                    markdownBuilder.append("\n"); // End alignment row line
                }
            }

            return markdownBuilder.toString();
        }


        /**
         * 根据一个TableBlock节点获取全部的ast节点集合
         * 行 > (cell) > 文本节点
         */
        private List<List<Node>> buildAstCellMatrix(TableBlock blockNode) {
            // Walks block, section, row, cell and flattens the header and body sections into one
            // list in document order, which the row-index pairing in convertTableToMarkdown relies
            // on; a null block gives an empty list.
            List<List<Node>> rows = new ArrayList<>();
            if (blockNode == null) return rows;

            Node section = blockNode.getFirstChild(); // 包含head rows and cells
            while (section != null) {
                // sectionFirstChild是某个行
                Node sectionFirstChild = section.getFirstChild();
                while (sectionFirstChild != null) {
                    // 3. 进入某一行，然后获取向下获取文本
                    List<Node> rowCells = new ArrayList<>();
                    // The children of a row node are its cells; each cell node is stored whole so
                    // its inline children can be re-serialized.
                    Node row = sectionFirstChild.getFirstChild();
                    while (row != null) {
                        rowCells.add(row);
                        row = row.getNext();
                    }
                    rows.add(rowCells);

                    // 获取下一行
                    sectionFirstChild = sectionFirstChild.getNext();
                }
                // 切换section
                section = section.getNext();
            }

            return rows;
        }

        /**
         * 从一个cell节点提取文本
         */
        private String extractMarkdownFromAstCell(Node cellNode) {
            // Re-serializes the cell's inline nodes and trims the outer whitespace left by line
            // breaks or spacing.
            StringBuilder markdownBuilder = new StringBuilder();
            appendInlineMarkdown(cellNode.getFirstChild(), markdownBuilder);
            return markdownBuilder.toString().trim(); // Trim whitespace around the content
        }

        /**
         * 进入cell内部，理论上只有文本内容
         */
        private void appendInlineMarkdown(Node node, StringBuilder builder) {
            // Walks the siblings and recurses into children, writing ** for strong, * for emphasis
            // and backticks for code; line breaks become a space. Other nodes contribute only
            // their children, so for a link only its text is written, e.g. "**a** `b`" comes back
            // as written.
            while (node != null) {
                if (node instanceof Text) {
                    builder.append(((Text) node).getLiteral());
                } else if (node instanceof StrongEmphasis) {
                    builder.append("**");
                    Node firstChild = node.getFirstChild();
                    appendInlineMarkdown(firstChild, builder);
                    builder.append("**");
                } else if (node instanceof Emphasis) {
                    builder.append("*");
                    Node firstChild = node.getFirstChild();
                    appendInlineMarkdown(firstChild, builder);
                    builder.append("*");
                } else if (node instanceof Code) {
                    builder.append("`");
                    builder.append(((Code) node).getLiteral());
                    builder.append("`");
                } else if (node instanceof SoftLineBreak || node instanceof HardLineBreak) {
                    // Represent line breaks within a cell as spaces in standard GFM tables
                    builder.append(" ");
                } else {
                    // Handle other inline types or recursively process children for unhandled types
                    Node firstChild = node.getFirstChild();
                    appendInlineMarkdown(firstChild, builder);
                }
                node = node.getNext(); // Move to the next sibling node
            }
        }


        /**
         * 从Spanned（通常是TableCell的内容）提取纯文本.
         */
        private String extractTextFromSpanned(Spanned spanned) {
            // A null Spanned becomes ""; otherwise the displayed text is returned, trimmed and
            // without its formatting.
            if (spanned == null) return "";
            // For simple table cell content, this is usually sufficient.
            return spanned.toString().trim();
        }
    }

}
