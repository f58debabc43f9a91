/*
 * Streams a storage-allocation response into a UserAllocationPojo, reading only allocatedInBytes
 * and usedInBytes from the top-level object with case-insensitive key matching and skipping every
 * other value.
 */
package net.taldalor.xfinityshare.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.taldalor.xfinityshare.common.http.JSONParserBase;
import net.taldalor.xfinityshare.pojo.UserAllocationPojo;

public class GetAllocationParser extends JSONParserBase{

	private static final String TAG = GetAllocationParser.class.getSimpleName();

	
	private static final String ATTR_ALLOCATED_SPACE = "allocatedInBytes";
	
	private static final String ATTR_USED_SPACE = "usedInBytes";
	
	public GetAllocationParser() {
		super(TAG);
	}

	/**
	 * A top-level value that is not an object, or a missing key, leaves the matching setter
	 * uncalled, so the pojo keeps its own initial values. The reader, and with it the stream, is
	 * closed in finally.
	 */
	public UserAllocationPojo parse(InputStream inStream) throws IOException {

		UserAllocationPojo allocationDetail = new UserAllocationPojo();

		JsonReader jReader = new JsonReader(new InputStreamReader(inStream,
				"UTF-8"));
		try {

			// read parent object
			if (jReader.peek() != JsonToken.BEGIN_OBJECT) {
				jReader.skipValue();
			} else {
				jReader.beginObject();

				while (jReader.hasNext()) {

					String key = jReader.nextName();

					if (ATTR_ALLOCATED_SPACE.equalsIgnoreCase(key)) {
						// nextLong holds byte counts beyond the int range, e.g. 5368709120 for 5
						// GiB.
						allocationDetail.setAllocatedSpaceInBytes(jReader.nextLong());
					} else if (ATTR_USED_SPACE.equalsIgnoreCase(key)) {
						allocationDetail.setUsedSpaceInBytes(jReader.nextLong());
					} else {
						// skip tag
						jReader.skipValue();
					}
				}
				jReader.endObject();
			}
		} finally {
			jReader.close();
		}
		return allocationDetail;

	}

}
