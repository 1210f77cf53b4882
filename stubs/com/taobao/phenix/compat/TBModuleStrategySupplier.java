// Stand-in for Phenix's per-module cache strategy (outside SDK): one strategy for all modules.
package com.taobao.phenix.compat;

public class TBModuleStrategySupplier {
}
