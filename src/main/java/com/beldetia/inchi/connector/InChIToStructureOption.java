/*
 * Options for restoring a structure from InChI, each carrying its option text, a description, a
 * default-behaviour text and whether it takes a numeric parameter. InChIService adds the OS prefix
 * to getOption(); NO_OP is currently the sole constant.
 */
package com.beldetia.inchi.connector;

public enum InChIToStructureOption {
	
	NO_OP("","Placeholder. No options for now.",""),
	;
	
	private final String option;
	private final String meaning;
	private final String defaultBehavior;
	private final boolean parametrizable;
	/**
	 * Starts at 0 and is read only when the option is parametrizable.
	 */
	private int parameter = 0;
	
	InChIToStructureOption(String option, String meaning, String defaultBehavior)
	{
		this.option = option;
		this.meaning = meaning;
		this.defaultBehavior = defaultBehavior;
		this.parametrizable = false;
	}
	
	InChIToStructureOption(String option, String meaning, String defaultBehavior, boolean isParametrizable)
	{
		this.option = option;
		this.meaning = meaning;
		this.defaultBehavior = defaultBehavior;
		this.parametrizable = isParametrizable;
	}

	/**
	 * A parametrizable option gets its parameter appended, e.g. text "X" with parameter 0 gives
	 * "X0"; other options return the text alone.
	 */
	public String getOption()
	{
		if(parametrizable)
		{
			return option+parameter;
		}
		else
		{
			return option;
		}
	}

	public String getMeaning() {
		return meaning;
	}

	public String getDefaultBehavior() {
		return defaultBehavior;
	}

	public int getParameter() {
		return parameter;
	}

	public boolean hasParameter() {
		return parametrizable;
	}
	
	
}
