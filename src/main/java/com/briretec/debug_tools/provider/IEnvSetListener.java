/*
 * Environment picker callback that reports a selection and gives the current position.
 */
package com.briretec.debug_tools.provider;

import android.view.View;

public interface IEnvSetListener {
    void onItemSelected(View view, int position);
    int getCurrentPos();
}
