/*
 * Registers the format name vmn for a binary importer whose behaviour is all inherited from
 * AbstractImporter.
 */
package com.beldetia.marvin.io.formats.vmn;

import beldetia.formats.AbstractImporter;
import beldetia.formats.BinaryImporter;
import beldetia.formats.Format;
import beldetia.formats.ImportOptions;

@Format(name = "vmn")
public class VmnImporter extends AbstractImporter implements ImportOptions, BinaryImporter {}
