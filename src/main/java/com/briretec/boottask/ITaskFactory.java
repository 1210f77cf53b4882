package com.briretec.boottask;

/**
 * Get the task instance by taskId,
 */

public interface ITaskFactory {
    /**
     *
     * @param taskId
     * @return the task instance for taskId;
     */
    Task getTask(int taskId);
}
