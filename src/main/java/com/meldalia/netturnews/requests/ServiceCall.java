package com.meldalia.netturnews.requests;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServiceCall {
	public static void callService(ServiceRequestAbstractAsync<?> service) {
		// Each call gets its own single-thread executor, shut down once its one request has run. The
		// returned Future is discarded, so results reach the caller only through the request's callback.
		final ExecutorService srv = Executors.newSingleThreadExecutor();
        srv.submit(service);
        srv.shutdown();
    }
}
