/*
 * Single-method task whose string result the executor wraps; callers supply lambdas.
 */
package com.beldetia.marvin.service;

public interface ChemicalOperation {

    String execute() throws Exception;

}
