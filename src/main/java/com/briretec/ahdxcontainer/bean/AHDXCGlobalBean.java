/*
 * Page-level settings parsed alongside the module's item lists: container layout and spacing,
 * navigation and status bar styling, feature switches, and onboarding mask data. All values are
 * kept as strings in nested holder classes. The getters reach into containerInfo or config with a
 * null check, so callers need not test each level themselves.
 */
package com.briretec.ahdxcontainer.bean;

import com.briretec.ahdxcontainer.view.noviceguide.MaskInfo;

public class AHDXCGlobalBean {

    public static class PageStyleData {
        // 导航栏背景色
        public String backgroundColor;
        // 导航栏背景图片url
        public String backgroundUrl;
        // 状态栏颜色
        public String statusBar;
        // 导航栏
        public NavigationBarData navigationBar;
    }

    public static class NavigationBarData {
        // 是否隐藏
        public String hidden;
    }

    public static class ExtStyleData {
        // 内容上下左右的间距
        public String paddingTop;
        public String paddingBottom;
        public String paddingLeft;
        public String paddingRight;
        // container的列数
        public String columnCount;
        // 数据列表Cell上下间距
        public String vGap;
        // 数据列表Cell左右间距
        public String hGap;
    }

    public static class ConfigData {
        // 是否启用下拉刷新
        public String enablePullToRefresh;
        // 是否启用加载更多
        public String enableLoadMore;

        // 是否开启缓存
        public String useCache;
        // tab联动
        public String tabLinkage;
        // 每页展示数量
        public String pageSize;
    }

    public static class ContainerInfo {
        /**
         * 解析协议类型
         * 0  使用内置的Container容器进行布局
         * 1  使用scrollView布局
         * 2  TabContainer
         * 3  PagerContainer
         */
        public String type;
        // 页面标题
        public String title;
        // Container的样式信息
        public ExtStyleData extStyle;
    }

    public ContainerInfo containerInfo;
    public PageStyleData pageStyle;
    public ConfigData config;

    public String getContainerType(){

        // getContainerType and getExtStyleData both return null when containerInfo is absent.
        if (containerInfo == null) {
            return null;
        }

        return containerInfo.type;
    }

    public ExtStyleData getExtStyleData(){

        if (containerInfo == null) {
            return null;
        }

        return containerInfo.extStyle;
    }

    public String getPageSize(){

        // A missing config yields an empty string here and in getTabLinkage but null in
        // getUseCache; a present config returns the raw field, which may itself be null.
        if (config == null) {
            return "";
        }

        return config.pageSize;
    }

    public String getUseCache(){

        if (config == null) {
            return null;
        }

        return config.useCache;
    }

    public String getTabLinkage(){
        if (config == null) {
            return "";
        }

        return config.tabLinkage;
    }

    //新手引导数据
    public MaskInfo maskInfo;
}
