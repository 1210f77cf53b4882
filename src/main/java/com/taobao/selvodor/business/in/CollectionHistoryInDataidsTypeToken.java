/*
 * Subclasses Gson's TypeToken to capture the generic type List<Long> at runtime.
 */
package com.taobao.selvodor.business.in;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class CollectionHistoryInDataidsTypeToken extends TypeToken<List<Long>> {
}
