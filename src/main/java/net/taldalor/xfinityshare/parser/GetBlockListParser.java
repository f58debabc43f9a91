/*
 * Builds a GetBlockListPojo from a block-list response: status code and message from
 * responseHeader.status, one blocked entry per contact-id key under blackList with its share and
 * stream flags, and one entry for a single contact from blockStatus. A String path over org.json
 * logs and swallows exceptions, and a streaming path over JsonReader closes the stream and lets
 * errors propagate. Every parse call replaces mBlockedList, which the private readers write into,
 * so they are only meaningful inside a parse call.
 */
package net.taldalor.xfinityshare.parser;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import net.taldalor.xfinityshare.common.http.JSONParserBase;
import net.taldalor.xfinityshare.pojo.GetBlockListPojo;
import net.taldalor.xfinityshare.utilities.Log;

import org.json.JSONObject;

public class GetBlockListParser extends JSONParserBase {

	private static final String TAG = GetBlockListParser.class.getSimpleName();
	
	private static final String PARENT_TAG_RESP_HEADER = "responseHeader";
	
	private static final String PARENT_TAG_BLOCKSTATUS = "blockStatus";

	private static final String PARENT_TAG_BLACKLIST = "blackList";

	private static final String ATTR_SHARE_STATUS = "share";
	
	private static final String ATTR_STREAM_STATUS = "stream";

	private static final String PARENT_TAG_STATUS = "status";
	
	private static final String ATTR_STATUS_CODE = "statusCode";

	private static final String ATTR_STATUS_MESSAGE = "statusMessage";
	
	/**
	 * Target of every private reader; a pojo returned earlier is not changed by later calls, since
	 * each parse assigns a new one.
	 */
	private GetBlockListPojo mBlockedList;


	public GetBlockListParser() {
		super(TAG);
	}

    /**
     * Passing null as the contact id means this path never reads blockStatus.
     */
    public GetBlockListPojo parse(final String blockListJsonStr){
    	
    	return parse(blockListJsonStr, null);
    }
    
    /**
     * Delegates with a null contact id; the streaming overload still reads blockStatus when
     * present and records it under that null id.
     */
    public GetBlockListPojo parse(final InputStream inStream)
			throws IOException {
		
		return parse(inStream, null);
	}
    
    /**
     * Sections are read in a fixed order, header then blackList then blockStatus, whatever their
     * order in the text. blockStatus is read only when singleContactId is neither null nor empty,
     * both of which TextUtils.isEmpty checks. An exception partway through leaves the fields
     * already set in the returned pojo.
     */
    public GetBlockListPojo parse(final String blockListJsonStr, final String singleContactId){
    	
    	mBlockedList = new GetBlockListPojo();
    	
    	try{
    		JSONObject jsonObject = new JSONObject(blockListJsonStr);
    		
    		JSONObject respHeaderJson = getJSONObject(jsonObject, PARENT_TAG_RESP_HEADER);
    		
    		if(respHeaderJson != null){
    			readResponseHeader(respHeaderJson);
    		}
    		
    		JSONObject blockListJson = getJSONObject(jsonObject, PARENT_TAG_BLACKLIST);
    		
    		if(blockListJson != null){
    			readBlackList(blockListJson);
    		}
    		
    		if(!TextUtils.isEmpty(singleContactId)){
    			JSONObject blockedJsonObj = getJSONObject(jsonObject, PARENT_TAG_BLOCKSTATUS);
    			
    			if(blockedJsonObj != null){
    				readStatusForSingleContact(blockedJsonObj, singleContactId);
    			}
    		}
    		
    	} catch (Exception e) {
    		Log.e(TAG, e.getMessage(), e);
    	} 
		
    	return mBlockedList;
    }
    
	/**
	 * Unlike the String overload, sections are handled in document order, and blockStatus is read
	 * whenever present regardless of contactId. A top-level value that is not an object is
	 * skipped, returning a fresh pojo with nothing set.
	 */
	public GetBlockListPojo parse(final InputStream inStream, final String contactId) throws IOException {
		
		JsonReader jReader = new JsonReader( new InputStreamReader(inStream, "UTF-8"));
		
		mBlockedList = new GetBlockListPojo();
		
		try{
		
			//read parent object
			if(jReader.peek() != JsonToken.BEGIN_OBJECT){
				jReader.skipValue();
			} else {
				jReader.beginObject();
				
				while(jReader.hasNext()){
					
					String key = jReader.nextName();
					
					if(PARENT_TAG_RESP_HEADER.equalsIgnoreCase(key)){
						readResponseHeader(jReader);
						
					} else if (PARENT_TAG_BLACKLIST.equalsIgnoreCase(key)) {
						readBlackList(jReader);
						
					} else if (PARENT_TAG_BLOCKSTATUS.equalsIgnoreCase(key)) {
						readStatusForSingleContact(jReader, contactId);
						
					} else {
						//skip tag
						jReader.skipValue();
					}
				}
				jReader.endObject();
			}
		} finally {
			jReader.close();
		}
		return mBlockedList;
	}
	
	/**
	 * The reader must be at the responseHeader object. Only its status child is examined, and
	 * other keys are skipped whole.
	 */
	private void readResponseHeader(final JsonReader jReader) throws IOException {
		
	
		jReader.beginObject();
		
		while (jReader.hasNext()) {

			String key = jReader.nextName();
			
			if (PARENT_TAG_STATUS.equalsIgnoreCase(key)) {
				jReader.beginObject();

				while (jReader.hasNext()) {

					String status_key = jReader.nextName();

					if (ATTR_STATUS_CODE.equalsIgnoreCase(status_key)) {
						// JsonReader.nextString also accepts a number, so a statusCode of 200 is
						// stored as the string "200".
						mBlockedList.setStatusCode(jReader.nextString());
					} else if (ATTR_STATUS_MESSAGE
							.equalsIgnoreCase(status_key)) {
						mBlockedList.setStatusMessage(jReader.nextString());
					} else {
						jReader.skipValue();
					}
				}
				jReader.endObject();
			} else {
				jReader.skipValue();
			}
		}
		jReader.endObject();

	}
	
	/**
	 * Sets nothing when status is absent; otherwise an absent code or message is requested with ""
	 * as the default.
	 */
	private void readResponseHeader(final JSONObject jsonObject){
		
		JSONObject statusJsonObject = getJSONObject(jsonObject, PARENT_TAG_STATUS);
		
		if(statusJsonObject != null){
			mBlockedList.setStatusCode(getStringValue(statusJsonObject, ATTR_STATUS_CODE, ""));
			mBlockedList.setStatusMessage(getStringValue(statusJsonObject, ATTR_STATUS_MESSAGE, ""));
		}
	}
	
	/**
	 * Each key is taken as a contact id, in the JSONObject's iteration order. Keys whose
	 * getJSONObject result is null add no entry.
	 */
	private void readBlackList(final JSONObject jsonObject){
		Iterator childKeys = jsonObject.keys();
		
		while(childKeys.hasNext()){
			String key = (String)childKeys.next();
			
			JSONObject blockedJsonObj = getJSONObject(jsonObject, key);
			
			if(blockedJsonObj != null){
				String contactId = key;
				boolean blockShare = getBooleanValue(blockedJsonObj, ATTR_SHARE_STATUS, false);
				boolean blockStream = getBooleanValue(blockedJsonObj, ATTR_STREAM_STATUS, false);
				
				mBlockedList.addToBlockedList(contactId, blockShare, blockStream);
			}
		}
	}
	
	/**
	 * Expects an object mapping contact ids to flag objects, and each value must itself be an
	 * object or beginObject throws. Missing flags stay false, e.g. {"c1":{"stream":true}} records
	 * c1 with share false and stream true.
	 */
	private void readBlackList(final JsonReader jReader) throws IOException {
		
			jReader.beginObject();

			while (jReader.hasNext()) {

				String contactId = jReader.nextName(); 
				
				String key = "";
				
				jReader.beginObject();
				// Reset for each contact so one contact's flags never carry over to the next.
				boolean blockShare=false, blockStream=false;
				
				while (jReader.hasNext()) {
					key = jReader.nextName();
					
					if(ATTR_STREAM_STATUS.equalsIgnoreCase(key)){	
						blockStream = jReader.nextBoolean();
					} else if(ATTR_SHARE_STATUS.equalsIgnoreCase(key)){
						blockShare = jReader.nextBoolean();
					} else {
						jReader.skipValue();
					}
				}
				mBlockedList.addToBlockedList(contactId, blockShare, blockStream);
				
				jReader.endObject();
			}
			jReader.endObject();
	}
	
	/*
	 * Reads the block status of a single contact.
	 * 
	 * @param blockedJsonObj : the "blockStatus" json object
	 * @param singleContactId : contactId for which status needs to be set
	 */
	private void readStatusForSingleContact(JSONObject blockedJsonObj, String singleContactId){
		// Here the flags sit directly in blockStatus with no contact-id key, so the id comes from
		// the caller.
		boolean blockShare = getBooleanValue(blockedJsonObj, ATTR_SHARE_STATUS, false);
		boolean blockStream = getBooleanValue(blockedJsonObj, ATTR_STREAM_STATUS, false);
		
		mBlockedList.addToBlockedList(singleContactId, blockShare, blockStream);
		
	}
	
	/**
	 * Streaming counterpart: the reader must be at the blockStatus object. Flags not present stay
	 * false, and the entry is added under contactId as passed, including null.
	 */
	private void readStatusForSingleContact(final JsonReader jReader, final String contactId) throws IOException{
		
			jReader.beginObject();
			
			String key = "";
			boolean blockShare=false, blockStream=false;
			
			while (jReader.hasNext()) {
				key = jReader.nextName();
				
				if(ATTR_SHARE_STATUS.equalsIgnoreCase(key)){
					blockShare = jReader.nextBoolean();
					
				} else if (ATTR_STREAM_STATUS.equalsIgnoreCase(key)) {					
					blockStream = jReader.nextBoolean();
					
				} else
					// skip tag
					jReader.skipValue();
			}
			mBlockedList.addToBlockedList(contactId, blockShare, blockStream);
			
			jReader.endObject();
	}
}
