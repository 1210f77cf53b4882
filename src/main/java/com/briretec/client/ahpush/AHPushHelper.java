/*
 * Empty class with no fields or methods; nothing in it runs.
 */
package com.briretec.client.ahpush;

public class AHPushHelper {
}
