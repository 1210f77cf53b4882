/*
 * Markwon span factory for list items. Bullet items get a CustomBulletListItemSpan with the theme,
 * their nesting level and a 5 dp gap between marker and text. All other items get the library's
 * OrderedListItemSpan, labelled with the item number.
 */
package com.briretec.llm.assistant.main.qa.plugin;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briretec.llm.assistant.main.search.ui.CustomBulletListItemSpan;
import com.briretec.llm.assistant.main.utils.DeviceUtilsKt;

import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.RenderProps;
import io.noties.markwon.SpanFactory;
import io.noties.markwon.core.CoreProps;
import io.noties.markwon.core.spans.OrderedListItemSpan;

public class HPlusListItemSpanFactory implements SpanFactory {

    public HPlusListItemSpanFactory() {

    }

    /**
     * Each call returns a fresh one-element array holding a new span built from the current render
     * props.
     */
    @Nullable
    @Override
    public Object getSpans(@NonNull MarkwonConfiguration configuration, @NonNull RenderProps renderProps) {
        // 字符串和list之间的间距
        int bulletGap = DeviceUtilsKt.dp2px(5);
        DeviceUtilsKt.dp2px(50);
        if (CoreProps.ListItemType.BULLET == CoreProps.LIST_ITEM_TYPE.require(renderProps)) {
            return new Object[]{
                    new CustomBulletListItemSpan(
                            configuration.theme(),
                            CoreProps.BULLET_LIST_ITEM_LEVEL.require(renderProps),
                            bulletGap
                    )
            };

        } else {
            return new Object[]{
                    new OrderedListItemSpan(
                            configuration.theme(),
                            CoreProps.ORDERED_LIST_ITEM_NUMBER.require(renderProps) + ".\u00A0"
                    )
            };
        }
    }
}
