package com.beldetia.noam.tools.model.builders.configurators;

/**
 * Interface for changing the internal state of an object
 */
public interface Configurator<T> {

	/**
	 * Applies this configurator's stored value to the subject, changing its state in place.
	 */
	void configure(T subject);

}
