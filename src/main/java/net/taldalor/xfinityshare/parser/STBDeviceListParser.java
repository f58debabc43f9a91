package net.taldalor.xfinityshare.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import net.taldalor.xfinityshare.common.http.JSONParserBase;
import net.taldalor.xfinityshare.pojo.STBDevice;
import net.taldalor.xfinityshare.utilities.Log;

/**
 * A Parser for the STB device list response.
 */
public class STBDeviceListParser extends JSONParserBase {

	// region Member Variables
	private static final String TAG = STBDeviceListParser.class.getSimpleName();
	private static final String ATTRIBUTE_DEVICE_ID = "deviceID";
	private static final String ATTRIBUTE_CAST_STATUS = "status";
	private static final String ATTRIBUTE_STB_NAME = "name";
	private static final String PARENT_STBS = "devices";
	private static final String SHARECAST_ELIGIBLE = "ELIGIBLE-SHARECAST";
	// endregion

	// region Constructor
	/**
	 * Constructor.
	 */
	public STBDeviceListParser() {
		super(TAG);
	}
	// endregion

	/**
	 * Parses the Input stream and returns an ArrayList of STB Devices.
	 * 
	 * @param inputStream
	 *            Input Stream of the Response.
	 * @return ArrayList of {@linkplain STBDevice}s.
	 * @throws IOException
	 *             If the stream throws an Exception while reading.
	 */
	public ArrayList<STBDevice> parse(InputStream inputStream) throws IOException {
		ArrayList<STBDevice> stbDeviceList = new ArrayList<>();

		JsonReader rootReader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
		try {
			/*
			 * START GET ROOT OBJECT
			 */
			if (rootReader.peek() != JsonToken.BEGIN_OBJECT) {
				// A root that is not an object is skipped, so the result is an empty list.
				rootReader.skipValue();
			} else {
				rootReader.beginObject();

				while (rootReader.hasNext()) {

					String keyName = rootReader.nextName();

					// The key is matched ignoring case. If "devices" appears more than once, every
					// array is appended to the same list.
					if (PARENT_STBS.equalsIgnoreCase(keyName)) {
						// The value must be an array. Anything else, including null, makes
						// beginArray throw, and no list is returned.
						readStbs(rootReader, stbDeviceList);
					} else {
						rootReader.skipValue();
					}
				}

				rootReader.endObject();
			}
		} finally {
			// Closing the reader also closes the caller's input stream.
			rootReader.close();
		}

		Log.d(TAG, "stbDevice :: " + stbDeviceList.toString());
		return stbDeviceList;
	}

	/**
	 * Reads the array of STB Device objects from the {@link JsonReader} and adds to the List.
	 * 
	 * @param reader
	 *            JsonReader to be read.
	 * @param stbDeviceList
	 *            The list to hold the {@linkplain STBDevice}.
	 * @throws IOException
	 *             If the stream throws an Exception while reading.
	 */
	private void readStbs(JsonReader reader, ArrayList<STBDevice> stbDeviceList) throws IOException {

		reader.beginArray();

		while (reader.hasNext()) {

			STBDevice stbObject = readStb(reader);

			Log.d(TAG, "stbDevice :: " + stbObject.toString());

			stbDeviceList.add(stbObject);
		}

		reader.endArray();

	}

	/**
	 * Reads the STB Device object information from the {@link JsonReader} and returns the {@linkplain STBDevice} object.
	 * 
	 * @param reader
	 *            JsonReader to be read.
	 * @return Instance of {@linkplain STBDevice}.
	 * @throws IOException
	 *             If the stream throws an Exception while reading.
	 */
	private STBDevice readStb(JsonReader reader) throws IOException {

		// Missing keys leave the name and id as "" and the device as not eligible.
		String deviceName = "";
		String deviceId = "";
		boolean eligible = false;

		reader.beginObject();
		while (reader.hasNext()) {

			String keyName = reader.nextName();

			if (ATTRIBUTE_STB_NAME.equalsIgnoreCase(keyName)) {
				deviceName = reader.nextString();
			} else if (ATTRIBUTE_DEVICE_ID.equalsIgnoreCase(keyName)) {
				// nextString also accepts a number and returns its text, so a numeric deviceID
				// works; a null value throws.
				deviceId = reader.nextString();
			} else if (ATTRIBUTE_CAST_STATUS.equalsIgnoreCase(keyName)) {
				String tempEligible = reader.nextString();
				// Only this one status value, in any case, makes a device eligible. For example
				// "eligible-sharecast" gives true and "INELIGIBLE" gives false.
				eligible = SHARECAST_ELIGIBLE.equalsIgnoreCase(tempEligible) ? true : false;
			} else {
				reader.skipValue();
			}
		}

		reader.endObject();

		return new STBDevice(deviceName, deviceId, eligible);

	}

}
