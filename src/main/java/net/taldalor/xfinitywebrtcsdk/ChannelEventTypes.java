/*
 * Incoming channel event names; Channel lowercases the event type before looking it up here.
 */
package net.taldalor.xfinitywebrtcsdk;

public enum ChannelEventTypes {
    channelcreated,
    channelcreatedack,
    channelopenednotification,
    channelopenedack,
    channelclosed,
    channelClosedAck,
    channelmessage,
    channelmessageack,
    iceservers
}
