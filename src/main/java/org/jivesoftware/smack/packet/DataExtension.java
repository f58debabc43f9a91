/*
 * Collects optional attributes for a "data" extension element and renders them as one self-closing
 * XML element. Callers fill the fields through the setters before serialising. toXML then reads
 * them back through the getters and writes only the attributes that are set. The element name and
 * namespace are fixed constants returned by getElementName and getNamespace.
 */
package org.jivesoftware.smack.packet;

public class DataExtension implements PacketExtension
{
    public static final String ELEMENT_NAME = "data";
    public static final String NAMESPACE = "urn:xmpp:comcast:info";

    private String host;
    private String maxparticipants;
    /**
     * Defaults to false, so toXML omits the initiator attribute unless setIsXMPPRoomCreator(true)
     * is called; nothing reads this field except toXML.
     */
    private boolean isXMPPRoomCreator = false;
    private String traceId;

    /**
     * @return the host
     */
    public String getHost()
    {
        return host;
    }

    /**
     * @param host the host to set
     */
    public void setHost(String host)
    {
        this.host = host;
    }

    /**
     * @return the maxparticipants
     */
    public String getMaxparticipants()
    {
        return maxparticipants;
    }

    /**
     * @param maxparticipants the maxparticipants to set
     */
    public void setMaxparticipants(String maxparticipants)
    {
        this.maxparticipants = maxparticipants;
    }

    /**
     * @param isXMPPRoomCreator whether this client created the room
     */
    public void setIsXMPPRoomCreator(boolean isXMPPRoomCreator)
    {
        this.isXMPPRoomCreator = isXMPPRoomCreator;
    }


    /* (non-Javadoc)
     * @see org.jivesoftware.smack.packet.PacketExtension#getElementName()
     */
    @Override
    public String getElementName() 
    {     
        return ELEMENT_NAME;
    }

    /* (non-Javadoc)
     * @see org.jivesoftware.smack.packet.PacketExtension#getNamespace()
     */
    @Override
    public String getNamespace() 
    {  
        return NAMESPACE;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getTraceId() {
        return traceId;
    }

    /* (non-Javadoc)
     * @see org.jivesoftware.smack.packet.PacketExtension#toXML()
     */
    @Override
    public String toXML() 
    {
        // Attributes are written in a fixed order: xmlns, traceid, host, maxparticipants,
        // initiator. For example, with only host set to "h", the result is the data element with
        // its xmlns plus host='h', and nothing else.
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(getElementName());
        buf.append(" xmlns='").append(getNamespace()).append("'");
        
        if (getTraceId() != null) {
            buf.append(" traceid='").append(getTraceId()).append("'");
        }

        if (getHost() != null)
        {
            buf.append(" host='").append(getHost()).append("'");
        }

        if (getMaxparticipants() != null)
        {
            buf.append(" maxparticipants='").append(getMaxparticipants()).append("'");
        }

        // A false flag produces no attribute at all rather than initiator='false'.
        if (isXMPPRoomCreator == true)
        {
            buf.append(" initiator='").append("true").append("'");
        }

        // The element is self-closing with no child content, so every value travels only as an
        // attribute.
        buf.append("/>");
        return buf.toString();
    }

}
