/*
 * Supplies the current user id, head URL, nickname and extra string fields, read through
 * UserInfoHelper.
 */
package com.briretec.client.config.provider;

import java.util.Map;

public interface IUserInfoProvider {

    String getUserId();

    String getHeadUrl();

    String getNickname();

    Map<String, String> getExtensions();

}
