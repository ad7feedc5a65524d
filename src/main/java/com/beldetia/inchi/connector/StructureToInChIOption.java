/*
 * Lists the InChI structure-to-InChI option flags as enum constants. Each constant carries its
 * flag text, a description of what the option does, a description of the behavior without it, and
 * whether it takes an integer suffix. forString turns a flag string into a constant. For the
 * parametrizable W and WM, it also parses the trailing integer and stores it for the calling
 * thread, and getOption then rebuilds the flag text with that integer appended.
 */
package com.beldetia.inchi.connector;

import java.util.Optional;

public enum StructureToInChIOption {
	
	
	
	/**
	 * Each constant passes its exact flag text first, which forString compares against, followed
	 * by a description of the option and of the behavior when it is not given.
	 */
	NEWPSOFF(
			"NEWPSOFF",
			"Both ends of wedge point to stereocenters",
			"Only narrow end of wedge points to stereocenter"
	),
	DO_NOT_ADD_H(
			"DoNotAddH",
			"All hydrogens in input structure are explicit",
			"Add H according to usual valances"
	),
	S_NON(
			"SNon",
			"Ignore stereo",
			"Use absolute stereo"
	),
	S_REL(
			"SRel",
			"Use relative stereo",
			"Use absolute stereo"
	),
	S_RAC(
			"SRac",
			"Use racemic stereo",
			"Use absolute stereo"
	),
	SUCF(
			"SUCF",
			"Use Chiral Flag in MOL/SD file rcord: if On \u2013 use Absolute stereo, Off \u2013 use Relative",
			"Use absolute stereo"
	),
	CHIRAL_FLAG_ON(
			"ChiralFlagON",
			"Set chiral flag ON",
			""
	),
	SUU(
			"SUU",
			"Always include unknown/undefined stereo",
			"Does not indicate unknown/undefined stereo unless at least one defined stereo is present"
	),
	SLUUD(
			"SLUUD",
			"Stereo labels for 'unknown' and 'undefined' are different, 'u' and '?', resp.",
			"Stereo labels for 'unknown' ans 'undefigned' are the same"
	),
	FIXED_H(
			"FixedH",
			"Include Fixed H layer",
			"Do not incude"
	),
	REC_MET(
			"RecMet",
			"Include reconnected metals results",
			"Do not include"
	),
	KET(
			"KET",
			"Account for keto-enol tautomerism (experimental; extension to InChI 1)",
			"Ignore keto-enol tautomerism"
	),
	T15(
			"15T",
			"Account for 1,5-tautomerism (experimental; extension to InChI 1)",
			"Ignore 1,5-tautomerism"
	),
	AUX_NONE(
			"AuxNone",
			"Omit auxiliary information",
			"Include"
	),
	/**
	 * W is declared before WM, so forString tries it first: for "WM500", splitting on "W" leaves
	 * "M500", which fails the integer check, so the loop moves on to WM.
	 */
	W(
			"W",
			"Set time-out per structure in seconds; W0 means unlimited",
			"The default value is unlimited",
			true
	),
	/**
	 * The option string is "WM", and the parameter is appended after it.
	 */
	WM(
			"WM",
			"(new in v. 1.06) Set time-out per structure in milliseconds; W0 means unlimited",
			"The default value is unlimited",
			true
	),
	NO_WARNINGS(
			"NoWarnings",
			"(new in v. 1.06) Suppress all warning messages",
			"Output warnings as usual"
	),
	OUTPUT_SDF(
			"OutputSDF",
			"Output SDfile instead of InChI",
			""
	),
	WARN_ON_EMPTY_STRUCTURE(
			"WarnOnEmptyStructure",
			"Warn and produce empty InChI for empty structure",
			"Just skip empty structure"
	),
	SAVE_OPT(
			"SaveOpt",
			"Save custom InChI creation options (non-standard InChI)",
			"Do not save custom opts"
	),
	LOOSE_TSA_CHECK(
			"LooseTSACheck",
			"(new in v. 1.06) Relax strictness of tetrahedral stereo ambiguity check for stereo atoms in (large)rings",
			"Use strict criteria (as in v. 1.05 and previous)"
	),
	POLYMERS(
			"Polymers",
			"Experimental support of simple polymers, current mode",
			"Disabled"
	),
	POLYMERS_105(
			"Polymers105",
			"(new in v. 1.06) Experimental support of simple polymers in legacy v. 1.05 mode",
			"Disabled"
	),
	NO_FRAME_SHIFT(
			"NoFrameShift",
			"(new in v. 1.06) Disable polymer CRU frame shift",
			"Attempt CRU frame shift"
	),
	FOLD_CRU(
			"FoldCRU",
			"(new in v. 1.06)In polymer treatment, try to fold Constitutional repeating units which themselves contain repeats",
			"Disabled"
	),
	NPZZ(
			"NPZz",
			"(new in v. 1.06) Allow non-polymer Zz pseudo element atoms",
			"Disabled"
	),
	SATZZ(
			"SAtZz",
			"(new in v. 1.06) Allow stereo at atoms connected to Zz",
			"Disabled"
	),
	/**
	 * The upper bound 32767 is the largest signed 16-bit value.
	 */
	LARGE_MOLECULES(
			"LargeMolecules",
			"Experimental support of molecules up to 32767 atoms",
			"Disabled"
	),
	;
	
	/**
	 * Bare flag text without any parameter; getOption appends the parameter for parametrizable
	 * constants.
	 */
	private final String option;
	private final String meaning;
	private final String defaultBehavior;
	/**
	 * True only for W and WM, which are the only constants built with the four-argument
	 * constructor.
	 */
	private final boolean parametrizable;
	/**
	 * Enum constants are singletons, so the parameter is kept per thread: a call to forString
	 * sets it for the calling thread only.
	 */
	private final ThreadLocal<Integer> parameter = ThreadLocal.withInitial(() -> 0);
	
	/**
	 * Used by every non-parametrizable constant; it fixes parametrizable to false.
	 */
	StructureToInChIOption(String option, String meaning, String defaultBehavior)
	{
		this.option = option;
		this.meaning = meaning;
		this.defaultBehavior = defaultBehavior;
		this.parametrizable = false;
	}
	
	StructureToInChIOption(String option, String meaning, String defaultBehavior, boolean isParametrizable)
	{
		this.option = option;
		this.meaning = meaning;
		this.defaultBehavior = defaultBehavior;
		this.parametrizable = isParametrizable;
	}

	public String getOption()
	{
		// For W with this thread's parameter at 30 the result is "W30"; if forString never set it
		// on this thread, the result is "W0".
		if(parametrizable)
		{
			return option+parameter.get();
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

	/**
	 * Stays 0 for constants that are not parametrizable, since forString only sets the parameter
	 * on W and WM.
	 */
	public int getParameter() {
		return parameter.get();
	}

	public boolean hasParameter() {
		return parametrizable;
	}
	
	/**
	 * The match is case-sensitive and takes no prefix. Constants are checked in declaration order
	 * and the first match wins.
	 */
	public static Optional<StructureToInChIOption> forString(String stringOption)
	{
		// A null argument passes the equals checks of the earlier constants but throws a
		// NullPointerException from split once the loop reaches W.
		for (StructureToInChIOption value : StructureToInChIOption.values()) {
			String opt = value.option;
			// The flag text is used as a regular expression for split: "W-5" yields ["", "-5"],
			// giving an empty prefix and a parameter of -5, while a bare "W" has no second part
			// and does not match.
			if(value.parametrizable)
			{
				// Parameters are expected to be integers
				String[] split = stringOption.split(opt);
				// Should be only the parametrizable option name followed by an integer parameter
				if(split.length == 2  && split[0].isEmpty() && split[1].matches("-?\\d+"))
				{
					// A value too large for an int passes the regex but makes parseInt throw a
					// NumberFormatException.
					value.parameter.set(Integer.parseInt(split[1]));
					// The parameter is stored before returning, so a following getOption or
					// getParameter call on the same thread reflects it.
					return Optional.of(value);
				}
			}
			else
			{
				// The whole string must equal the flag text, so "FixedH1" matches nothing.
				if (opt.equals(stringOption))
				{
					return Optional.of(value);
				}
			}
		}
		// Reached when no constant matches, in which case no parameter is changed.
		return Optional.empty();
	}
	
	
}
