/*
 * Parsed container response: four AHDXCDataItem lists for different page areas, plus global page
 * settings and the protocol's identity.
 */
package com.briretec.ahdxcontainer.bean;

import java.util.List;

public class AHDXContainerModule {
    public List<AHDXCDataItem> headerList;

    public List<AHDXCDataItem> dataList;

    public List<AHDXCDataItem> fixedOperationGroupList;

    public List<AHDXCDataItem> floatingDataList;

    public AHDXCGlobalBean global;

    public ProtocolData protocol;

}
