/*
 * Lazily builds one pooled HTTP client that every caller of getHttpClient shares, with the class
 * lock guarding it. The client uses a connection pool with a plain http socket factory and a TLS
 * https one, stale-connection checks, no automatic redirects, 8 KB UTF-8 buffers and TCP_NODELAY.
 * A static cookie store is attached to a separate static context object.
 */
package net.taldalor.xfinitywebrtcsdk;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import xfinity.http.AndroidLogWrapper;
import cz.msebera.android.httpclient.Consts;
import xfinity.http.LogFactory;
import cz.msebera.android.httpclient.client.CookieStore;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.protocol.HttpClientContext;
import cz.msebera.android.httpclient.config.ConnectionConfig;
import cz.msebera.android.httpclient.config.Registry;
import cz.msebera.android.httpclient.config.RegistryBuilder;
import cz.msebera.android.httpclient.config.SocketConfig;
import cz.msebera.android.httpclient.conn.socket.ConnectionSocketFactory;
import cz.msebera.android.httpclient.conn.socket.PlainConnectionSocketFactory;
import cz.msebera.android.httpclient.conn.ssl.SSLConnectionSocketFactory;
import cz.msebera.android.httpclient.conn.ssl.SSLContextBuilder;
import cz.msebera.android.httpclient.impl.client.BasicCookieStore;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.impl.conn.PoolingHttpClientConnectionManager;

public class HttpClientFactory
{
	private static final String LOG_TAG = HttpClientFactory.class.getSimpleName();
	/**
	 * The per-route limit of 20 and the total of 50 are applied both to the builder and to the
	 * pool manager built below.
	 */
	private static final int MAX_CONNECTION_PER_ROUTE = 20;
	private static final int MAX_TOTAL_CONNECTIONS = 50;
	private static final int CONNECTION_TIMEOUT = 5000;
	private static final int SOCKET_TIMEOUT = 5000;
	private static final int BUFFER_SIZE = 8 * 1024;
	
	private static CloseableHttpClient sClient;
	private static HttpClientContext sHttpContext;
	private static CookieStore sCookieStore = new BasicCookieStore(); 
	
	public static synchronized CloseableHttpClient getHttpClient()
	{
		// Builds only once; later calls return the same client.
		if(sClient == null)
		{
			HttpClientBuilder clientBuilder = HttpClientBuilder.create();
			clientBuilder.setMaxConnPerRoute(MAX_CONNECTION_PER_ROUTE);
			clientBuilder.setMaxConnTotal(MAX_TOTAL_CONNECTIONS);
			RequestConfig requestConfig = RequestConfig.custom()
                    .setStaleConnectionCheckEnabled(true)
                    .setRedirectsEnabled(false)
                    .build(); 
			clientBuilder.setDefaultRequestConfig(requestConfig);
			sHttpContext = HttpClientContext.create();  
			sHttpContext.setCookieStore(sCookieStore);
			ConnectionConfig.Builder connConfigBuilder = ConnectionConfig.custom();
			connConfigBuilder.setBufferSize(BUFFER_SIZE);
			connConfigBuilder.setCharset(Consts.UTF_8);
			clientBuilder.setDefaultConnectionConfig(connConfigBuilder.build());
			clientBuilder.setHostnameVerifier(SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			SSLContextBuilder sslContextBuilder = new SSLContextBuilder();
			SSLContext sslContext;
			try
			{
				sslContext = sslContextBuilder.useTLS().build();
				clientBuilder.setSslcontext(sslContext);
				SSLConnectionSocketFactory sslConnFactory =
					    new SSLConnectionSocketFactory(sslContext, SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
					  // Maps the URL scheme to a socket factory, so https uses the TLS context
					  // above and http uses plain sockets.
					  Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
					      .register("https", sslConnFactory)
					      .register("http", PlainConnectionSocketFactory.getSocketFactory())
					      .build();
				PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager(registry);
				connManager.setDefaultSocketConfig(SocketConfig.custom().setTcpNoDelay(true).build());
			    connManager.setMaxTotal(MAX_TOTAL_CONNECTIONS);
			    connManager.setDefaultMaxPerRoute(MAX_CONNECTION_PER_ROUTE);
				
				// Once a connection manager is set, HttpClientBuilder takes pool limits and socket
				// factories from it, so the registry and pool settings above are the ones in
				// effect.
				clientBuilder.setConnectionManager(connManager);
				sClient = clientBuilder.build();
			}
			catch (KeyManagementException e)
			{
				log.Debug(LOG_TAG, e.getMessage());
			}
			catch (NoSuchAlgorithmException e)
			{
				log.Debug(LOG_TAG, e.getMessage());
			}
			// With false the method body is skipped, so logging settings stay as they were.
			enableHttpWireLogs(false);
		}
		return sClient;
	}

	private static void enableHttpWireLogs(boolean enable)
	{
		if(enable)
		{
			LogFactory.getLog(LOG_TAG).enableLogs(enable);
			AndroidLogWrapper.enableHeaderLogs(enable);
			AndroidLogWrapper.enableWireLogs(false);
		}
		
	}
}
