/*
 * Maps each key type to the one-letter code returned by getOneLetterName.
 */
package com.beldetia.inchi.connector;

public enum RInChIKeyType {
	LONG("L"),
	SHORT("S"),
	WEB("W");
	
	private String oneLetterName;
	
	RInChIKeyType(String oneLetterName)
	{
		this.oneLetterName = oneLetterName;
	}

	public String getOneLetterName() {
		return oneLetterName;
	}

}
