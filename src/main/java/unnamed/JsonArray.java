package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A class representing an array type in json. An array is a list of {@link JsonElement}s each of which can be of a different type.
 * This is an ordered list, meaning that the order in which elements are added is preserved.
 */
public final class JsonArray extends JsonElement implements Iterable<JsonElement> {

    private final List<JsonElement> elements;

    /**
     * Creates an empty JsonArray.
     */
    public JsonArray() {
        elements = new ArrayList<JsonElement>();
    }

    /**
     * Creates a deep copy of this array and all of its elements.
     */
    @Override
    public JsonArray deepCopy() {
        JsonArray result = new JsonArray();
        for (JsonElement element : elements) {
            result.add(element.deepCopy());
        }
        return result;
    }

    /**
     * The scalar accessors work only on a one-element array and delegate to that element. For
     * example, [5].getAsInt() gives 5, while [] and [5,6] throw IllegalStateException.
     */
    @Override
    public Number getAsNumber() {
        if (elements.size() == 1) {
            return elements.get(0).getAsNumber();
        }
        throw new IllegalStateException();
    }

    @Override
    public String getAsString() {
        if (elements.size() == 1) {
            return elements.get(0).getAsString();
        }
        throw new IllegalStateException();
    }

    @Override
    public long getAsLong() {
        if (elements.size() == 1) {
            return elements.get(0).getAsLong();
        }
        throw new IllegalStateException();
    }

    @Override
    public double getAsDouble() {
        if (elements.size() == 1) {
            return elements.get(0).getAsDouble();
        }
        throw new IllegalStateException();
    }

    @Override
    public int getAsInt() {
        if (elements.size() == 1) {
            return elements.get(0).getAsInt();
        }
        throw new IllegalStateException();
    }

    @Override
    public boolean getAsBoolean() {
        if (elements.size() == 1) {
            return elements.get(0).getAsBoolean();
        }
        throw new IllegalStateException();
    }

    /**
     * Adds the specified element or {@linkplain JsonNull#INSTANCE} if null value is passed to the end of this
     * json array.
     *
     * @param o the element to add
     */
    public void add(JsonElement o) {
        // Null is stored as JsonNull.INSTANCE, so the array never holds a null reference.
        if (o == null) {
            o = JsonNull.INSTANCE;
        }
        elements.add(o);
    }

    @Override
    public boolean equals(Object o) {
        // Compared with List.equals, so order matters: [1,2] differs from [2,1].
        return (o == this) || (o instanceof JsonArray && ((JsonArray) o).elements.equals(elements));
    }

    @Override
    public int hashCode() {
        // Matches equals, since both use the element list.
        return elements.hashCode();
    }

    @Override
    public Iterator<JsonElement> iterator() {
        // This is the list's own iterator, so its remove() changes this array.
        return elements.iterator();
    }
}
