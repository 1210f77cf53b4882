// Stand-in for Phenix's network-error analyser (outside SDK): no network is used for images here.
package com.taobao.phenix.compat;

public class TBNetworkAnalyzer {
}
