/*
 * Stand-in backend (see BackendServer): the JSON it reads and writes - objects keep their key
 * order, arrays are lists, numbers come back as Long or Double.
 */
package backend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

final class Json {

    static final class Obj extends LinkedHashMap<String, Object> {
        @Override
        public Obj put(String key, Object value) {
            super.put(key, value);
            return this;
        }

        String str(String key) {
            Object v = get(key);
            return v == null ? "" : String.valueOf(v);
        }

        Obj obj(String key) {
            return get(key) instanceof Obj ? (Obj) get(key) : null;
        }

        Arr arr(String key) {
            return get(key) instanceof Arr ? (Arr) get(key) : null;
        }

        @Override
        public String toString() {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<String, Object> e : entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(quote(e.getKey())).append(':').append(write(e.getValue()));
            }
            return out.append('}').toString();
        }
    }

    static final class Arr extends ArrayList<Object> {
        Arr() {
        }

        Arr(Collection<?> items) {
            super(items);
        }

        Arr put(Object value) {
            add(value);
            return this;
        }

        String str(int i) {
            return String.valueOf(get(i));
        }

        @Override
        public String toString() {
            StringBuilder out = new StringBuilder("[");
            for (Object v : this) {
                out.append(out.length() > 1 ? "," : "").append(write(v));
            }
            return out.append(']').toString();
        }
    }

    private final String text;
    private int at;

    private Json(String text) {
        this.text = text;
    }

    /** Parses one JSON value; throws IllegalArgumentException on anything else. */
    static Object parse(String text) {
        Json p = new Json(text);
        Object value = p.value();
        if (p.skip() != -1) {
            throw p.error();
        }
        return value;
    }

    static String write(Object v) {
        if (v == null) {
            return "null";
        }
        return v instanceof String ? quote((String) v) : v.toString();
    }

    static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                out.append('\\').append(ch);
            } else if (ch < 0x20) {
                out.append(String.format("\\u%04x", (int) ch));
            } else {
                out.append(ch);
            }
        }
        return out.append('"').toString();
    }

    private int skip() {
        while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
            at++;
        }
        return at < text.length() ? text.charAt(at) : -1;
    }

    private IllegalArgumentException error() {
        return new IllegalArgumentException("Bad JSON at " + at);
    }

    private void expect(char ch) {
        if (skip() != ch) {
            throw error();
        }
        at++;
    }

    private Object value() {
        int ch = skip();
        if (ch == '{') {
            Obj obj = new Obj();
            at++;
            if (skip() == '}') {
                at++;
                return obj;
            }
            do {
                String key = string();
                expect(':');
                obj.put(key, value());
            } while (skip() == ',' && ++at > 0);
            expect('}');
            return obj;
        } else if (ch == '[') {
            Arr arr = new Arr();
            at++;
            if (skip() == ']') {
                at++;
                return arr;
            }
            do {
                arr.add(value());
            } while (skip() == ',' && ++at > 0);
            expect(']');
            return arr;
        } else if (ch == '"') {
            return string();
        }
        int start = at;
        while (at < text.length() && "{}[],: \t\r\n\"".indexOf(text.charAt(at)) < 0) {
            at++;
        }
        String word = text.substring(start, at);
        switch (word) {
            case "true":
                return Boolean.TRUE;
            case "false":
                return Boolean.FALSE;
            case "null":
                return null;
            default:
                try {
                    // A word passes only if Long.valueOf or Double.valueOf accepts it, so an
                    // integer beyond the long range is rejected while NaN or Infinity is taken,
                    // unlike standard JSON.
                    return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
                } catch (NumberFormatException e) {
                    throw error();
                }
        }
    }

    private String string() {
        expect('"');
        StringBuilder out = new StringBuilder();
        while (at < text.length() && text.charAt(at) != '"') {
            char ch = text.charAt(at++);
            if (ch == '\\' && at < text.length()) {
                char esc = text.charAt(at++);
                int i = "\"\\/bfnrt".indexOf(esc);
                if (esc == 'u' && at + 4 <= text.length()) {
                    out.append((char) Integer.parseInt(text.substring(at, at + 4), 16));
                    at += 4;
                } else if (i >= 0) {
                    out.append("\"\\/\b\f\n\r\t".charAt(i));
                } else {
                    throw error();
                }
            } else {
                out.append(ch);
            }
        }
        expect('"');
        return out.toString();
    }
}
