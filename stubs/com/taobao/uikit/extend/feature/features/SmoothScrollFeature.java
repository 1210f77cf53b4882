// Stand-in for the Taobao UI kit's smooth-scroll feature (outside): pauses image loading while a list flings;
// here lists scroll with the platform's own behaviour.
package com.taobao.uikit.extend.feature.features;

import android.widget.ListView;

import com.taobao.uikit.feature.features.AbsFeature;

public class SmoothScrollFeature extends AbsFeature<ListView> {
}
