/*
 * Moves Jingle signaling between raw stanza XML, JingleIQ objects and SDP session descriptions.
 * createJingleMsg parses a stanza string into a JingleIQ, the convert methods pass a JingleIQ to
 * SdpJingleConverter for the call, data-call or source-add case, and createJingleIQResult builds
 * an empty result IQ for a given id and recipient. None of the methods reads or writes instance
 * state, so they can be called in any order.
 */
package net.taldalor.xfinitywebrtcsdk;

import com.quavito.signaling.jingle.SdpJingleConverter;

import java.io.StringReader;

import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.JingleIQ;
import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.q;
import net.sourceforge.jsdp.SessionDescription;

import org.jivesoftware.smack.packet.Stanza;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMPPJingleDataHandler {

	private String TAG = "XMPPJingleDataHandler";
	public SessionDescription sdp = null;
	public JingleIQ createJingleMsg(String stanzaXml) {
		JingleIQ jiq = null;
		try {
			XmlPullParserFactory pullFactory;
			pullFactory = XmlPullParserFactory.newInstance();					
	
			final q jip = new q();
			XmlPullParser parser;
			parser = pullFactory.newPullParser();		
			parser.setInput(new StringReader(stanzaXml));
	
			// Namespace processing is switched on before the parser is handed to q.a, so elements
			// are read with their namespace URIs.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,true);
			 jiq = q.a(parser);
	
		} catch (Exception e) {
			log.Debug(TAG,
					"Exception in Creating JingleIQ message " + e.getMessage());
			e.printStackTrace();
		} //It will return the Jingle IQ
		// Null when any step above threw, including parser creation or parsing, so callers must
		// check for null.
		return jiq;
	}

	public Stanza createJingleIQResult(final String id, final String to) {

		return new Stanza() {
			@Override
			public CharSequence toXML() {
				StringBuilder xmlString = new StringBuilder();
				// Both values are escaped because they go inside single-quoted attributes; for
				// example to a'b and id 7 gives <iq to='a&apos;b' id='7' type='result'
				// xmlns='jabber:client'/>.
				xmlString.append("<iq to='").append(escapeXmlAttribute(to));
				xmlString.append("' id='").append(escapeXmlAttribute(id));
				xmlString.append("' type='result' xmlns='jabber:client'/>");
				return xmlString;
			}
		};
	}

	// Escapes characters that would break out of a quoted XML attribute value
	private static String escapeXmlAttribute(String value) {
		if (value == null) {
			return null;
		}
		// & is replaced first so the entities added afterwards are not escaped again; for example
		// a'b&c becomes a&apos;b&amp;c. A null input stays null, and StringBuilder then appends
		// the text "null".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}

	public SessionDescription convertJingleToSDP(JingleIQ iq,
			boolean isReceiveCall, boolean isBroadCast, boolean isVideobridge) {
		return SdpJingleConverter.jingleToSdp(iq, isReceiveCall, isBroadCast, isVideobridge);
	}

	public SessionDescription convertJingleToSDPForDataCall(JingleIQ iq) {
		return SdpJingleConverter.jingleDataToSdp(iq);
	}
	
	public SessionDescription convertJingleToSDPForSourceAdd(JingleIQ iq) {
        return SdpJingleConverter.jingleToSdpWithSsrc(iq);
    }

}
