/*
 * Stand-in backend (see BackendServer): reads a multipart/form-data body, as the app's uploads send
 * it, into its named parts.
 */
package backend;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {

    static final class Part {
        final String fileName;
        final byte[] data;
        final Charset charset;

        Part(String fileName, byte[] data, Charset charset) {
            this.fileName = fileName;
            this.data = data;
            this.charset = charset;
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern CHARSET = Pattern.compile("charset=([\\w-]+)");

    private final Map<String, Part> parts = new LinkedHashMap<>();

    Multipart(String contentType, byte[] body) {
        Matcher m = contentType == null ? null : BOUNDARY.matcher(contentType);
        // The media type is matched case-sensitively, though MIME type names are case-insensitive,
        // so a MULTIPART/form-data body leaves no parts.
        if (m == null || !contentType.startsWith("multipart/") || !m.find()) {
            return;
        }
        byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
            Matcher name = NAME.matcher(head);
            if (name.find()) {
                Matcher file = FILE_NAME.matcher(head);
                Matcher cs = CHARSET.matcher(head);
                // A repeated field name keeps only its last part, though multipart/form-data
                // allows several parts with one name.
                parts.put(name.group(1), new Part(file.find() ? file.group(1) : null,
                        Arrays.copyOfRange(body, headEnd + 4, next - 2),
                        cs.find() ? Charset.forName(cs.group(1)) : StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    Part file(String name) {
        return parts.get(name);
    }

    /** The text of a form field, or "" when the body has no such part. */
    String text(String name) {
        Part p = parts.get(name);
        return p == null ? "" : new String(p.data, p.charset);
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
