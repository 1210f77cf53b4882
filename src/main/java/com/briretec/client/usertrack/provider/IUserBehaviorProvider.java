/*
 * Contract for supplying extra key-value parameters when a page appears.
 */
package com.briretec.client.usertrack.provider;

import java.util.Map;

public interface IUserBehaviorProvider {
    Map<String, String> addPageAppearParams(Object pageObject, String pageName);
}
