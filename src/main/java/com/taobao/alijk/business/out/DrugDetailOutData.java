/*
 * Plain public fields with no logic: the outer object holds the code and its flow list, and the
 * nested DrugInfo, also an IMTOPDataObject, groups the drug's name, maker, dates, batch,
 * specifications and other label fields.
 */
package com.taobao.alijk.business.out;

import java.util.List;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * Trace-code query result (DrugDetailBusiness.requestDrugDetail): the code, the drug and its circulation records.
 */
public class DrugDetailOutData implements IMTOPDataObject {
    public String code;
    public DrugInfo drugInfo;
    public List<DrugFlowOutData> codeQueryFlows;

    public static class DrugInfo implements IMTOPDataObject {
        public String drugName;
        public String manufacturer;
        public String licenseNumber;
        public String productionDate;
        public String productionBatch;
        public String prepnType;
        public String specifications;
        public String pkgSpec;
        public String expiryDate;
    }
}
