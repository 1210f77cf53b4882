/*
 * Host hook that computes a value from optional arguments, which may be null.
 */
package com.briretec.dinamicX.api;

import androidx.annotation.Nullable;

public interface IAHDxEvaluator {
    Object getValue(@Nullable Object[] args);
}
