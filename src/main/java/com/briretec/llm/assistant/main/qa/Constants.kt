/*
 * Holds the search hint texts for the literature, guideline, disease and drug knowledge bases as
 * compile-time constants, inlined wherever they are used.
 */
package com.briretec.llm.assistant.main.qa

object Constants {

    const val SEARCH_HINT_LITERATURE : String = "搜一搜文献知识库~"                //  文献
    const val SEARCH_HINT_GUIDELINE : String = "搜一搜指南知识库~"                 //  指南
    const val SEARCH_HINT_DISEASE : String = "权威疾病内容任意搜～"                 //  权威疾病
    const val SEARCH_HINT_DRUG : String = "权威药品内容任意搜～"                    //  权威药品

}
