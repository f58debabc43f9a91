/*
 * Maps integer ids to contact mode constants; fromValue scans values() in declaration order and
 * returns SHARE_UNKNOWN_TYPE for any id it does not match, including negative ids.
 */
package net.taldalor.xfinityshare.contacts;

/**
 * Contacts mode type enumeration
 *
 */
public enum ContactModeType {

    SHARE_UNKNOWN_TYPE(0x00),
    SHARE_PHONE(0x01),
    SHARE_EMAIL(0x02);

    ContactModeType(int typeId) {
        this.typeId = typeId;
    }

    private int typeId;

    public final int getTypeId() {
        return typeId;
    }

    public static ContactModeType fromValue(int typeId) {
        for (ContactModeType type : ContactModeType.values()) {
            if (type.getTypeId() == typeId) {
                return type;
            }
        }
        return SHARE_UNKNOWN_TYPE;
    }
}
