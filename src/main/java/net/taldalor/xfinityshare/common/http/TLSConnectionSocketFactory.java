package net.taldalor.xfinityshare.common.http;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import net.taldalor.xfinityshare.utilities.Log;

import cz.msebera.android.httpclient.conn.ssl.SSLConnectionSocketFactory;
import cz.msebera.android.httpclient.conn.ssl.X509HostnameVerifier;

/**
 * 
 * Filters out following
 * 1. SSL protocols
 * 2. RC4 & SSL associated ciphers 
 *
 */
public class TLSConnectionSocketFactory extends SSLConnectionSocketFactory {

    private final static String TAG = "TLSConnectionSocketFactory";

    private final static String SSL_PROTOCOL_PREFIX = "SSL";

    private final static String RC4_CIPHER_REGEX = "RC4";

    /**
     * 
     * Instantiates a new TLSConnectionSocketFactory instance.
     * 
     * @param sslContext
     * @param hostnameVerifier
     */
    public TLSConnectionSocketFactory(final SSLContext sslContext,
            final X509HostnameVerifier hostnameVerifier) {
        super(sslContext, hostnameVerifier);
    }

    /**
     * 
     * Utility to filter out the given array and filters out the items based on
     * the given filter
     * 
     * @param source
     *            - The source for the list to be filtered
     * @param filter
     *            - The filter implementation
     * @return The filtered array of strings
     */
    public String[] getFilteredList(String[] source, Filter<String> filter) {
        // Source order is kept. An empty source gives an empty array, and both filters below
        // reject null or empty items.
        List<String> filteredList = new ArrayList<String>();
        for (String item : source) {
            if (filter.allow(item)) {
                filteredList.add(item);
            }
        }
        return filteredList.toArray(new String[filteredList.size()]);
    }

    private void printlist(String[] source) {
        for (String item : source) {
            Log.d(TAG, item);
        }
    }

    @Override
    protected void prepareSocket(SSLSocket socket) throws IOException {
        super.prepareSocket(socket);
        try {
            // Protocols are narrowed before cipher suites. Both lists start from what the socket
            // already enables after super.prepareSocket, so this can only remove entries, never
            // add them.
            socket.setEnabledProtocols(getFilteredList(
                    socket.getEnabledProtocols(), new SSLProtocolFilter()));
            socket.setEnabledCipherSuites(getFilteredList(
                    socket.getEnabledCipherSuites(), new RC4CipherFilter()));
        } catch (Exception e) {
        }
    }

    /**
     * An interface to act as a filter
     * 
     * @param <T>
     */
    public interface Filter<T> {
        boolean allow(T textValue);
    }

    /**
     * A filter to filter out the RC4 ciphers and ones associated with SSL
     */
    static class RC4CipherFilter implements Filter<String> {
        @Override
        public boolean allow(String textValue) {
            // Upper-casing makes the match case-insensitive, so "rc4" is dropped too. Suites whose
            // names start with "SSL" are dropped, while "TLS_" suites are kept.
            return !TextUtils.isEmpty(textValue)
                    && !textValue.toUpperCase().contains(RC4_CIPHER_REGEX)
                    && !textValue.toUpperCase().startsWith(SSL_PROTOCOL_PREFIX);
        }
    }

    /**
     * 
     * A filter to filter out the SSL protocols
     */
    static class SSLProtocolFilter implements Filter<String> {
        @Override
        public boolean allow(String textValue) {
            // This uses contains, not startsWith, so any protocol name with "SSL" anywhere in it
            // is dropped. For example, "SSLv3" is removed and "TLSv1.2" is kept.
            return !TextUtils.isEmpty(textValue)
                    && !textValue.toUpperCase().contains(
                            SSL_PROTOCOL_PREFIX);
        }
    }
}
