/*
 * Holds a server error made of a status, a message ID and an ordered list of typed, coded
 * messages. getServerErrorCode and getServerErrorMessage read only the first message, while
 * toString lists every message, one per line.
 */
package net.taldalor.xfinityshare.pojo;

import java.util.ArrayList;

public class XCommError {
	private String mStatus;
	private String mMessageId;
	/**
	 * The list starts empty, so addMessage and the first-message getters work before any setter
	 * runs. setMessageList stores the caller's list itself in place of this one.
	 */
	private ArrayList<Message>messageList = new ArrayList<Message>();
	 
	public String getmStatus() {
			return mStatus;
		}
	 
	public void setmStatus(String status) {
			this.mStatus = status;
		}
	 
	public String getmMessageId() {
			return mMessageId;
		}
	 
	public void setmMessageId(String messageId) {
			this.mMessageId = messageId;
		}
	 
	public ArrayList<Message> getMessageList() {
		return messageList;
	}
	 
	public void setMessageList(ArrayList<Message> messageList) {
			this.messageList = messageList;
		}
	 
	public void addMessage(Message msg) {
		messageList.add(msg);
	}
	
	public String getServerErrorCode() {
		// An empty list gives "" instead of failing on get(0).
		return (!messageList.isEmpty()) ? messageList.get(0).getCode() : "";
	}
	
	public String getServerErrorMessage() {
		return (!messageList.isEmpty()) ? messageList.get(0).getMessage() : "";
	}
	
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder(512);
		sb.append("{");
		sb.append(String.format("\nstatus: %s", getmStatus()));
		sb.append(String.format("\nMessage Id: %s", getmMessageId()));	
		sb.append("\nMessages: [");
		for(Message mesg : messageList) {
			sb.append(String.format("\n{Type: %s, Code : %s, Message : %s}", mesg.getType(), mesg.getCode(), mesg.getMessage()));
		}
		sb.append("\n]}");
		return sb.toString();
	}

	/**
	 * One server message, whose fields can be written either directly, since they are public, or
	 * through the setters.
	 */
	public static class Message  {
		public String type;
		public String code;
		public String message;
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		
		public String getCode() {
			return code;
		}
		public void setCode(String code) {
			this.code = code;
		}
		public String getMessage() {
			return message;
		}
		public void setMessage(String message) {
			this.message = message;
		}
	}
}
