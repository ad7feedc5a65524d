/*
 * Turns the text typed in the label editor into a change to the edited atom. save tries a fixed,
 * ordered chain of recognizers; each reads the editor's TeX document and returns either a one-atom
 * molecule or null. The first one-atom result wins: its alias and formatted label are copied onto
 * the context atom, or the new atom is merged into it, and the toolbar's label alignment is then
 * stored. The context is the only thing passed between recognizers: AbbrevGroupRecognizer may
 * leave an error message on it, and DefaultRecognizer, the last resort, shows that message when it
 * asks the user whether to keep the text as an alias.
 */
package beldetia.marvin.sketch.modules.labeleditor;

import beldetia.common.util.StringTools;
import beldetia.common.util.tex.AbstractTeXDocument;
import beldetia.common.util.tex.shorttex.ShortTexTokenExchanger;
import beldetia.common.util.tex.simpletex.SimpleTeXDocument;
import beldetia.marvin.MoleculeDrawingUtil;
import beldetia.marvin.paint.internal.AtomLabeller;
import beldetia.marvin.paint.internal.properties.NonVisiblePropertyKey;
import beldetia.marvin.sketch.swing.modules.periodic.AliasBuilder;
import beldetia.marvin.sketch.swing.modules.periodic.PseudoBuilder;
import beldetia.struc.CTransform3D;
import beldetia.struc.MDocument;
import beldetia.struc.MDocumentUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;
import beldetia.struc.graphics.MFont;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;
import beldetia.struc.util.moleculeutil.MergeUtil;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;

class LabelSaver {
	/**
	 * Order matters because save stops at the first usable result, so the alias and pseudo
	 * checkboxes are honoured before any parsing, and DefaultRecognizer runs only when every other
	 * recognizer gave nothing usable.
	 */
	private final List<LabelRecognizer> recognizers = new LinkedList<LabelRecognizer>();;

	LabelSaver() {
		initRecognizers();
	}

	private void initRecognizers() {
		recognizers.add(new AliasRecognizer());
		recognizers.add(new PseudoRecognizer());
		recognizers.add(new IsotopeRecognizer());
		recognizers.add(new AbbrevGroupRecognizer());
		recognizers.add(new SimpleAtomRecognizer());
		recognizers.add(new ListRecognizer());
		recognizers.add(new RLabelRecognizer());
		recognizers.add(new DefaultRecognizer());
	}

	/**
	 * Returns true once a single-atom result has been applied to the context atom. Returns false
	 * if no recognizer produced one or the merge threw. Any stored alignment is removed first, so
	 * a failed save also leaves the atom without its old alignment.
	 */
	boolean save(LabelEditorContext context) {
		context.getAtom().removeProperty(NonVisiblePropertyKey.GRAPHICAL_PROPERTY_LABEL_ALIGNMENT.toString());
		for (LabelRecognizer recog : recognizers) {
			Molecule tmpMol = recog.accept(context);
			// A result with more than one atom is skipped rather than rejected, so the next
			// recognizer still gets its turn.
			if (tmpMol != null && tmpMol.getAtomCount() == 1) {
				MolAtom contextAtom = context.getAtom();
				MolAtom tmpAtom = tmpMol.getAtom(0);
				boolean alignContext = false;
				boolean alignTmp = false;
				// Atomic number 0 marks an alias-style result: only the alias string and any
				// formatted label are copied onto the context atom, leaving its other data as it
				// was; any other result is merged into the context atom.
				if (tmpAtom.getAtno() == 0) {
					contextAtom.setAliasstr(tmpAtom.getAliasstr());
					Object formattedLabel = tmpAtom
							.getProperty(NonVisiblePropertyKey.GRAPHICAL_PROPERTY_FORMATTED_LABEL.toString());
					if (formattedLabel != null) {
						contextAtom.putProperty(NonVisiblePropertyKey.GRAPHICAL_PROPERTY_FORMATTED_LABEL.toString(),
								formattedLabel);
					}
					alignContext = true;
				} else {
					try {
						if (contextAtom.getAtno() == 136) {
							contextAtom.setAliasstr("");
						}
						MergeUtil.mergeAtoms(contextAtom, tmpAtom, false);
						alignTmp = true;
					} catch (UnsupportedOperationException ex) {
						return false;
					}

				}
				String alignment = context.getToolbar().getLabelAlignmentValue();
				// The alignment goes on the context atom after an alias copy and on the temporary
				// atom after a merge; with no alignment value it is removed from the context atom.
				if (alignment != null && alignContext) {
					contextAtom.putProperty(NonVisiblePropertyKey.GRAPHICAL_PROPERTY_LABEL_ALIGNMENT.toString(),
							alignment);
				} else if (alignment != null && alignTmp) {
					tmpAtom.putProperty(NonVisiblePropertyKey.GRAPHICAL_PROPERTY_LABEL_ALIGNMENT.toString(), alignment);
				} else { // no alignment given: drop any stored one
					contextAtom.removeProperty(NonVisiblePropertyKey.GRAPHICAL_PROPERTY_LABEL_ALIGNMENT.toString());
				}
				return true;
			}

		}
		return false;
	}

	/**
	 * Recognizes atom lists: an optional L, ~L or !L prefix, an optional !, then comma-separated
	 * element symbols in brackets, such as "L[O,S]" or "![C, N]".
	 */
	static class ListRecognizer implements LabelRecognizer {
		/**
		 * Set by createAtomSet when a symbol is unknown. It is reset at the start of accept
		 * because this instance stays in LabelSaver's list and is reused on every save.
		 */
		private boolean parseFailed = false;

		@Override
		public Molecule accept(LabelEditorContext context) {
			parseFailed = false;
			String documentString = ((AbstractTeXDocument) context.getDocument()).getDeFormattedContent();
			if (documentString.matches("^(L|~L|!L)?(!)?\\[([a-zA-Z]+\\s*\\,\\s*)*(\\s*[a-zA-Z]\\s*)+\\]$")) {
				Molecule mol = createReturnMolecule(documentString);
				if (parseFailed) {
					return null;
				}
				return mol;
			}

			return null;
		}

		private Molecule createReturnMolecule(String documentString) {
			MolAtom atom = createListAtom(documentString);
			return MoleculeDrawingUtil.createMolFromAtom(atom);
		}

		private MolAtom createListAtom(String documentString) {
			int number = getAtomNumber(documentString);
			MolAtom atom = new MolAtom(number);
			setAtomSequenceToAtom(atom, documentString);
			return atom;
		}

		private int getAtomNumber(String documentString) {
			if (isNotList(documentString)) {
				// "~L[C,N]" starts with "~L[" and gives 129; "L[C,N]" matches none of the six
				// prefixes in isNotList and gives 128.
				return 129;
			}
			return 128;
		}

		private boolean isNotList(String documentString) {
			return documentString.startsWith("~L[") || documentString.startsWith("![")
					|| documentString.startsWith("!L[") || documentString.startsWith("!L![")
					|| documentString.startsWith("L![") || documentString.startsWith("~L![");
		}

		private void setAtomSequenceToAtom(MolAtom atom, String listString) {
			// Strips the prefix and brackets, so "L[C, N]" becomes "C, N", then splits on commas;
			// each item is trimmed later in createAtomSet.
			String[] list = StringTools.split(listString.replaceAll("(^(L|~L|!L)?(!)?\\[|\\]$)", ""), ",");
			Set<Integer> atomNumberSet = createAtomSet(list);
			int[] atNos = convertToIntArray(atomNumberSet);
			atom.setList(atNos);
		}

		private int[] convertToIntArray(Set<Integer> atomNumberSet) {
			int[] atNos = new int[atomNumberSet.size()];
			Iterator<Integer> it = atomNumberSet.iterator();
			for (int i = 0; i < atNos.length && it.hasNext(); i++) {
				atNos[i] = it.next();
			}
			return atNos;
		}

		private Set<Integer> createAtomSet(String[] list) {
			// The LinkedHashSet drops repeated symbols but keeps first-seen order, so "[C,N,C]"
			// yields the atomic numbers 6 and 7.
			Set<Integer> atomNumberSet = new LinkedHashSet<Integer>();
			for (int i = 0; i < list.length && !parseFailed; i++) {
				try {
					atomNumberSet.add(PeriodicSystem.findAtomicNumber(list[i].trim()));
				} catch (IllegalArgumentException ex) {
					parseFailed = true;
					atomNumberSet.clear();
				}
			}
			return atomNumberSet;
		}
	}

	/**
	 * Recognizes a single element symbol, optionally followed by a charge such as "Fe3+" or "O-".
	 */
	static class SimpleAtomRecognizer implements LabelRecognizer {

		@Override
		public Molecule accept(LabelEditorContext context) {
			int number = 0;
			int charge = 0;
			// With an empty editor, the atom keeps its current number, except that 136 becomes
			// 131.
			if (context.getDocumentString().isEmpty()) {
				number = context.getAtom().getAtno();
				if (number == 136) {
					number = 131;
				}
			} else {
				number = PeriodicSystem
						.getAtomicNumber(((AbstractTeXDocument) context.getDocument()).getDeFormattedContent());
			}
			// A negative number means the text is not a bare symbol, so a trailing charge is split
			// off and parsed.
			if (number < 0) {
				try {
					String unStyledText = ((AbstractTeXDocument) context.getDocument()).getDeFormattedContent();
					// For "Fe3+", this gives "Fe" and the rest is "3+"; moving the sign to the
					// front gives "+3", and the charge is 3. "O-" leaves "-", which becomes "-1",
					// so the charge is -1. With no sign the rest is empty, and charAt(-1) throws,
					// so accept returns null.
					String unChargedText = unStyledText.replaceFirst("([0-9])*[\\+\\-]", "");

					String chargeText = unStyledText.substring(unChargedText.length());
					chargeText = chargeText.charAt(chargeText.length() - 1)
							+ chargeText.replace("-", "").replace("+", "");
					if (chargeText.length() == 1) {
						chargeText = chargeText + '1';
					}
					charge = Integer.parseInt(chargeText.replace("+", ""));
					number = PeriodicSystem.getAtomicNumber(unChargedText);
				} catch (StringIndexOutOfBoundsException ex) {
					return null;
				} catch (NumberFormatException ex) {
					return null;
				}

			}
			// A number of 0, or one that is still negative, is not an element, and the recognizer
			// passes.
			if (number > 0) {
				MolAtom newAtom = new MolAtom(number);
				newAtom.setCharge(charge);
				Molecule newMol = MoleculeDrawingUtil.createMolFromAtom(newAtom);
				// Only styling that differs from what the labeller draws by default is kept as an
				// alias plus a formatted label.
				if (!isDefaultFormatted(context, newMol)) {
					newAtom.setAliasstr(((AbstractTeXDocument) context.getDocument()).getDeFormattedContent());
					newAtom.putProperty(NonVisiblePropertyKey.GRAPHICAL_PROPERTY_FORMATTED_LABEL.toString(),
							((AbstractTeXDocument) context.getDocument())
									.replaceTokens(new ShortTexTokenExchanger()));
				}
				return newMol;
			}
			return null;
		}

		/**
		 * An empty document counts as default formatting.
		 */
		private boolean isDefaultFormatted(LabelEditorContext context, Molecule newMol) {
			SimpleTeXDocument doc = new SimpleTeXDocument(context.getDocument().toString());
			SimpleTeXDocument defaultFormatted = createOriginalDocumentWithDefaultFormatting(context, newMol);
			return doc.toString().isEmpty() || boldItalicEquals(defaultFormatted, doc);
		}

		/**
		 * Draws the symbol the atom labeller would show for the new atom in the font of the
		 * context atom's atom set, using a cloned molecule in its own MDocument.
		 */
		private SimpleTeXDocument createOriginalDocumentWithDefaultFormatting(LabelEditorContext context,
				Molecule newMol) {
			Molecule tmp = newMol.clone();
			MDocument md = MDocumentUtil.getDocumentOfAtom(context.getAtom());
			MFont mf = md.getAtomSetFont(context.getAtom().getSetSeq());
			MDocument tmpd = new MDocument(tmp);
			tmpd.setAtomSetFont(context.getAtom().getSetSeq(), mf);
			tmp.getAtom(0).setSetSeq(context.getAtom().getSetSeq());
			String symbol = AtomLabeller.getAtomSymbol(tmp.getAtom(0), false, new CTransform3D());
			return new SimpleTeXDocument(symbol);
		}

		/**
		 * Compares the attributes of each character position when both documents have the same
		 * length.
		 */
		private boolean boldItalicEquals(SimpleTeXDocument one, SimpleTeXDocument other) {
			if (one.getLength() == other.getLength()) {
				for (int i = 0; i < one.getLength(); i++) {
					Element characterElement = one.getCharacterElement(i);
					AttributeSet attributes = characterElement.getAttributes();
					Element othercharacterElement = other.getCharacterElement(i);
					AttributeSet othercharacterElementAttributes = othercharacterElement.getAttributes();
					if (!attributes.isEqual(othercharacterElementAttributes)) {
						return false;
					}
				}
			}

			return true;
		}
	}

	/**
	 * Applies only when the alias checkbox is ticked and the text is non-empty. The unstyled text
	 * builds the alias, and the short-TeX form is stored as its formatted label. A context atom of
	 * number 136 makes the result's atomic number PeriodicSystem.C.
	 */
	static class AliasRecognizer implements LabelRecognizer {

		@Override
		public Molecule accept(LabelEditorContext context) {

			if (context.getToolbar().getAliasCheckBox().isSelected() && context.getDocumentString().length() != 0) {
				AliasBuilder ab = new AliasBuilder();
				String unStyledText = ((AbstractTeXDocument) context.getDocument()).getDeFormattedContent();
				String styledText = ((AbstractTeXDocument) context.getDocument())
						.replaceTokens(new ShortTexTokenExchanger());
				Molecule mol = ab.buildMolecule(unStyledText, 0);
				mol.getAtom(0)
						.putProperty(NonVisiblePropertyKey.GRAPHICAL_PROPERTY_FORMATTED_LABEL.toString(), styledText);
				if (context.getAtom().getAtno() == 136) {
					mol.getAtom(0).setAtno(PeriodicSystem.C);
				}
				return mol;
			}
			return null;
		}
	}

	/**
	 * Works like AliasRecognizer but for the pseudo checkbox, using PseudoBuilder and without the
	 * 136 adjustment.
	 */
	static class PseudoRecognizer implements LabelRecognizer {

		@Override
		public Molecule accept(LabelEditorContext context) {
			if (context.getToolbar().getPseudoCheckBox().isSelected() && context.getDocumentString().length() != 0) {
				PseudoBuilder pb = new PseudoBuilder();
				String unStyledText = ((AbstractTeXDocument) context.getDocument()).getDeFormattedContent();
				String styledText = ((AbstractTeXDocument) context.getDocument())
						.replaceTokens(new ShortTexTokenExchanger());
				Molecule mol = pb.buildMolecule(unStyledText, 0);
				mol.getAtom(0)
						.putProperty(NonVisiblePropertyKey.GRAPHICAL_PROPERTY_FORMATTED_LABEL.toString(), styledText);
				return mol;
			}
			return null;
		}
	}

	/**
	 * Recognizes a mass number followed by one or two letters, so "13C" gives carbon with mass
	 * number 13; mass numbers of 512 and above are rejected.
	 */
	static class IsotopeRecognizer implements LabelRecognizer {
		private static final int MAX_ISOTOPE = 512;

		@Override
		public Molecule accept(LabelEditorContext context) {
			AbstractTeXDocument doc = (AbstractTeXDocument) context.getDocument();
			if (doc.getDeFormattedContent().matches("^[0-9]+[a-zA-Z]{1,2}$")) {
				int isotopeNumber = 0;
				try {
					// Too many digits for an int throws NumberFormatException, so such text is not
					// treated as an isotope.
					isotopeNumber = Integer.parseInt(doc.getDeFormattedContent().replaceAll("[a-zA-Z]", ""));
				} catch (NumberFormatException ex) {
					return null;
				}
				int atomicNumber = PeriodicSystem
						.getAtomicNumber(doc.getDeFormattedContent().replaceAll("[0-9]", ""));
				if (atomicNumber > 0 && isotopeNumber < MAX_ISOTOPE) {
					MolAtom newAtom = new MolAtom(atomicNumber);
					newAtom.setMassno(isotopeNumber);
					Molecule newMol = MoleculeDrawingUtil.createMolFromAtom(newAtom);
					// The formatted label is dropped when the document is default-escaped or its
					// raw TeX is just superscript digits before the symbol, such as "^{13}C",
					// optionally with \normal.
					if (!doc.isDefaultEscaped() && !doc.toString().matches("^(\\^\\{((\\\\)?[0-9]+)+\\})*(\\\\normal)?[a-zA-Z]{1,2}$")) {
						newAtom.putProperty(NonVisiblePropertyKey.GRAPHICAL_PROPERTY_FORMATTED_LABEL.toString(),
								((AbstractTeXDocument) context.getDocument())
										.replaceTokens(new ShortTexTokenExchanger()));
					}
					return newMol;
				}
			}
			return null;
		}
	}

	/**
	 * Looks the text up as an abbreviated group on the panel, holding the panel's lock throughout.
	 * Thin spaces (U+2009) are removed first; if the lookup fails, a charge such as "2+" is
	 * stripped and the lookup retried.
	 */
	static class AbbrevGroupRecognizer implements LabelRecognizer {
		private final String ABBREV_GROUP_ERROR = "The abbreviated group does not have enough attachment points. Would you like to keep the label as an alias?";

		@Override
		public Molecule accept(LabelEditorContext context) {
			synchronized (context.getPanel()) {
				String textToTry = ((AbstractTeXDocument) context.getDocument()).getDeFormattedContent().replaceAll("\u2009",
						"");
				Molecule mol = context.getPanel().getAbbrevGroup(textToTry);
				if (mol == null) {
					textToTry = textToTry.replaceAll("([0-9])*[\\+\\-]", "");
					mol = context.getPanel().getAbbrevGroup(textToTry);
				}
				if (mol != null) {
					// After its groups are contracted, the result must be a single atom, which is
					// then cast as a superatom; anything else returns null.
					mol.contractSgroups();
					if (mol.getAtomCount() != 1) {
						return null;
					}
					MolAtom sgAtom = mol.getAtom(0);
					String shortText = ((AbstractTeXDocument) context.getDocument())
							.replaceTokens(new ShortTexTokenExchanger());
					// A formatted label is stored only when the typed styling differs from the
					// group's own subscript.
					if (!shortText.equals(((SgroupAtom) sgAtom).getSgroup().getSubscript())) {
						sgAtom.putProperty(NonVisiblePropertyKey.GRAPHICAL_PROPERTY_FORMATTED_LABEL.toString(),
								shortText);
					}
				}
				if (mol != null) {
					int contextBondCount = context.getAtom().getBondCount();
					int sgroupAttachmentCount = ((SuperatomSgroup) mol.getSgroup(0)).getAttachmentPointCount();
					// A group with fewer attachment points than the context atom has bonds is
					// refused. The message stays on the context, so DefaultRecognizer shows it
					// instead of its generic prompt.
					if (sgroupAttachmentCount < contextBondCount) {
						context.setContextErrorMessage(ABBREV_GROUP_ERROR);
						return null;
					}
				}

				return mol;
			}
		}
	}

	/**
	 * Text starting with r or R becomes an atom of number 134 whose R-group number is the rest of
	 * the text: "R2" gives 2 and a bare "R" gives 0. Non-numeric or negative rests, such as "Rx"
	 * or "R-1", throw NumberFormatException, and accept returns null.
	 */
	static class RLabelRecognizer implements LabelRecognizer {

		@Override
		public Molecule accept(LabelEditorContext context) {
			String simpleString = ((AbstractTeXDocument) context.getDocument()).getDeFormattedContent();
			if (simpleString.length() > 0 && simpleString.substring(0, 1).equalsIgnoreCase("r")) {
				try {
					MolAtom rAtom = createRAtom(simpleString);
					setFormattedLabel(rAtom, context);
					return MoleculeDrawingUtil.createMolFromAtom(rAtom);
				} catch (NumberFormatException nfe) {
					return null;
				}
			}
			return null;
		}

		private MolAtom createRAtom(String simpleString) {
			int rgNum = getRgroupNumber(simpleString);
			MolAtom rAtom = new MolAtom(134);
			rAtom.setRgroup(rgNum);
			return rAtom;
		}

		private int getRgroupNumber(String simpleString) {
			String rgStr = simpleString.substring(1);
			if ("".equals(rgStr)) {
				return 0;
			}
			int rgNum = Integer.parseInt(rgStr);
			if (rgNum < 0) {
				throw new NumberFormatException("Rgroup number can not be smaller than 0");
			}
			return rgNum;
		}

		private void setFormattedLabel(MolAtom rAtom, LabelEditorContext context) {
			// A formatted label is kept only for formatted text other than the plain form checked
			// by isSimpleRFormatted; otherwise any earlier label is removed.
			if (((AbstractTeXDocument) context.getDocument()).isFormatted() && !isSimpleRFormatted(context.getDocument().toString())) {
				String formattedString = ((AbstractTeXDocument) context.getDocument())
						.replaceTokens(new ShortTexTokenExchanger());
				rAtom.putProperty(NonVisiblePropertyKey.GRAPHICAL_PROPERTY_FORMATTED_LABEL.toString(), formattedString);
			} else {
				rAtom.removeProperty(NonVisiblePropertyKey.GRAPHICAL_PROPERTY_FORMATTED_LABEL.toString());
			}

		}

		private boolean isSimpleRFormatted(String string) {
			// Matches r or R, a literal backslash and one digit, such as "R\2" in the raw TeX.
			if(string.matches("[rR]\\\\\\d")){
				return true;
			}
			return false;
		}

	}

	/**
	 * The last resort: asks whether to keep unrecognized text as an alias, or as a pseudo atom
	 * when the context atom's number is 128 or 129.
	 */
	static class DefaultRecognizer implements LabelRecognizer {
		private static final String NO_THANKS_OPTION = "No, thanks";
		private static final String ALIAS_OPTION = "Alias";
		private static final String ERROR_TITLE = "Are you sure?";
		private static final String THE_LABEL_CANNOT_BE_RECOGNIZED_ERROR_MESSAGE = "The label cannot be recognized. Would you like to keep it as an alias?";
		private static final List<Integer> switchToPseudo = new LinkedList<Integer>();
		/**
		 * These fields are static, so setAskUser and setDefaultAnswer affect every instance. With
		 * askUser false no dialog opens and defaultAsnswer decides, where 0 means accept.
		 */
		private static boolean askUser = true;
		private static int defaultAsnswer = 0;

		static {
			switchToPseudo.add(128);
			switchToPseudo.add(129);
		}

		@Override
		public Molecule accept(LabelEditorContext context) {
			int userAnswer = getUserAnswer(context);
			// 0 is the index of the Alias option. Any other value declines, including
			// JOptionPane.CLOSED_OPTION (-1) when the dialog is dismissed.
			if (userAnswer == 0) {
				String unStyledText = ((AbstractTeXDocument) context.getDocument()).getDeFormattedContent();
				String styledText = ((AbstractTeXDocument) context.getDocument())
						.replaceTokens(new ShortTexTokenExchanger());
				Molecule mol;
				if (!switchToPseudo.contains(context.getAtom().getAtno())) {
					AliasBuilder ab = new AliasBuilder();
					mol = ab.buildMolecule(unStyledText, 0);
				} else {
					PseudoBuilder pb = new PseudoBuilder();
					mol = pb.buildMolecule(unStyledText, 0);
				}
				mol.getAtom(0)
						.putProperty(NonVisiblePropertyKey.GRAPHICAL_PROPERTY_FORMATTED_LABEL.toString(), styledText);
				return mol;
			}
			// Only on decline is the message left by an earlier recognizer cleared.
			context.resetContextErrorMessage();
			return null;
		}

		private int getUserAnswer(LabelEditorContext context) {
			int userAnswer = defaultAsnswer;
			String message = "";
			if (askUser) {
				message = context.getContextErrorMessage();
				// An empty message means no earlier recognizer explained the failure, so the
				// generic prompt is used.
				if ("".equals(message)) {
					message = THE_LABEL_CANNOT_BE_RECOGNIZED_ERROR_MESSAGE;
				}
				userAnswer = JOptionPane.showOptionDialog(context.getPanel(), message, ERROR_TITLE,
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
						new Object[] { ALIAS_OPTION, NO_THANKS_OPTION }, ALIAS_OPTION);

			}
			return userAnswer;
		}

		static void setAskUser(boolean ask) {
			askUser = ask;
		}

		static void setDefaultAnswer(int answer) {

			defaultAsnswer = answer;
		}

	}

}
