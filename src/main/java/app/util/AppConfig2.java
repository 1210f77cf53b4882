/*
 * Holds the service base URL and a search-field count taken once at class load.
 */
package app.util;

import com.dramelor.sdk.entry.SearchFiled;

public class AppConfig2 {
	public static String baseUrl = "http://odata.service.example/odata/api";
	public static final int searchListSize = SearchFiled.getSearchList().size(); //搜索条件数量
}
