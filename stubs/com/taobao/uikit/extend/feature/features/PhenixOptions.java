// Stand-in for the UI kit's image options (outside SDK).
package com.taobao.uikit.extend.feature.features;

public class PhenixOptions {
}
