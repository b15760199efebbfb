/*
 * Job service that, each time its job runs, starts the push SDK's PushService from a handler and
 * then reports the job finished without rescheduling.
 */
package com.galmeto.meshow.pushserver;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.igexin.sdk.PushService;

@RequiresApi(api = 21)
public class JobSchedulerService extends JobService {
    /**
     * Built on the service's main thread, so it uses the main looper; each message carries the
     * JobParameters of the run it must finish.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d("JobSchedulerService", "schedule task");
            startService(new Intent(JobSchedulerService.this, PushService.class));
            JobParameters jobParameters = (JobParameters) msg.obj;
            jobFinished(jobParameters, false);
            return true;
        }
    });

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky: if the service is started directly and then killed, the system recreates it.
        return START_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Message msg = Message.obtain();
        msg.obj = params;
        handler.sendMessage(msg);
        // True tells the scheduler the work continues until jobFinished is called in the handler.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Drops a queued run that has not yet started PushService; returning false asks for no
        // retry.
        handler.removeCallbacksAndMessages(null);
        return false;
    }
}
