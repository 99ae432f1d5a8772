/*
 * Declares a one-method contract that turns a Gson JsonElement of a given Type into a T.
 */
package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * 注意这里没有使用Gson #JsonDeserializer
 */
public interface Deserializer<T> {
    T deserialize(JsonElement json, Type typeOfT) throws JsonParseException;
}
