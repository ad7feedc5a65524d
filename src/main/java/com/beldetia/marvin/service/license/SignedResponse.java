/*
 * Base for signed license responses; each subclass computes signature from its fields and these
 * timestamps.
 */
package com.beldetia.marvin.service.license;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public abstract class SignedResponse {

    protected String requestedTimeStamp;
    protected String signature;
    protected String validUntil;

    abstract void sign();

}
