/*
 * Fragment whose whole view is a new FrameLayout with no children, built from the fragment's
 * context each time its view is created.
 */
package com.briretec.ahdxcontainer.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class EmptyFragment extends Fragment {
    /**
     * Public no-argument constructor that the framework uses to recreate the fragment.
     */
    public EmptyFragment() {}

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requireContext() throws if the fragment is not attached.
        return new FrameLayout(requireContext());
    }
}
