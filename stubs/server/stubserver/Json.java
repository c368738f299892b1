/* Part of the stand-in for the app's backend API (HTTP.BASE_URL): a minimal JSON reader/writer (objects, arrays, strings, integers, booleans, null). */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	static Object parse(String text) {
		Json j = new Json(text);
		Object v = j.value();
		if (j.i < text.length() && !text.substring(j.i).trim().isEmpty()) {
			throw new IllegalArgumentException("bad JSON at " + j.i);
		}
		return v;
	}

	private char next() {
		while (Character.isWhitespace(s.charAt(i))) {
			i++;
		}
		return s.charAt(i++);
	}

	private Object value() {
		char c = next();
		if (c == '{' || c == '[') {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			List<Object> l = new ArrayList<Object>();
			char close = c == '{' ? '}' : ']';
			if (next() != close) {
				i--;
				do {
					if (c == '{') {
						next();
						String k = string();
						// Whatever character follows the key is skipped without a check, so a
						// missing colon is not rejected as standard JSON requires.
						next();
						m.put(k, value());
					} else {
						l.add(value());
					}
				} while (next() == ',');
			}
			return c == '{' ? m : l;
		}
		if (c == '"') {
			return string();
		}
		int start = i - 1;
		while (i < s.length() && "{}[],: \t\r\n".indexOf(s.charAt(i)) < 0) {
			i++;
		}
		String word = s.substring(start, i);
		// Long.valueOf throws NumberFormatException on a fraction or exponent such as 1.5 or 1e3,
		// which standard JSON allows.
		return "null".equals(word) ? null : "true".equals(word) || "false".equals(word) ? (Object) Boolean.valueOf(word) : Long.valueOf(word);
	}

	private String string() {
		StringBuilder b = new StringBuilder();
		for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
			if (c == '\\') {
				c = s.charAt(i++);
				if (c == 'u') {
					c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
					i += 4;
				} else {
					int k = "nrtbf".indexOf(c);
					c = k < 0 ? c : "\n\r\t\b\f".charAt(k);
				}
			}
			b.append(c);
		}
		return b.toString();
	}

	static String write(Object o) {
		StringBuilder b = new StringBuilder();
		write(o, b);
		return b.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(Object o, StringBuilder b) {
		if (o instanceof Map || o instanceof List) {
			boolean map = o instanceof Map;
			b.append(map ? '{' : '[');
			for (Object e : map ? ((Map<String, Object>) o).entrySet() : (List<Object>) o) {
				if (map) {
					quote(((Map.Entry<String, Object>) e).getKey(), b);
					b.append(':');
					e = ((Map.Entry<String, Object>) e).getValue();
				}
				write(e, b);
				b.append(',');
			}
			if (b.charAt(b.length() - 1) == ',') {
				b.setLength(b.length() - 1);
			}
			b.append(map ? '}' : ']');
		} else if (o instanceof Number || o instanceof Boolean || o == null) {
			b.append(o);
		} else {
			quote(o.toString(), b);
		}
	}

	private static void quote(String v, StringBuilder b) {
		b.append('"');
		for (char c : v.toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else {
				b.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
			}
		}
		b.append('"');
	}
}
