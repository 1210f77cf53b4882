package com.taobao.selvodor.business.out;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * Response model of DrugDetailBusiness.requestCheckCode; no page reads a field of it.
 */
public class GoodsDetailOutData implements IMTOPDataObject {
}
