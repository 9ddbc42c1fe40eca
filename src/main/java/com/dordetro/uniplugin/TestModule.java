/*
 * Holds one constant, the request code 1000.
 */
package com.dordetro.uniplugin;

public class TestModule {
    public static final int REQUEST_CODE = 1000;
}
