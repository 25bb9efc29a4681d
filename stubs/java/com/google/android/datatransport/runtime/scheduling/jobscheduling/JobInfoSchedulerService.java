// Stand-in for the transport runtime's job service: a JobService whose jobs finish later through jobFinished.
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.app.job.JobParameters;
import android.app.job.JobService;

/** Job service whose started jobs stay running until jobFinished is called. */
public class JobInfoSchedulerService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        return true; // the job goes on until jobFinished
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false; // no reschedule
    }
}
