/*
 * Maps derived-file kinds to integer codes and back; fromValue checks every constant in turn and
 * returns UNKNOWN for any code without a match, so 5 gives UNKNOWN.
 */
package net.taldalor.xfinityshare.types;

/**
 * This enum is used to identify the type of derived file
 */
public enum DerivedFileType {

    UNKNOWN(0), PHOTO(1), VIDEO(2);


    int typeValue;

    DerivedFileType(int value) {
        typeValue = value;
    }

    public final int getTypeValue(){
        return typeValue;
    }

    public final DerivedFileType fromValue(int typeValue){
        for (DerivedFileType derivedFileType : values()) {
            if (typeValue == derivedFileType.getTypeValue()) {
                return derivedFileType;
            }
        }
        return DerivedFileType.UNKNOWN;
    }

}
