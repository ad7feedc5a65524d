/*
 * Pairs an element's uid with its list position while the lookup is built.
 */
package com.beldetia.webservices.utils;

record UIdWithIndex(String uid, Integer index) {}
