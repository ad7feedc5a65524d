package com.beldetia.noam.connector.noamtoccl;

import beldetia.struc.MolAtom;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupFactory;
import beldetia.struc.SgroupType;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.ModelElement;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.attacheddata.AttachedData;
import com.beldetia.noam.model.attacheddata.DataQueryOperator;
import com.beldetia.noam.model.groups.Abbreviation;
import com.beldetia.noam.model.utility.IdGenerator;
import com.beldetia.noam.tools.model.finder.ModelElementFinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Converts {@link AttachedData} to {@link DataSgroup}.
 */
class NoamAttachedDataConverter implements Converter<AttachedData, DataSgroup> {

  /**
   * The {@link Mediator} object used by this converter.
   */
  private final Mediator mediator;

  /**
   * The original {@link Molecule} object. This is required to be able to find referenced {@link Atom}, {@link Bond} and
   * {@link Group} objects in the {@link AttachedData} objects in the {@link Molecule}.
   */
  private final Molecule noamMolecule;

  /**
   * The CCL {@link beldetia.struc.Molecule} object into which this converter adds {@link DataSgroup} objects. The
   * {@link SgroupFactory} requires a CCL {@link beldetia.struc.Molecule} instance to be provided as parameter.
   */
  private final beldetia.struc.Molecule cclMolecule;

  /**
   * Creates a new {@link NoamAttachedDataConverter} object with the given mediator and {@link Molecule}/CCL
   * {@link beldetia.struc.Molecule} objects.
   *
   * @param mediator the {@link Mediator} object used by this converter
   * @param noamMolecule the original {@link Molecule} object
   * @param cclMolecule the CCL {@link beldetia.struc.Molecule} object into which the resulting {@link DataSgroup}
   * objects are added
   */
  NoamAttachedDataConverter(Mediator mediator, Molecule noamMolecule, beldetia.struc.Molecule cclMolecule) {
    this.mediator = mediator;
    this.noamMolecule = noamMolecule;
    this.cclMolecule = cclMolecule;
  }

  /**
   * Converts data from the given {@link AttachedData} object to a {@link DataSgroup} one. The same data is used except
   * for the reference ids to the {@link Atom}, {@link Bond} and {@link Group} objects in the attached data target, that
   * have to be converted to actual references to these objects.
   * <p/>
   * If the attached data applies to an {@link Abbreviation} group, it is attached to the corresponding CCL
   * {@link SuperatomSgroup} object. Otherwise it is attached to an atom/bond scope. Only atoms are used as targets for
   * {@link DataSgroup} objects. Both source and target atom is used for bond targets.
   *
   * @param attachedData the {@link AttachedData} object to convert
   * @return a {@link DataSgroup} object resulting from the conversion
   */
  @Override
  public DataSgroup convert(AttachedData attachedData) {
    List<ModelElement> targets = attachedData.getTarget();
    // A single Abbreviation target is handled apart, and failing to resolve it is an error rather
    // than a fallback to atoms or bonds.
    if (targets.size() == 1 && targets.get(0) instanceof Abbreviation) {
      return createDataSgroupOnAbbrevGroup(attachedData).orElseThrow(() -> new IllegalStateException(
          "DataSgroup for group context could not be created"));
    }
    // Atom scope is tried before bond scope; the first non-empty result wins, so a target list
    // that matches atoms never produces a bond-scope group.
    Optional<DataSgroup> dataSgroupOpt = createDataSgroupOnAtom(attachedData);
    if (dataSgroupOpt.isPresent()) {
      return dataSgroupOpt.get();
    }
    dataSgroupOpt = createDataSgroupOnBond(attachedData);
    // Returns null when no target resolves to an atom or a bond, including an empty target list.
    return dataSgroupOpt.orElse(null);
  }

  /**
   * Creates a group scope {@link DataSgroup} object on the CCL {@link SgroupAtom} counterpart of the {@link Group}
   * object, that is the only referenced {@link ModelElement} object of the given {@link AttachedData} object.
   *
   * @param attachedData the {@link AttachedData} object to convert
   * @return an {@link Optional} containing a {@link DataSgroup} object resulting from the conversion, which
   * {@link AttachedData} is contained in a group-scope {@link DataSgroup}, or {@link Optional#empty} if the target of
   * the {@link AttachedData} object is not a {@link Group}, or the represented {@link Group} is not an
   * {@link Abbreviation}
   */
  private Optional<DataSgroup> createDataSgroupOnAbbrevGroup(AttachedData attachedData) {
    String refId = attachedData.getTarget().get(0).getReferenceId();
    // The group is looked up by reference id in the NOAM molecule and then mapped to its CCL
    // Sgroup; either step may yield empty.
    Optional<Sgroup> cclGroupOpt = new ModelElementFinder().findGroup(noamMolecule, refId).flatMap(mediator::get);
    // Only a SuperatomSgroup has a superatom to carry the data; any other mapped Sgroup type gives
    // an empty result.
    Optional<SgroupAtom> cclAtomOpt =
        cclGroupOpt.filter(SuperatomSgroup.class::isInstance).map(SuperatomSgroup.class::cast)
            .map(SuperatomSgroup::getSuperAtom);
    return cclAtomOpt.flatMap(cclAtom -> createFromCcl(List.of(cclAtom), attachedData, "Group"));
  }

  /**
   * Creates an atom-scope {@link DataSgroup} object on the CCL {@link MolAtom} counterparts of the {@link Atom}
   * objects, that are the only referenced {@link ModelElement} objects of the given {@link AttachedData} object.
   *
   * @param attachedData the {@link AttachedData} object to convert
   * @return an {@link Optional} containing a {@link DataSgroup} object resulting from the conversion, which
   * {@link AttachedData} is contained in an atom-scope {@link DataSgroup}, or {@link Optional#empty} if the target of
   * the {@link AttachedData} object is not an {@link Atom}, or cannot be found in the original {@link Molecule} object
   */
  private Optional<DataSgroup> createDataSgroupOnAtom(AttachedData attachedData) {
    List<ModelElement> targets = attachedData.getTarget();
    ModelElementFinder modelElementFinder = new ModelElementFinder();
    // A target is kept when an atom with its reference id exists in the molecule; the kept element
    // itself is then cast, so it must be an Atom instance.
    List<Atom> atomTargets =
        targets.stream().filter(target -> modelElementFinder.findAtom(noamMolecule, target.getReferenceId()).isPresent())
            .map(Atom.class::cast).toList();
    return createFromNoam(atomTargets, attachedData, "Atom");
  }

  /**
   * Creates a bond-scope {@link DataSgroup} object on the CCL {@link MolAtom} counterparts of the source and
   * target {@link Atom} objects of the {@link Bond} objects, that are the only referenced {@link ModelElement} objects
   * of the given {@link AttachedData} object.
   *
   * @param attachedData the {@link AttachedData} object to convert
   * @return an {@link Optional} containing a {@link DataSgroup} object resulting from the conversion, which
   * {@link AttachedData} is contained in a bond-scope {@link DataSgroup}, or {@link Optional#empty} if the target of
   * the {@link AttachedData} object is not a {@link Bond}, or cannot be found in the original {@link Molecule} object
   */
  private Optional<DataSgroup> createDataSgroupOnBond(AttachedData attachedData) {
    List<ModelElement> targets = attachedData.getTarget();
    ModelElementFinder modelElementFinder = new ModelElementFinder();
    // Same filtering as for atoms, but by bond lookup, and the kept elements are cast to Bond.
    List<Bond> bondTargets =
        targets.stream().filter(target -> modelElementFinder.findBond(noamMolecule, target.getReferenceId()).isPresent())
            .map(Bond.class::cast).toList();
    // Each bond contributes both end atoms, so n bonds give 2n atoms; shared atoms are added
    // again, e.g. two bonds meeting at one atom give four entries.
    List<Atom> atoms = new ArrayList<>(2 * bondTargets.size());
    bondTargets.forEach(bond -> {
      atoms.add(bond.getStart());
      atoms.add(bond.getEnd());
    });
    return createFromNoam(atoms, attachedData, "Bond");
  }

  /**
   * Creates a new {@link DataSgroup} with the given {@link AttachedData} on the actual CCL {@link MolAtom} objects of
   * the given NOAM {@link Atom} objects.
   *
   * @param atoms the NOAM {@link Atom} objects to be used as target by the new {@link DataSgroup}
   * @param attachedData the {@link AttachedData} source with which the new {@link DataSgroup} is created
   * @param context the context property of the {@link DataSgroup} ({@code Group}, {@code Atom} or {@code Bond}), to
   * unambiguously distinguish them
   * @return an {@link Optional} containing the {@link DataSgroup}, or {@link Optional#empty} if no {@link Atom}
   * objects are given
   */
  private Optional<DataSgroup> createFromNoam(List<Atom> atoms, AttachedData attachedData, String context) {
    // Each NOAM atom is mapped to the CCL atom already created for it, so atoms must be converted
    // before attached data.
    List<MolAtom> cclAtoms = atoms.stream().map(mediator::map).toList();
    return createFromCcl(cclAtoms, attachedData, context);
  }

  /**
   * Creates a new {@link DataSgroup} with the given {@link AttachedData} on the CCL {@link MolAtom} objects.
   *
   * @param atoms the CCL {@link MolAtom} objects that are to be used as target by the new {@link DataSgroup}
   * @param attachedData the {@link AttachedData} source with which the new {@link DataSgroup} is created
   * @param context the context property of the {@link DataSgroup} ({@code Group}, {@code Atom} or {@code Bond}), to
   * unambiguously distinguish them
   * @return an {@link Optional} containing the {@link DataSgroup}, or {@link Optional#empty} if no {@link MolAtom}
   * objects are given
   */
  private Optional<DataSgroup> createFromCcl(List<MolAtom> atoms, AttachedData attachedData, String context) {
    // No DataSgroup is created, and no id is consumed, when there are no atoms.
    if (atoms.isEmpty()) {
      return Optional.empty();
    }
    // The factory ties the new Sgroup to cclMolecule, which is why that molecule is held by this
    // converter.
    DataSgroup cclGroup = (DataSgroup) SgroupFactory.createSgroup(cclMolecule, SgroupType.DATA);
    IdGenerator idGenerator = mediator.getIdGeneratorForDataSgroup();
    // Ids come from the mediator's shared generator so that data Sgroups get distinct ids across
    // converter calls.
    cclGroup.setId(idGenerator.generateNextId());
    atoms.forEach(cclGroup::add);
    // The context string records whether the data came from a Group, Atom or Bond target, since
    // all three end up on atoms.
    cclGroup.setContext(context);
    cclGroup.setFieldName(attachedData.getName());
    cclGroup.setData(attachedData.getValue());
    // Query operator and unit are optional and are only set when present.
    attachedData.getQueryOperator().ifPresent(op -> cclGroup.setQueryOp(convert(op)));
    attachedData.getUnit().ifPresent(cclGroup::setUnits);
    return Optional.of(cclGroup);
  }

  /**
   * Converts the enum values into the actual {@link String} values used in the CCL model.
   *
   * @param operator the {@link DataQueryOperator} to convert
   * @return the converted {@link String} to be used by the CCL model
   */
  private String convert(DataQueryOperator operator) {
    // Maps each operator to the text stored in the CCL query operator field; NOT becomes "<>".
    switch (operator) {
      case LESS_THAN:
        return "<";
      case GREATER_THAN:
        return ">";
      case LESS_THAN_OR_EQUAL_TO:
        return "<=";
      case GREATER_THAN_OR_EQUAL_TO:
        return ">=";
      case NOT:
        return "<>";
      case EQUAL_TO:
        return "=";
      case LIKE:
        return "like";
      case BETWEEN:
        return "between";
      case CONTAINS:
        return "contains";
      // Reached only if the enum gains a value unknown here.
      default:
        throw new IncompatibleClassChangeError();
    }
  }

}
