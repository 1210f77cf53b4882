package com.taobao.alijk.business.out;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * A city of the region list: its name (label), code (value), province, county and coordinates.
 */
public class RegionListItemCityData implements IMTOPDataObject {
    public String label;
    public String value;
    public String provName;
    public String countyName;
    public String longitude;
    public String latitude;
}
