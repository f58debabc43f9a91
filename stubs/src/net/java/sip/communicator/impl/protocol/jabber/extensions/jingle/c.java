package net.java.sip.communicator.impl.protocol.jabber.extensions.jingle;

import net.java.sip.communicator.impl.protocol.jabber.extensions.a;

/** Stand-in for the Jingle extensions' candidate extension (obfuscated name c): an ICE <candidate>. */
public class c extends a {
    public c() {
        super("candidate", null);
    }

    public void d(String foundation) {
        a("foundation", foundation);
    }

    public String c() {
        return b("foundation");
    }

    public void a(int component) {
        a("component", Integer.valueOf(component));
    }

    public void g(String protocol) {
        a("protocol", protocol);
    }

    public String f() {
        return b("protocol");
    }

    public void a(long priority) {
        a("priority", priority);
    }

    public void f(String ip) {
        a("ip", ip);
    }

    public String d() {
        return b("ip");
    }

    public void c(int port) {
        a("port", Integer.valueOf(port));
    }

    public void a(d type) {
        a("type", type);
    }

    public d h() {
        String type = b("type");
        return type == null ? null : d.valueOf(type);
    }

    public void e(String id) {
        a("id", id);
    }

    public String e() {
        return b("id");
    }

    public void h(String relAddr) {
        a("rel-addr", relAddr);
    }

    public String g() {
        return b("rel-addr");
    }

    public void d(int relPort) {
        a("rel-port", Integer.valueOf(relPort));
    }

    public void b(int generation) {
        a("generation", Integer.valueOf(generation));
    }
}
