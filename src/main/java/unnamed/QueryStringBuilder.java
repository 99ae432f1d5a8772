package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Utility class for building sorted strings from key-value parameter maps.
 * Provides functionality to concatenate parameters in alphabetically sorted order.
 */
public final class QueryStringBuilder {

    /**
     * Concatenates each key with its value, sorts these pairs and joins them.
     * 
     * @param params the map containing key-value pairs to be concatenated
     * @return a string with all key-value pairs concatenated in sorted order
     */
    public static String buildSortedQuery(Map<String, String> params) {
        List<String> concatKeyList = new ArrayList<>();

        // Each key is joined to its value with no separator, and the joined strings are sorted as
        // wholes. Example: {b:"1", a:"2"} gives "a2b1". A null value becomes "null", and an empty
        // map gives "".
        for (String key : params.keySet())
        {
            String value = params.get(key);
            concatKeyList.add(key + value);
        }

        Collections.sort(concatKeyList);
        StringBuilder sb = new StringBuilder();

        for (String concatKey : concatKeyList)
        {
            sb.append(concatKey);
        }

        return sb.toString();
    }
}
