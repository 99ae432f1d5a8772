package unnamed;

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
     * The scalar accessors work only on a one-element array and delegate to that element. For
     * example, [5].asInt() gives 5, while [] and [5,6] throw IllegalStateException.
     */
    @Override
    public Number asNumber() {
        if (elements.size() == 1) {
            return elements.get(0).asNumber();
        }
        throw new IllegalStateException();
    }

    @Override
    public String asString() {
        if (elements.size() == 1) {
            return elements.get(0).asString();
        }
        throw new IllegalStateException();
    }

    @Override
    public long asLong() {
        if (elements.size() == 1) {
            return elements.get(0).asLong();
        }
        throw new IllegalStateException();
    }

    @Override
    public double asDouble() {
        if (elements.size() == 1) {
            return elements.get(0).asDouble();
        }
        throw new IllegalStateException();
    }

    @Override
    public int asInt() {
        if (elements.size() == 1) {
            return elements.get(0).asInt();
        }
        throw new IllegalStateException();
    }

    @Override
    public boolean asBoolean() {
        if (elements.size() == 1) {
            return elements.get(0).asBoolean();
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
