/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.dordetro.uniplugin;

public abstract class PlaceholderBaseThree {

}
