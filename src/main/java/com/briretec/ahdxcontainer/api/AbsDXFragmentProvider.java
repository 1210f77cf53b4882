/*
 * Base class whose getFragment returns null unless a subclass maps the protocol name to a
 * Fragment.
 */
package com.briretec.ahdxcontainer.api;

import androidx.fragment.app.Fragment;

public abstract class AbsDXFragmentProvider {

    public Fragment getFragment(String protocolName) {
        return null;
    }
}
