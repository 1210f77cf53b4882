package com.uc.common.util;

public final class R {
	private R() {/*cannot be instantiated*/
	}
}
