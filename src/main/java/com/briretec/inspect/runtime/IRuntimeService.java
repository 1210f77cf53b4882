/*
 * Contract for querying the current business environment and what kind of app boot took place.
 */
package com.briretec.inspect.runtime;

public interface IRuntimeService {
    String getBizEnv();

    boolean isCodeBoot();

    boolean isNormalBoot();
}
