/*
 * Declares an empty public class with no fields or methods.
 */
package com.quarotra.chemist.adapter;

public class SearchAdapter {
}
