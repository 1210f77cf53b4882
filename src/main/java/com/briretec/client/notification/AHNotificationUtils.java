/*
 * Declares a public class in this package that has no fields or methods.
 */
package com.briretec.client.notification;

public class AHNotificationUtils {
}
