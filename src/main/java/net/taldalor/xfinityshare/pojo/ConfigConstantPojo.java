/*
 * Immutable key and value pair for a configuration constant. Both getters return "" in place of
 * null, while toString shows the raw values, for example {key:null,value:x}.
 */
package net.taldalor.xfinityshare.pojo;

public class ConfigConstantPojo {

	// PRIVATE MEMBERS
	private String mKey;
	private String mValue;

	// CONSTRUCTOR
	public ConfigConstantPojo(String key, String value) {
		super();
		mKey = key;
		mValue = value;
	}

	// PUBLIC PROPERTY METHODS
	public String getKey() {
		return (mKey == null) ? "" : mKey;
	}

	public String getValue() {
		return (mValue == null) ? "" : mValue;
	}

	@Override
	public String toString() {
		String str = "{";
		str += "key:" + mKey;
		str += ",value:" + mValue;
		str += "}";
		return str;
	}
}
