package com.ixvoza.application.smapi.impl;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.client.WebResource;
import com.ixvoza.application.errors.SmapiConnectException;
import com.ixvoza.application.errors.SmapiInvalidBody;
import com.ixvoza.application.errors.SmapiMissingHeaders;
import com.ixvoza.application.errors.SmapiServerError;
import com.ixvoza.application.smapi.SmapiErrorCode;
import com.ixvoza.application.smapi.SmapiEvent;
import com.ixvoza.application.smapi.SmapiException;
import com.ixvoza.application.util.CommonConfig;
import com.ixvoza.application.util.RetriableTask;
import com.ixvoza.application.util.UrlUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that makes a remote call to the SMAPI server
 *
 */
class SmapiConnector {

    private static final Logger logger = LoggerFactory.getLogger(SmapiConnector.class);
    /**
     * Static, so all connectors share one client. It is created on first use and published only
     * once its timeouts are set.
     */
    static volatile Client client;

    /**
     * Sends the events to the SMAPI server, retrying on failure.
     *
     * @param events The events to send.
     * @param headers The trace headers to send with the request.
     */
    void send(final List<SmapiEvent> events, final Map<String, String> headers) throws SmapiException {
        // Each retry repeats the whole call, including reading the URL and building the JSON
        // again.
        Callable<Void> task = new Callable<Void>() {
            @Override
            public Void call() throws SmapiException {
                callServer(events, headers);
                return null;
            }
        };

        new RetriableTask<>(task).call();
    }

    private void callServer(List<SmapiEvent> events, Map<String, String> headers) {
        try {
            // The host (in buildRequest) and the path both come from this one property.
            String path = UrlUtils.getPath(CommonConfig.getProperty("smapi.server.url"));
            String json = new JsonHelper().getJson(events);
            // This post asks for no response type, so error statuses arrive as
            // UniformInterfaceException.
            buildRequest(path, headers).post(json);

        } catch (UniformInterfaceException e) {
            handleException(e);
        } catch (ClientHandlerException e) {
            logger.warn(e.getMessage(), e);
            throw new SmapiConnectException(e);
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
            throw new SmapiException(e);
        }
    }

    private void handleException(UniformInterfaceException e) throws SmapiException {
        logger.warn(e.getMessage());
        ClientResponse response = e.getResponse();
        // With no response there is no status to map, so this is treated as a connection failure.
        if (response == null) {
            throw new SmapiConnectException("null response from server");
        }
        // The status enum lists only some codes; any other, such as 429, keeps its number as reason.
        ClientResponse.Status status = response.getClientResponseStatus();
        int statusCode = response.getStatus();
        String reason = status == null ? String.valueOf(statusCode) : status.getReasonPhrase();
        logger.debug("StatusCode: {}", statusCode);


        // Statuses under 400 return normally, so the batch counts as delivered and is not retried.
        if (statusCode < 300) {
            return; // no errors
        }
        if (statusCode >= 300 && statusCode < 400) {
            // redirects are ignored
            return;
        }

        if (statusCode >= 400 && statusCode < 500) {
            // The body is matched on server message text. The header check runs first, so it wins
            // if several phrases appear.
            String errorMessage = response.getEntity(String.class);
            if (errorMessage.contains("Missing header")) {
                throw new SmapiMissingHeaders(errorMessage);
            } else if (errorMessage.contains("Missing event field")) {
                throw new SmapiInvalidBody(errorMessage);
            } else if (errorMessage.contains("Body has to contain events with mandatory fields at least in single event")) {
                throw new SmapiInvalidBody(errorMessage);
            }

            // 405 is reported as a connection failure. Any other 4xx becomes INVALID_REQUEST, with
            // the reason and the body.
            if (statusCode == 405) {
                throw new SmapiConnectException(reason);
            } else {
                throw new SmapiException(SmapiErrorCode.INVALID_REQUEST, reason + ": " + errorMessage);
            }

        } else if (statusCode >= 500) {
            throw new SmapiServerError(reason);

        }
        throw new SmapiException(reason);

    }


    /**
     * Builds the request to the SMAPI server with the given headers
     * @param path address of the RESTful object
     * @param headers headers to add to the request
     * @return builder ready to post
     */
    WebResource.Builder buildRequest(String path, Map<String, String> headers) {
        WebResource resource = getClient().resource(UrlUtils.getHost(CommonConfig.getProperty("smapi.server.url")));
        // The body is sent under a vendor JSON media type, and a plain JSON reply is requested.
        WebResource.Builder builder = resource.path(path)
                .type("application/vnd.vodafone.a42.sec+json")
                .accept("application/json");
        Iterator<Map.Entry<String, String>> iter = headers.entrySet().iterator();
        // Headers are added in map order, which is sorted for services built from the
        // three-argument constructor.
        while(iter.hasNext()){
            Map.Entry<String, String> header = iter.next();
            builder.header(header.getKey(), header.getValue());
        }
        return builder;
    }

    /**
     * Lazily creates the client, which is shared and reused across calls.
     *
     * @return The client we re-use.
     */
    protected Client getClient() {
        // This check is not locked. initClient checks again under the class lock before creating
        // the client.
        if (client == null) {
            initClient();
        }
        return client;
    }

    private static synchronized void initClient() {
        if (client != null) {
            return;
        }
        Client newClient = Client.create();

        // Timeouts are in seconds, with a default of 30. They are read only once, when the client
        // is created.
        int connTimeout = CommonConfig.getPropertyAsInteger("smapi.server.connection.timeout", 30);
        int readTimeout = CommonConfig.getPropertyAsInteger("smapi.server.read.timeout", 30);

        logger.debug("SMAPI client stub connTimeout={} secs, readTimeout={} secs", connTimeout, readTimeout);

        // Jersey wants milliseconds, so 30 seconds becomes 30000.
        newClient.setConnectTimeout(connTimeout * 1000);
        newClient.setReadTimeout(readTimeout * 1000);
        client = newClient;
    }


}
