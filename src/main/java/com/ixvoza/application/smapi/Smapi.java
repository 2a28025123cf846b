package com.ixvoza.application.smapi;

import com.ixvoza.application.smapi.impl.SmapiServiceImpl;

import java.util.Map;

/**
 * Class representing access point for smapi to create service instance with appropriate tracing headers
 *
 */
public class Smapi {

    /**
     * hidden constructor
     */
    private Smapi() {

    }

    /**
     * This method creates smapi service classs with headers
     * @param headerMap Map containing the content of the X-Vf-Trace headers to pass to SMAPI
     * @return a service for sending events to SMAPI. The service keeps a buffer, the size of which can be configured
     * (smapi.buffer.size), and submits them once described number of events have been bufferred. The last few events
     * may not have been send for a period until the next one is sent.
     */
    public static SmapiService getService(Map<String, String> headerMap) {
        // The map is kept as given and not copied, so later changes by the caller change the
        // headers sent with each batch.
        return new SmapiServiceImpl(headerMap);
    }

    /**
     * Creates a smapi service with
     * appropriate headers
     * @param source header contains the name of the module/container that has the source code of the trace message
     * @param component Component defines the major version of component whose source code is causing the trace.
     *                  The value SHALL have the major version of the source-name in the header
     * @param version The field indicates the full version (major, minor, patch, qualifier) of the source that
     *                      generate the trace message
     */
    public static SmapiService getService(String source, String component, String version) {
        // Each call makes a new service with its own event queue.
        return new SmapiServiceImpl(source, component, version);
    }
}
