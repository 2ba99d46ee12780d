// Stands in for the app's backend server, which can't be had: the parameters of one call, with
// the loose typing the app sends (numbers as text and text as numbers).
package cn.teldevio.stubs.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Read-only view of a parameter object (the JSON of the form field "data", or the form fields). */
final class P {

    final Map<String, Object> m;

    P(Map<String, Object> m) {
        this.m = m == null ? new LinkedHashMap<>() : m;
    }

    /** Present and neither empty nor the text "null". */
    boolean has(String k) {
        Object v = m.get(k);
        if (v == null) {
            return false;
        }
        if (v instanceof String) {
            String s = ((String) v).trim();
            return !s.isEmpty() && !"null".equals(s);
        }
        return true;
    }

    /** The value as text ("" when absent or null); integral numbers lose their ".0". */
    String str(String k) {
        Object v = m.get(k);
        if (v == null || v instanceof Map || v instanceof List) {
            return "";
        }
        String s = v.toString();
        if ("null".equals(s)) {
            return "";
        }
        if (s.matches("-?\\d+\\.0+")) {
            return s.substring(0, s.indexOf('.'));
        }
        return s;
    }

    double num(String k, double def) {
        try {
            return has(k) ? Double.parseDouble(str(k).trim()) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    int integer(String k, int def) {
        double d = num(k, Double.NaN);
        return Double.isNaN(d) ? def : (int) d;
    }

    long lng(String k, long def) {
        double d = num(k, Double.NaN);
        return Double.isNaN(d) ? def : (long) d;
    }

    /** A nested object, also when it arrives as JSON text. */
    @SuppressWarnings("unchecked")
    P obj(String k) {
        Object v = m.get(k);
        if (v instanceof String) {
            v = Json.parse((String) v);
        }
        return new P(v instanceof Map ? (Map<String, Object>) v : null);
    }

    /** A list, also when it arrives as JSON text; empty when absent, "" or null. */
    @SuppressWarnings("unchecked")
    List<Object> list(String k) {
        Object v = m.get(k);
        if (v instanceof String) {
            v = Json.parse((String) v);
        }
        return v instanceof List ? (List<Object>) v : Collections.emptyList();
    }

    /** Comma-separated text as a list of trimmed, non-empty parts. */
    List<String> csv(String k) {
        List<String> out = new ArrayList<>();
        for (String s : str(k).split(",")) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out;
    }
}
