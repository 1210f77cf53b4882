/*
 * Base LinearLayout for content viewers: loadFile stores the content and type, parses its category
 * and author, then calls the Loadfile hook that subclasses override to render. The getters return
 * what loadFile parsed, so they only hold values after it has run.
 */
package com.dramelor.sdk.view;

import app.util.CategoryParser;
import app.util.ContentUtils;
import app.util.WeakHandler;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dramelor.sdk.entry.Author;
import com.dramelor.sdk.entry.Content;
import com.dramelor.sdk.entry.Medias;
import com.dramelor.sdk.entry.MyCagegory;
import com.dramelor.sdk.inter.ILoadFileInterface;

import java.util.List;

public abstract class AbsZhView extends LinearLayout implements ILoadFileInterface {


    public Author mAuthor;
    public MyCagegory myCagegory;
    public Context mContext;

    public Content mContent;
    public String id;
    public int mType;
    public WeakHandler<Context> weakHandler;

    public AbsZhView(Context context) {
        super(context);
        mContext = context;
        weakHandler = new WeakHandler<>(mContext);
        initView();
    }

    public AbsZhView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        weakHandler = new WeakHandler<>(mContext);
        initView();
    }

    public AbsZhView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        weakHandler = new WeakHandler<>(mContext);
        initView();
    }

    /**
     * Empty hook called from each constructor; an override runs before the subclass's own field
     * initializers, so it must not rely on them.
     */
    public void initView(){

    };

    public void Loadfile(){

    };

    @Override
    public void loadFile(Content content, int type) {
        this.mContent = content;
        this.mType = type;

        myCagegory = CategoryParser.parseCategory(mContent);
        mAuthor = ContentUtils.parseAuthor(mContent);
        // The author's id is replaced with the content id, so it matches the content regardless of
        // what parseAuthor produced.
        mAuthor.setId(mContent.getContent_id());

        // Called last so that an override can read mContent, mType, myCagegory and mAuthor.
        Loadfile();

    }

    @Override
    public Author getAuthor() {
        return mAuthor;
    }

    @Override
    public MyCagegory getCagegory() {
        return myCagegory;
    }

    @Override
    public List<Medias> getListMedias() {
        // Before loadFile, myCagegory is unset and null is returned instead of a list.
        if(myCagegory==null){
            return null;
        }
        return myCagegory.getList_media();
    }




}
