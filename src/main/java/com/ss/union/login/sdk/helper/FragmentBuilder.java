/*
 * Collects string, int and bundle arguments into one Bundle, then build creates the fragment class
 * by reflection and attaches that Bundle as its arguments; every put returns the builder, so calls
 * chain.
 */
package com.ss.union.login.sdk.helper;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Makes a fragment through its no-argument constructor and hands it the collected arguments.
 */
public class FragmentBuilder {
    private final Class<? extends Fragment> fragmentClass;
    /**
     * Every put writes into this one Bundle, so a later put with the same key, or a merged bundle
     * holding that key, replaces the earlier value.
     */
    private final Bundle args = new Bundle();

    private FragmentBuilder(Class<? extends Fragment> fragmentClass) {
        this.fragmentClass = fragmentClass;
    }

    public static FragmentBuilder of(Class<? extends Fragment> fragmentClass) {
        return new FragmentBuilder(fragmentClass);
    }

    public FragmentBuilder put(String key, String value) {
        args.putString(key, value);
        return this;
    }

    public FragmentBuilder put(String key, int value) {
        args.putInt(key, value);
        return this;
    }

    /** Adds every entry of the bundle; null adds nothing. */
    public FragmentBuilder put(Bundle extras) {
        if (extras != null) {
            args.putAll(extras);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Fragment> T build() {
        try {
            // A missing, inaccessible or throwing no-argument constructor raises a
            // ReflectiveOperationException, rethrown below; the unchecked cast only fails at the
            // caller, as a ClassCastException, when T does not match fragmentClass.
            T fragment = (T) fragmentClass.getDeclaredConstructor().newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot instantiate " + fragmentClass.getName(), e);
        }
    }
}
