/*
 * Holds pending ServerTasks so they can be cancelled together. addRequest appends non-null tasks
 * under the lock. flushRequests starts a thread that takes the same lock, cancels through
 * HttpManager each task whose state is below OPERATION_QUERY, and then empties the list. Tasks
 * added while the flush holds the lock wait and stay queued for the next flush.
 */
package com.galmeto.meshow.room.sns;

import com.galmeto.kkcommon.net.ServerTask;

import java.util.ArrayList;

public class PendingRequestQueue {

    private static final String TAG = PendingRequestQueue.class
            .getSimpleName();
    private ArrayList<ServerTask> requests = new ArrayList<ServerTask>();
    private Object lock = new Object();

    public void addRequest(ServerTask request) {
        synchronized (lock) {
            if (requests != null && request != null) {
                this.requests.add(request);
            }
        }
    }

    public void flushRequests() {

        if (requests != null) {
            new Thread(new Runnable() {
                public void run() {
                    synchronized (lock) {
                        ServerTask request = null;
                        for (int i = 0; i < requests.size(); i++) {
                            request = requests.get(i);

                            if (request != null
                                    && request.getState() < ServerTask.OPERATION_QUERY) {
                                HttpManager.getInstance().cancelTask(request);
                            }
                        }
                        requests.clear();
                    }
                }
            }).start();
        }
    }
}
