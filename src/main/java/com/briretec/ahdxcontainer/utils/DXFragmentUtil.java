/*
 * Holds one replaceable provider that turns a URL into a Fragment. Until setRouterImpl installs
 * one, getFragment returns null for every URL, and passing a null impl leaves the current provider
 * in place.
 */
package com.briretec.ahdxcontainer.utils;

import androidx.fragment.app.Fragment;

import com.briretec.ahdxcontainer.api.AbsDXFragmentProvider;

public class DXFragmentUtil {

    static AbsDXFragmentProvider provider = new AbsDXFragmentProvider() {
        @Override
        public Fragment getFragment(String url) {
            return null;
        }
    };

    public static Fragment getFragment(String url) {
        return provider.getFragment(url);
    }

    public static void setRouterImpl(AbsDXFragmentProvider impl) {
        if (impl != null) {
            provider = impl;
        }
    }
}
