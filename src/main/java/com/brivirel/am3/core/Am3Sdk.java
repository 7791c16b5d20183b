/*
 * Holds process-wide static state for the SDK: the Application, the AmConfig, a ConfigLoader and
 * two shared executors. initialize must run before getApplication, getConfig or getConfigLoader
 * return anything but null. It configures Logger from the config before storing anything, so a
 * null config throws before any field is set. The executors are created when the class loads and
 * do not depend on initialize.
 */
package com.brivirel.am3.core;

import android.app.Application;

import com.brivirel.am3.config.ConfigLoader;
import com.brivirel.am3.util.Logger;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Am3Sdk {
    private static Application application;
    private static AmConfig config;
    private static Executor cachedExecutor = Executors.newCachedThreadPool();
    /**
     * Runs submitted tasks one at a time in submission order, unlike the cached pool, which may
     * run them on several threads at once.
     */
    private static Executor singleExecutor = Executors.newSingleThreadExecutor();
    private static ConfigLoader configLoader;

    public static void initialize(Application app, AmConfig config) {
        Logger.configure(config.isLoggingEnabled(), config.getLogLevel());
        application = app;
        Am3Sdk.config = config;
        configLoader = new ConfigLoader(app);
    }

    public static Application getApplication() {
        return application;
    }

    public static AmConfig getConfig() {
        return config;
    }

    public static Executor getCachedExecutor() {
        return cachedExecutor;
    }

    public static Executor getSingleExecutor() {
        return singleExecutor;
    }

    public static ConfigLoader getConfigLoader() {
        return configLoader;
    }


}
