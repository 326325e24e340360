/*
 * Declares an empty public utility class with no fields or methods.
 */
package com.jalvitix.carcar.util;

public class MapConvertUtil {

}
