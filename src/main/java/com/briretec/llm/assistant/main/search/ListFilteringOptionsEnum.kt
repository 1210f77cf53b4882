/*
 * Maps each constant to a camelCase value key, a longer Chinese description and a short title;
 * titles repeat across constants, so a title alone doesn't identify an option.
 */
package com.briretec.llm.assistant.main.search

enum class ListFilteringOptionsEnum(val value: String, val desc: String, val title: String) {
    LITERATURE_PUBLISH_TIME("literaturePublishTime", "文献发表时间", "发表时间"),
    IMPACT_FACTOR_VAL("impactFactorVal", "影响因子", "影响因子"),
    GUIDE_RELEASE_TIME("guideReleaseTime", "指南发布时间", "发表时间"),
    ALL_LITERATURE_TYPE_CONDITIONS("allLiteratureTypeConditions", "文献打平全部类型","类型"),

    MULT_SELECTOR("multSelector", "多选","多选"),

    YEAR_PICKER("yearPicker", "文献发布时间","发布时间"),

    INPUT("input", "文献影响因子","影响因子"),

    ;
}
