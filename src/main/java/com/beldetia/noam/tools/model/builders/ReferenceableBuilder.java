package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.Referenceable;

/**
 * Interface for builders of elements that can be referenced by string IDs.
 * Extends the base {@link Builder} interface with additional capabilities for element identification and extra
 * properties handling.
 *
 */
public interface ReferenceableBuilder<T extends Referenceable> extends Builder<T> {

	/**
	 * Gets the unique reference identifier for this builder.
	 *
	 * @return string representation of the reference ID
	 */
	String getReferenceId();

	/**
	 * Sets the unique reference identifier for this builder.
	 *
	 * @param refId string information used to initialize the reference ID
	 */
	void setReferenceId(String refId);

	/**
	 * Adds a key-value pair to the collection of extra properties.
	 *
	 * @param key   string representation of the property key
	 * @param value string content of the property value
	 */
	void addExtraProperty(String key, String value);

	/**
	 * Appends a key to the collection of extra properties.
	 *
	 * @param key string representation of property key
	 */
	void appendExtraPropertyKey(String key);

	/**
	 * Appends value to the collection of extra properties.
	 *
	 * @param value string representation of property value.
	 */
	void appendExtraPropertyValue(String value);

	/**
	 * Gets the most recently added extra property key.
	 *
	 * @return the last extra property key which was added or appended to the list of extra properties
	 */
	String getLastExtraPropertyKey();
}
