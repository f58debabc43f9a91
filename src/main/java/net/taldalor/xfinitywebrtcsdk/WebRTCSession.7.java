package net.taldalor.xfinitywebrtcsdk;
import android.util.Log;

import com.jingle.sdp.util.JingleExtensionUtils;
import com.quavito.signaling.jingle.SdpJingleConverter;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.JingleIQ;
import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.c;
import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.f;
import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.k;
import net.sourceforge.jsdp.SessionDescription;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.xrayo.XMPPRayo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebRTCSession implements XMPPTCPConnection.MyListener {

	String xmppServer;
	String mucId;
	private boolean xmppEnable;
	private WebRTCSessionOptions options;

	private WebRTCStack stack;
	
	private Timer sendPresenceMsgTimer = null;
	private JSONObject offerMsg;
	private JSONArray candidatesArray = null;

	
	RoomEventListener roomEventListener;
	private String clientSessionId;

	private String pstnCallRefId;


	SessionDescription sdp = null;

	private XMPPJingleDataHandler xmppJingleDataHandler = new XMPPJingleDataHandler();

	MultiUserChat muc;

	XMPPTCPConnection connectionTCP;

	Thread connectToServerThread = null;
	Thread joinRoomThread = null;
	Thread createRoomThread = null;
	Thread createAndJoinRoomThread = null;

	boolean websocketConnectedSuccess = false;
	boolean createOrjoinedRoomSuccess = false;

	// to handle phone allocacting
	XMPPRayo xmppRayo = null;
	private int countOnReady = 0;

	/**
	 * The offer always goes out before any candidate. When candidate sending is delayed, only the
	 * offer is sent here. An exception part way through stops the remaining candidates.
	 */
	private void sendOfferandCandidates() {
		sendToStack(offerMsg);
		
		stack.logToAnalytics("SDK_OfferSent");
		
		if (!options.isDelaySendingCandidates()) {
			try {
				log.Debug("WebRTCSession", "sendOfferandCandidates::candidatesArray.length() = "
						+ candidatesArray.length());

				for (int i = 0; i < candidatesArray.length(); i++) {
					sendToStack(candidatesArray.getJSONObject(i));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void createAndJoinRoom() {
		log.Debug("WebRTCSession", "createAndJoinRoom start-----");
		// The room work runs on its own thread. The reference is kept so leaveRoom and disconnect
		// can interrupt it while it is still waiting.
		createAndJoinRoomThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (connectionTCP != null) {
					MultiUserChatManager chatManager = MultiUserChatManager
							.getInstanceFor(connectionTCP);

					// muc is looked up only outside videobridge mode. In videobridge mode, a
					// caller allocates a conference and a receiver joins through
					// startJoinRoomThread.
					if (!stack.getOptions().isVideobridge()) {
						if (chatManager != null) {
							muc = chatManager.getMultiUserChat(mucId
									+ "@"
									+ stack.getXmppServerURL().replace("xmpp","conference"));
						}
					}
					try {

						if (stack.getOptions().isVideobridge()) {
							if (!stack.getOptions().isReceive_call()) {
								stack.allocateConferenceIQ();
							} else {
								startJoinRoomThread();
							}
						} else {
							if (stack.getOptions().isReceive_call()) {

								addParticipantStatusListner();
								log.Debug("WebRTCSession" ,"JOINING ROOM with NickName :::::::"+connectionTCP.getMyJID());
								// A receiver only joins an existing room. A caller uses
								// createOrJoin below, so the room exists when the caller gets
								// there first.
								muc.join(connectionTCP.getMyJID());
								createOrjoinedRoomSuccess = true;
								log.Debug("WebRTCSession","Joined Room Succesfully ");
								stack.logToAnalytics("SDK_XMPPJoined");
								roomEventListener.onXmppJoined(mucId);
								startKeepAlivePresenceTimer();
							}
							else
							{
								addParticipantStatusListner();
								log.Debug("WebRTCSession","Creating and Joining Room with NickName :::::::"+connectionTCP.getMyJID());
								muc.createOrJoin(connectionTCP.getMyJID());
								createOrjoinedRoomSuccess = true;
								log.Debug("WebRTCSession","Created Room Succesfully ");
								stack.logToAnalytics("SDK_XMPPJoined");
								roomEventListener.onCreateSuccessRoom(mucId);
								if(!stack.getOptions().isReceive_call() && !stack.getOptions().isVideobridge()) {
									startSession();
								}
								
									startKeepAlivePresenceTimer();
							
							}
								
						}
						
					} catch (SmackException.NoResponseException e) {
						e.printStackTrace();
						stack.onXMPPError(e.getMessage(),
								WebRTCError.ErrorCode.ERR_XMPP_CONNECTION_FAILED, null);
					} catch (Exception m) {
						m.printStackTrace();
					}
				}
			}
		});
		createAndJoinRoomThread.start();

	}
	
	private void startKeepAlivePresenceTimer() {
		TimerTask timerTask = new TimerTask() {	
			@Override
			public void run() {
				if (connectionTCP != null && connectionTCP.isConnected()) {
					sendAlivePresence(connectionTCP.getMyJID());
				}
			}
		};
		
		sendPresenceMsgTimer = new Timer();
		
		// The first presence goes out after 1 s, then every 30 s. A tick is skipped while the
		// connection is down. Each call creates a new Timer and replaces the stored reference.
		sendPresenceMsgTimer.scheduleAtFixedRate(timerTask, 1000, 1000*30); // Send presence for every 30 sec
		
	}

	public void startSession()
	{
		
		if (!stack.getOptions().isVideobridge()) {
			// countOnReady keeps onReady to at most one call per session object. In videobridge
			// mode onReady is never called from here.
			if (countOnReady == 0) {
				//send onReady once after room joining is successful. 
				stack.onReady();
				countOnReady++;
			}
		}
	}
	
	// Leaves the chat room, or stops the pending connect and join threads if the room was not joined yet
	public void leaveRoom() {
		try {

			// Before the connection succeeds, the connect thread is interrupted so it cannot
			// finish after the leave.
			if (!websocketConnectedSuccess) {
				log.Debug("WebRTCSession", "Interrupting the connectToServerThread -- leaveRoom");
				if (connectToServerThread != null && !connectToServerThread.isInterrupted()) {
					connectToServerThread.interrupt();
					connectToServerThread = null;
				}
			}

			if (!createOrjoinedRoomSuccess) {
				log.Debug("WebRTCSession", "Set flag to notify Muc to exit from waiting -- leaveRoom");

				// The flag tells a MUC join still waiting for a reply to give up. Room threads are
				// interrupted only if muc was already looked up.
				if (connectionTCP != null)
					connectionTCP.setDisconnectBeforeRoomJoining(true);

				if (joinRoomThread != null && muc != null && !joinRoomThread.isInterrupted()) {
					log.Debug("WebRTCSession", "Interrupting the joinRoomThread -- leaveRoom");
					joinRoomThread.interrupt();
					joinRoomThread = null;
				}

				if (createRoomThread != null && muc != null && !createRoomThread.isInterrupted()) {
					log.Debug("WebRTCSession", "Interrupting the createRoomThread -- leaveRoom");
					createRoomThread.interrupt();
					createRoomThread = null;
				}

				if (createAndJoinRoomThread != null && muc != null && !createAndJoinRoomThread.isInterrupted()) {
					log.Debug("WebRTCSession", "Interrupting the createAndJoinRoomThread -- leaveRoom");
					createAndJoinRoomThread.interrupt();
					createAndJoinRoomThread = null;
				}

			} else {
				if (muc != null) {
					muc.leave();
				}
			}
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		} catch (Exception m) {
			m.printStackTrace();
		}
	}

	public void disconnect() {
		log.Debug("WebRTCSession", "disconnect called from stack");
		// Nothing happens unless XMPP is enabled. Room teardown and the onDisconnectWebSocket
		// callback run only while connected. connectionTCP is set to null afterwards, so a second
		// call does no teardown.
		if (xmppEnable) {

			if (!websocketConnectedSuccess) {
				log.Debug("WebRTCSession", "Interrupting the connectToServerThread -- disconnect");
				if (connectToServerThread != null && !connectToServerThread.isInterrupted()) {
					connectToServerThread.interrupt();
					connectToServerThread = null;
				}
			}
			if (connectionTCP != null && connectionTCP.isConnected()) {
				if (!createOrjoinedRoomSuccess) {
					log.Debug("WebRTCSession", "Set flag to notify Muc to exit from waiting");
					connectionTCP.setDisconnectBeforeRoomJoining(true);
					try {

						if (joinRoomThread != null && muc != null
								&& !joinRoomThread.isInterrupted()) {
							log.Debug("WebRTCSession", "Interrupting the joinRoomThread");
							joinRoomThread.interrupt();
							joinRoomThread = null;
						}

						if (createRoomThread != null && muc != null
								&& !createRoomThread.isInterrupted()) {
							log.Debug("WebRTCSession", "Interrupting the createRoomThread");
							createRoomThread.interrupt();
							createRoomThread = null;
						}

						
						if (createAndJoinRoomThread != null && muc != null
								&& !createAndJoinRoomThread.isInterrupted()) {
							log.Debug("WebRTCSession", "Interrupting the createAndJoinRoomThread");
							createAndJoinRoomThread.interrupt();
							createAndJoinRoomThread = null;
						}

					} catch (Exception e) {
						log.Debug("WebRTCSession", "Exception in interrupting joinRoomThread");
					}
				} else {
					if (muc != null) {
						try {
							muc.leave();
						} catch (SmackException.NotConnectedException e) {							
							e.printStackTrace();
						}
					}
				}

				stack.logToAnalytics("SDK_XMPPServerDisconnected");
				
				// Leave or interrupt first, then close the connection, so the room exit is sent
				// while the link still exists.
				connectionTCP.disconnect();
				connectionTCP = null;

				roomEventListener.onDisconnectWebSocket();
			}

		}
	}

	public void sendClientRTCXMPPMessage(Stanza stanza) {

		try {

			log.Debug("WebRTCSession", "Sending Stanza " + stanza);

		// With no connection the stanza is silently dropped. Send failures are only logged.
		if (connectionTCP != null) {
			connectionTCP.sendStanza(stanza);
			}

		} catch (Exception e) {

			e.printStackTrace();
			Log.e("WebRTCSession", "Error while sending the messages" + e.getMessage());
		}
	}

	public void sendClientRTCXMPPMessage(JingleIQ jingleMsg) {

		try {

			log.Debug("WebRTCSession", "sending JingleIQ Message ");

		if (connectionTCP != null) {
			connectionTCP.sendStanza(jingleMsg);
		}

		} catch (Exception e) {

			e.printStackTrace();
			Log.e("WebRTCSession", "Error while sending the messages" + e.getMessage());
		}
	}

	public void setPstnCallRefId(String pstnCallRefId) {
		this.pstnCallRefId = pstnCallRefId;
	}

	/**
	 * Each PSTN call builds a new XMPPRayo. The stanza is returned to the caller and is not sent
	 * here.
	 */
	public Stanza allocatePstnIQ(String toPhone, String callerId) {
		Stanza stanza;
		xmppRayo = new XMPPRayo();

		//producing target uri
		String targetJid = "+1"+ stack.getOptions().getSourcePhoneNum();

		stanza = xmppRayo.dial(toPhone, callerId, targetJid, stack.getOptions().getRoomId(),
				"", stack.getOptions().getServerUrl());
		return stanza;
	}

	public Stanza mergePSTNCall(String callId) {

		Stanza stanza;  
		xmppRayo = new XMPPRayo();

		log.Debug("WebRTCSession", "Merge PSTN Call");

		// merge, hold and unhold all address the call through the ref id stored by
		// setPstnCallRefId. That id is null until it is set.
		stanza = xmppRayo.merge(callId, stack.getOptions().getUsername(), pstnCallRefId, "",
				stack.getXmppServerURL());
		return stanza;
	}

	public Stanza holdPSTNCall(String callId) {

		Stanza stanza;
		xmppRayo = new XMPPRayo();

		log.Debug("WebRTCSession", " Hold PSTN Call  ");

		stanza = xmppRayo.hold(callId, stack.getOptions().getUsername(), pstnCallRefId, "",
				stack.getXmppServerURL());
		return stanza;
	}

	public Stanza unholdPSTNCall(String callId) {

		Stanza stanza;
		xmppRayo = new XMPPRayo();

		stanza = xmppRayo.unhold(callId, stack.getOptions().getUsername(), pstnCallRefId, "",
				stack.getXmppServerURL());
		return stanza;
	}

	public void endPSTNCall(String callId) {

		xmppRayo = new XMPPRayo();

		log.Debug("WebRTCSession", "Ending the PSTN Call");

		xmppRayo.hangup(callId);
	}

	private void startJoinRoomThread() 
	{
		joinRoomThread = new Thread(new Runnable() {
			@Override
			public void run() {

				if (connectionTCP != null) 
				{
					MultiUserChatManager chatManager = MultiUserChatManager
							.getInstanceFor(connectionTCP);

					log.Debug("WebRTCSession", "--------roomId------------------"+ mucId);

					String roomName = mucId+"@"+xmppServer;
					log.Debug("WebRTCSession", "roomName = " + roomName);
					//removing xmpp and replacing with conference
					roomName = roomName.replace("xmpp","conference");

					muc =  chatManager.getMultiUserChat(roomName);
					addParticipantStatusListner();
					
					log.Debug("WebRTCSession", "JOINING ROOM with nickname "
							+ connectionTCP.getMyJID());

					try {
						// Join, not create. Every failure is reported as
						// ERR_XMPP_CONNECTION_FAILED.
						muc.join(connectionTCP.getMyJID());
						log.Debug("WebRTCSession", "Joined ROOM Successfully");
						stack.logToAnalytics("SDK_XMPPRoomCreated");
						createOrjoinedRoomSuccess = true;
						roomEventListener.onXmppJoined(roomName);
						
					} catch (SmackException.NoResponseException
							| SmackException.NotConnectedException e) {
						e.printStackTrace();
						stack.onXMPPError(e.getMessage(),
								WebRTCError.ErrorCode.ERR_XMPP_CONNECTION_FAILED, null);
					} catch (XMPPException.XMPPErrorException e) {
						e.printStackTrace();
						stack.onXMPPError(e.getMessage(),
								WebRTCError.ErrorCode.ERR_XMPP_CONNECTION_FAILED, null);
					} catch (Exception m) {
						m.printStackTrace();
						stack.onXMPPError(m.getMessage(),
								WebRTCError.ErrorCode.ERR_XMPP_CONNECTION_FAILED, null);
					}
				}
			}
		});
		joinRoomThread.start();

	}

	private void startCreateRoomThread() 
	{
		createRoomThread = new Thread(new Runnable() {

			@Override
			public void run() {

				if (connectionTCP != null) {
					try {
						MultiUserChatManager chatManager = MultiUserChatManager
								.getInstanceFor(connectionTCP);

						String roomName = mucId+"@"+xmppServer;
						log.Debug("WebRTCSession", "roomName = " + roomName);
						//removing xmpp and replacing with conference
						roomName = roomName.replace("xmpp","conference");

						muc =  chatManager.getMultiUserChat(roomName);


						addParticipantStatusListner();
						
						log.Debug("WebRTCSession", "CREATING & JOINING ROOM with NickName "
								 + connectionTCP.getMyJID());
						
						// createOrJoin joins the room if it already exists. Any failure, including
						// one not from Smack, is reported as ERR_XMPP_CONNECTION_FAILED.
						muc.createOrJoin(connectionTCP.getMyJID());
						createOrjoinedRoomSuccess = true;
						
						log.Debug("WebRTCSession", "CREATED ROOM Successfully");
						stack.logToAnalytics("SDK_XMPPJoined");
						roomEventListener.onCreateSuccessRoom(mucId);
					} catch (SmackException.NoResponseException e) {
						e.printStackTrace();
						stack.onXMPPError(e.getMessage(),
								WebRTCError.ErrorCode.ERR_XMPP_CONNECTION_FAILED, null);
					} catch (XMPPException.XMPPErrorException e) {
						e.printStackTrace();
						stack.onXMPPError(e.getMessage(),
								WebRTCError.ErrorCode.ERR_XMPP_CONNECTION_FAILED, null);
					} catch (SmackException e) {
						e.printStackTrace();
						stack.onXMPPError(e.getMessage(),
								WebRTCError.ErrorCode.ERR_XMPP_CONNECTION_FAILED, null);
					} catch (Exception m) {
						m.printStackTrace();
						stack.onXMPPError(m.getMessage(),
								WebRTCError.ErrorCode.ERR_XMPP_CONNECTION_FAILED, null);
					}
				}
			}
		});
		createRoomThread.start();
	}


	private void processSessionInitiate(String sessionInitiate) {

		try {

			stack.logToAnalytics("SDK_XMPPJingleSessionInitiateReceived");

			// The IQ id is cut from the raw XML text: for "<iq id='abc' type='set'>" the substring
			// is "id='abc" and the split gives "abc". If either marker is missing, indexOf gives
			// -1, substring throws, and the outer catch drops the whole message.
			int startIndex = sessionInitiate.indexOf("id='");
			int endIndex = sessionInitiate.indexOf("' type");
			String subStr = sessionInitiate.substring(startIndex, endIndex);
			String sessionInitiateID = subStr.split("id='")[1];

			log.Debug("WebRTCSession","Received session-initiate IQ message and processing it");
			JingleIQ jingleIQ = xmppJingleDataHandler.createJingleMsg(sessionInitiate);

			if (stack.getOptions().isDataChannel()){
				sdp = xmppJingleDataHandler.convertJingleToSDPForDataCall(jingleIQ);
			}
			else{
				sdp = xmppJingleDataHandler.convertJingleToSDP(jingleIQ, stack.getOptions().isReceive_call(), stack.getOptions().isBroadCast(), stack.getOptions().isVideobridge());

			}


			log.Debug("WebRTCSession"," SDP  :::: " + sdp.toString());

			JSONObject msg = new JSONObject();

			String fromSub = jingleIQ.c();

			String fromAddress = "";
			String resource = "";
			if (fromSub != null) {

				// A sender of "a@b/c" gives fromAddress "b" and resource "c". A sender without "@"
				// or "/" makes the index [1] throw, so the offer is never posted.
				fromAddress = fromSub.split("@")[1];
				fromAddress = fromAddress.split("/")[0];
				resource = fromSub.split("@")[1].split("/")[1];
			}

			// For the videobridge the offer's "from" becomes focusJID@b/c. Otherwise it becomes
			// c@b.
			if (stack.getOptions().isVideobridge()) {
				resource = stack.getOptions().getFocusJID() + "@"+fromAddress+"/"+resource;

			}
			else
			{
				resource = resource+"@"+fromAddress;
			}
			
			msg.put("from",resource);
			msg.put("type", "offer");
			
			log.Debug("WebRTCSession", "Client SID Val - "+jingleIQ.a());
			
			clientSessionId = jingleIQ.a();
			
			msg.put("clientSessionId", jingleIQ.a());
			msg.put("sdp", sdp.toString());
			msg.put("peerConnectionId", stack.getPeerConnectionId());
			
			// The offer is handed to the stack on the stack's own thread, not on the XMPP thread
			// that parsed it.
			stack.getStackThread().post( new Runnable() {
				public void run(){
					try {
						stack.onRTCServerMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});


			//if videobridge, send to the focus jid in the conference room
			if (stack.getOptions().isVideobridge()) {
				resource = this.mucId + "@" + stack.getXmppServerURL() + "/" + stack.getOptions().getFocusJID();
				resource = resource.replace("xmpp","conference");
			}

			// The session-initiate is acknowledged with a result IQ before its transport data is
			// processed.
			sendClientRTCXMPPMessage(xmppJingleDataHandler.createJingleIQResult(sessionInitiateID, resource));
			addTransportInfo(jingleIQ, sdp.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void processTransportInfo(String transportInfo) {
		log.Debug("WebRTCSession","Recevied Transport Info message and processing it");

		stack.logToAnalytics("SDK_XMPPJingleTransportInfoReceived");
		           
		try {

		         // One object is reused for every candidate in the message, so each candidate
		         // overwrites the same keys and the single post after the loops carries only the
		         // last candidate's values.
		         JSONObject candidateJSON = new JSONObject();
				 // Same text-based id extraction as in processSessionInitiate. A message without
				 // "id='" before "' type" is dropped by the outer catch.
				 int startIndex = transportInfo.indexOf("id='");
				 int endIndex = transportInfo.indexOf("' type");
				 String subStr = transportInfo.substring(startIndex, endIndex);
				 String transportInfoID = subStr.split("id='")[1];

				 JingleIQ jingleIQ = xmppJingleDataHandler.createJingleMsg(transportInfo);
			
				 for (f content : jingleIQ.d()) {
					 Iterator transportIterator = JingleExtensionUtils.filterByType(
								content.a(k.class), k.class).iterator();

						while (transportIterator.hasNext()) {
								k transport = (k) transportIterator.next();
								Iterator candidateIterator = transport
										.a(c.class).iterator();

								while (candidateIterator.hasNext()) {
									c candidate = (c) candidateIterator.next();

									String candidateLine = "a=candidate:"
											+ SdpJingleConverter
													.candidateToSdpLine(candidate);
									
									// appId, applicationContext and fromDisplay are fixed values,
									// the same for every candidate.
									candidateJSON.put("appId", "PBA");
									candidateJSON.put("applicationContext", "default");
									candidateJSON.put("candidate", candidateLine);
									candidateJSON.put("clientSessionId", jingleIQ.a());
									candidateJSON.put("fromDisplay", "Demo User");
									candidateJSON.put("id", content.c());
									
									 // Audio and data candidates get label "0" and video gets "1".
									 // Any other content name keeps the label left by an earlier
									 // candidate, or has none.
									 if (content.c().equals("audio")) {
										 candidateJSON.put("label", "0");

									 }else if (content.c().equals("video")) {
										 candidateJSON.put("label", "1");
									
									 } else if (content.c().equals("data")) {
										 candidateJSON.put("label", "0");

									 }
									
									candidateJSON.put("type", "candidate");
									candidateJSON.put("peerConnectionId", stack.getPeerConnectionId());
									
									// "to" is set only when the IQ has a sender, so a null sender
									// leaves any earlier value in place.
									if(jingleIQ.getFrom() != null)
									{
									candidateJSON.put("to", jingleIQ.getFrom());
									}

									log.Debug("WebRTCSession","jingleIQ_candidate    *************** "+jingleIQ.toString());
									// One result IQ per candidate is sent to the configured target
									// JID, not to the sender of the IQ, and all of them reuse the
									// same id.
									sendClientRTCXMPPMessage(xmppJingleDataHandler.createJingleIQResult(transportInfoID, stack.getOptions().getTargetJid()));
									
								}

							}
						
					}
					
					stack.getStackThread().post( new Runnable() {	 
					
						public void run()
						{
							try {
								stack.onRTCServerMessage(candidateJSON);
							} catch (JSONException e) {
								
								e.printStackTrace();
							}
						}
					});
			
		} catch (Exception e) {
		e.printStackTrace();
	}

   }

 
}
