package beldetia.calculations.training;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class ParallelTrainerTest {

    /** A model that fails on a negative example leaves the other examples to be fitted. */
    @Test
    void failingModelDoesNotHangGetResults() {
        FittingAlgorithm<Integer> rowCount = new FittingAlgorithm<Integer>() {
            @Override
            public Integer fit(DescriptorMatrix descriptors, double[] values) {
                return descriptors.getRowCount();
            }

            @Override
            public float getProgress() {
                return -1;
            }
        };
        TrainingModel<Double> model = (data, force) -> {
            if (data < 0) {
                throw new IllegalArgumentException("negative");
            }
            return new double[] {data};
        };
        ParallelTrainer<Double, Integer> trainer =
                new ParallelTrainer<>(rowCount, new FullMatrix(1), model, model);
        trainer.add(-1.0, 0.0);
        trainer.add(2.0, 2.0);
        assertEquals(1, assertTimeoutPreemptively(Duration.ofSeconds(10), trainer::getResults));
    }
}
