/*
 * Maps integer ids 0x01 to 0x06 to lookup progress and eligibility states; fromValue scans
 * values() and falls back to STATUS_NOT_STARTED, so an unknown id reads as a lookup never started.
 */
package net.taldalor.xfinityshare.contacts;

/**
 * Lookup service status
 *
 */
public enum LookUpStatusType {
	/**
	 * Status for lookup
	 *
	 */
	STATUS_NOT_STARTED(0x01),
	STATUS_INPROGRESS(0x02),
	STATUS_FAILURE(0x03),
	STATUS_STREAMABLE(0x04),
	STATUS_SHARABLE(0x05),
	STATUS_STREAM_SHARE(0x06);

	LookUpStatusType(int typeId) {
		this.typeId = typeId;
	}

	private int typeId;

	public final int getTypeId() {
		return typeId;
	}

	public static LookUpStatusType fromValue(int typeId) {
		for (LookUpStatusType type : LookUpStatusType.values()) {
			if (type.getTypeId() == typeId) {
				return type;
			}
		}
		return STATUS_NOT_STARTED;
	}
}
