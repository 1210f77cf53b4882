/*
 * Reply of the risk check: a resident-number flag and a risk level string.
 */
package com.taobao.selvodor.business.out;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class CheckRisksOutData implements IMTOPDataObject {
    public boolean withResidentNumber;
    public String riskLevel;
}
