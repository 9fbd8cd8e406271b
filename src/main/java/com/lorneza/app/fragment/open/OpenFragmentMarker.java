/*
 * Declares an empty public class with no fields or methods.
 */
package com.lorneza.app.fragment.open;

public class OpenFragmentMarker {
}
