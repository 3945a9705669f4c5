package tn.odc.artisanArt.utils;

/**
 * Implemented by the fragments of a pager: called when the fragment's page becomes the visible
 * one.
 */
public interface FragmentInterface {
    void fragmentBecameVisible();
}
