/*
 * Opens and runs the socket.io connection to the signaling gateway for a WebRTCStack and relays
 * traffic both ways. connectToSignalingServer arms a timeout, starts the wsConnectTime metric,
 * sets up TLS and connects with this object as the callback. onConnect, onDisconnect and onError
 * each cancel the timer and report to the stack. Incoming named events go to
 * stack.onSignalingMessage, and outgoing messages are emitted under three fixed event names. The
 * manualDisconnect flag is cleared on each connect and set by disconnect; it decides whether a
 * later close or error tears down the stack or is only logged.
 */
package net.taldalor.xfinitywebrtcsdk;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.net.MalformedURLException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles connection with signaling server and its messages
 */

public class SignalHandler implements IOCallback
{
	private String GATEWAY_SERVER_URL;
	private int port;
	private SocketIO socket;
	private WebRTCStack stack;
	private String TAG = "SignalingHandler";
	private String TRACE = "TraceWebRTC";
	/**
	 * Set by disconnect() before the socket closes, so onDisconnect and onError treat the close as
	 * expected instead of calling errorAndDestroy.
	 */
	private boolean manualDisconnect = false;
	/**
	 * One timer per connect attempt, replaced on each call; whichever of onConnect, onDisconnect,
	 * onError or disconnect runs first cancels it.
	 */
	private Timer timer_socket;
	private String username;
	private String password;

	/**
	 * Constructor for SignalHandler
	 * 
	 * @param stack  			Webrtc stack
	 * @param gatewayServerURL 	Address of the gateway
	 */
	public SignalHandler(WebRTCStack stack, String gatewayServerURL)
	{
		this.GATEWAY_SERVER_URL = gatewayServerURL;
		this.stack = stack;
		log.Debug(TAG, "Signal Handler created");
	}

	/**
	 * connect to the signalling server via websocket
	 */
	public void connectToSignalingServer()
	{
		// Null for both means no username or credential query parameter is added.
		connectToSignalingServer(null, null);
	}

	/**
	 * connect to the signalling server via websocket
	 */
	public void connectToSignalingServer(String username, String password)
	{
		this.manualDisconnect = false;
		log.Debug(TAG, "Connecting to signaling server");
		log.Debug(TAG,GATEWAY_SERVER_URL);
		// The timer is armed before TLS setup, so the socket timeout covers the whole attempt; if
		// no callback cancels it, the stack is destroyed with ERR_NO_WEBSOCKET_SUPPORT.
		socketConnectionTimer();
		stack.statsCollector.startMetric("wsConnectTime");
		try
		{
			SSLContext sc;
			// Without a channel, server certificates go through a wrapper around the platform's
			// default trust manager; with one, the TLS context uses the default trust managers
			// directly.
			if (stack.getOptions().getUseChannel() == false)
			{
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory use the platform's default trust store.
				tmf.init((KeyStore) null);
				final X509TrustManager defaultTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];
				X509TrustManager x509TrustManager = new X509TrustManager()
				{

					public X509Certificate[] getAcceptedIssuers()
					{
						log.Debug(TAG, "Get accepted users...");
						return null;
					}

					public void checkClientTrusted(X509Certificate[] chain, String authType)
					{
						log.Debug(TAG, "Checking if the client is trusted... yes it is..");
					}

					public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
					{
						log.Debug(TAG, "Checking if the server is trusted...");
						// Server certificate validation rests on this delegation; a
						// CertificateException here fails the handshake.
						defaultTrustManager.checkServerTrusted(chain, authType);
					}
				};
				sc = SSLContext.getInstance("TLS");
				sc.init(null, new TrustManager[] { x509TrustManager }, null);
			}
			else
			{
				sc = SSLContext.getInstance("TLS");
				sc.init(null, null, null);
			}
			// Both the factory and the hostname verifier are set as SocketIO defaults before the
			// socket below is created, so it picks them up.
			SocketIO.setDefaultSSLSocketFactory(sc);
			SocketIO.setDefaultHostnameVerifier(new HostnameVerifier()
			{
				public boolean verify(String hostname, SSLSession session)
				{
					log.Debug(TAG, "verifying hostname");
					return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
				}
			});

			socket = new SocketIO();
			if (username != null)
				socket.addQueryParam("username", username);
			if (password != null)
				socket.addQueryParam("credential", password);

			// The outcome arrives through this object's IOCallback methods, not through a return
			// value.
			socket.connect(GATEWAY_SERVER_URL, this);
		} catch (MalformedURLException m)
		{
			// A malformed gateway URL is reported as incorrect parameters and destroys the stack.
			stack.errorAndDestroy("Generic", WebRTCError.ErrorCode.ERR_INCORRECT_PARAMS);
		} catch (NullPointerException e)
		{
			log.Debug(TAG, "Exception in connecting to socket");
		} catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		} catch (KeyManagementException e)
		{
			e.printStackTrace();
		} catch (KeyStoreException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The client sends out it's rtc message to the gateway
	 * 
	 * @param message  message containing payload
	 */
	public void sendClientRTCMessage(JSONObject message)
	{
		socket.emit("rtc_client_message", message);
	}

	/**
	 * The client sends out it's registration message to the gateway
	 * 
	 * @param message  message containing payload
	 */
	public void sendClientRegMessage(JSONObject message)
	{
		socket.emit("reg_client_message", message);
	}

	/**
	 * The client sends out it's authentication message to the gateway
	 * 
	 * @param message  message containing payload
	 */
	public void sendClientAuthMessage(JSONObject message)
	{
		socket.emit("auth_client_message", message);
	}

	public void disconnect()
	{
		manualDisconnect = true;
		if(timer_socket != null)
			timer_socket.cancel();
		log.Debug(TAG, "disconnect called from stack");
		// With XMPP enabled the socket is left open; otherwise it is closed only if still
		// connected, and because manualDisconnect is already true the resulting onDisconnect only
		// logs.
		if (stack.getOptions().getXmppEnable() == false && socket.isConnected())
			socket.disconnect();

	}

	@Override
	public void on(String event, IOAcknowledge ack, Object... args)
	{
		// Expects the first argument to be a JSONObject; an event with no arguments, or with
		// another payload type, throws here.
		stack.onSignalingMessage(event, (JSONObject) args[0]);
	}

	@Override
	public void onMessage(JSONObject json, IOAcknowledge ack)
	{
		try
		{
			log.Debug(TAG, "Server said:" + json.toString(2));
		} catch (JSONException e)
		{
			log.Debug(TAG, "Exception while receiving onMessage");
		}
	}

	@Override
	public void onMessage(String data, IOAcknowledge ack)
	{
		log.Debug(TAG, "Server said: " + data);
	}

	@Override
	public void onDisconnect()
	{
		if(timer_socket != null)
			timer_socket.cancel();
		log.Info(TAG, "Disconnected to signaling server");
		if (manualDisconnect == false)
		{
			stack.errorAndDestroy(" Websocket connection has been closed by the gateway/server",
					WebRTCError.ErrorCode.ERR_WEBSOCKET_DISCONNECT);
		} 
		else
		{
			log.Info(TAG, "Manual disconnect as session ended");
		}

	}

	@Override
	public void onConnect()
	{
		if(timer_socket != null)
			timer_socket.cancel();
		// Closes the wsConnectTime metric begun in connectToSignalingServer and sends the setup
		// stats before the stack is told it is connected.
		stack.statsCollector.stopMetric("wsConnectTime");
		JSONObject temp = stack.statsCollector.getStats("setup");
		stack.sendSessionStats("setup", temp);
		log.Info(TAG, "Connected to signaling server");
		stack.onConnected();

	}

	@Override
	public void onError(SocketIOException socketIOException)
	{
		if(timer_socket != null)
			timer_socket.cancel();
		if (socketIOException.getMessage() != null)
		{
			// Example: "connection refused by peer" becomes "Connection Refused By Peer", then
			// "ConnectionRefusedByPeer", and is logged as SDK_WebSocketConnectionRefusedByPeer;
			// analytics are logged even for a manual disconnect.
			String analytics = toTitleCase(socketIOException.getMessage());
			String analyticsString = analytics.replaceAll("\\s", "");
			stack.logToAnalytics("SDK_WebSocket" + analyticsString);
			stack.logToAnalytics("SDK_ERROR");
		}
		if (manualDisconnect)
		{
			log.Debug(TAG, "User ended the call; no need to request for Reconnect");
			return;
		} else
		{
			stack.errorAndDestroy("The server does not support websockets or it does not exist",
					WebRTCError.ErrorCode.ERR_NO_WEBSOCKET_SUPPORT);

		}
	}

	private static String toTitleCase(String input)
	{
		// Splits on single spaces, so runs of spaces give empty words, which are skipped; only
		// each word's first character is upper-cased, e.g. "a  bC" gives "A BC" after the trailing
		// space is trimmed.
		String[] words = input.split(" ");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < words.length; i++)
		{
			if (words[i].isEmpty())
				continue;
			sb.append(Character.toUpperCase(words[i].charAt(0))).append(words[i].substring(1)).append(" ");
		}
		return sb.toString().trim();
	}

	private void socketConnectionTimer()
	{
		TimerTask tt = new TimerTask()
		{
			@Override
			public void run()
			{
				log.Debug(TAG, "Socket Connection timed out; exiting socket request");
				stack.errorAndDestroy("The server does not support websockets or it does not exist",
						WebRTCError.ErrorCode.ERR_NO_WEBSOCKET_SUPPORT);
			}

		};
		timer_socket = new Timer();
		log.Debug(TAG, "Timer is set to " + stack.getOptions().getSocketTimeout() + " milliseconds");
		// Fires once after getSocketTimeout milliseconds, on the Timer's own thread rather than
		// the caller's.
		timer_socket.schedule(tt, stack.getOptions().getSocketTimeout());
	}
}
