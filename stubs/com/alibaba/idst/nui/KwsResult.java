// Stand-in for the Alibaba Cloud NUI speech SDK: a keyword-spotting result (no keyword spotting here).
package com.alibaba.idst.nui;

public class KwsResult {
}
