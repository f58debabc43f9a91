package net.taldalor.xfinityshare.common.constants;

import android.text.TextUtils;

import net.taldalor.xfinityshare.utilities.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Define Application Specific Constants as Public to be Globally accessible
 * by all Apps
 */
public final class Constants {

    /**
     * Each status carries a hyphenated wire string that differs from the constant name (e.g.
     * "UPLOAD-INPROGRESS"), so convert with getStatus() and fromValue() rather than name() and
     * valueOf().
     */
    public static enum MediaStatus {
       MEDIA_NONE("MEDIA-NONE"), UPLOAD_IN_PROGRESS("UPLOAD-INPROGRESS"), UPLOAD_COMPLETE(
             "UPLOAD-COMPLETE"), TRANSCODE_COMPLETE("TRANSCODE-COMPLETE"), TRANSCODE_FAILED(
             "TRANSCODE-FAILED"), MEDIA_READY("MEDIA-READY");

       private String value;

       private MediaStatus(String value) {
          this.value = value;
       }

       public final String getStatus() {
          return this.value;
       }

       /**
        * Matches the wire string ignoring case. Null, empty or unknown input returns MEDIA_NONE,
        * so this never returns null.
        */
       public static MediaStatus fromValue(final String v) {
          if (!(TextUtils.isEmpty(v))) {
             for (MediaStatus item : MediaStatus.values()) {
                if (v.equalsIgnoreCase(item.value)) {
                   return item;
                }
             }
          }

          return MediaStatus.MEDIA_NONE;
       }
    }

    /**
     * This class is a data object of two rows of copy, parsed from a JSON
     * object with "primary" and "secondary" fields.
     */
    public static class TwoRowCopy {
       private String primary;
       private String secondary;

       /**
        * Builds a TwoRowCopy object using an API response. If the input String
        * is not parseable, then it will fallback to the provided default copies
        * 
        * @param input the JSON string from the API
        * @param fallbackPrimary fallback to use for primary copy
        * @param fallbackSecondary fallback to use for secondary copy
        * @return a non-null TwoRowCopy object
        */
       public static TwoRowCopy parseCopy(final String input,
             final String fallbackPrimary, final String fallbackSecondary) {
          if (!TextUtils.isEmpty(input)) {
             try {
                JSONObject jsonResponse = new JSONObject(input);
                // optString gives "" for a missing key, so valid JSON without these fields yields
                // empty lines, not the fallbacks.
                return new TwoRowCopy(jsonResponse.optString("primary"),
                      jsonResponse.optString("secondary"));
             } catch (JSONException e) {
                Log.w("TwoRowCopy", "JSON String unparseable", e);
             }
          }

          // Reached only for null or empty input, or JSON that fails to parse.
          return new TwoRowCopy(fallbackPrimary, fallbackSecondary);
       }

       private TwoRowCopy(final String primary, final String secondary) {
          this.primary = primary;
          this.secondary = secondary;
       }

       public String getFirstLine() {
          return primary;
       }

       public void setFirstLine(String row1Copy) {
          this.primary = row1Copy;
       }

       public String getSecondLine() {
          return secondary;
       }

       public void setSecondLine(String row2Copy) {
          this.secondary = row2Copy;
       }
    }

    /**
     * This class holds image specifications (width, height and quality factor)
     */
    public static class ImageSpec {
       public int qualityFactor;
       public int width;
       public int height;

       /**
        * These are public and not final. The String constructors copy their field values when they
        * run, so specs built earlier keep the old numbers.
        */
       public static ImageSpec DEFAULT = new ImageSpec(512, 384, 80);
       public static ImageSpec DEFAULT_SHARECAST = new ImageSpec(1280, 720, 80);

       public ImageSpec(int width, int height, int qualityFactor) {
          this.width = width;
          this.height = height;
          this.qualityFactor = qualityFactor;
       }

       /***
        * Constuct an Image Specification from a properly formatted String. If
        * the input is not formatted properly, then it will use the numbers
        * specified in the static variable <b>DEFAULT</b>
        * 
        * @param spec the String representing the Image Spec
        */
       public ImageSpec(final String spec) {
          this(spec, DEFAULT);
       }

       public ImageSpec(final String spec, final ImageSpec def) {
          try {

             // Brackets are stripped, so "[512,384,80]" and "512,384,80" both give width 512,
             // height 384, quality 80. Parts past the third are ignored. A space such as "512,
             // 384,80" makes parseInt fail.
             String[] parts = spec.replace("[", "").replace("]", "").split(",");

             this.width = Integer.parseInt(parts[0]);
             this.height = Integer.parseInt(parts[1]);
             this.qualityFactor = Integer.parseInt(parts[2]);
          } catch (Exception e) {
             Log.w("ImageSpec", "Input not in correct format :: Defaults will override");
             this.width = def.width;
             this.height = def.height;
             this.qualityFactor = def.qualityFactor;
          }
       }

       @Override
       public String toString() {
          // Writes the "[width,height,quality]" form the String constructor parses, so a spec
          // survives a round trip.
          return "[" + width + "," + height + "," + qualityFactor + "]";
       }
    }
}
