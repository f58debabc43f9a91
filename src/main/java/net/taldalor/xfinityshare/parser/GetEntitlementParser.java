/*
 * Streams an entitlement JSON response into one Entitlement, walking it top-down with a
 * JsonReader. parse creates the Entitlement in mEntlPojo, then hands each top-level key to a
 * reader method; those methods descend through nested objects and arrays and write what they find
 * into mEntlPojo or into the Service they are passed. Each reader method begins and ends the
 * object or array it is handed, so the caller's position in the stream stays in step. Keys are
 * matched ignoring case, and any key not handled is passed to skipValue.
 */
package net.taldalor.xfinityshare.parser;

import android.annotation.SuppressLint;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import net.taldalor.xfinityshare.common.http.JSONParserBase;
import net.taldalor.xfinityshare.pojo.AccessTokenPojo;
import net.taldalor.xfinityshare.pojo.Entitlement;
import net.taldalor.xfinityshare.pojo.Service;
import net.taldalor.xfinityshare.pojo.ServiceIdentity;

public class GetEntitlementParser extends JSONParserBase {
    
  private static final String TAG = GetEntitlementParser.class.getSimpleName();

  // ===========================================================================
  // Constants
  // ===========================================================================

  private static final String PARENT_TAG_RESPONSE = "responseheader";
  private static final String PARENT_TAG_CONFIG = "config";
  private static final String PARENT_TAG_SERVICES = "services";
  private static final String PARENT_TAG_SERVICE_DATA = "servicedata";
  private static final String PARENT_TAG_SERVICE = "service";
  private static final String PARENT_TAG_STATUS = "status";

  private static final String ATTRIBUTE_STATUS_CODE = "statuscode";
  private static final String ATTRIBUTE_STATUS_MESSAGE = "statusmessage";
  private static final String ATTRIBUTE_CONFIG_CURRENTVERSION = "currentVersion";
  private static final String ATTRIBUTE_COMCAST_SERVICES = "comcastservices";
  private static final String ATTRIBUTE_CS_HSD = "hsd";
  private static final String ATTRIBUTE_CS_CDV = "cdv";
  private static final String ATTRIBUTE_CS_RTC2TV = "rtc2tv";
  private static final String ATTRIBUTE_CS_VIDEO = "video";

  private static final String ATTRIBUTE_SERVICE_NAME = "name";
  private static final String ATTRIBUTE_SERVICE_STATUS = "status";

  private static final String ATTRIBUTE_PARAM_NAME = "name";
  private static final String ATTRIBUTE_PARAM_VALUE = "value";

  private static final String ATTRIBUTE_ARRAY_UID_LIST = "uidList";
  private static final String ATTRIBUTE_ARRAY_TN_LIST = "tnList";
  private static final String ATTRIBUTE_ARRAY_ROUTING_ID_LIST = "routingIdList";

  private static final String ATTRIBUTE_MAPPED_UID = "mappedUid";
  private static final String ATTRIBUTE_ROUTING_UID = "mappedRid";

  /**
   * Result under construction. parse replaces it on every call, and the private reader methods
   * write into it, so they only make sense inside a parse call.
   */
  private Entitlement mEntlPojo;

  public GetEntitlementParser() {
    super(TAG);
  }

  /**
   * toLowerCase below uses Locale.ROOT, so "I" lowers to "i" whatever the default locale, such as
   * Turkish, is.
   */
  @SuppressLint("DefaultLocale")
  public Entitlement parse(final InputStream is, String accountId,
      AccessTokenPojo accessTokenPojo) throws IOException {

    // Set before any reading, so a response whose top level is not an object still returns an
    // Entitlement carrying the account, the token and this timestamp.
    mEntlPojo = new Entitlement(accountId, accessTokenPojo);
    mEntlPojo.setDate(System.currentTimeMillis());
    JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
    try {
      // A top-level array or scalar is skipped whole and nothing from it is kept.
      if (reader.peek() != JsonToken.BEGIN_OBJECT) {
        reader.skipValue();
      } else {
        reader.beginObject(); /* parent tag */
        while (reader.hasNext()) {
          String tag = reader.nextName();
          if (PARENT_TAG_RESPONSE.equalsIgnoreCase(tag)) {
            readResponseHeader(reader);
          } else if (PARENT_TAG_CONFIG.equalsIgnoreCase(tag)) {
            readConfig(reader);
          } else if (ATTRIBUTE_MAPPED_UID.equalsIgnoreCase(tag)) {
            mEntlPojo.setMappedUid(reader.nextString().toLowerCase(Locale.ROOT));
          } else if (ATTRIBUTE_ROUTING_UID.equalsIgnoreCase(tag)) {
            mEntlPojo.setRoutingID(reader.nextString());
          } else if (PARENT_TAG_SERVICES.equalsIgnoreCase(tag)) {
            readAllServices(reader);
          } else {
            reader.skipValue();
          }
        }
        reader.endObject();
      }
    } finally {
      // Closing the JsonReader also closes its InputStreamReader and so the stream passed in, both
      // on normal return and when an exception ends parsing.
      reader.close();
    }
    return mEntlPojo;
  }

  private void readAllServices(JsonReader reader) throws IOException {
    // The services value must be an object: comcastservices holds on/off flags for the account,
    // and service holds the array of Service entries.
    reader.beginObject(); /* services object start */
    while (reader.hasNext()) {
      String services = reader.nextName();
      if (ATTRIBUTE_COMCAST_SERVICES.equalsIgnoreCase(services)) {
        readComcastServices(reader);
      } else if (PARENT_TAG_SERVICE.equalsIgnoreCase(services)) {
        readServiceArray(reader);
      } else {
        reader.skipValue();
      }
    }
    reader.endObject(); /* services object end */
  }

  private void readServiceArray(JsonReader reader) throws IOException {
    reader.beginArray();
    while (reader.hasNext()) {
      Service service = readService(reader);
      // Entries are added in array order, one per element of the service array.
      mEntlPojo.addService(service);
    }
    reader.endArray();
  }

  /**
   * name and status are copied into the Service only when servicedata is reached, so they must
   * come before it; {"servicedata":[],"name":"x"} gives a Service with name and status both "".
   * With no servicedata key the method returns null.
   */
  private Service readService(JsonReader reader) throws IOException {
    reader.beginObject(); /* service array object start */
    String name = "", status = "";
    Service service = null;
    while (reader.hasNext()) {
      String key = reader.nextName();
      if (ATTRIBUTE_SERVICE_NAME.equalsIgnoreCase(key)) {
        name = reader.nextString();
      } else if (ATTRIBUTE_SERVICE_STATUS.equalsIgnoreCase(key)) {
        status = reader.nextString();
      } else if (PARENT_TAG_SERVICE_DATA.equalsIgnoreCase(key)) {
        service = new Service(name);
        service.setStatus(status);
        readServiceDataArray(reader, service);
      } else {
        reader.skipValue();
      }
    }
    reader.endObject(); /* service array object end */
    return service;
  }

  private void readServiceDataArray(JsonReader reader, Service service)
      throws IOException {
    reader.beginArray(); /* servicedata array start */
    while (reader.hasNext()) {
      readServiceData(reader, service);
    }
    reader.endArray(); /* servicedata array end */

  }

  /**
   * name must come before value in the item, because value is stored under whatever name has been
   * read so far, or "" if none. An object value becomes identities, an array value is stored as
   * JSON text, and any other value is read with nextString, which also returns a number in its
   * text form.
   */
  private void readServiceData(JsonReader reader, Service service)
      throws IOException {
    reader.beginObject(); /* servicedata array item start */
    String name = "";
    while (reader.hasNext()) {
      String serviceData = reader.nextName();
      if (ATTRIBUTE_PARAM_NAME.equalsIgnoreCase(serviceData)) {
        name = reader.nextString();
      } else if (ATTRIBUTE_PARAM_VALUE.equalsIgnoreCase(serviceData)) {
        if (reader.peek() == JsonToken.BEGIN_OBJECT) {
          readServiceValue(reader, service, name);
        } else if (reader.peek() == JsonToken.BEGIN_ARRAY) {
          // Rebuilds the array as compact JSON text, with commas only between elements: the
          // elements {"a":"1"} and {"b":"2"} are stored as the single param [{"a":"1"},{"b":"2"}].
          String val = "[";
          reader.beginArray(); /* value array start */
          while (reader.hasNext()) {
            val += "{";
            val += readServiceValueArray(reader, service, name);
            val += "}";
            if (reader.hasNext()) {
              val += ",";
            }
          }
          reader.endArray(); /* value array end */
          val += "]";
          service.addParam(name, val);
        } else {
          String val = reader.nextString();
          service.addParam(name, val);
        }
      } else {
        reader.skipValue();
      }
    }
    reader.endObject(); /* servicedata array item end */
  }

  /**
   * Returns the object's members as "key":"value" pairs joined by commas, without braces, which
   * the caller adds. Values are read with nextString, so a nested object or array as a value makes
   * it throw.
   */
  private String readServiceValueArray(JsonReader reader, Service service,
      String name) throws IOException {
    String jsonString = "";
    reader.beginObject(); /* service data array item value start */

    while (reader.hasNext()) {
      String item = reader.nextName();
      jsonString += "\"" + escapeJson(item) + "\":\"" + escapeJson(reader.nextString()) + "\"";
      if (reader.hasNext()) {
        jsonString += ",";
      }
    }
    reader.endObject(); /* service data array item value end */
    return jsonString;
  }

  /**
   * Backslashes are doubled before quotes are escaped; in the other order the backslash added
   * before each quote would be doubled again. Example: a"b\c becomes a\"b\\c.
   */
  private static String escapeJson(String s) {
    return s.replace("\\", "\\\\").replace("\"", "\\\"");
  }

  /**
   * Each id in uidList, tnList and routingIdList is added to the Service under the current param
   * name, tagged with its identity type.
   */
  private void readServiceValue(JsonReader reader, Service service, String name)
      throws IOException {
    reader.beginObject(); /* service data array item value start */
    while (reader.hasNext()) {
      String item = reader.nextName();
      if (ATTRIBUTE_ARRAY_UID_LIST.equalsIgnoreCase(item)) {
        reader.beginArray(); /* UID array start */
        while (reader.hasNext()) {
          String uid = reader.nextString();
          service.addIdentity(name, ServiceIdentity.IdentityType.IDTYPE_UID, uid);
        }
        reader.endArray(); /* UID array end */
      } else if (ATTRIBUTE_ARRAY_TN_LIST.equalsIgnoreCase(item)) {
        reader.beginArray(); /* TN array start */
        while (reader.hasNext()) {
          String tn = reader.nextString();
          service.addIdentity(name, ServiceIdentity.IdentityType.IDTYPE_TN, tn);
        }
        reader.endArray(); /* TN array end */

      } else if (ATTRIBUTE_ARRAY_ROUTING_ID_LIST.equalsIgnoreCase(item)) {
        reader.beginArray(); /* RID array start */
        while (reader.hasNext()) {
          String rid = reader.nextString();
          service.addIdentity(name, ServiceIdentity.IdentityType.IDTYPE_RID, rid);
        }
        reader.endArray(); /* RID array end */
      } else {
        reader.skipValue();
      }
    }
    reader.endObject(); /* service data array item value end */
  }

  /**
   * Each flag must be a JSON boolean: nextBoolean throws on a string such as "true", and that
   * exception ends parse.
   */
  private void readComcastServices(JsonReader reader) throws IOException {
    reader.beginObject(); /* comcast object start */
    while (reader.hasNext()) {
      String comcastServices = reader.nextName();
      if (ATTRIBUTE_CS_HSD.equalsIgnoreCase(comcastServices)) {
        mEntlPojo.setHSDEnabled(reader.nextBoolean());
      } else if (ATTRIBUTE_CS_CDV.equalsIgnoreCase(comcastServices)) {
        mEntlPojo.setCDVEnabled(reader.nextBoolean());
      } else if (ATTRIBUTE_CS_RTC2TV.equalsIgnoreCase(comcastServices)) {
        mEntlPojo.setRtc2TvEnabled(reader.nextBoolean());
      } else if (ATTRIBUTE_CS_VIDEO.equalsIgnoreCase(comcastServices)) {
        mEntlPojo.setVideoEnabled(reader.nextBoolean());
      } else {
        reader.skipValue();
      }
    }
    reader.endObject(); /* comcast object end */
  }

  /**
   * Only currentVersion is kept from the config object.
   */
  private void readConfig(JsonReader reader) throws IOException {
    reader.beginObject(); /* config object start */
    while (reader.hasNext()) {
      String config = reader.nextName();
      if (ATTRIBUTE_CONFIG_CURRENTVERSION.equalsIgnoreCase(config)) {
        mEntlPojo.setConfigAPIVersion(reader.nextString());
      } else {
        reader.skipValue();
      }
    }
    reader.endObject(); /* config object end */
  }

  private void readResponseHeader(JsonReader reader) throws IOException {
    reader.beginObject(); /* header object start */
    while (reader.hasNext()) {
      String response = reader.nextName();
      if (PARENT_TAG_STATUS.equalsIgnoreCase(response)) {
        readStatusCodeMessage(reader);
      } else {
        reader.skipValue();
      }
    }
    reader.endObject(); /* header object end */
  }

  /**
   * Both fields are read with nextString, so a numeric statuscode of 200 is stored as the text
   * "200".
   */
  private void readStatusCodeMessage(JsonReader reader) throws IOException {
    reader.beginObject(); /* status object start */
    while (reader.hasNext()) {
      String statusArr = reader.nextName();
      if (ATTRIBUTE_STATUS_CODE.equalsIgnoreCase(statusArr)) {
        mEntlPojo.setStatusCode(reader.nextString());
      } else if (ATTRIBUTE_STATUS_MESSAGE.equalsIgnoreCase(statusArr)) {
        mEntlPojo.setStatusMessage(reader.nextString());
      } else {
        reader.skipValue();
      }
    }
    reader.endObject(); /* status object end */
  }
}
