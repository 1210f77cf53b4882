/*
 * Mutable holder for one stall capture taken in two rounds. Each round records a timestamp, a
 * stack trace, process and main-thread TaskStat values and a per-thread TaskStat list. It also
 * holds the frame time, the main thread id, the last frame metrics string and extra args. Most
 * setters return this for chaining, but those for the thread set, the main-thread stats and the
 * thread-stat lists return void and end a chain.
 */
package com.taobao.metrickit.collector.blockstack;

import androidx.annotation.NonNull;

import com.taobao.monitor.performance.cpu.TaskStat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 卡顿堆栈监控的数据收集结果数据结构
 *
 */

public class BlockStackCollectResult {
    /**
     * Set once to the construction time in milliseconds as a decimal string; two results built in
     * the same millisecond share an id.
     */
    private final String reportId;
    /**
     * Owned by this object and starts empty; setArgs merges into it rather than replacing it.
     */
    private final Map<String, Object> args;
    /**
     * The long fields stay 0 and the reference fields stay null until set, so getters may return 0
     * or null for a round that never ran.
     */
    private long frameTimeNanos;
    private long firstCollectTimeNanos;
    private long secondCollectTimeNanos;
    private long mainThreadId;
    /**
     * Arrays, lists and the set are kept by reference without copying, so later changes by the
     * caller show through.
     */
    private StackTraceElement[] firstStackTrace;
    private StackTraceElement[] secondStackTrace;
    private String lastFrameMetrics;
    private TaskStat firstProcessStat;
    private TaskStat secondProcessStat;
    private TaskStat firstMainThreadStat;
    private TaskStat secondMainThreadStat;
    private List<TaskStat> firstThreadStats;
    private List<TaskStat> secondThreadStats;
    private Set<Long> firstCollectThreadSet;

    public BlockStackCollectResult() {
        this.reportId = String.valueOf(System.currentTimeMillis());
        this.args = new HashMap<>();
    }

    /**
     * Returns the live map; a caller that mutates it changes this result.
     */
    public Map<String, Object> getArgs() {
        return args;
    }

    public Set<Long> getFirstCollectThreadSet() {
        return firstCollectThreadSet;
    }

    public long getFirstCollectTimeNanos() {
        return firstCollectTimeNanos;
    }

    public TaskStat getFirstMainThreadStat() {
        return firstMainThreadStat;
    }

    public TaskStat getFirstProcessStat() {
        return firstProcessStat;
    }

    public StackTraceElement[] getFirstStackTrace() {
        return firstStackTrace;
    }

    public List<TaskStat> getFirstThreadStats() {
        return firstThreadStats;
    }

    public long getFrameTimeNanos() {
        return frameTimeNanos;
    }

    public String getLastFrameMetrics() {
        return lastFrameMetrics;
    }

    public long getMainThreadId() {
        return mainThreadId;
    }

    public String getReportId() {
        return reportId;
    }

    public long getSecondCollectTimeNanos() {
        return secondCollectTimeNanos;
    }

    public TaskStat getSecondMainThreadStat() {
        return secondMainThreadStat;
    }

    public TaskStat getSecondProcessStat() {
        return secondProcessStat;
    }

    public StackTraceElement[] getSecondStackTrace() {
        return secondStackTrace;
    }

    public List<TaskStat> getSecondThreadStats() {
        return secondThreadStats;
    }

    /**
     * Merges via putAll: incoming keys overwrite existing ones and others remain, e.g. {a:1} then
     * {a:2,b:3} gives {a:2,b:3}. A null argument throws NullPointerException.
     */
    public BlockStackCollectResult setArgs(@NonNull Map<String, Object> args) {
        this.args.putAll(args);
        return this;
    }

    /**
     * Returns void, so it cannot sit inside a setter chain.
     */
    public void setFirstCollectThreadSet(Set<Long> firstCollectThreadSet) {
        this.firstCollectThreadSet = firstCollectThreadSet;
    }

    public BlockStackCollectResult setFirstCollectTimeNanos(long firstCollectTimeNanos) {
        this.firstCollectTimeNanos = firstCollectTimeNanos;
        return this;
    }

    /**
     * Returns void, unlike setFirstProcessStat, so it cannot be chained.
     */
    public void setFirstMainThreadStat(TaskStat firstMainThreadStat) {
        this.firstMainThreadStat = firstMainThreadStat;
    }

    public BlockStackCollectResult setFirstProcessStat(TaskStat firstProcessStat) {
        this.firstProcessStat = firstProcessStat;
        return this;
    }

    public BlockStackCollectResult setFirstStackTrace(StackTraceElement[] firstStackTrace) {
        this.firstStackTrace = firstStackTrace;
        return this;
    }

    /**
     * Returns void and keeps the caller's list itself.
     */
    public void setFirstThreadStats(List<TaskStat> firstThreadStats) {
        this.firstThreadStats = firstThreadStats;
    }

    public BlockStackCollectResult setFrameTimeNanos(long frameTimeNanos) {
        this.frameTimeNanos = frameTimeNanos;
        return this;
    }

    public BlockStackCollectResult setLastFrameMetrics(String lastFrameMetrics) {
        this.lastFrameMetrics = lastFrameMetrics;
        return this;
    }

    public BlockStackCollectResult setMainThreadId(long mainThreadId) {
        this.mainThreadId = mainThreadId;
        return this;
    }

    public BlockStackCollectResult setSecondCollectTimeNanos(long secondCollectTimeNanos) {
        this.secondCollectTimeNanos = secondCollectTimeNanos;
        return this;
    }

    /**
     * Returns void, unlike setSecondProcessStat, so it cannot be chained.
     */
    public void setSecondMainThreadStat(TaskStat secondMainThreadStat) {
        this.secondMainThreadStat = secondMainThreadStat;
    }

    public BlockStackCollectResult setSecondProcessStat(TaskStat secondProcessStat) {
        this.secondProcessStat = secondProcessStat;
        return this;
    }

    public BlockStackCollectResult setSecondStackTrace(StackTraceElement[] secondStackTrace) {
        this.secondStackTrace = secondStackTrace;
        return this;
    }

    /**
     * Returns void and keeps the caller's list itself.
     */
    public void setSecondThreadStats(List<TaskStat> secondThreadStats) {
        this.secondThreadStats = secondThreadStats;
    }
}
