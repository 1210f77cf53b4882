/*
 * Default title config that shows a title with an empty name and an enabled back button.
 */
package com.briretec.dinamicX.common.container.api;

public class SimpleDefaultTitleConfig implements IDefaultTitleConfig{

    @Override
    public boolean showDefaultTitle(){
        return true;
    }

    @Override
    public String getTitleName(){
        return "";
    }

    @Override
    public boolean enableTitleBack(){
        return true;
    }

}
