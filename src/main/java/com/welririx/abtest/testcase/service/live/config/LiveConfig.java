package com.welririx.abtest.testcase.service.live.config;

/**
 * The keep-alive settings, set once the keep-alive services run (null before): how often the job
 * runs.
 */
public class LiveConfig {
    public static volatile LiveConfig instance;

    public long jobIntervalMillis = 15 * 60 * 1000L;
}
