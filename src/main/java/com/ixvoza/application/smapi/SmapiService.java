package com.ixvoza.application.smapi;

import com.ixvoza.application.errors.SmapiConnectException;
import com.ixvoza.application.errors.SmapiInvalidBody;
import com.ixvoza.application.errors.SmapiMissingHeaders;
import com.ixvoza.application.errors.SmapiServerError;

/**
 * Interface to the SMAPI Client. One service should be obtained per application
 */
public interface SmapiService {

    /**
     * Queue an event for SMAPI. Events are buffered and sent in batches once the buffer is full.
     * @param event an SmapiEvent that can be built elsewhere.
     * @throws SmapiException probably wrapping a different type of runtime exception to indicate something
     *         went wrong while preparing data to be send to smapi
     */
    void send(SmapiEvent event) throws SmapiConnectException, SmapiInvalidBody, SmapiException, SmapiMissingHeaders, SmapiServerError;


}
