/*
 * DinamicX evaluator that returns the width a community like widget needs, delegating to the
 * shared width calculation in like mode.
 */
package com.briretec.ahdxcontainer.evaluator;

import androidx.annotation.Nullable;

import com.briretec.dinamicX.api.IAHDxEvaluator;

public class AHCommunityLikeParserEvaluator implements IAHDxEvaluator {
    public static final String DX_EVALUATOR_AHCOMMUNITYLIKEPARSER = "ahCommunityLikeParser";

    @Override
    public Object getValue(@Nullable Object[] args) {
        return AHCommunityLikeWidgetUtils.dxEvalLikeWidth(args,"CommunityLike");
    }
}
