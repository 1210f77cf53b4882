package com.taobao.selvodor.business.out;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * Response model of DrugDetailBusiness.requestRegionList; no page reads a field of it.
 */
public class RegionListOutData implements IMTOPDataObject {
}
