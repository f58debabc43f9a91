/*
 * Reads policy JSON with a streaming JsonReader and writes each recognised value into an existing
 * AppiratorPolicy, leaving absent fields at their prior values. The three counters sit in a nested
 * "policy" object, while the multiplier, prompt flag, prompt limit, title, message and rating URL
 * sit at the top level. Keys match case-insensitively, and unknown keys at either level are
 * skipped along with their whole values.
 */
package net.taldalor.xfinityshare.policies;

import android.content.Context;
import android.util.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.taldalor.xfinityshare.common.http.JSONParserBase;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class AppiratorPolicyParser extends JSONParserBase {
	
	private static final String            TAG                                =            AppiratorPolicyParser.class.getSimpleName();
	private static final String            UTF_8_ENCODING                   =              "UTF-8";
	
	private static final String 		   ATTRIBUTE_POLICY 					=			   "policy";
	
	private static final String 		   ATTRIBUTE_SAVE_SHARE_COUNT 			=			   "saveAndShareCount";
	
	private static final String 		   ATTRIBUTE_SHARE_CAMERA_ROLL_COUNT 	=			   "shareFromCameraRollCount";
	
	private static final String 		   ATTRIBUTE_CAST_TO_TV_COUNT 			=			   "castToTVCount";
	
	
	private static final String 		   ATTRIBUTE_BACKOFF_MULTIPLIER 		= 			   "backOffMultiplier";
	
	private static final String 		   ATTRIBUTE_SHOULD_PROMPT 				=			   "shouldPrompt";
	
	
	private static final String 		   ATTRIBUTE_MAX_PROMPTS 				=			   "maxPrompts";
	
	private static final String 		   ATTRIBUTE_PROMPT_TITLE 				=			   "promptTitle";
	
	private static final String 		   ATTRIBUTE_PROMPT_MESSAGE 			=			   "promptMessage";
	
	private static final String 		   ATTRIBUTE_RATING_URL 				=			   "ratingURL";
	
	
	public AppiratorPolicyParser () {
		super(TAG);
	}

	
	public AppiratorPolicy parse (Context context, String data, AppiratorPolicy policy) throws IOException {
		// The string becomes a UTF-8 byte stream and is decoded with the same charset, so its
		// characters reach the reader unchanged.
		InputStream is = IOUtils.toInputStream(data, UTF_8_ENCODING);
		
		JsonReader reader = new JsonReader(new InputStreamReader(is, UTF_8_ENCODING));
		
		// The root must be an object; any other top-level value makes beginObject throw.
		reader.beginObject();
		
		while (reader.hasNext()) {
			String attribute = reader.nextName();
			// A matching "policy" key must hold an object, whose inner loop reads only the three
			// counters before endObject closes it. For example,
			// {"policy":{"castToTVCount":3,"x":1},"maxPrompts":2} sets the cast count to 3 and max
			// prompts to 2, skips x and leaves the other fields as they were.
			if (ATTRIBUTE_POLICY.equalsIgnoreCase(attribute)) {
				reader.beginObject();
				while (reader.hasNext()) {
					attribute = reader.nextName();
					if (ATTRIBUTE_SAVE_SHARE_COUNT.equalsIgnoreCase(attribute)) {
						// nextInt also parses a numeric string such as "4", but it throws on a
						// value that is not a whole int, such as 4.5.
						int count = reader.nextInt();
						policy.setSaveAndShareCount(count);
					} else if (ATTRIBUTE_SHARE_CAMERA_ROLL_COUNT.equalsIgnoreCase(attribute)) {
						int count = reader.nextInt();
						policy.setShareFromCameraRollCount(count);
					} else if (ATTRIBUTE_CAST_TO_TV_COUNT.equalsIgnoreCase(attribute)) {
						int count = reader.nextInt();
						policy.setCastToTVCount(count);
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
			} else if (ATTRIBUTE_BACKOFF_MULTIPLIER.equalsIgnoreCase(attribute)) {
				double multiplier = reader.nextDouble();
				policy.setBackOffMultiplier(multiplier);
			} else if (ATTRIBUTE_SHOULD_PROMPT.equalsIgnoreCase(attribute)) {
				boolean shouldPrompt = reader.nextBoolean();
				policy.setShouldPrompt(shouldPrompt);
			} else if (ATTRIBUTE_MAX_PROMPTS.equalsIgnoreCase(attribute)) {
				int maxPrompts = reader.nextInt();
				policy.setMaxPrompts(maxPrompts);
			} else if (ATTRIBUTE_PROMPT_TITLE.equalsIgnoreCase(attribute)) {
				String promptTitle = reader.nextString();
				policy.setPromptTitle(promptTitle);
			} else if (ATTRIBUTE_PROMPT_MESSAGE.equalsIgnoreCase(attribute)) {
				String promptMessage = reader.nextString();
				policy.setPromptMessage(promptMessage);
			} else if (ATTRIBUTE_RATING_URL.equalsIgnoreCase(attribute)) {
				String ratingURL = reader.nextString();
				policy.setRatingURL(ratingURL);
			} else {
				reader.skipValue();
			}
		}
		// Consumes the root's closing brace; anything after it is not read.
		reader.endObject();
		return policy;
	}
	
	
	/**
	 * Sets all three counters from a JSONObject through getIntValue, passing 5 as the last
	 * argument, the same value as the policy's field defaults.
	 */
	private void readCounters(JSONObject jsonObject, AppiratorPolicy appiratorPolicy) {
		
		appiratorPolicy.setSaveAndShareCount(getIntValue(jsonObject, ATTRIBUTE_SAVE_SHARE_COUNT, 5));
		appiratorPolicy.setShareFromCameraRollCount(getIntValue(jsonObject, ATTRIBUTE_SHARE_CAMERA_ROLL_COUNT, 5));
		appiratorPolicy.setCastToTVCount(getIntValue(jsonObject, ATTRIBUTE_CAST_TO_TV_COUNT, 5));
		
	}
}
