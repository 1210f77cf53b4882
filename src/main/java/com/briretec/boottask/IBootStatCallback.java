package com.briretec.boottask;

import java.util.List;

/**
 * use for analyze the Task result.
 */

public interface IBootStatCallback {
    /**
     * Pass out all the information for every task.
     * @param projectName
     * @param infoList collect all task time cost total time.
     * @param totalTime
     */
    void projectFinish(String projectName, List<ExecuteMonitor.ExecuteInfo> infoList, long totalTime);
}
