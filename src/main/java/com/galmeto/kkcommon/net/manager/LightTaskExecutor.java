package com.galmeto.kkcommon.net.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A 2-thread pool used for tasks that return true from shouldRetry.
 */
public class LightTaskExecutor {


    private ExecutorService executor;

    private LightTaskExecutor(){
        executor = Executors.newFixedThreadPool(2);
    }

    private static LightTaskExecutor instance;

    /**
     * The lock is taken without a second null check, so concurrent first calls can each create a
     * separate pool.
     */
    public static LightTaskExecutor getInstance() {
        if (instance == null) {
            synchronized (LightTaskExecutor.class) {
                instance =new LightTaskExecutor();
            }
        }
        return instance;
    }

    public void execute(HttpTask<?> task){
        executor.execute(task);
    }


}
