/*
 * Declares an empty class that holds no state and defines no behaviour.
 */
package com.taobao.selvodor.upgrade;

public class CustomInstantPatchUpdater {
}
