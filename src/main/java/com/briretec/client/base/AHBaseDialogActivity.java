/*
 * Host activity that shows dialog fragments from a queue and finishes once the queue is empty.
 * showDialogFragment appends non-null fragments to mDialogFragments and shows the head. Each head
 * gets a dismiss listener that removes it and shows the next. onCreate suppresses the enter
 * transition so only the dialogs appear to change.
 */
package com.briretec.client.base;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briretec.client.view.dialog.AHBaseDialogFragment;
import com.taobao.selvodor.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class AHBaseDialogActivity extends BaseActivity {

    private static final String TAG = "AHBaseDialogActivity";

    /**
     * Pending dialogs; index 0 is the one currently shown.
     */
    private final ArrayList<AHBaseDialogFragment> mDialogFragments = new ArrayList<>();

    /**
     * Null entries are skipped before the queue is shown.
     */
    private final void showDialogFragments(@Nullable List<AHBaseDialogFragment> dialogFragments) {
        if (dialogFragments == null) {
            return;
        }

        for (AHBaseDialogFragment dialogFragment : dialogFragments) {
            if (dialogFragment != null) {
                this.mDialogFragments.add(dialogFragment);
            }
        }
        showDialogFragmentsInternal();
    }


    /**
     * Shows the head of the queue, or finishes the activity when nothing is left.
     */
    private void showDialogFragmentsInternal() {

        if (mDialogFragments.size() > 0) {
            final AHBaseDialogFragment firstDialogFragment = mDialogFragments.get(0);
            firstDialogFragment.setOnDismissListener(new AHBaseDialogFragment.OnDismissListener() {
                @Override
                public void onDismiss(@NonNull AHBaseDialogFragment fragment, @NonNull DialogInterface dialog) {
                    // Removing before recursing makes the next call see the following dialog, or
                    // an empty queue that ends the activity.
                    AHBaseDialogActivity.this.mDialogFragments.remove(firstDialogFragment);
                    showDialogFragmentsInternal();

                }
            });
            firstDialogFragment.show(getSupportFragmentManager());
        } else {
            finish();
        }
    }


    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        //去掉切换动画
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
    }

    /**
     * 显示 Dialog，多个时依次显示
     *
     * @param dialogFragment
     */
    public final void showDialogFragment(@Nullable AHBaseDialogFragment dialogFragment) {
        if (dialogFragment == null) {
            return;
        }
        ArrayList<AHBaseDialogFragment> dialogFragments = new ArrayList<>();
        dialogFragments.add(dialogFragment);
        showDialogFragments(dialogFragments);
    }

}
