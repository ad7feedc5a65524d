/*
 * Writes a propertyList containing one property element for each extra property entry, in the
 * map's entry order. Each property has a dictRef and a title, and holds its value in a scalar
 * child. The constructor rejects a null molecule or a null extraProperties with an
 * IllegalArgumentException.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.exporters.writers.DocumentWriter;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.extra.ExtraProperties;

import java.util.Map;

class MoleculeExtraPropertiesExporter extends MrvExporterSupport {
	
	private final Molecule molecule;
	private final ExtraProperties extraProperties;
	
	public MoleculeExtraPropertiesExporter(
		DocumentWriter documentWriter, Molecule molecule,
		ExtraProperties extraProperties
	) {
		super(documentWriter);
		
		if (null != molecule && null != extraProperties) {
			this.molecule = molecule;
			this.extraProperties = extraProperties;
		} else {
			throw new IllegalArgumentException("molecule or/and extraProperties is/are null");
		}
		
	}
	
	@Override
	public void export() {
		beginElement("propertyList");
		endElement();
		
		increaseIndentLevel();
		extraProperties.entrySet().forEach(this::appendExtraProperty);
		decreaseIndentLevel();
		closeElement();
	}
	
	private void appendExtraProperty(
		Map.Entry<String, String> keyPair
	) {
		beginElement("property");
		// The molecule's reference ID and the key are joined with a dot; for molecule m1 and key
		// name, the dictRef is m1.name.
		appendAttributeWithSpace("dictRef", molecule.getReferenceId() + "." + keyPair.getKey());
		appendAttributeWithSpace("title", keyPair.getKey());
		endElement();
		
		increaseIndentLevel();
		appendScalar(keyPair.getValue());
		decreaseIndentLevel();
		closeElement();
	}
	
	private void appendScalar(String value) {
		beginElement("scalar");
		// Keeps the value on the same line as the scalar start tag, so no indentation or line
		// break becomes part of the text.
		endElementNoLineBreak();
		// Markup characters go in a CDATA section, which the importer reads back as they are.
		append(value.contains("<") || value.contains("&") ? "<![CDATA[" + value + "]]>" : value);
		closeElement();
	}
	
}
