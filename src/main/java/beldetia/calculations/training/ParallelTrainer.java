package beldetia.calculations.training;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * This Trainer creates descriptors to an instance by calling a
 * {@link TrainingModel} that is thread safe in the sense that one instance can
 * be called by only one calling {@link Thread} at a time. The model objects are
 * exclusively used by this class.
 *
 */
public class ParallelTrainer<TT, CT> extends FutureTrainer<TT, CT> {
    
    /**
     * This queue ensures that there are as many threads working, as many models passed to the
     * constructor.
     */
    protected BlockingQueue<Thread> threadQueue;
    
    /**
     * The {@link TrainingModel}s not in use, all of them are contained
     * by this queue only once
     */
    protected BlockingQueue<TrainingModel<TT>> modelQueue;

    /**
     * Creates a trainer that computes descriptors with the given models in parallel.
     *
     * @param algoritm         the algorithm machine to teach it
     * @param descriptorMatrix the matrix of examples that has been collected already
     * @param models           one or more models that can create descriptors for an
     *                         instance.
     */
    @SafeVarargs
    public ParallelTrainer(
            FittingAlgorithm<CT> algoritm,
            DescriptorMatrix descriptorMatrix,
            TrainingModel<TT>... models) {
        // With one model the superclass gets it directly and no threads or queues are used;
        // otherwise it gets null and models are handed out through modelQueue.
        super(algoritm, models.length == 1 ? models[0] : null, descriptorMatrix);
           if (models.length != 1) {  // for one model there is no concurrency at all
            threadQueue = new ArrayBlockingQueue<Thread>(models.length);
            modelQueue = new ArrayBlockingQueue<TrainingModel<TT>>(models.length);
            for (int i = 0; i < models.length; i++) {
                try {
                    // The queue capacity equals the model count, so put never blocks here.
                    modelQueue.put(models[i]);
                } catch (InterruptedException ex) {
                }
            }
        } else {
            this.threadQueue = null;
            this.modelQueue = null;
        }
    }

    /**
     * In case of single model, the queue is null indicating no synchronization methods
     * at all.
     * @param algoritm         the algorithm machine to teach it
     * @param descriptorMatrix the matrix of examples
     * @param model            the model that creates descriptors
     */
    protected ParallelTrainer(FittingAlgorithm<CT> algoritm, DescriptorMatrix descriptorMatrix, TrainingModel<TT> model) {
        super(algoritm, model, descriptorMatrix);
        this.threadQueue = null;
        this.modelQueue = null;
    }

    /**
     * waits for the threads to end and call result
     * @return coefficients
     */
    @Override
    public CT getResults() {
        
        if (threadQueue != null) {
            // Each thread removes itself from the queue when it finishes, so waiting on the head
            // repeatedly drains the queue until every pending add is over.
            while (!threadQueue.isEmpty()) {
                try {
                    Thread headOfThreadQueue = threadQueue.peek();
                    if (headOfThreadQueue != null) {
                        headOfThreadQueue.join();
                    }
                }
                catch (InterruptedException ie) { }
            }
        }
        return super.getResults();
    }

    @Override
    public void add(TT data, double value) {
        if (threadQueue == null) {
            super.add(data, value);
        } else { 
            // A new example makes any earlier result stale.
            result = null; // future calculation must be recalculated

            try {
                Thread thread = new Thread(() -> {
                    TrainingModel<TT> model = null;
                    double[] descriptors = null;
                    try {

                        // Blocks until a model is free, so each model serves one thread at a time.
                        model = modelQueue.take();
                        TT processedData;
                        // Preprocessing and descriptor calculation hold the model lock.
                        synchronized (model) {
                            if (preprocessor != null) {
                                processedData = preprocessor.preprocess(data);
                            } else {
                                processedData = data;
                            }
                            descriptors = model.getDescriptors(processedData, false);
                        }
                        // Inserting the row and recording the value happen under one lock so rows
                        // and experimental values stay in step, with the same order in both.
                        synchronized (descriptorMatrix) {
                            // A descriptor vector of the wrong length is refused by the matrix and
                            // its value is then dropped too.
                            if (descriptorMatrix.insertRow(descriptorMatrix.getRowCount(), descriptors)) {
                                ((FittingCalculation) longRunningTask).experimentalValues.add(value);
                            }
                        }
                    } catch (InterruptedException ie) {
                    } finally {
                        if (model != null) {
                            try {
                                // The model goes back to the queue even on interruption, otherwise
                                // later adds would block forever.
                                modelQueue.put(model);
                            } catch (InterruptedException ie) {
                            }
                        }
                        threadQueue.remove(Thread.currentThread());
                    }
                });

                // Blocks while as many threads as models are queued, which limits the number of
                // running adds.
                threadQueue.put(thread);

                thread.start();
            } catch (InterruptedException ex) {
            }

        }
    }
    
    /**
     * When calling this method, we already have the descriptors resulting in more efficiency.
     * 
     * @param descriptors the descriptor vector
     * @param value the yield value
     * @return the result of the superclass method
     */
    @Override
    public boolean add(double[] descriptors, double value) 
    {
        return super.add(descriptors, value);
    }

    /**
     * Use the amount of examples passed to this object to be able to assess the capacity of the 
     * descriptors to cover the dataset. This method can be called only when all the descriptors and classes are 
     * calculated in the 'in buffer'. Some examples can produce a descriptor vector that is not full-dimensional as 
     * not all descriptors could be calculated.
     * 
     * @return the amount of examples having both descriptor calculated and class information that can be used to cross validate the model
     */
    public int getMatrixRowCount() {
        return descriptorMatrix.getRowCount();
    }
    
    /**
     * this method only can be used when all examples are calculated, before that: see {@link #getMatrixRowCount()}
     * 
     * @return the size of the full dimension descriptor vector.
     */
    public int getMatrixColumnCount() {
        return descriptorMatrix.getColumnCount();
    }

}
