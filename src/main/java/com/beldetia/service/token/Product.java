package com.beldetia.service.token;

/**
 * Products whose clients sign their requests; the name of the constant is part of the signed data.
 */
public enum Product {
    MARVIN
}
