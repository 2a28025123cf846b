/*
 * Builds structured log entries for the four log points of a request flow (a request coming in, a
 * call going out to a backend, that backend's response coming in, and the response going back) and
 * hands each one to ULFLogger. Most entry points fill a fresh ULFEntry.Builder with a new
 * timestamp and the caller's identifiers, then build and log it at once. The shorter overloads
 * pass null for the fields they leave out and delegate to the fullest variant. For servlet
 * traffic, WrappedResponse records the status, error message and redirect set on the response, and
 * keeps a copy of the written body, so that logHttpResponseOut can report them after the response
 * has been produced.
 */
package com.ixvoza.application.util;

import com.ixvoza.application.logging.ULFEntry;
import com.ixvoza.application.logging.ULFLogger;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.commons.lang.StringUtils;

/**
 * ULF utils class.
 */
public class ULFUtils {
    /**
     * Status for entries logged as successful; logHttpResponseOut switches to ERROR_STATUS for any
     * HTTP status other than 200 or 302.
     */
    public static final String SUCCESS_STATUS = "ok";
    public static final String ERROR_STATUS = "error";

    /**
     * Builds whatever the caller already set on the builder and logs it, adding no timestamp,
     * status or log point of its own.
     */
    public static void log(ULFEntry.Builder builder){
        ULFEntry logEntry = builder.build();
        ULFLogger.log(logEntry);
    }

    public static void logRequestIn(String component, String transactionId, String usecaseId, String serverName, String payload) {
        // Same entry with opco left null.
        logRequestIn(component, transactionId, usecaseId, serverName, payload, null);
    }

    public static void logRequestIn(String component, String transactionId, String usecaseId, String serverName, String payload, String opco) {
        ULFEntry.Builder builder = new ULFEntry.Builder()
                .timestamp(new Date())
                .transactionId(transactionId)
                .usecaseId(usecaseId)
                .component(component)
                .status(SUCCESS_STATUS)
                .serverName(serverName)
                .logpoint(ULFEntry.Logpoint.REQUEST_IN.toString())
                .opco(opco);
        // The payload and its size are attached only when payload logging is enabled and the
        // payload is non-empty; see logPayload.
        logPayload(builder, payload);
        ULFEntry logEntry = builder.build();
        ULFLogger.log(logEntry);
    }

    /**
     * This overload carries an email but no opco, HTTP method or query string, which are passed as
     * null.
     */
    public static void logRESTRequestOut(String component, String transactionId, String usecaseId, String serverName, String email, String backendService, String destination, String outboundUrl, String payload){
        logRESTRequestOut(component, transactionId, usecaseId, serverName, email, backendService, destination, outboundUrl,  payload, null, null, null);
    }

    /**
     * Counterpart without email, so backendService directly follows serverName in the argument
     * list; a caller switching overloads must shift its arguments.
     */
    public static void logRESTRequestOut(String component, String transactionId, String usecaseId, String serverName, String backendService, String destination, String outboundUrl, String payload, String opco, String httpMethod, String queryString){
        logRESTRequestOut(component, transactionId, usecaseId, serverName, null, backendService, destination, outboundUrl,  payload, opco, httpMethod, queryString);
    }

    /**
     * Unlike the other log points, the payload here is set directly instead of through logPayload,
     * so it is attached whether or not payload logging is enabled, and no message size is
     * recorded.
     */
    private static void logRESTRequestOut(String component, String transactionId, String usecaseId, String serverName, String email, String backendService, String destination, String outboundUrl, String payload, String opco, String httpMethod, String queryString){
        ULFEntry.Builder builder = new ULFEntry.Builder()
                .timestamp(new Date())
                .transactionId(transactionId)
                .service(backendService)
                .component(component)
                .destination(destination)
                .status(SUCCESS_STATUS)
                .outboundUrl(outboundUrl)
                .usecaseId(usecaseId)
                .serverName(serverName)
                .email(email)
                .logpoint(ULFEntry.Logpoint.REQUEST_OUT.toString())
                .opco(opco)
                .httpMethod(httpMethod)
                .queryString(queryString)
                .payload(payload);
        ULFEntry logEntry = builder.build();
        ULFLogger.log(logEntry);
    }

    /**
     * Logs an outbound call without usecase id, URL or payload.
     */
    public static void logRequestOut(String component, String transactionId, String serverName, String email, String backendService, String destination, String opco){
        ULFEntry.Builder builder = new ULFEntry.Builder()
                .timestamp(new Date())
                .transactionId(transactionId)
                .service(backendService)
                .component(component)
                .status(SUCCESS_STATUS)
                .serverName(serverName)
                .email(email)
                .destination(destination)
                .opco(opco)
                .logpoint(ULFEntry.Logpoint.REQUEST_OUT.toString());
        ULFEntry logEntry = builder.build();
        ULFLogger.log(logEntry);
    }

    public static void logRequestOut(String component, String transactionId, String serverName, String email, String backendService, String destination){
        // Delegates with a null opco.
        logRequestOut(component, transactionId, serverName, email, backendService, destination, null);
    }

    public static void logResponseIn(String component, String transactionId, String serverName, String email, String payload, String opco, String backendService){
        // Success variant: no error code or message is set.
        logResponseIn(component, transactionId, serverName, email, SUCCESS_STATUS, payload, null, null, opco, backendService);
    }

    public static void logErrorResponseIn(String component, String transactionId, String serverName, String email, String errorCode,
                                          String errorMessage, String opco, String backendService){
        // Error variant: status is ERROR_STATUS and the payload is null, so logPayload adds
        // nothing.
        logResponseIn(component, transactionId, serverName, email, ERROR_STATUS, null, errorCode, errorMessage, opco, backendService);
    }

    public static void logResponseIn(String component, String transactionId, String serverName, String email, String status, String payload,
                                     String errorCode, String errorMessage, String opco, String backendService) {
        ULFEntry.Builder builder = new ULFEntry.Builder()
                .timestamp(new Date())
                .transactionId(transactionId)
                .service(backendService)
                .component(component)
                .serverName(serverName)
                .email(email)
                .status(status)
                .opco(opco)
                .logpoint(ULFEntry.Logpoint.RESPONSE_IN.toString());
        // Error fields are set only when non-empty; a null or empty message or code leaves them
        // unset on the entry.
        if (StringUtils.isNotEmpty(errorMessage)) {
            builder.error(errorMessage);
        }
        if (StringUtils.isNotEmpty(errorCode)) {
            builder.errorCode(errorCode);
        }
        // Subject to the same payload-logging gate as logRequestIn.
        logPayload(builder, payload);
        ULFEntry responseLogEntry = builder.build();
        ULFLogger.log(responseLogEntry);
    }

    public static void logResponseIn(String component, String transactionId, String serverName, String email, String payload) {
        // Delegates with opco and backend service null.
        logResponseIn(component, transactionId, serverName, email, SUCCESS_STATUS, payload, null, null, null, null);
    }

    public static void logErrorResponseIn(String component, String transactionId, String serverName, String email, String errorCode, String errorMessage) {
        // Delegates with opco and backend service null.
        logErrorResponseIn(component, transactionId, serverName, email, errorCode, errorMessage, null, null);
    }

    public static void logResponseIn(String component, String transactionId, String serverName, String email, String status, String payload, String errorCode, String errorMessage) {
        // Lets the caller choose the status while leaving opco and backend service null.
        logResponseIn(component, transactionId, serverName, email, status, payload, errorCode, errorMessage, null, null);
    }

    /**
     * The caller supplies the status as is; path is recorded in the outbound URL field. Error code
     * and message are added only when non-empty.
     */
    public static void logResponseOut(String component, String transactionId, String usecaseId, String serverName, String email,
                                      String path, String status, String payload, String errorCode, String error, String opco) {
        ULFEntry.Builder builder = new ULFEntry.Builder()
                .timestamp(new Date())
                .transactionId(transactionId)
                .usecaseId(usecaseId)
                .component(component)
                .email(email)
                .status(status)
                .serverName(serverName)
                .logpoint(ULFEntry.Logpoint.RESPONSE_OUT.toString())
                .opco(opco)
                .outboundUrl(path);
        if (StringUtils.isNotEmpty(errorCode)) {
            builder.errorCode(errorCode);
        }
        if (StringUtils.isNotEmpty(error)) {
            builder.error(error);
        }
        logPayload(builder, payload);
        ULFEntry logEntry = builder.build();
        ULFLogger.log(logEntry);
    }

    public static void logResponseOut(String component, String transactionId, String usecaseId, String serverName, String email,
                                      String path, String status, String payload, String errorCode, String error) {
        // Delegates with a null opco.
        logResponseOut(component, transactionId, usecaseId, serverName, email, path, status, payload, errorCode, error, null);
    }

    public static void logHttpRequestIn(HttpServletRequest httpRequest, String component, String transactionId, String usecaseId, String email) {
        // Delegates with opco, SSO token, channel, msisdn and query string all null.
        logHttpRequestIn(httpRequest, component, transactionId, usecaseId, email, null, null, null, null, null);
    }

    public static void logHttpRequestIn(HttpServletRequest httpRequest, String component, String transactionId, String usecaseId, String opco, String ssoToken, String channel, String msisdn, String queryString) {
        // Variant without email; the remaining fields are passed through unchanged.
        logHttpRequestIn(httpRequest, component, transactionId, usecaseId, null, opco, ssoToken, channel, msisdn, queryString);
    }

    private static void logHttpRequestIn(HttpServletRequest httpRequest, String component, String transactionId, String usecaseId, String email, String opco, String ssoToken, String channel, String msisdn, String queryString) {
        // URI, local address, local port, server name and HTTP method are read from httpRequest,
        // but the query string comes from the caller. The port is turned into text, for example
        // 8080 becomes "8080".
        ULFEntry.Builder builder = new ULFEntry.Builder()
                .timestamp(new Date())
                .transactionId(transactionId)
                .component(component)
                .status(SUCCESS_STATUS)
                .inboundRequestUri(httpRequest.getRequestURI())
                .inboundRequestIp(httpRequest.getLocalAddr())
                .inboundRequestPort(Integer.toString(httpRequest.getLocalPort()))
                .serverName(httpRequest.getServerName())
                .usecaseId(usecaseId)
                .email(email)
                .logpoint(ULFEntry.Logpoint.REQUEST_IN.toString())
                .opco(opco)
                .ssoToken(ssoToken)
                .channel(channel)
                .msisdn(msisdn)
                .httpMethod(httpRequest.getMethod())
                .queryString(queryString);
        ULFEntry requestLogEntry = builder.build();
        ULFLogger.log(requestLogEntry);
    }

    public static void logHttpResponseOut(HttpServletRequest httpRequest, ULFUtils.WrappedResponse wrappedResponse, String component,
                                          String transactionId, String usecaseId, String email) {
        // Delegates with opco, redirect URL, SSO token, channel and msisdn null.
        logHttpResponseOut(httpRequest, wrappedResponse, component, transactionId, usecaseId, email, null, null, null, null, null);
    }

    public static void logHttpResponseOut(HttpServletRequest httpRequest, ULFUtils.WrappedResponse wrappedResponse, String component,
                                          String transactionId, String usecaseId, String opco, String redirectUrl, String ssoToken, String channel, String msisdn) {
        // Variant without email. The redirect URL is whatever the caller passes; it is not read
        // from the wrapper.
        logHttpResponseOut(httpRequest, wrappedResponse, component, transactionId, usecaseId, null, opco, redirectUrl, ssoToken, channel, msisdn);
    }

    private static void logHttpResponseOut(HttpServletRequest httpRequest, ULFUtils.WrappedResponse wrappedResponse, String component,
                                          String transactionId, String usecaseId, String email, String opco, String redirectUrl, String ssoToken, String channel, String msisdn) {
        // Starts as success and is downgraded below if the recorded HTTP status calls for it.
        String status = SUCCESS_STATUS;

        ULFEntry.Builder builder = new ULFEntry.Builder()
                .timestamp(new Date())
                .transactionId(transactionId)
                .component(component)
                .serverName(httpRequest.getServerName())
                .usecaseId(usecaseId)
                .email(email)
                .logpoint(ULFEntry.Logpoint.RESPONSE_OUT.toString())
                .opco(opco)
                .redirectUrl(redirectUrl)
                .ssoToken(ssoToken)
                .channel(channel)
                .msisdn(msisdn);


        // The status tracked by the wrapper, which is 200 unless setStatus, sendError or
        // sendRedirect was called on it.
        int statusCode = wrappedResponse.getStatus();
        // Only 200 and 302 count as success. For example, a 404 gives errorCode "404", status
        // "error" and the message from sendError or setStatus if one was given; a sendRedirect
        // records 302 and so stays a success.
        if (statusCode!= HttpServletResponse.SC_OK && statusCode != HttpServletResponse.SC_MOVED_TEMPORARILY) {
            builder.errorCode(Integer.toString(statusCode));
            if (StringUtils.isNotEmpty(wrappedResponse.getError())) {
                builder.error(wrappedResponse.getError());
            }
            status = ERROR_STATUS;
        }
        // The payload is set directly, with no message size. It is null unless payload logging is
        // enabled and getWriter was called on the wrapper.
        builder.status(status)
                .payload(wrappedResponse.getPayload());
        ULFEntry responseLogEntry = builder.build();
        ULFLogger.log(responseLogEntry);
    }

    /**
     * The size is the byte count of payload.getBytes() in the platform default charset, not the
     * character count. For example, "héllo" has 5 characters but is 6 bytes in UTF-8.
     */
    public static void logPayload(ULFEntry.Builder builder, String payload) {
        if (ULFLogger.isEnabledLogWithPayload() && StringUtils.isNotEmpty(payload)) {
            builder.payload(payload);
            builder.messageSize(Integer.toString(payload.getBytes().length));
        }
    }

    /**
     * Must wrap the real response before any status is set or body written, because only calls
     * made through this wrapper are recorded.
     */
    public static class WrappedResponse extends HttpServletResponseWrapper {
        /**
         * Replaced on each getWriter call while payload logging is enabled; null until then.
         */
        private DuplicatingPrintWriter pw;
        /**
         * Defaults to 200, so a response whose status is never set explicitly is logged as
         * success.
         */
        private int httpStatus = HttpServletResponse.SC_OK;
        private String redirect;
        private String error;

        public WrappedResponse(HttpServletResponse response) {
            super(response);
        }

        /**
         * Each status-changing override records the value locally first and then forwards to the
         * wrapped response.
         */
        public void sendError(int sc) throws IOException {
            this.httpStatus = sc;
            super.sendError(sc);
        }

        /**
         * The message is kept so that logHttpResponseOut can report it as the error text.
         */
        public void sendError(int sc, String msg) throws IOException {
            this.httpStatus = sc;
            this.error = msg;
            super.sendError(sc, msg);
        }

        public void setStatus(int sc) {
            this.httpStatus = sc;
            super.setStatus(sc);
        }

        /**
         * Also keeps the message, which an error entry then reports even though this is not
         * sendError.
         */
        public void setStatus(int sc, String msg) {
            this.httpStatus = sc;
            this.error = msg;
            super.setStatus(sc, msg);
        }

        /**
         * Returns the tracked value instead of asking the wrapped response, so it reflects only
         * calls made through this wrapper.
         */
        public int getStatus() {
            return httpStatus;
        }

        public String getError() {
            return error;
        }

        public void sendRedirect(String location) throws IOException {
            // Redirects are logged as success.
            this.httpStatus = HttpServletResponse.SC_MOVED_TEMPORARILY;
            // Kept for getRedirect; logHttpResponseOut takes its redirect URL from its own caller
            // instead.
            this.redirect = location;
            super.sendRedirect(location);
        }

        public String getRedirect() {
            return redirect;
        }

        /**
         * While payload logging is enabled, each call creates a new copying writer around the
         * wrapped response's writer and replaces pw. Only text written through the most recent
         * writer appears in getPayload.
         */
        public PrintWriter getWriter() {
            try {
                if (ULFLogger.isEnabledLogWithPayload()) {
                    pw = new DuplicatingPrintWriter(super.getResponse().getWriter());
                    return pw;
                } else {
                    return super.getResponse().getWriter();
                }
            } catch (IOException e) {
                // getWriter here declares no checked exception, so the IOException is rethrown
                // unchecked with only its message kept.
                throw new RuntimeException("Error trying to create copy print writer: " + e.getMessage());
            }
        }

        /**
         * The flag is checked again, so turning payload logging off after the writer was created
         * makes this return null.
         */
        public String getPayload() {
            if (pw != null && ULFLogger.isEnabledLogWithPayload()) {
                return pw.getPayload();
            } else {
                return null;
            }
        }
    }

    /**
     * PrintWriter that appends every character it writes to an in-memory copy before forwarding it
     * to the underlying writer.
     */
    protected static class DuplicatingPrintWriter extends PrintWriter {
        /**
         * Grows with every write for the lifetime of the writer and is never cleared.
         */
        private StringBuilder copy = new StringBuilder();

        public DuplicatingPrintWriter(Writer writer) {
            super(writer);
        }

        /**
         * The int is cast to char, keeping its low 16 bits, which is the character PrintWriter
         * itself writes.
         */
        public void write(int c) {
            copy.append((char) c);
            super.write(c);
        }

        public void write(char buf[], int off, int len) {
            copy.append(buf, off, len);
            super.write(buf, off, len);
        }

        /**
         * StringBuilder.append takes an end index rather than a length, hence off + len; for
         * example, off 2 and len 3 copies characters 2 to 4.
         */
        public void write(String s, int off, int len) {
            copy.append(s, off, off + len);
            super.write(s, off, len);
        }

        /**
         * Strips every whitespace character, including those inside string values. For example, {
         * "a": "b c" } becomes {"a":"bc"}.
         */
        public String getPayload() {
            return copy.toString().replaceAll("(\\s)", "");
        }
    }
}
