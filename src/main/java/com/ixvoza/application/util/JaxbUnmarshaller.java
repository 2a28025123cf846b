/*
 * Turns the body of a Jersey ClientResponse into an object of the requested JAXB-bound class. A
 * static map caches one JAXBContext per class, and all threads share it. Each call gets its
 * unmarshaller under the class lock, reads the whole body into a string, and unmarshals from that
 * string's bytes. Because the body is kept as text, a parse failure can attach the raw body to the
 * ErrorCodeException. The response is closed when context creation fails, when reading fails (best
 * effort), and in the finally block around unmarshalling.
 */
package com.ixvoza.application.util;

import com.sun.jersey.api.client.ClientResponse;
import com.ixvoza.application.errors.AppErrorCode;
import com.ixvoza.application.errors.ErrorCodeException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.apache.log4j.Logger;
import org.apache.wicket.util.io.IOUtils;

public class JaxbUnmarshaller {
    protected static final Logger log = Logger.getLogger(JaxbUnmarshaller.class);
    /**
     * Cache of contexts keyed by bound class; it stays null until the first call.
     */
    private static Map<Class, JAXBContext> jaxbContextMap;

    public static <T> T getResponseOrThrowException(ClientResponse response, Class<T> clazz) {
        Unmarshaller unmarshaller = null;
        // The map is created on first use, so each class pays for JAXBContext.newInstance only
        // once. Request threads share it, so it is read and filled under the class lock.
        synchronized (JaxbUnmarshaller.class) {
            if (jaxbContextMap == null) {
                jaxbContextMap = new HashMap<Class, JAXBContext>();
            }
            try {
                if (!jaxbContextMap.containsKey(clazz)) {
                    jaxbContextMap.put(clazz, JAXBContext.newInstance(clazz));
                }
                // A new Unmarshaller is created on each call because Unmarshaller instances are
                // not thread-safe. The cached JAXBContext is.
                unmarshaller = jaxbContextMap.get(clazz).createUnmarshaller();
            }
            catch (JAXBException e) {
                response.close();
                throw new RuntimeException("Error instantiating or creating JaxbContext.", e);
            }
        }

        InputStream content = response.getEntityInputStream();
        String contentAsString;

        try {
            contentAsString = IOUtils.toString(content);
        }
        catch (IOException e) {
            // tries to close response if possible, log error if unable to.
            try {
                response.close();
            }
            catch (Exception e2) {
                log.error("Unable to close the response after an error reading the response", e2);
            }

            // A read failure is reported without the body, since no body text could be obtained.
            throw new ErrorCodeException(AppErrorCode.VFG_CANNOT_READ_RESPONSE, e);
        }

        try {
            return (T) unmarshaller.unmarshal(new ByteArrayInputStream(contentAsString.getBytes()));
        }
        catch (JAXBException e) {
            // The raw body text goes into the exception so the unparseable content can be seen.
            throw new ErrorCodeException(AppErrorCode.VFG_CANNOT_READ_RESPONSE, contentAsString, e);
        }
        finally {
            // Closes the response after both a successful parse and a parse failure.
            response.close();
        }
    }
}
