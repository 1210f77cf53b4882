/*
 * Remote configuration source read through ConfigHelper, either by single key or by config group.
 */
package com.briretec.client.config.provider;

public interface IRemoteConfigProvider {

    String getConfig(String key, String defaultValue);

    String getConfigGroup(String key);

}
