/*
 * Passes the given Android Context to ApplicationContext.init.
 */
package com.uc.common.util;

import android.content.Context;

import com.uc.common.util.os.ApplicationContext;

public class CommonUtil {

	public static void init(Context context) {
		ApplicationContext.init(context);
	}

}
