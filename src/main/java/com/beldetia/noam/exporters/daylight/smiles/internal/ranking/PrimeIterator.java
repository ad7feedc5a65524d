package com.beldetia.noam.exporters.daylight.smiles.internal.ranking;

import java.util.Iterator;

/**
 * Endless iterator over the primes in increasing order, starting from 2.
 */
class PrimeIterator implements Iterator<Integer> {

    private int current = 1;

    @Override
    public boolean hasNext() {
        return true;
    }

    @Override
    public Integer next() {
        do {
            current++;
        } while (!isPrime(current));
        return current;
    }

    private static boolean isPrime(int n) {
        for (int d = 2; d * d <= n; d++) {
            if (n % d == 0) {
                return false;
            }
        }
        return true;
    }
}
