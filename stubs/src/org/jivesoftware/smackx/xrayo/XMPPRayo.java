// Stand-in for org.jivesoftware.smackx.xrayo.XMPPRayo of the maker's customised Smack: builds the
// Rayo (XEP-0327, urn:xmpp:rayo:1) IQs of a phone call: dial (with the room name, password and
// server as headers, as a Jitsi Rayo gateway takes them), merge, hold, unhold and hangup. Calls
// are addressed as callId@callcontrol.<xmpp server>.
package org.jivesoftware.smackx.xrayo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;

public class XMPPRayo {
    public static final String NAMESPACE = "urn:xmpp:rayo:1";

    /** One Rayo command: an element with attributes and header children. */
    static class RayoIQ extends IQ {
        private final String[] attributes;
        private final String[] headers;

        RayoIQ(String element, String[] attributes, String... headers) {
            super(element, NAMESPACE);
            this.attributes = attributes;
            this.headers = headers;
            setType(Type.set);
        }

        @Override
        protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
            for (int i = 0; i < attributes.length; i += 2) {
                xml.optAttribute(attributes[i], attributes[i + 1]);
            }
            if (headers.length == 0) {
                xml.setEmptyElement();
                return xml;
            }
            xml.rightAngleBracket();
            for (int i = 0; i < headers.length; i += 2) {
                xml.halfOpenElement("header").attribute("name", headers[i]).optAttribute("value", headers[i + 1]).closeEmptyElement();
            }
            return xml;
        }
    }

    public XMPPRayo() {
    }

    private static String call(String callId, String xmppServer) {
        return callId + "@" + xmppServer.replace("xmpp", "callcontrol");
    }

    public Stanza dial(String to, String destination, String source, String roomName, String roomPass, String serverUrl) {
        Stanza iq = new RayoIQ("dial", new String[]{"to", destination, "from", source},
                "JvbRoomName", roomName, "JvbRoomPassword", roomPass, "ServerUrl", serverUrl);
        iq.setTo(to);
        return iq;
    }

    public Stanza merge(String callId, String from, String refId, String roomPass, String xmppServer) {
        Stanza iq = new RayoIQ("merge", new String[]{"call", callId, "from", from}, "JvbRoomPassword", roomPass);
        iq.setTo(call(refId, xmppServer));
        return iq;
    }

    public Stanza hold(String callId, String from, String refId, String roomPass, String xmppServer) {
        Stanza iq = new RayoIQ("hold", new String[]{"call", callId, "from", from});
        iq.setTo(call(refId, xmppServer));
        return iq;
    }

    public Stanza unhold(String callId, String from, String refId, String roomPass, String xmppServer) {
        Stanza iq = new RayoIQ("unhold", new String[]{"call", callId, "from", from});
        iq.setTo(call(refId, xmppServer));
        return iq;
    }

    public Stanza hangup(String callId) {
        Stanza iq = new RayoIQ("hangup", new String[0]);
        iq.setTo(callId);
        return iq;
    }
}
