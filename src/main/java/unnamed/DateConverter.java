/*
 * Gson adapter that writes a Date as its epoch-millisecond count and reads that count back into a
 * Date.
 */
package unnamed;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * 日期转换
 */

public final class DateConverter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    @Override
    public final JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        // The count is written as a JSON string such as "1500000000000", not as a JSON number.
        return new JsonPrimitive(String.valueOf(src.getTime()));
    }

    @Override
    public final Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Text that is not a plain integer, such as a formatted date, makes Long.parseLong throw
        // NumberFormatException.
        return new Date(Long.parseLong(json.getAsString()));
    }
}
