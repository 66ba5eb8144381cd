/*
 * Defines two-way conversion between events and strings, deserializing from any object.
 */
package com.galtaro.commom.serializer;

public interface EventSerializer<E> {
	String serialize(E event);
	E deserialize(Object object);
}
