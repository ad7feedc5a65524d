/*
 * Pairs an item's UID with its position while the UID lookup is built.
 */
package com.beldetia.marvin.service.util.uid;

record UIdWithIndex(String uid, Integer index) {}
