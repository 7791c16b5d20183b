/*
 * A FrameLayout that shows one MoPub native ad at a time and can reload it on a timer. loadAd
 * creates the MoPubNative, picks a layout and builds one ViewBinder. It registers the AdMob and
 * Flurry renderers through reflection when those classes are present, plus the static renderer,
 * then sends the request. onNativeLoad destroys the previous ad, builds the new view in a themed
 * context, swaps it in as the child, and tells the NativeAdListener which network served it. A
 * Handler runs refreshRunnable refreshInterval after each impression or failure, but only while
 * autoRefreshEnabled. Hiding the view cancels that timer, and showing it again requests at once.
 * The loading and loaded flags gate loadAd, and only destroy clears loaded, so loadAd starts at
 * most one successful load between destroys.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;

import com.brivirel.ads.advertiser.AdNetwork;
import com.brivirel.ads.advertiser.nativead.R;

import java.lang.reflect.Constructor;

public class OptimizedMoPubNativeAd extends FrameLayout implements MoPubNative.MoPubNativeNetworkListener, NativeAd.MoPubNativeEventListener {

    /**
     * Default refresh interval in milliseconds
     */
    public static final long DEFAULT_REFRESH_INTERVAL = 15 * 1000; // 15 seconds

    private NativeAd nativeAd;
    private MoPubNative moPubNative;

    /**
     * Type 3 maps to tablet_item_big_ad in loadAd's switch, for phones too.
     */
    private int phoneNativeAdType = 3;
    private int tabletNativeAdType = 3;

    private long refreshInterval = DEFAULT_REFRESH_INTERVAL;
    private Handler handler;
    private Runnable refreshRunnable;
    private boolean loading;
    private boolean loaded;
    private boolean autoRefreshEnabled;
    /**
     * Set whenever the view is not visible. The next VISIBLE change consumes it and requests at
     * once instead of waiting for the timer.
     */
    private boolean refreshDeferred;
    private boolean refreshOnVisibilityChanges = true;

    private View adView;
    private NativeAdListener nativeAdListener;
    private int customLayoutId;

    /**
     * Listener for native ad events
     */
    public static abstract class NativeAdListener {
        /**
         * Called when native ad failed to load
         * @param nativeErrorCode reason for failure
         */
        public void onNativeFail(NativeErrorCode nativeErrorCode) {}
        /**
         * Called when native ad loaded
         */
        public void onNativeLoad(OptimizedMoPubNativeAd optimizedMoPubNativeAd, AdNetwork adNetwork) {}
        /**
         * Called when ad is impressed
         * @param view - impression view
         */
        public void onImpression(View view, AdNetwork adNetwork) {}
        /**
         * Called when ad is clicked
         * @param view - clicked view
         */
        public void onClick(View view, AdNetwork adNetwork) {}
    }

    /**
     * Constructor
     * @param context context
     */
    public OptimizedMoPubNativeAd(Context context) {
        super(context);
        initRefreshHandler();
    }

    /**
     * Constructor
     * @param context context
     */
    public OptimizedMoPubNativeAd(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        readStyledAttributes(context, attributeSet);
        initRefreshHandler();
    }

    /**
     * Constructor
     * @param context context
     */
    public OptimizedMoPubNativeAd(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        readStyledAttributes(context, attributeSet);
        initRefreshHandler();
    }

    /**
     * @return возвращает {@code true} если нативная реклама загрузилась
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * @return возвращает {@code true} если нативная реклама находится в процессе загрузки
     */
    public boolean isLoading() {
        return loading;
    }

    /**
     * @return возвращает объект MoPubNative
     */
    public MoPubNative getMoPubNative() {
        return moPubNative;
    }

    /**
     * @return возвращает объект MoPub с содержимым рекламы
     */
    public NativeAd getNAtiveAd() {
        return nativeAd;
    }

    /**
     * Setup native ad type for smartphone, default 3
     */
    public void setPhoneNativeAdType(int type){
        this.phoneNativeAdType = type;
    }
    /**
     * Setup native ad type for tablet, default 3
     */
    public void setTabletNativeAdType(int type){
        this.tabletNativeAdType = type;
    }

    /** Можно поставить свой лейаут */
    public void setCustomLayoutId(int layoutId){
        this.customLayoutId = layoutId;
    }
    /**
     * Ставим интервал обновления нативной рекламы в миллисекундах.
     * @param refreshInterval
     */
    public void setRefreshInterval(long refreshInterval) {
        // A zero or negative interval falls back to the default: setRefreshInterval(0) gives 15000
        // ms.
        this.refreshInterval = refreshInterval <= 0 ? DEFAULT_REFRESH_INTERVAL : refreshInterval;
    }
    /**
     *  Постоянное обновление.
     */
    public void setAutoRefreshEnabled(boolean enabled) {
        autoRefreshEnabled = enabled;
        if (enabled) {
            // isShown() requires this view and all its ancestors to be visible and attached. If it
            // is not shown, nothing is posted now; the timer starts after the next impression or
            // failure.
            if (isShown()) {
                scheduleNextRefresh();
            }
        } else {
            cancelRefresh();
        }
    }

    /**
     * Пересоздает таймер отображения при появлении/уходе со экрана.
     * Default - {@code true}
     * @param refreshOnVisibilityChanges flag, enables reacting to visibility changes of the view
     */
    public void setAutoRefreshOnVisibilityChanges(boolean refreshOnVisibilityChanges) {
        this.refreshOnVisibilityChanges = refreshOnVisibilityChanges;
    }

    /**
     * Стандартный метод для уничтожения объекта. 
     * Уничтожает объект MoPub и очищает внутренний обработчик
     */
    public void destroy() {
        // Pending refreshes are cancelled first, so the runnable cannot request on a destroyed
        // MoPubNative.
        cancelRefresh();

        if (moPubNative != null) {
            moPubNative.destroy();
        }

        if (nativeAd != null) {
            // The listener is detached before destroy, so the old ad cannot call back into this
            // view.
            nativeAd.setMoPubNativeEventListener(null);
            nativeAd.destroy();
        }


        if (adView != null) {
            removeView(adView);
            adView = null;
        }

        // Clearing both flags lets loadAd run again after destroy.
        loaded = false;
        loading = false;
        nativeAdListener = null;
    }

    /**
     * Force reload ad
     * Без учета интервалов
     */
    public void forceRefresh() {
        // Removing the pending runnable avoids a second, timed request. The refresh uses
        // makeRequest() without the RequestParameters given to loadAd, and does nothing before
        // loadAd has created moPubNative.
        handler.removeCallbacks(refreshRunnable);
        if (moPubNative != null) {
            loading = true;
            moPubNative.makeRequest();
        }
    }

    /**
     * Пустая реализация, ничего не загружает
     * @param s adspot id
     */
    public void loadAd(String s) {
    }

    /**
     * Загружаем стандартную нативную рекламу с доп. условиями
     * @param s adspot id
     * */
    public void loadAd(String s, RequestParameters requestParameters) {
        // Once an ad has loaded, or while a request is in flight, further calls are ignored. After
        // a failure, both flags are false, so loadAd can create a new MoPubNative.
        if (loaded || loading) {
            if (Log.isLoggable("Advertiser", Log.DEBUG)) {
                Log.d("Advertiser", "OptimizedMoPubNativeAd - loadAd called: Do not load because of conditions");
            }

            return;
        }

        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "OptimizedMoPubNativeAd - loadAd called: Start load");
        }


        loaded = false;
        loading = true;
        // This view is the network listener, so results arrive in onNativeLoad and onNativeFail.
        moPubNative = new MoPubNative(getContext(), s, this);

        // Register renderers

        int layoutId = R.layout.phone_item_big_ad_port;
        // A positive custom layout wins over the type switch. Otherwise the device class picks
        // phone or tablet type: a phone with type 1 gets phone_item_small_ad.
        // phone_item_big_ad_port remains only for types outside 0 to 5.
        if(customLayoutId > 0){
            layoutId = customLayoutId;
        } else {
            boolean isTablet = getContext().getResources().getBoolean(R.bool.is_tablet);
            switch (isTablet ? tabletNativeAdType : phoneNativeAdType) {
                case 0:
                    layoutId = R.layout.phone_item_big_ad;
                    break;
                case 1:
                    layoutId = R.layout.phone_item_small_ad;
                    break;
                case 2:
                    layoutId = R.layout.phone_item_smallest_ad;
                    break;
                case 3:
                    layoutId = R.layout.tablet_item_big_ad;
                    break;
                case 4:
                    layoutId = R.layout.tablet_item_small_ad;
                    break;
                case 5:
                    layoutId = R.layout.tablet_item_smallest_ad;
                    break;
                default:
                    break;
            }
        }

        // The same view ids are bound whichever layout was chosen. The extras keys match those
        // MyTargetStaticNativeAd fills.
        final ViewBinder viewBinder = new ViewBinder.Builder(layoutId)
                .titleId(R.id.ao_native_title)
                .mainImageId(R.id.ao_native_main_image)
                .iconImageId(R.id.ao_native_icon_image)
                .textId(R.id.ao_native_text)
                .callToActionId(R.id.ao_native_cta)
                .privacyInformationIconImageId(R.id.ao_native_ad_daa_icon_image)
                .addExtra("star_rating_extra", R.id.ao_native_rating)
                .addExtra("promo_text_extra", R.id.ao_native_promo)
                .build();


        // Reflection makes these renderers optional. If a class is absent, the exception is logged
        // and that renderer is skipped, while the rest of loadAd continues.
        try {
            Class clazz = Class.forName("com.mopub.nativeads.AdMobInstallMopubRenderer");
            Constructor constructor = clazz.getConstructor(ViewBinder.class);
            MoPubAdRenderer adMobContentRenderer = (MoPubAdRenderer)constructor.newInstance(viewBinder);
            moPubNative.registerAdRenderer(adMobContentRenderer);
        } catch (Exception ex) {
            Log.e("Advertiser", ex.getMessage(), ex);
        }

        try {
            Class clazz = Class.forName("com.mopub.nativeads.AdMobContentMopubRenderer");
            Constructor constructor = clazz.getConstructor(ViewBinder.class);
            MoPubAdRenderer adMobContentRenderer = (MoPubAdRenderer)constructor.newInstance(viewBinder);
            moPubNative.registerAdRenderer(adMobContentRenderer);
        } catch (Exception ex) {
            Log.e("Advertiser", ex.getMessage(), ex);
        }

        try {
            // Flurry needs its own binder, which wraps the base ViewBinder and adds the video view
            // id. The builder, its build call and the renderer are all reached through reflection.
            final Class<?> flurryViewBinderBuilderClass = Class.forName("com.mopub.nativeads.FlurryViewBinder$Builder");
            final Object flurryViewBinderBuilder = flurryViewBinderBuilderClass.getConstructor(ViewBinder.class).newInstance(viewBinder);
            flurryViewBinderBuilderClass.getMethod("videoViewId", int.class).invoke(flurryViewBinderBuilder, R.id.ao_native_video);
            final Object flurryViewBinder = flurryViewBinderBuilderClass.getMethod("build").invoke(flurryViewBinderBuilder);
            final Class<?> flurryViewBinderClass = Class.forName("com.mopub.nativeads.FlurryViewBinder");
            final Class<?> clazz = Class.forName("com.mopub.nativeads.FlurryNativeAdRenderer");
            final Constructor constructor = clazz.getConstructor(flurryViewBinderClass);
            final MoPubAdRenderer flurryAdRenderer = (MoPubAdRenderer)constructor.newInstance(flurryViewBinder);
            moPubNative.registerAdRenderer(flurryAdRenderer);
        } catch (Exception ex) {
            Log.e("Advertiser", ex.getMessage(), ex);
        }

        // The static renderer does not depend on optional classes and is always registered.
        MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        moPubNative.registerAdRenderer(moPubStaticNativeAdRenderer);

        // This is the only request that carries requestParameters; refreshes call makeRequest()
        // without them.
        moPubNative.makeRequest(requestParameters);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // When visibility reactions are off, hiding neither cancels the timer nor marks a deferred
        // refresh.
        if (!refreshOnVisibilityChanges) {
            return;
        }

        // changedView may be this view or an ancestor. Any non-VISIBLE value, or VISIBLE before
        // loadAd has run, takes the else branch. Example: set to GONE, the timer is cancelled and
        // refreshDeferred set; set VISIBLE again, a request goes out at once.
        if (moPubNative != null && visibility == VISIBLE) {
            if (refreshDeferred) {
                refreshDeferred = false;
                // The in-flight flag makes loadAd ignore calls until the result arrives.
                loading = true; 
                moPubNative.makeRequest();
                if (Log.isLoggable("Advertiser", Log.DEBUG)) {
                    Log.d("Advertiser", "OptimizedMoPubNativeAd - onVisibilityChanged. Load.");
                }
            }
        } else {
            refreshDeferred = true;
            cancelRefresh();
            if (Log.isLoggable("Advertiser", Log.DEBUG)) {
                Log.d("Advertiser", "OptimizedMoPubNativeAd - onVisibilityChanged. Cancel refresh.");
            }
        }
    }

    // MoPubNativeNetworkListener

    @Override
    public void onNativeLoad(NativeAd nativeAd) {
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "OptimizedMoPubNativeAd - onNativeLoad");
        }

        // resourceId is 0 when ao_native_theme is not defined as a style reference, and then the
        // default native-ad theme is used.
        TypedValue ao_native_theme = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.ao_native_theme, ao_native_theme, true);
        int ao_nativeAdTheme = ao_native_theme.resourceId;

        ContextThemeWrapper ctwContext;
        if (ao_nativeAdTheme == 0) {
            ctwContext = new ContextThemeWrapper(getContext(), R.style.AONativeAdDefaultTheme);
        }
        else {
            ctwContext = new ContextThemeWrapper(getContext(), ao_nativeAdTheme);
        }

        // The previous ad is released before the new one takes its place.
        if (this.nativeAd != null) {
            this.nativeAd.setMoPubNativeEventListener(null);
            this.nativeAd.destroy();
        }
        this.nativeAd = nativeAd;

        // Only one ad view is kept as a child; the previous one is removed before the new one is
        // added.
        if( adView != null ){
            removeView(adView);
        }
        // The view is created with this layout as parent and prepared before rendering. For a
        // myTarget ad, prepare is where the network tag is set. The event listener is attached so
        // that impressions and clicks route to onImpression and onClick.
        adView = this.nativeAd.getMoPubAdRenderer().createAdView(ctwContext, this);
        this.nativeAd.prepare(adView);
        this.nativeAd.renderAdView(adView);
        this.nativeAd.setMoPubNativeEventListener(this);

        addView(adView);

        loaded = true;
        loading = false;
        if (this.nativeAdListener != null) {
            // getAdNetwork reads the tag of the adView just installed.
            this.nativeAdListener.onNativeLoad(this, getAdNetwork());
        }
    }

    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
        if (Log.isLoggable("Advertiser", Log.WARN)) {
            Log.w("Advertiser", "OptimizedMoPubNativeAd - onNativeFail " + errorCode);
        }

        // loaded is left as it was, so after a failed refresh the previous ad stays shown and
        // isLoaded() still returns true.
        loading = false;
        if (nativeAdListener != null) {
            nativeAdListener.onNativeFail(errorCode);
        }

        // Если не удалось загрузить рекламу, то 
        // пытаемся загрузить её через некоторое время
        scheduleNextRefresh();
    }

    @Override
    public void onImpression(View view) {
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "OptimizedMoPubNativeAd - onImpression");
        }

        if (nativeAdListener != null) {
            nativeAdListener.onImpression(view, getAdNetwork());
        }

        // Each impression restarts the timer. With the default interval, and auto-refresh on, the
        // next request goes out 15 s after the impression.
        scheduleNextRefresh();
    }

    @Override
    public void onClick(View view) {
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "OptimizedMoPubNativeAd - onClick");
        }

        if (nativeAdListener != null) {
            nativeAdListener.onClick(view, getAdNetwork());
        }
    }

    // API

    /**
     * Объект для отслеживания событий нативной рекламы. Необязательный объект.
     * @param nativeAdListener
     */
    public void setNativeAdListener(NativeAdListener nativeAdListener) {
        this.nativeAdListener = nativeAdListener;
    }

    /**
     * @return возвращает текущую рекламную сеть
     */
    public AdNetwork getAdNetwork() {
        // Needs adView to be set, so it is only meaningful after the first onNativeLoad. Views
        // that no adapter tagged report MOPUB.
        AdNetwork network = (AdNetwork)adView.getTag();
        if (network == null) {
            network = AdNetwork.MOPUB;
        }

        return network;
    }

    // private methods

    private void initRefreshHandler() {
        // A no-argument Handler binds to the looper of the thread that constructs the view, so
        // refreshes run on that thread.
        handler = new Handler();
        refreshRunnable = new Runnable() {
            @Override 
            public void run() {
                if (Log.isLoggable("Advertiser", Log.DEBUG)) {
                    Log.d("Advertiser", "OptimizedMoPubNativeAd - Refresh!");
                }

                loading = true;
                if (moPubNative != null) {
                    moPubNative.makeRequest();
                }
            }
        };
    }

    private void scheduleNextRefresh() {
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "OptimizedMoPubNativeAd - scheduleNextRefresh");
        }

        // Removing before posting keeps at most one refresh pending. With auto-refresh off, this
        // just cancels.
        handler.removeCallbacks(refreshRunnable);

        if (autoRefreshEnabled) {
            handler.postDelayed(refreshRunnable, refreshInterval);
        }
    }

    private void cancelRefresh() {
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "OptimizedMoPubNativeAd - cancelRefresh");
        }

        // The null check lets cancelRefresh run safely before the handler exists.
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
        }
    }

    private void readStyledAttributes(Context context, AttributeSet attrs) {
        // Absent attributes give type 3 for both device classes and layout 0, meaning no custom
        // layout.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OptimizedMoPubNativeAd);
        phoneNativeAdType = a.getInt(R.styleable.OptimizedMoPubNativeAd_ao_phone_native_ad_type, 3);
        tabletNativeAdType = a.getInt(R.styleable.OptimizedMoPubNativeAd_ao_tablet_native_ad_type, 3);
        customLayoutId = a.getResourceId(R.styleable.OptimizedMoPubNativeAd_ao_native_layout_id, 0);
        a.recycle();
    }
}
