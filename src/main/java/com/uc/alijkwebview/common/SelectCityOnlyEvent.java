/*
 * Event object carrying a city result string, which may be null.
 */
package com.uc.alijkwebview.common;

import androidx.annotation.Nullable;

public class SelectCityOnlyEvent {
    public String cityResult;

    public SelectCityOnlyEvent(@Nullable String cityResult) {
        this.cityResult = cityResult;
    }
}
