/*
 * Holds a public static int initialized to 5 and a static method whose body is empty.
 */
package com.taobao.diandian.util;

import android.content.Context;

public class SelvodorLogHelper {
  public static int UPLOAD_FOR_FEEDBACK = 5;

  public static void uploadTlog(Context context, boolean b, int uploadForFeedback) {

  }
}
