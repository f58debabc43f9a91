/*
 * Maps integer ids 0x00 to 0x03 to contact share targets; fromValue scans values() in order and
 * returns SHARE_NONE for any unmatched id, which is also the constant that carries id 0.
 */
package net.taldalor.xfinityshare.contacts;

/**
 * Contacts share type enumeration
 *
 */
public enum ContactShareType {
    SHARE_NONE(0x00),
    SHARE_LINK_SMS(0x01),
    SHARE_LINK_EMAIL(0x02),
    SHARE_2_TV(0x03);

    ContactShareType(int typeId) {
        this.typeId = typeId;
    }

    private int typeId;

    public final int getTypeId() {
        return typeId;
    }

    public static ContactShareType fromValue(int typeId) {
        for (ContactShareType share : ContactShareType.values()) {
            if (share.getTypeId() == typeId) {
                return share;
            }
        }
        return SHARE_NONE;
    }
}
