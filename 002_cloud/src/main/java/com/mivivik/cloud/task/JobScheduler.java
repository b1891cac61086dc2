package com.mivivik.cloud.task;

import com.mivivik.cloud.config.ProgEnv;

import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * Each method is a consumer loop run on the SchedulerExecutor pool, and each holds one pool thread
 * while it runs, so the pool needs a thread for every loop started. A loop ends when its thread is
 * interrupted.
 */
@Component
public class JobScheduler {
  private static final Logger log = LoggerFactory.getLogger(JobScheduler.class);
  @Autowired
  @Qualifier("AzData")
  private BlockingQueue<List<CloudResourceData>> azqueue;
  @Autowired
  @Qualifier("DBQueue")
  private BlockingQueue<DatabaseJobCard> dbqueue;
  @Autowired
  @Qualifier("ChangelogQueue")
  private BlockingQueue<ChangelogJobCard> clogqueue;
  @Autowired
  @Qualifier("DiscoveryQueue")
  private BlockingQueue<DiscoveryJobCard> discoveryqueue;
  @Autowired
  private DiscoveryJobHandler discoveryJobsHandler;
  @Autowired
  private DatabaseJobHandler dbJobsHandler;
  @Autowired
  private ChangelogJobHandler clogJobsHandler;
  @Autowired
  private Dispatcher dispatcher;



  @Async("SchedulerExecutor")
  public void discoveryJobs() {
    // This only logs the mode, and only when the property is exactly "1".
    if ("1".equals(System.getProperty(ProgEnv.AZURE_SIMULATION_PROP))) {
      log.info("Running in SIMULATION mode!");
    }
    log.info("Starting discoveryJobs...");
    while (true) {
      try {
        // Blocks until a card is queued. Cards are handled one at a time in queue order, so a slow
        // card delays the rest.
        DiscoveryJobCard jobcard = this.discoveryqueue.take();
        log.info(jobcard.toString());
        this.discoveryJobsHandler.process(jobcard);
      } catch (InterruptedException ie) {
        // Interrupted by the executor's shutdown: the loop ends
        ie.printStackTrace();
        return;
      }
    }

  }

  @Async("SchedulerExecutor")
  public void databaseJobs() {
    log.info("Starting databaseJobs...");
    while (true) {
      try {
        DatabaseJobCard jobcard = dbqueue.take();
        log.info(jobcard.toString());
        this.dbJobsHandler.process(jobcard);
      } catch (InterruptedException ie) {
        // Interrupted by the executor's shutdown: the loop ends
        ie.printStackTrace();
        return;
      }
    }

  }

  @Async("SchedulerExecutor")
  public void changelogJobs() {
    log.info("Starting changelogJobs...");
    while (true) {
      try {
        ChangelogJobCard jobcard = this.clogqueue.take();
        log.info(jobcard.toString());
        this.clogJobsHandler.process(jobcard);
      } catch (InterruptedException ie) {
        // Interrupted by the executor's shutdown: the loop ends
        ie.printStackTrace();
        return;
      }
    }
  }

  @Async("SchedulerExecutor")
  public void dispatcher() {
    log.info("Starting dispatching thread...");
    while (true) {
      try {
        // Each take yields one batch of resource data, handed whole to the dispatcher.
        List<CloudResourceData> data = this.azqueue.take();
        dispatcher.process(data);
      } catch (InterruptedException ie) {
        // Interrupted by the executor's shutdown: the loop ends
        ie.printStackTrace();
        return;
      }
    }

  }
}
