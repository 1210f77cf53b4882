package com.taobao.alijk.business.out;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * One circulation record of a traced drug: who handled it, what was done and when.
 */
public class DrugFlowOutData implements IMTOPDataObject {
    public String entName;
    public String flowType;
    public String flowDate;
}
