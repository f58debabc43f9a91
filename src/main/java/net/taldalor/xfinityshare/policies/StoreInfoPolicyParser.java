/*
 * Streams a flat JSON object with JsonReader and copies each recognised key, matched
 * case-insensitively, into the given StoreInfoPolicy through its setters, then returns that same
 * instance. The values of unknown keys are skipped whole, and keys that are not present leave the
 * policy's existing values.
 */
package net.taldalor.xfinityshare.policies;

import android.util.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import net.taldalor.xfinityshare.common.http.JSONParserBase;

import org.apache.commons.io.IOUtils;

public class StoreInfoPolicyParser extends JSONParserBase {
	private static final String TAG = StoreInfoPolicyParser.class.getSimpleName();
	private static final String ATTRIBUTE_VERSION                 = "version";
	private static final String ATTRIBUTE_SHOULD_PROMPT           = "shouldPrompt";
	private static final String ATTRIBUTE_PROMPT_TITLE            = "promptTitle";
	private static final String ATTRIBUTE_PROMPT_MESSAGE          = "promptMessage";
	private static final String ATTRIBUTE_ARRAY_MIN_LAUNCHES      = "minLaunchesToPrompt";
	private static final String ATTRIBUTE_MIN_DAYS_BETWEEN        = "minDaysBetweenPrompts";
	private static final String ATTRIBUTE_MAX_DAYS_TO             = "maxDaysToPrompt";
	private static final String ATTRIBUTE_MARKET_URL              = "marketURL";

	public StoreInfoPolicyParser() {
		super(TAG);
	}
	
	public StoreInfoPolicy parse(String data, StoreInfoPolicy policy) throws IOException {
		// The string is turned into UTF-8 bytes and decoded back with the same charset before
		// JsonReader sees it.
		InputStream is = IOUtils.toInputStream(data, "UTF-8");
		JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
		reader.beginObject();
		while (reader.hasNext()) {
			String attribute = reader.nextName();
			if(ATTRIBUTE_VERSION.equalsIgnoreCase(attribute)) {
				String value = reader.nextString();
				policy.setVersion(value);
			} else if(ATTRIBUTE_SHOULD_PROMPT.equalsIgnoreCase(attribute)) {
				// nextBoolean needs a literal JSON true or false; a quoted "true" or a null makes
				// it throw.
				boolean setFlag = reader.nextBoolean();
				policy.setShouldPromptFlag(setFlag);
			} else if(ATTRIBUTE_PROMPT_TITLE.equalsIgnoreCase(attribute)) {
				String value = reader.nextString();
				policy.setPromptTitle(value);
			} else if(ATTRIBUTE_PROMPT_MESSAGE.equalsIgnoreCase(attribute)) {
				String value = reader.nextString();
				policy.setPromptMessage(value);
			} else if(ATTRIBUTE_ARRAY_MIN_LAUNCHES.equalsIgnoreCase(attribute)) {
				// Builds a fresh list and sets it on the policy only after the whole array is
				// read, so elements never merge with earlier values. For example, [3,10] stores
				// exactly 3 and 10, and [] stores an empty list.
				ArrayList<Integer> list = new ArrayList<Integer>();
				reader.beginArray();
				while(reader.hasNext()) {
					int val = reader.nextInt();
					list.add(val);
				}
				reader.endArray();
				policy.setMinLaunchesToPrompt(list);
			} else if(ATTRIBUTE_MIN_DAYS_BETWEEN.equalsIgnoreCase(attribute)) {
				int val = reader.nextInt();
				policy.setMinimumDaysBetweenPrompts(val);
			} else if(ATTRIBUTE_MAX_DAYS_TO.equalsIgnoreCase(attribute)) {
				int val = reader.nextInt();
				policy.setMaximumDaysToPrompt(val);
			} else if(ATTRIBUTE_MARKET_URL.equalsIgnoreCase(attribute)) {
				String url = reader.nextString();
				policy.setMarketUrl(url);
			}else {
				reader.skipValue();
			}
		}
		reader.endObject();
		
		return policy;
	}
}
