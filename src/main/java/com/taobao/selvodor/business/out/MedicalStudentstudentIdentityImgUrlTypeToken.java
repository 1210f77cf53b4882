/*
 * Subclasses Gson's TypeToken to capture Map<String, String> at runtime.
 */
package com.taobao.selvodor.business.out;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class MedicalStudentstudentIdentityImgUrlTypeToken extends TypeToken<Map<String, String>> {
}
