package com.briretec.llm.assistant;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** The start command: runs {@link StartRun} (the program in its host, Robolectric) and reports. */
public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartRun.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
