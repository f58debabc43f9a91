/*
 * Tracks Android connectivity broadcasts and reports network changes to a WebRTCStack. Each
 * onReceive call reads the active network, classifies it as Wi-Fi (keyed by SSID) or mobile, and
 * records whether the type changed and whether listOfNetworks already holds that network. The
 * first connected broadcast only marks initialisation; later ones either report a new network
 * through stack.changeInNetwork or mark it as the same network. Losing the active network starts a
 * 3-second timer that reports Network_Disconnected only if no connected broadcast arrives first.
 * The stack and the timer are static, so every instance shares them.
 */
package net.taldalor.xfinitywebrtcsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class NetworkHandler extends BroadcastReceiver
{

    private final String TAG = getClass().getSimpleName();
	
	/**
	 * Static so that an instance built with the no-argument constructor still reaches the stack
	 * passed to an earlier NetworkHandler(WebRTCStack) call; it stays null until that call.
	 */
	private static WebRTCStack stack;
	
	WebRTCStack.NetworkType networkType = null;

	WebRTCStack.NetworkState networkState = null;
	
	/**
	 * The timer thread reads networkReconnected to decide whether to report a disconnect;
	 * isTimeStarted blocks a second timer and is cleared only where onReceive cancels the timer.
	 */
	private boolean networkReconnected = true, isInitiationDone = false,isTimeStarted = false;
	
	private static TimerTask networkTimer;

	private static Timer timer_network;
	
	private String wifiName = null,initialWifiName = null;
	
	private boolean isNetworkChanged = false, isNetworkKnown = false;
	
	/**
	 * Networks seen so far: SSIDs for Wi-Fi and the fixed key "mobile" for cellular; only
	 * containsKey is used, so the values carry no meaning.
	 */
	private HashMap<String, Boolean> listOfNetworks = new HashMap<String, Boolean>();
	
	public NetworkHandler()
	{
		log.Debug(TAG, "NetworkHandler created");
		if(stack != null)
			log.Debug(TAG, "session = "+stack);
	}
	
	public NetworkHandler(WebRTCStack stackObject)
	{
		log.Debug(TAG, "NetworkHandler created with stack object");
		stack = stackObject;		
		log.Debug(TAG, "session = "+stack);
	}

	public void onReceive(Context context, Intent intent)
	{
		log.Debug(TAG, "on Receiving Broadcast");

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null)
		{
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();

			if (networkInfo != null)
			{
				log.Debug(TAG, "Inside mobile network reconnecting");
				networkReconnected = true;
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
				{
					// Any previous type other than Wifi counts as a change, Wifi_Diff included, so
					// after a switch between SSIDs the next Wi-Fi broadcast is treated as a
					// changed network.
					if(networkType != WebRTCStack.NetworkType.Wifi) {
						isNetworkChanged = true;
					} else {
						isNetworkChanged = false;
					}
					networkType = WebRTCStack.NetworkType.Wifi;
					wifiName = getWifiSSID(context);
					log.Debug(TAG, "wifi connected is "+wifiName);

					// initialWifiName is updated only after initialisation, so on the first
					// broadcast it is null and the type stays Wifi; a later move from "home" to
					// "office" gives Wifi_Diff.
					if(initialWifiName != null && wifiName != null && !wifiName.equals(initialWifiName))
					{
						networkType = WebRTCStack.NetworkType.Wifi_Diff;	
					}
					
					// A known-network lookup happens only when the type changed or the last state
					// was a disconnect; otherwise the network is marked unknown and recorded, and
					// a null SSID becomes a null key.
					if(isNetworkChanged || networkState == WebRTCStack.NetworkState.noAlternate) 
					{
						if(listOfNetworks.containsKey(wifiName)) {
							isNetworkKnown = true;
						} else {
							isNetworkKnown = false;
							listOfNetworks.put(wifiName, true);
						}
					
					} else {
						isNetworkKnown = false;
						listOfNetworks.put(wifiName, true);
					}
					log.Debug(TAG, "isNetworkChanged = "+isNetworkChanged+"; isNetworkKnown = "+isNetworkKnown);
				}
				else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
				{
					log.Debug(TAG, "mobile network connected");
					if(networkType == WebRTCStack.NetworkType.mobile) {
						isNetworkChanged = false;
					} else {
						isNetworkChanged = true;
					}
					networkType = WebRTCStack.NetworkType.mobile;
					if(isNetworkChanged || networkState == WebRTCStack.NetworkState.noAlternate) 
					{
						if(listOfNetworks.containsKey("mobile")) {
							isNetworkKnown = true;
						} else {
							isNetworkKnown = false;
							listOfNetworks.put("mobile", true);
						}
					
					} else {
						isNetworkKnown = false;
						listOfNetworks.put("mobile", true);
					}
					log.Debug(TAG, "isNetworkChanged = "+isNetworkChanged+"; isNetworkKnown = "+isNetworkKnown);
				}
				
				// The first connected broadcast is taken as the starting state: it reports nothing
				// to the stack and only stops a pending disconnect timer.
				if(!isInitiationDone) {
					isInitiationDone = true;
					if(timer_network != null) {
						log.Debug(TAG, "Cancelling Network timer");
						timer_network.cancel();
						isTimeStarted = false;
					}
				}  else {
					// Broadcast types other than Wi-Fi and mobile keep isNetworkChanged from the
					// previous broadcast, so they can still reach this branch.
					if(isNetworkChanged && !isNetworkKnown) {				
						log.Debug(TAG, "New network detected");
						networkState = WebRTCStack.NetworkState.newNetwork;							
						if(timer_network != null) {
							log.Debug(TAG, "Cancelling Network timer");
							timer_network.cancel();
							isTimeStarted = false;
						}
						
						stack.changeInNetwork(networkType, networkState);
						
					} else if(isNetworkChanged) {
						log.Debug(TAG, "This network is already added. isNetworkChanged= "+isNetworkChanged+"; isNetworkKnown= "+isNetworkKnown);
						networkState = WebRTCStack.NetworkState.sameNetwork;
						if(timer_network != null) {
							log.Debug(TAG, "Cancelling Network timer");
							timer_network.cancel();
							isTimeStarted = false;
						}						
					}				
					initialWifiName = wifiName;
				}

			}
			else
			{
				networkType = WebRTCStack.NetworkType.Network_Disconnected;
				// Setting noAlternate makes the next connected broadcast do a known-network lookup
				// even if its type matches the previous one.
				networkState = WebRTCStack.NetworkState.noAlternate;
				log.Debug(TAG, "Network disconnected");
				networkReconnected = false;
				networkReconnectTimer();

			}
		}	
	}

	//creates 3 sec timer on no network connection and sends a callback upon timer expiration.
	public void networkReconnectTimer() 
	{
		// The task fires once after 3000 ms on the Timer's thread and calls the stack only if
		// networkReconnected is still false, that is, if no connected broadcast came in meanwhile.
		if(isTimeStarted == false) 
		{
			isTimeStarted = true;
			networkTimer = new TimerTask() {
				@Override
				public void run() {
					if (networkReconnected == false && stack != null) {
						log.Debug(TAG, "no network connection");
						stack.changeInNetwork(WebRTCStack.NetworkType.Network_Disconnected, WebRTCStack.NetworkState.noAlternate);							
					}
				}
			};
			timer_network = new Timer();
			timer_network.schedule(networkTimer, 3000);
		} else { 
			log.Debug(TAG, "Timer already started for network check");
		}
	}
	
	//gets the Wifi network SSID
	public String getWifiSSID(Context context) 
	{

		String ssid = null;

		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		if (wifiMgr.isWifiEnabled()) 
		{
			WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
			if(wifiInfo != null) 
			{
				NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());

				// Returns null unless Wi-Fi is enabled and the supplicant state maps to CONNECTED
				// or OBTAINING_IPADDR.
				if(state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) 
				{
					ssid = wifiInfo.getSSID();
				}
			}
		}
		return ssid;
	}
}
