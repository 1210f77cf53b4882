/*
 * Per-tag options for click and exposure events. It holds the rule tag and whether to keep the
 * current page instead of the rule's page. It also holds whether to mark a jump to the next page,
 * and positional arguments for the rule's spmC and spmD format patterns. Setters return this for
 * chaining.
 */
package com.uc.base.usertrack.viewtracker.click;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持viewUt的访问的配置类
 */

public class ViewConfig {

    /**
     * 是否使用当前的页面
     */
    private boolean useCurrentPage = false;

    /**
     * 是否跳过下个页面的统计
     */
    private boolean jumpNextPage = false;

    /**
     * tag 必须保证是唯一的，不要重复
     */
    private String tag;

    /**
     * DataProcess applies these arguments in insertion order as format parameters; the getters
     * return these live lists, not copies.
     */
    private List<String> spmCArgs = new ArrayList<>();

    private List<String> spmDArgs = new ArrayList<>();

    public ViewConfig(){

    }

    public static ViewConfig create(){
        return new ViewConfig();
    }

    public ViewConfig(String tag, boolean useCurrentPage, boolean jumpNextPage) {
        this.tag = tag;
        this.useCurrentPage = useCurrentPage;
        this.jumpNextPage = jumpNextPage;
    }

    public String getTag() {
        return tag;
    }

    public boolean isJumpNextPage() {
        return jumpNextPage;
    }

    public boolean isUseCurrentPage() {
        return useCurrentPage;
    }

    public ViewConfig setJumpNextPage(boolean jumpNextPage) {
        this.jumpNextPage = jumpNextPage;
        return this;
    }

    public ViewConfig setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public ViewConfig setUseCurrentPage(boolean useCurrentPage) {
        this.useCurrentPage = useCurrentPage;
        return this;
    }

    /**
     * SmpCd 支持callback 形式中的参数格式如：String.format()
     */
    public ViewConfig addSpmCArgs(String arg) {
        spmCArgs.add(arg);
        return this;
    }

    public ViewConfig addSpmDArgs(String arg) {
        spmDArgs.add(arg);
        return this;
    }

    public List<String> getSpmCArgs() {
        return spmCArgs;
    }

    public List<String> getSpmDArgs() {
        return spmDArgs;
    }
}
