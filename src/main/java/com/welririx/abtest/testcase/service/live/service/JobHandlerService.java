/*
 * A periodic job that restarts the app's services if the system stopped them.
 */
package com.welririx.abtest.testcase.service.live.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.welririx.abtest.testcase.service.MainService;
import com.welririx.abtest.testcase.service.live.config.LiveConfig;

public class JobHandlerService extends JobService {
    private static final int JOB_ID = 1001;

    public static void scheduleJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null || scheduler.getPendingJob(JOB_ID) != null) {
            return;
        }
        long interval = LiveConfig.instance != null ? LiveConfig.instance.jobIntervalMillis : 15 * 60 * 1000L;
        scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, JobHandlerService.class))
                .setPeriodic(interval).setPersisted(false).build());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        MainService.startAllServices(this);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
