/*
 * DinamicX evaluator that returns the width a community favorite widget needs; the shared
 * calculation uses the favorite view for any type other than like.
 */
package com.briretec.ahdxcontainer.evaluator;

import androidx.annotation.Nullable;

import com.briretec.dinamicX.api.IAHDxEvaluator;

public class AhCommunityFavoriteParserEvaluator implements IAHDxEvaluator {
    public static final String DX_EVALUATOR_AHCOMMUNITYFAVORITEPARSER = "ahCommunityFavoriteParser";

    @Override
    public Object getValue(@Nullable Object[] args) {
        return AHCommunityLikeWidgetUtils.dxEvalLikeWidth(args,"CommunityFavorite");
    }
}
