package beldetia.calculations.pka;

/**
 * The result of a pKa training: a trained correction model that library users hand to the pKa
 * calculation in place of a correction library id.
 */
public class PKaTrainingResult {
}
