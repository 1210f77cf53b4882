// Stand-in for the Alibaba Cloud NUI speech SDK: a recognition result (its JSON text).
package com.alibaba.idst.nui;

public class AsrResult {
    public String asrResult;

    public AsrResult(String asrResult) {
        this.asrResult = asrResult;
    }
}
