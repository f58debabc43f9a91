// Stand-in for org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration of smack-tcp, which the
// maker's customised Smack replaces (the stand-in XMPPTCPConnection goes with it): the real
// smack-core ConnectionConfiguration with its builder.
package org.jivesoftware.smack.tcp;

import org.jivesoftware.smack.ConnectionConfiguration;

public final class XMPPTCPConnectionConfiguration extends ConnectionConfiguration {

    private XMPPTCPConnectionConfiguration(Builder builder) {
        super(builder);
    }

    /** The host set on the builder, which may end in ":port" to reach a server on another port. */
    String host() {
        return host;
    }

    int port() {
        return port;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder extends ConnectionConfiguration.Builder<Builder, XMPPTCPConnectionConfiguration> {
        private Builder() {
        }

        @Override
        public XMPPTCPConnectionConfiguration build() {
            return new XMPPTCPConnectionConfiguration(this);
        }

        @Override
        protected Builder getThis() {
            return this;
        }
    }
}
