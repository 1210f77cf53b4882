/*
 * An empty androidx Fragment subclass that adds no behavior of its own.
 */
package com.briretec.ahdxcontainer.view;

import androidx.fragment.app.Fragment;

public class AHDXCFragment extends Fragment {
}
