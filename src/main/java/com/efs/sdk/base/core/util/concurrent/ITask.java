/*
 * Empty marker interface for task objects such as HttpRequestTask.
 */
package com.efs.sdk.base.core.util.concurrent;

public interface ITask {}
