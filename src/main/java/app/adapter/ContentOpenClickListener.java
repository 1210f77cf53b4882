/*
 * Handles a tap on an article row. Outside selection mode it opens the article; in selection mode
 * it toggles that row's selection instead.
 */
package app.adapter;

import android.content.Intent;
import android.view.View;

import com.dramelor.sdk.activity.ZhPdfActivity;
import com.dramelor.sdk.admin.ZhWebActivity;

/*
@see app.adapter.ContentOpenClickListener
参数-position
描述: 打开指定的原文
当前若不是编辑模式则打开原文
若是则选择指定的Position
*/
public class ContentOpenClickListener implements View.OnClickListener {
    private final ContentAdapter adapter;
    private final int position;

    public ContentOpenClickListener(ContentAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (!adapter.selectionMode){
            Intent intent = new Intent();
            // Type 2 opens ZhPdfActivity and every other type opens ZhWebActivity. Either one
            // receives the article under intent_content, read by the position captured at bind
            // time.
            if(adapter.items.get(position).getType() == 2){
                intent.setClass(adapter.mContext, ZhPdfActivity.class);
            }else{
                intent.setClass(adapter.mContext, ZhWebActivity.class);
            }
            intent.putExtra("intent_content", adapter.items.get(position));
            adapter.mContext.startActivity(intent);
        }else{
            adapter.toggleSelection(position);
        }
    }
}
