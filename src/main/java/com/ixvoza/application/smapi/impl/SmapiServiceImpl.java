package com.ixvoza.application.smapi.impl;

import com.ixvoza.application.smapi.SmapiEvent;
import com.ixvoza.application.smapi.SmapiException;
import com.ixvoza.application.smapi.SmapiService;
import com.ixvoza.application.util.CommonConfig;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Public facing class for interacting with the SmapiService
 *
 */
public class SmapiServiceImpl implements SmapiService {

    private static final Logger logger = LoggerFactory.getLogger(SmapiServiceImpl.class);
    /**
     * Read once when the class loads. All services share this one batch size.
     */
    static int MAX_SIZE = CommonConfig.getPropertyAsInteger("smapi.buffer.size", 10);
    /**
     * Each service queues into its own buffer, so every batch goes out with that service's headers.
     */
    BlockingQueue<SmapiEvent> eventQueue = new LinkedBlockingQueue<>();
    SmapiConnector connector = new SmapiConnector();
    Map<String, String> headers = new TreeMap<>();

    /**
     * Constructor for smapi service, which creates service class with
     * appropriate headers
     * @param headers Map containing the content of the X-Vf-Trace headers to pass to SMAPI
     */
    public SmapiServiceImpl(Map<String, String> headers) {
        this.headers = headers;
    }


    /**
     * Constructor for smapi service, which creates service class with
     * appropriate headers
     * @param source header contains the name of the module/container that has the source code of the trace message
     * @param component Component defines the major version of component whose source code is causing the trace. The value SHALL have the major version of the source-name in the header
     * @param version The field indicates the full version (major, minor, patch, qualifier) of the source that generate the trace message
     */
    public SmapiServiceImpl(String source, String component, String version) {
        headers.put("x-vf-trace-source", source);
        headers.put("x-vf-trace-component", component);
        headers.put("x-vf-trace-source-version", version);
    }

    @Override
    public void send(SmapiEvent event) throws SmapiException {
        logger.debug("received event to send to SMAPI");
        eventQueue.add(event);
        // Nothing is sent until the queue reaches MAX_SIZE. Fewer events stay queued until a later
        // send or flush.
        if (eventQueue.size() >= MAX_SIZE){
            sendEvents();
        }
    }

    private void sendEvents() throws SmapiException {
        List<SmapiEvent> toSend = new LinkedList<>();
        // Each pass drains at most MAX_SIZE events. The loop stops once MAX_SIZE or fewer remain:
        // with 10 and 25 queued, it sends 10 and 10 and leaves 5.
        do {
            eventQueue.drainTo(toSend, MAX_SIZE);
            logger.info("sending batch of {} events to smapi", toSend.size());
            // The batch has already left the queue. If this throws, those events are not put back.
            connector.send(toSend, headers);
            toSend.clear();
        } while (eventQueue.size()> MAX_SIZE);
    }

    /**
     * Sends all buffered events.
     */
    void flush() throws SmapiException {
        // Each sendEvents call sends at least one batch. An exception stops the flush and leaves
        // the rest queued.
        while (!eventQueue.isEmpty()){
            logger.info("flushing {} events", eventQueue.size());
            sendEvents();
        }
    }

    @Override
    public void finalize() {
        try {
            flush();
        } catch (SmapiException e) {
            e.printStackTrace();
        }

    }

}
