/*
 * Collection and history type codes, each pairing a stable type string with a Chinese display
 * label. getInstance maps a type string back to its constant by a linear scan over all values.
 */
package com.taobao.selvodor.common;

public enum CollectionTypeEnum{
    QUESTION_ANSWER("QUESTION_ANSWER", "问答"),
    MULTIPLE_QUESTION_ANSWER("MULTIPLE_QUESTION_ANSWER", "会话"),
    SINGLE_QUESTION_ANSWER("SINGLE_QUESTION_ANSWER", "问答"),
    INTEGRATED_SEARCH("INTEGRATED_SEARCH", "综合搜索"),
    LITERATURE_SEARCH("LITERATURE_SEARCH", "文献搜索"),
    GUIDE_SEARCH("GUIDE_SEARCH", "指南搜索"),
    DISEASE_SEARCH("DISEASE_SEARCH", "疾病搜索"),
    MEDICINE_SEARCH("MEDICINE_SEARCH", "药品搜索"),
    PAGE_TYPE_HISTORY("PAGE_TYPE_HISTORY", "历史记录页"),
    PAGE_TYPE_COLLECTION("PAGE_TYPE_COLLECTION", "收藏夹"),

    //文章等5种收藏类型
    ARTICLE("ARTICLE", "文章"),
    LITERATURE("LITERATURE", "文献"),
    GUIDE("GUIDE", "指南"),
    DISEASE("DISEASE", "疾病"),
    MEDICINE("MEDICINE", "药品");

    /**
     * Labels are not unique (QUESTION_ANSWER and SINGLE_QUESTION_ANSWER share one), so only type
     * identifies a constant.
     */
    CollectionTypeEnum(String type, String desc) {
        this.type = type;
        this.desc = desc;
    }
    // 成员变量
    private String type;
    private String desc;

    /**通过type获取枚举实例
     * @param type
     * @return
     */
    public static CollectionTypeEnum getInstance(String type){
        CollectionTypeEnum[] values = CollectionTypeEnum.values();
        for(CollectionTypeEnum value : values){
            // equals is called on the constant's type, so a null argument matches nothing and
            // yields null instead of throwing. Matching is case-sensitive: "GUIDE" finds GUIDE but
            // "guide" finds nothing.
            if(value.getType().equals(type)){
                return value;
            }
        }
        // Unknown types return null, so callers must check the result before use.
        return null;
    }

    public String getDesc() {
        return desc;
    }
    public String getType() {
        return type;
    }
    /**
     * Setters change the shared enum constant for the whole process; after setType, getInstance
     * matches the new string and no longer the old one.
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }
    public void setType(String type) {
        this.type = type;
    }




}
