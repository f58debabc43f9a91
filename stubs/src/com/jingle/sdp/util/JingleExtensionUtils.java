package com.jingle.sdp.util;

import java.util.List;

import com.quavito.signaling.jingle.ExtensionFilter;
import org.jivesoftware.smack.packet.ExtensionElement;

/** Stand-in for a Jingle SDP utility class: filters extension elements by type (the app's ExtensionFilter does the work). */
public class JingleExtensionUtils {
    public static <T> List<T> filterByType(List<? extends ExtensionElement> list, Class<T> type) {
        return ExtensionFilter.filter(list, type);
    }
}
