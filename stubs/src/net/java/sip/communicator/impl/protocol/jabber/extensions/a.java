package net.java.sip.communicator.impl.protocol.jabber.extensions;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * Stand-in for the Jingle extensions' base packet extension (obfuscated name a): an XML element
 * with attributes, child elements and text (public field c).
 */
public class a implements ExtensionElement {
    private final String element;
    private final String namespace;
    private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();
    protected final List<ExtensionElement> children = new ArrayList<ExtensionElement>();
    public String c;

    protected a(String element, String namespace) {
        this.element = element;
        this.namespace = namespace;
    }

    @Override
    public String getElementName() {
        return element;
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    /** Sets an attribute; a null value removes it. */
    public void a(String name, Object value) {
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    /** The attribute, or null. */
    public Object a(String name) {
        return attributes.get(name);
    }

    /** The attribute as text, or null. */
    public String b(String name) {
        Object value = attributes.get(name);
        return value == null ? null : value.toString();
    }

    /** The attribute as a number, or the default when it is absent. */
    public int a(String name, int defaultValue) {
        String value = b(name);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    /** The attribute as a URI, or null. */
    public URI c(String name) {
        String value = b(name);
        return value == null ? null : URI.create(value);
    }

    /** Adds a child element. */
    public void a(ExtensionElement child) {
        children.add(child);
    }

    /** The child elements of this type. */
    public <T> List<T> a(Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (ExtensionElement child : all()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
        }
        return found;
    }

    /** Every child element, including those a subclass keeps in its own list. */
    protected List<ExtensionElement> all() {
        return children;
    }

    protected static List<ExtensionElement> join(List<? extends ExtensionElement> first, List<? extends ExtensionElement> rest) {
        List<ExtensionElement> joined = new ArrayList<ExtensionElement>(first);
        joined.addAll(rest);
        return joined;
    }

    @Override
    public CharSequence toXML() {
        XmlStringBuilder xml = new XmlStringBuilder().halfOpenElement(element).xmlnsAttribute(namespace);
        for (Map.Entry<String, Object> attribute : attributes.entrySet()) {
            xml.attribute(attribute.getKey(), attribute.getValue().toString());
        }
        List<ExtensionElement> all = all();
        if (all.isEmpty() && c == null) {
            return xml.closeEmptyElement();
        }
        xml.rightAngleBracket();
        if (c != null) {
            xml.escape(c);
        }
        for (ExtensionElement child : all) {
            xml.append(child.toXML());
        }
        return xml.closeElement(element);
    }
}
