/*
 * Pluggable parser that turns an MTOP response into a Result for a target class.
 */
package com.taobao.ecoupon.network.response;

import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.util.Result;

public interface IMtopResponseParser {

	Result<Object> doParser(Class<?> responseClass, MtopResponse response);

}
