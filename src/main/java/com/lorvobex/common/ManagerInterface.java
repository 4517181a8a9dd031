package com.lorvobex.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared background executor. Tasks may queue further tasks and block on the network, so the
 * pool grows as needed instead of having a fixed size.
 */
public interface ManagerInterface {

	ExecutorService threadPool = Executors.newCachedThreadPool(new ThreadFactory() {
		private final AtomicInteger count = new AtomicInteger();

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "xb-pool-" + count.incrementAndGet());
			t.setDaemon(true);
			return t;
		}
	});
}
