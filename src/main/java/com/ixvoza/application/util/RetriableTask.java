/*
 * Runs a wrapped Callable and retries it when it throws SmapiServerError or SmapiConnectException.
 * Between attempts it sleeps, and the delay doubles each time. The retry count and base wait come
 * from CommonConfig when the class loads, with defaults of 5 and 10000 ms. A SmapiException passes
 * through unchanged, and any other exception is wrapped in one. The attempt counter and multiplier
 * are instance fields that are never reset, so a second call on the same instance continues from
 * where the first left off.
 */
package com.ixvoza.application.util;

import com.ixvoza.application.errors.SmapiConnectException;
import com.ixvoza.application.errors.SmapiServerError;
import com.ixvoza.application.smapi.SmapiErrorCode;
import com.ixvoza.application.smapi.SmapiException;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetriableTask<T> implements Callable<T> {

    private static final Logger logger = LoggerFactory.getLogger(RetriableTask.class);

    private Callable<T> task;

    static final int numberOfRetries = CommonConfig.getPropertyAsInteger("smapi.number.of.retries", 5);
    static final long timeToWait = CommonConfig.getPropertyAsInteger("smapi.wait.time", 10000);

    /**
     * Counts every attempt, the first included: with 5, the task runs at most five times with four
     * sleeps in between.
     */
    private int numberOfTriesLeft = numberOfRetries;
    private int timeToWaitMultiplier = 1;

    public RetriableTask(Callable<T> task) {
        this.task = task;
    }

    @Override
    public T call() throws SmapiException {
        while (true) {
            try {
                return task.call();
            }
            catch (SmapiServerError | SmapiConnectException e) {
                numberOfTriesLeft--;
                logger.warn("Sending events to SMAPI failed. Will retry sending events " + numberOfTriesLeft + "times.", e);

                if (numberOfTriesLeft <= 0) {
                    logger.warn(numberOfRetries + " attempts to retry failed at " + timeToWait + "ms interval", e);
                    throw new SmapiException(SmapiErrorCode.MAXIMUM_RETRIES, e);
                }
                else {
                    try {
                        // With the defaults the waits are 10000, 20000, 40000 and 80000 ms. The
                        // int multiplier is widened to long here.
                        Thread.sleep(timeToWaitMultiplier * timeToWait);
                    }
                    catch (InterruptedException e1) {
                        logger.info(e1.getMessage());
                        // Interrupted while waiting: no more tries, and the caller still sees the flag.
                        Thread.currentThread().interrupt();
                        throw new SmapiException(e1);
                    }
                    timeToWaitMultiplier = timeToWaitMultiplier * 2;
                }
            }
            catch (SmapiException sme) {
                // Rethrown as is so that the generic catch below does not wrap it again.
                throw sme;
            }
            catch (Exception e) {
                throw new SmapiException(e);
            }

        }
    }
}
