/*
 * Holds string constants for the custom permission names declared under the application's package,
 * grouped in a nested class the way Android's Manifest.permission is.
 */
package com.briretec.llm.assistant;

public final class Manifest {
    /**
     * Each constant is the full permission name. All but MESSAGE sit directly under the package's
     * permission namespace.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.briretec.llm.assistant.permission.C2D_MESSAGE";
        public static final String MIPUSH_RECEIVE="com.briretec.llm.assistant.permission.MIPUSH_RECEIVE";
        public static final String MESSAGE="com.briretec.llm.assistant.push.permission.MESSAGE";
        public static final String PROCESS_PUSH_MSG="com.briretec.llm.assistant.permission.PROCESS_PUSH_MSG";
        public static final String PUSH_PROVIDER="com.briretec.llm.assistant.permission.PUSH_PROVIDER";
        public static final String PUSH_WRITE_PROVIDER="com.briretec.llm.assistant.permission.PUSH_WRITE_PROVIDER";
    }
}
