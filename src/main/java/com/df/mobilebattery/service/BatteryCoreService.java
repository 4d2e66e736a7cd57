/*
 * Runs as a started service that schedules itself as a periodic job and starts BatteryService with
 * a command intent on each job run. onStartCommand builds and schedules the job. onStartJob hands
 * the work off and reports the job finished at once.
 */
package com.df.mobilebattery.service;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.df.mobilebattery.utils.FileLogger;

/**
 * This service repeats each hour
 */
@TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
public class BatteryCoreService extends JobService {

	private String logTag = "BatteryCoreService";
	/**
	 * Each service instance counts from 0, and scheduling a job whose id is already in use
	 * replaces that job.
	 */
	private int jobIdCounter = 0;

	public BatteryCoreService() {
	}

	public JobInfo buildJobInfo() {
		JobInfo.Builder builder = new JobInfo.Builder(jobIdCounter++,
				new ComponentName(this, BatteryCoreService.class));

		// Set network and device conditions low
		builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
		// A persisted job survives reboots, which the system allows only when the app holds the
		// boot-completed permission.
		builder.setPersisted(true);
		builder.setRequiresCharging(false);
		builder.setRequiresDeviceIdle(false);

		// Wake up every hour
		builder.setPeriodic(60 * 60 * 1000);
		return builder.build();
	}

	public void scheduleJob(JobInfo job) {
		FileLogger.writeLogEntryWithTag(logTag, "startJobSheduler");
		try {
			JobScheduler jbs = (JobScheduler)getSystemService(Context.JOB_SCHEDULER_SERVICE);
			jbs.schedule(job);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		FileLogger.writeLogEntryWithTag(logTag, "onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		FileLogger.writeLogEntryWithTag(logTag, "onStartCommand");
		scheduleJob(buildJobInfo());
		return START_NOT_STICKY;
	}

	@Override
	public boolean onStartJob(JobParameters params) {
		FileLogger.writeLogEntryWithTag(logTag, "onStartJob");
		startService(BatteryService.createCommandIntent(getApplicationContext(), -1));
		// The work is handed off above, so false tells the system the job is done.
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		FileLogger.writeLogEntryWithTag(logTag, "onStopJob");
		// False asks the system not to retry the stopped run, while the periodic schedule
		// continues.
		return false;
	}
}
