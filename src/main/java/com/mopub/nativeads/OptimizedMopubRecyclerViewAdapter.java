/*
 * A RecyclerView adapter that inserts MoPub native ads into another adapter's rows. The renderers
 * come from init: it picks a layout from a custom layout id or an ad type, builds one ViewBinder,
 * registers the AdMob renderers through reflection when those classes are present, and always
 * registers the static renderer. createAdViewHolder wraps the context in the native-ad theme
 * before the superclass creates each ad view holder.
 */
package com.mopub.nativeads;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;

import com.brivirel.ads.advertiser.nativead.R;

import java.lang.reflect.Constructor;

public class OptimizedMopubRecyclerViewAdapter extends ExtendedMoPubRecyclerAdapter {

    /**
     * Default type 3 maps to tablet_item_big_ad in init().
     */
    private int adType = 3;
    private int customLayoutId;

    /**
     * Constructor
     * @param activity activity
     * @param adapter adapter
     */
    public OptimizedMopubRecyclerViewAdapter(Activity activity, RecyclerView.Adapter adapter) {
        super(activity, adapter);
    }

    /**
     * Constructor
     * @param activity activity
     * @param adapter adapter
     */
    public OptimizedMopubRecyclerViewAdapter(Activity activity, RecyclerView.Adapter adapter, MoPubNativeAdPositioning.MoPubClientPositioning positioning) {
        super(activity, adapter, positioning);
    }

    /**
     * Constructor
     * @param activity activity
     * @param adapter adapter
     */
    public OptimizedMopubRecyclerViewAdapter(Activity activity, RecyclerView.Adapter adapter, MoPubNativeAdPositioning.MoPubServerPositioning positioning) {
        super(activity, adapter, positioning);
    }

    /**
     *
     * @param context context
     * @param phoneType native ad type for phones
     * @param tabletType native ad type for tablets
     */
    public void init (Context context, int phoneType, int tabletType) {
        boolean isTablet = context.getResources().getBoolean(R.bool.is_tablet);
        // The type is fixed once by device class. A custom layout set earlier still wins, since
        // customLayoutId is left as it is.
        adType = isTablet ? tabletType : phoneType;
        init();
    }

    public void init (Context context, int layout) {
        boolean isTablet = context.getResources().getBoolean(R.bool.is_tablet);
        // A positive layout id overrides adType in init(); 0 or a negative id falls back to the
        // type switch.
        customLayoutId = layout;
        init();

    }

    /**
     * Can be called directly with the current fields: with no setup, type 3 gives
     * tablet_item_big_ad. Each call builds a new ViewBinder and registers the renderers again.
     * Unlike OptimizedMoPubNativeAd, case 0 maps here to phone_item_big_ad_port, and no Flurry
     * renderer is registered.
     */
    public void init() {
        int layoutId = R.layout.phone_item_big_ad_port;
        if(customLayoutId > 0){
            layoutId = customLayoutId;
        } else {
            switch (adType) {
                case 0:
                    layoutId = R.layout.phone_item_big_ad_port;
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

        // The view ids and extras keys are the same ones OptimizedMoPubNativeAd binds, so the same
        // layouts and MyTargetStaticNativeAd extras work in both.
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


        // An absent class only skips this renderer; errors are logged only when the "Advertiser"
        // tag allows ERROR.
        try {
            Class clazz = Class.forName("com.mopub.nativeads.AdMobInstallMopubRenderer");
            Constructor constructor = clazz.getConstructor(ViewBinder.class);
            MoPubAdRenderer adMobContentRenderer = (MoPubAdRenderer)constructor.newInstance(viewBinder);
            registerAdRenderer(adMobContentRenderer);
        } catch (Exception ex) {
            if(Log.isLoggable("Advertiser", Log.ERROR)) {
                Log.e("Advertiser", ex.getMessage(), ex);
            }
        }

        try {
            Class clazz = Class.forName("com.mopub.nativeads.AdMobContentMopubRenderer");
            Constructor constructor = clazz.getConstructor(ViewBinder.class);
            MoPubAdRenderer adMobContentRenderer = (MoPubAdRenderer)constructor.newInstance(viewBinder);
            registerAdRenderer(adMobContentRenderer);
        } catch (Exception ex) {
            if(Log.isLoggable("Advertiser", Log.ERROR)) {
                Log.e("Advertiser", ex.getMessage(), ex);
            }
        }

        // The static renderer is always registered, whether or not the optional renderers loaded.
        MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        registerAdRenderer(moPubStaticNativeAdRenderer);
    }

    @Override
    protected RecyclerView.ViewHolder createAdViewHolder(Context context, MoPubAdRenderer adRenderer, ViewGroup parent) {
        TypedValue ao_native_theme = new TypedValue();

        // Uses the same theme lookup as OptimizedMoPubNativeAd.onNativeLoad. A resourceId of 0
        // means the attribute is not set as a style, so the default theme is used.
        context.getTheme().resolveAttribute(R.attr.ao_native_theme, ao_native_theme, true);

        int ao_nativeAdTheme = ao_native_theme.resourceId;

        ContextThemeWrapper ctwContext;

        if (ao_nativeAdTheme == 0) {
            ctwContext = new ContextThemeWrapper(context, R.style.AONativeAdDefaultTheme);
        }
        else {
            ctwContext = new ContextThemeWrapper(context, ao_nativeAdTheme);
        }

        // Only ad views are built with the themed context; the wrapped adapter's rows keep the
        // original context.
        return super.createAdViewHolder(ctwContext, adRenderer, parent);
    }

}
