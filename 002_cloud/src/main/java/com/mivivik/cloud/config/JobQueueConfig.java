/*
 * Declares the four queues that pass work between the job stages and five fixed-size thread pools
 * for the @Async handlers. The beans are named so consumers can inject them by qualifier. Each
 * queue is a LinkedBlockingQueue without a capacity, so a put does not block in practice, and
 * items pile up in memory while their consumer lags.
 */
package com.mivivik.cloud.config;

import com.mivivik.cloud.task.ChangelogJobCard;
import com.mivivik.cloud.task.CloudResourceData;
import com.mivivik.cloud.task.DatabaseJobCard;
import com.mivivik.cloud.task.DiscoveryJobCard;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * The queues that join the job stages, and the executors their @Async handlers run on.
 * SchedulerExecutor holds one thread for each of the four endless loops of JobScheduler.
 */
@Configuration
public class JobQueueConfig {

	/**
	 * Holds whole batches of resource records, one list per put.
	 */
	@Bean("AzData")
	public BlockingQueue<List<CloudResourceData>> azDataQueue() {
		return new LinkedBlockingQueue<>();
	}

	@Bean("DBQueue")
	public BlockingQueue<DatabaseJobCard> dbQueue() {
		return new LinkedBlockingQueue<>();
	}

	@Bean("ChangelogQueue")
	public BlockingQueue<ChangelogJobCard> changelogQueue() {
		return new LinkedBlockingQueue<>();
	}

	@Bean("DiscoveryQueue")
	public BlockingQueue<DiscoveryJobCard> discoveryQueue() {
		return new LinkedBlockingQueue<>();
	}

	@Bean("SchedulerExecutor")
	public Executor schedulerExecutor() {
		return executor("Scheduler-", 4);
	}

	@Bean("DiscoveryExecutor")
	public Executor discoveryExecutor() {
		return executor("Discovery-", 4);
	}

	@Bean("DispatcherExecutor")
	public Executor dispatcherExecutor() {
		return executor("Dispatcher-", 2);
	}

	@Bean("DatabaseExecutor")
	public Executor databaseExecutor() {
		return executor("Database-", 2);
	}

	@Bean("ChangelogExecutor")
	public Executor changelogExecutor() {
		return executor("Changelog-", 2);
	}

	/**
	 * Builds the pool shared by all five executor beans.
	 */
	private ThreadPoolTaskExecutor executor(String prefix, int threads) {
		ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
		executor.setCorePoolSize(threads);
		// Core size equal to max size makes the pool fixed. With the default queue capacity of
		// Integer.MAX_VALUE, extra tasks wait in the queue and no further threads are started.
		executor.setMaxPoolSize(threads);
		// Threads get names such as "Database-1", which shows the pool in thread dumps and logs.
		executor.setThreadNamePrefix(prefix);
		// The executor is built by hand, so the pool is created here; before initialize, execute
		// throws IllegalStateException.
		executor.initialize();
		return executor;
	}
}
