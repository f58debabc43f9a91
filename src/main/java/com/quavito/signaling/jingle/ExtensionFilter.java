package com.quavito.signaling.jingle;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.ExtensionElement;

/**
 * Picks the extension elements of one type out of a list.
 */
public class ExtensionFilter {

    /**
     * Returns the elements of <tt>list</tt> that are instances of <tt>type</tt>, in order.
     */
    public static <T> List<T> filter(List<? extends ExtensionElement> list, Class<T> type) {
        List<T> filtered = new ArrayList<T>();
        for (ExtensionElement element : list) {
            if (type.isInstance(element)) {
                filtered.add(type.cast(element));
            }
        }
        return filtered;
    }
}
