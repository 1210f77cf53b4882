/*
 * Maps each article kind to the string code it carries, with UNKNOWN as the fallback when a lookup
 * by position or by code finds nothing.
 */
package com.briretec.llm.assistant.main.network.model

enum class ArticleType(val value: String) {
    LITERATURE("PAPER"),
    GUIDELINE("GUIDE_BOOK"),
    DISEASE("DISEASE"),
    DRUG("DRUG"),
    USER_PDF("USER_PDF_STUDY"),
    CSCO("CSCO"),
    SUGGEST_KEY("SUGGEST_KEY"),
    SEARCH_RESULT("SEARCH_RESULT"),
    SUBSTANCE("SUBSTANCE"),
    QUESTION_ANSWER("QUESTION_ANSWER"),
    HISTORY_STUDY("HISTORY_STUDY"),
    MULTIPLE_QUESTION_ANSWER("MULTIPLE_QUESTION_ANSWER"),
    UNKNOWN("UNKNOWN");

    companion object {
       /**
        * Scans the entries in declaration order, so 0 gives LITERATURE, while a negative or too
        * large index such as 13 gives UNKNOWN.
        */
       fun fromOrdinal(value: Int): ArticleType {
           for (type in values()) {
               if (type.ordinal == value) {
                   return type
               }
           }
           return UNKNOWN
       }
       /**
        * Needs an exact, case-sensitive match, so "PAPER" gives LITERATURE but "paper" gives
        * UNKNOWN.
        */
       fun fromValue(value: String): ArticleType {
           for (type in values()) {
               if (type.value == value) {
                   return type
               }
           }
           return UNKNOWN
       }
    }
}
