package app.core;

/**
 * An element of the array a JsonReader can be built over; it declares nothing.
 */
public interface JsonToken {
}
