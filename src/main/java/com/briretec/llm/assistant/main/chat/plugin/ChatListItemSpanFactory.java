/*
 * Builds the Markwon span for a list item from its render props. Bullet items get a
 * ScalableCustomBulletListItemSpan with the theme, their nesting level and a 5 dp gap. Every other
 * item type gets a ScalableOrderedListItemSpan labelled with the item number.
 */
package com.briretec.llm.assistant.main.chat.plugin;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briretec.llm.assistant.main.utils.DeviceUtilsKt;

import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.RenderProps;
import io.noties.markwon.SpanFactory;
import io.noties.markwon.core.CoreProps;

public class ChatListItemSpanFactory implements SpanFactory {
    public ChatListItemSpanFactory() {

    }

    /**
     * Always returns a one-element array with a new span, so spans are never shared between items.
     */
    @Nullable
    @Override
    public Object getSpans(@NonNull MarkwonConfiguration configuration, @NonNull RenderProps renderProps) {
        // 可缩放的列表符号间距
        int scalableBulletGap = DeviceUtilsKt.dp2px(5);
        DeviceUtilsKt.dp2px(50);
        if (CoreProps.ListItemType.BULLET == CoreProps.LIST_ITEM_TYPE.require(renderProps)) {
            return new Object[]{
                    new ScalableCustomBulletListItemSpan(
                            configuration.theme(),
                            CoreProps.BULLET_LIST_ITEM_LEVEL.require(renderProps),
                            scalableBulletGap
                    )
            };

        } else {
            // 使用可缩放的有序列表Span
            return new Object[]{
                    new ScalableOrderedListItemSpan(
                            configuration.theme(),
                            CoreProps.ORDERED_LIST_ITEM_NUMBER.require(renderProps) + ".\u00A0"
                    )
            };
        }
    }
}
