/*
 * Empty subclass of SmoothRecyclerScrollFeature; TMRecyclerView adds it and finds it by this
 * class.
 */
package com.handmark.pulltorefresh.library;

import com.taobao.uikit.extend.feature.features.SmoothRecyclerScrollFeature;

public class TMRecyclerViewSmoothScrollFeature extends SmoothRecyclerScrollFeature {

}
