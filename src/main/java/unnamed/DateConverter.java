package unnamed;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * 日期转换
 */

public final class DateConverter implements JsonSerializer, JsonDeserializer {

    @Override
    public final JsonElement serialize(Object src) {
        // A Date is stored as its epoch milliseconds in string form, e.g. "1000" for one second
        // after 1970.
        Date date = (Date) src;
        return new JsonPrimitive(String.valueOf(date.getTime()));
    }

    @Override
    public final Object deserialize(JsonElement json, Type typeOfT) throws JsonParseException {
        // Expects that same millisecond string; non-numeric text throws NumberFormatException.
        return new Date(Long.parseLong(json.getAsString()));
    }
}
