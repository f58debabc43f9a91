/*
 * Streams a JSON eligibility lookup response into a list of UserEligibilityPojo records, one per
 * element of the "uidList" and "tnList" arrays. parse walks the outer object and the
 * "userEligibilityLookup" object, then hands each array to readEmailList or readTNList. Those two
 * methods build one record per element and pass the nested "servicesEligibility" object to
 * readServiceEligibility, which fills in that record. Every record is appended to the
 * instance-wide mUserEligibilityList, which parse returns, so a second parse on the same instance
 * appends to the first call's results. Key names match case-insensitively, and unknown keys have
 * their whole value skipped.
 */
package net.taldalor.xfinityshare.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import net.taldalor.xfinityshare.common.http.JSONParserBase;
import net.taldalor.xfinityshare.contacts.ContactModeType;
import net.taldalor.xfinityshare.pojo.UserEligibilityPojo;

public class UserEligibilityParser extends JSONParserBase {
    private static final String TAG = UserEligibilityParser.class.getSimpleName();
    private static final String PARENT_TAG_USER_ELIGIBILITY_LOOKUP = "userEligibilityLookup";
    private static final String ATTRIBUTE_SERVICES_ELIGIBILITY = "servicesEligibility";
    private static final String ATTRIBUTE_EMAIL_LIST = "uidList";
    private static final String ATTRIBUTE_TN_LIST = "tnList";
    private static final String ATTRIBUTE_DISPLAY_NAME = "displayName";
    private static final String ATTRIBUTE_IS_SHARE = "share";
    private static final String ATTRIBUTE_IS_STREAM = "stream";
    private static final String ATTRIBUTE_UID = "uid";
    private static final String ATTRIBUTE_TN = "tn";
    private static final String ATTRIBUTE_MAPPED_UID = "mappedUid";
    private static final String STATUS = "status";
    private static final String CODE = "code";

    /**
     * Created once in the constructor and filled by readEmailList and readTNList; parse returns
     * this same list object.
     */
    private ArrayList<UserEligibilityPojo> mUserEligibilityList;

    public UserEligibilityParser() {
        super(TAG);

        mUserEligibilityList = new ArrayList<UserEligibilityPojo>();
    }

    /**
     * Parses the JSON stream and returns the list of parsed UserEligibilityPojo items.
     * The JSON input is like this
     * <code>{
            "userEligibilityLookup": {
                "uidList": [
                    {
                        "servicesEligibility": {
                            "share": {
                                "status": true,
                                "code": "..."
                            },
                            "stream": {
                                "status": false,
                                "code": "..."
                            }
                        },
                        "displayName": "...",
                        "uid": "...",
                        "mappedUid": ""
                    }
                ],
                "tnList": [
                    {
                        "servicesEligibility": {
                            "share": {
                                "status": false,
                                "code": "..."
                            },
                            "stream": {
                                "status": false,
                                "code": "..."
                            }
                        },
                        "displayName": "...",
                        "tn": "..."
                    }
                ]
            }
        }</code>
     */
    public ArrayList<UserEligibilityPojo> parse(InputStream in) throws IOException {
        // The bytes are decoded as UTF-8. Closing the JsonReader in the finally block also closes
        // the wrapped InputStreamReader and with it the caller's stream.
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            // If it's not a JSON object, skip it and return the list as it is
            // A sort of very rudimentary check
            if (reader.peek() != JsonToken.BEGIN_OBJECT) {
                // A top-level array, string, number or literal is consumed whole, and the list is
                // returned unchanged, which is empty on a fresh parser.
                reader.skipValue();
            } else {
                // This is the first opening brace '{'
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    // equalsIgnoreCase lets "UserEligibilityLookup" match too; the value of any
                    // other top-level key is skipped at the else branch.
                    if (PARENT_TAG_USER_ELIGIBILITY_LOOKUP.equalsIgnoreCase(name)) {
                        reader.beginObject();

                        //there will be one or both the following objects appearing here
                        while (reader.hasNext()) {
                            String name1 = reader.nextName();
                            if (ATTRIBUTE_EMAIL_LIST.equalsIgnoreCase(name1)) {
                                // Records from uidList are added before those from tnList only
                                // when uidList comes first in the stream; the list keeps document
                                // order.
                                readEmailList(reader);
                            } else if (ATTRIBUTE_TN_LIST.equalsIgnoreCase(name1)) {
                                readTNList(reader);
                            } else {
                                reader.skipValue();
                            }
                        }

                        // Must run after the inner loop so the reader sits at the next top-level
                        // key. Without it, nextName would hit the inner object's closing brace and
                        // throw.
                        reader.endObject();
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            }
        } finally {
            reader.close();
        }

        // If the reader throws part-way, the exception propagates, the reader is still closed, and
        // records added before the failure remain in mUserEligibilityList.
        return mUserEligibilityList;
    }

    /**
     * Each object in the array becomes one record, and it is added even when it has no "tn" key.
     * In that case the user id and mode type keep the pojo's defaults.
     */
    private void readTNList(JsonReader reader) throws IOException {
        reader.beginArray();

        while (reader.hasNext()) {
            reader.beginObject();

            UserEligibilityPojo userEligibility = new UserEligibilityPojo();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (ATTRIBUTE_TN.equalsIgnoreCase(name)) {
                    // The phone number becomes the user id, and the mode is set to SHARE_PHONE in
                    // the same branch, so the mode depends on the "tn" key being present.
                    userEligibility.setUserId(reader.nextString());
                    userEligibility.setModeType(ContactModeType.SHARE_PHONE);
                } else if (ATTRIBUTE_DISPLAY_NAME.equalsIgnoreCase(name)) {
                    userEligibility.setDisplayName(reader.nextString());
                } else if (ATTRIBUTE_SERVICES_ELIGIBILITY.equalsIgnoreCase(name)) {
                    readServiceEligibility(reader, userEligibility);
                } else {
                    reader.skipValue();
                }
            }

            reader.endObject();

            mUserEligibilityList.add(userEligibility);
        }

        reader.endArray();
    }

    /**
     * Fills the share and stream fields of the given record. Each of "share" and "stream" must be
     * an object, and "status" is read with nextBoolean, so a quoted "true" throws
     * IllegalStateException.
     */
    private void readServiceEligibility(JsonReader reader,
            UserEligibilityPojo userEligibility) throws IOException {
        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();
            if (ATTRIBUTE_IS_SHARE.equalsIgnoreCase(name)) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name1 = reader.nextName();
                    if (STATUS.equalsIgnoreCase(name1)) {
                        // Example: "share": {"status": true, "code": "A1"} sets sharable to true
                        // and the share code to "A1". A missing "status" leaves the pojo's default
                        // flag.
                        userEligibility.setSharable(reader.nextBoolean());
                    } else if (CODE.equalsIgnoreCase(name1)) {
                        userEligibility.setmShareCode(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            } else if (ATTRIBUTE_IS_STREAM.equalsIgnoreCase(name)) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name1 = reader.nextName();
                    if (STATUS.equalsIgnoreCase(name1)) {
                        userEligibility.setStreamable(reader.nextBoolean());
                    } else if (CODE.equalsIgnoreCase(name1)) {
                        userEligibility.setmStreamCode(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            } else {
                reader.skipValue();
            }
        }

        // Closes the servicesEligibility object so the caller's loop continues with the next key
        // of the same record.
        reader.endObject();
    }

    /**
     * Mirrors readTNList but reads "uid" and "mappedUid". The mode becomes SHARE_EMAIL only when
     * "uid" is present.
     */
    private void readEmailList(JsonReader reader) throws IOException {
        reader.beginArray();

        while (reader.hasNext()) {
            reader.beginObject();

            UserEligibilityPojo userEligibility = new UserEligibilityPojo();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (ATTRIBUTE_UID.equalsIgnoreCase(name)) {
                    userEligibility.setUserId(reader.nextString());
                    userEligibility.setModeType(ContactModeType.SHARE_EMAIL);
                } else if (ATTRIBUTE_MAPPED_UID.equalsIgnoreCase(name)) {
                    // An empty "mappedUid", as in the sample above, is stored as an empty string,
                    // not null.
                    userEligibility.setmMappedID(reader.nextString());
                } else if (ATTRIBUTE_DISPLAY_NAME.equalsIgnoreCase(name)) {
                    userEligibility.setDisplayName(reader.nextString());
                } else if (ATTRIBUTE_SERVICES_ELIGIBILITY.equalsIgnoreCase(name)) {
                    readServiceEligibility(reader, userEligibility);
                } else {
                    reader.skipValue();
                }
            }

            reader.endObject();

            // Added only after endObject succeeds, so a record whose object fails to close is
            // never added.
            mUserEligibilityList.add(userEligibility);
        }

        reader.endArray();
    }
}
