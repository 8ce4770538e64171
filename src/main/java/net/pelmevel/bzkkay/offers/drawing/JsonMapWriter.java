/*
 * Serialises a map of string keys and string values into a flat JSON object string. Values that
 * contain "[" are written unquoted, so they pass through as raw arrays.
 */
package net.pelmevel.bzkkay.offers.drawing;

import java.util.Iterator;
import java.util.Map;

public class JsonMapWriter {
    public static String toJson(Map map) {
        StringBuilder builder = new StringBuilder();
        Iterator keys = map.keySet().iterator();
        builder.append("{");
        String key;
        String value;
        while (keys.hasNext()) {
            key = (String) keys.next();
            value = (String) map.get(key);
            builder.append("\"" + key);
            // Example: a→1 gives {"a":"1"}, but a→[1,2] gives {"a":[1,2]}; a null value is written
            // as the quoted text "null".
            if ((value == null) || (value.indexOf("[") == -1)) {
                builder.append("\":\"").append(value).append("\",");
            } else {
                builder.append("\":").append(value).append(",");
            }
        }
        
        int size = map.size();
        if (size > 0) {
            // Drops the trailing comma; an empty map skips this and yields "{}".
            builder.setLength(builder.length() - 1);
        }
        
        builder.append("}");
        return builder.toString();
    }
}
