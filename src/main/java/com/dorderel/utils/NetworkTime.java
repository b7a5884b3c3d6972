/*
 * Gets the current time from an NTP server on a worker thread while the caller waits. Any failure
 * comes back as null.
 */
package com.dorderel.utils;

import java.net.InetAddress;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

public final class NetworkTime {

    private static final String TIME_SERVER = "time.google.com";

    private static class NetworkTimeTask implements Callable<Date> {
        @Override
        public Date call() {
            try {
                NTPUDPClient timeClient = new NTPUDPClient();
                // Bounds the wait for the NTP reply to 5000 ms.
                timeClient.setDefaultTimeout(5000);

                InetAddress inetAddress = InetAddress.getByName(TIME_SERVER);
                TimeInfo timeInfo = timeClient.getTime(inetAddress);
                // Uses the server's transmit timestamp as-is, with no correction for round-trip
                // delay.
                long returnTime = timeInfo.getMessage().getTransmitTimeStamp().getTime();

                return new Date(returnTime);
            } catch (Exception e) {
                e.printStackTrace();
                // Returning null tells getInternetTimeSync the query failed, and the caller
                // receives that null.
                return null;
            }
        }
    }

    public static Date getInternetTimeSync() {
        // Create an ExecutorService
        ExecutorService executorService = Executors.newSingleThreadExecutor();

        // Each call creates its own single-thread executor. It is shut down on both the success
        // and the exception path, so the thread does not linger.
        Future<Date> future = executorService.submit(new NetworkTimeTask());

        // Wait for result
        try {
            // The untimed get waits until the task finishes.
            Date currentTime = future.get(); // Bloquea hasta obtener el resultado
            executorService.shutdown(); // Cierra el ExecutorService
            return currentTime;
        } catch (Exception e) {
            e.printStackTrace();
            executorService.shutdown();
        }

        return null;
    }
}
