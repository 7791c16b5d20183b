/*
 * Process-wide holder of optimizer settings: a lazily created singleton whose fields start at the
 * class constants and are replaced by LoadOptimizerConfigService after each load. Readers get the
 * pre-cache interval and quick-banner time limit from a per-country map when that map contains the
 * current country code, and from the default value otherwise. The country code starts as the
 * default Locale's country and can be replaced through setLocale.
 */
package com.mopub.optimizer;

import android.content.Context;
import android.util.Log;

import java.util.Locale;
import java.util.Map;

public class OptimizerConfig {
    /**
     * These serve both as initial field values and as the service's fallbacks when nothing is
     * cached; times are in milliseconds.
     */
    public static final boolean IS_OPTIMIZING_ENABLED = true;
    public static final int PRE_CACHE_TIME_MILLISECONDS = 5000;
    public static final boolean IS_QUICK_BANNER_ENABLED = true;
    public static final int QUICK_BANNER_TIME_LIMIT_MILLISECONDS = 5000;

    private boolean mOptimizingEnabled = IS_OPTIMIZING_ENABLED;
    private long mDefaultPreCacheInterval = PRE_CACHE_TIME_MILLISECONDS;
    /**
     * Null until a load supplies it; keys are compared against mLocale.
     */
    private Map<String, Long> mCountryIntervals;

    private boolean mQuickBannerEnabled = IS_QUICK_BANNER_ENABLED;
    private long mDefaultQuickBannerTimeLimit = QUICK_BANNER_TIME_LIMIT_MILLISECONDS;
    private Map<String, Long> mQuickBannerCountryLimits;
    private String mQuickBannerPhoneKey;
    private String mQuickBannerTabletKey;

    /**
     * Captured when the singleton is built, so later changes to the default Locale are not seen
     * unless setLocale is called.
     */
    private String mLocale = Locale.getDefault().getCountry();

    /**
     * volatile lets the unsynchronized first read in getInstance see a fully constructed object.
     */
    private volatile static OptimizerConfig instance;

    /**
     * Double-checked locking: the fast path skips the lock once an instance exists, and the
     * re-check inside the lock ensures only one instance is created.
     */
    public static OptimizerConfig getInstance() {
        OptimizerConfig localInstance = instance;
        if (localInstance == null) {
            synchronized (OptimizerConfig.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new OptimizerConfig();
                }
            }
        }
        return localInstance;
    }

    public String getLocale() {
        return mLocale;
    }

    public void setLocale(String mLocale) {
        this.mLocale = mLocale;
    }

    /**
     * Only starts the service; the new values arrive later, and callers learn of completion
     * through the service's broadcast.
     */
    public void loadConfig(Context context, String adConfigURL) {
        LoadOptimizerConfigService.loadConfig(context, adConfigURL);
    }

    public boolean isOptimizingEnabled() {
        return mOptimizingEnabled;
    }

    public void setOptimizingEnabled(boolean optimizingEnabled) {
        mOptimizingEnabled = optimizingEnabled;
    }

    /**
     * e.g. with the map {"US": 3000}, locale "US" returns 3000, while "DE" returns the default
     * interval.
     */
    public long getPreCacheInterval() {
        if (mCountryIntervals != null && !mCountryIntervals.isEmpty() && mCountryIntervals.containsKey(mLocale)) {
            if(Log.isLoggable("Optimizer", Log.DEBUG)) {
                Log.d("Optimizer", "return pre-cache interval for " + mLocale);
            }
            return mCountryIntervals.get(mLocale);
        }
        return mDefaultPreCacheInterval;
    }

    public void setDefaultPreCacheInterval(long defaultPreCacheInterval) {
        mDefaultPreCacheInterval = defaultPreCacheInterval;
    }

    public boolean isQuickBannerEnabled() {
        return mQuickBannerEnabled;
    }

    public void setQuickBannerEnabled(boolean quickBannerEnabled) {
        mQuickBannerEnabled = quickBannerEnabled;
    }

    public void setCountryIntervals(Map<String, Long> countryIntervals) {
        mCountryIntervals = countryIntervals;
    }

    public void setDefaultQuickBannerLimit(long defaultQuickBannerTimeLimit) {
        mDefaultQuickBannerTimeLimit = defaultQuickBannerTimeLimit;
    }

    public void setCountryQuickBannerLimits(Map<String, Long> countryQuickBannerLimits) {
        mQuickBannerCountryLimits = countryQuickBannerLimits;
    }

    /**
     * Same lookup rule as getPreCacheInterval, applied to the quick banner limits map and default
     * limit.
     */
    public long getQuickBannerLimit() {
        if (mQuickBannerCountryLimits != null && !mQuickBannerCountryLimits.isEmpty() && mQuickBannerCountryLimits.containsKey(mLocale)) {
            if(Log.isLoggable("Optimizer", Log.DEBUG)) {
                Log.d("Optimizer", "return QB limit for " + mLocale);
            }
            return mQuickBannerCountryLimits.get(mLocale);
        }
        return mDefaultQuickBannerTimeLimit;
    }

    /**
     * Null until a loaded or cached config supplies a phone ad unit.
     */
    public String getQuickBannerPhoneKey() {
        return mQuickBannerPhoneKey;
    }

    public void setQuickBannerPhoneKey(String quickBannerPhoneKey) {
        mQuickBannerPhoneKey = quickBannerPhoneKey;
    }

    public String getQuickBannerTabletKey() {
        return mQuickBannerTabletKey;
    }

    public void setQuickBannerTabletKey(String quickBannerTabletKey) {
        mQuickBannerTabletKey = quickBannerTabletKey;
    }

    @Override
    public String toString() {
        return "OptimizerConfig{" +
                "mOptimizingEnabled=" + mOptimizingEnabled +
                ", mDefaultPreCacheInterval=" + mDefaultPreCacheInterval +
                ", mCountryIntervals=" + mCountryIntervals +
                ", mQuickBannerEnabled=" + mQuickBannerEnabled +
                ", mDefaultQuickBannerTimeLimit=" + mDefaultQuickBannerTimeLimit +
                ", mQuickBannerCountryLimits=" + mQuickBannerCountryLimits +
                ", mQuickBannerPhoneKey='" + mQuickBannerPhoneKey + '\'' +
                ", mQuickBannerTabletKey='" + mQuickBannerTabletKey + '\'' +
                ", mLocale='" + mLocale + '\'' +
                '}';
    }
}
