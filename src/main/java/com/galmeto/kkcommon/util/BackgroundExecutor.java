/*
 * Runs submitted Runnables off the caller's thread on one shared pool of five fixed threads.
 * getInstance hands out the single instance, which Holder creates.
 */
package com.galmeto.kkcommon.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundExecutor {
	private static BackgroundExecutor instance;
    private ExecutorService executor ;

    public static BackgroundExecutor getInstance() {
        if (instance == null) {
            instance = BackgroundExecutor.Holder.instance;
        }
        return instance;
    }

    private BackgroundExecutor() {
    	// Once all five threads are busy, further tasks wait in the pool's queue.
    	executor = Executors.newFixedThreadPool(5);
    }


    public void execute(Runnable command) {
        executor.execute(command);
    }

    /**
     * Holder's static field is initialised when Holder is first loaded inside getInstance, so the
     * pool is created only then.
     */
    static class Holder {

        static BackgroundExecutor instance = new BackgroundExecutor();
    }
}
