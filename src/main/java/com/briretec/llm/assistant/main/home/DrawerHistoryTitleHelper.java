/*
 * Picks the title to show for a history entry from several candidate strings. Null or
 * whitespace-only candidates are skipped, and an empty string is returned when none qualifies. The
 * chosen value is returned untrimmed.
 */
package com.briretec.llm.assistant.main.home;

public final class DrawerHistoryTitleHelper {

    private static final String QA_HISTORY_TYPE = "MULTIPLE_QUESTION_ANSWER";

    private DrawerHistoryTitleHelper() {
    }

    private static boolean isNotBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }

    public static String resolveDisplayTitle(String type,
                                             String question,
                                             String title,
                                             String firstBlockTitle) {
        // 多轮问答优先展示首问，其次使用标题兜底
        if (QA_HISTORY_TYPE.equals(type)) {
            if (isNotBlank(question)) {
                return question;
            }
            if (isNotBlank(title)) {
                return title;
            }
        }
        // Used for other types, or for a Q&A entry whose question and title are both blank. The
        // order is firstBlockTitle, then question, then title. Example: type null, firstBlockTitle
        // " " and question "Hi" returns "Hi".
        if (isNotBlank(firstBlockTitle)) {
            return firstBlockTitle;
        }
        if (isNotBlank(question)) {
            return question;
        }
        if (isNotBlank(title)) {
            return title;
        }
        return "";
    }
}
