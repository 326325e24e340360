/*
 * Removes duplicate strings from a list.
 */
package com.jalvitix.carcar.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class ListUtil {

    /**
     * A new, modifiable list without repeated strings, in first-seen order.
     */
    public static List<String> distinctString(List<String> list) {
        // LinkedHashSet drops repeats but keeps insertion order; a null list throws, and a single
        // null entry is kept.
        return new ArrayList<String>(new LinkedHashSet<String>(list));
    }
}
