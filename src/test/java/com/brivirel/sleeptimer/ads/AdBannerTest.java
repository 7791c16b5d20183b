/*
 * Tests AdBanner on a plain activity. An enabled banner adds an optimized banner view at the
 * bottom of the content frame. Its quick and main requests both end in the network's no-fill,
 * which is detected through failure events in the FlurryAgent log. A disabled banner adds nothing.
 */
package com.brivirel.sleeptimer.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.TestApps;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.OptimizedBannerView;
import com.mopub.mobileads.QuickBannerView;
import com.mopub.optimizer.OptimizerConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {

    private Activity activity;
    private ViewGroup content;

    @Before
    public void setUp() throws Exception {
        TestApps.restart(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // android.R.id.content is the frame the banner is added to. A new banner is expected as
        // its last child.
        content = activity.findViewById(android.R.id.content);
    }

    private List<String> quickBannerFailures() {
        return failures("ADS_Quick_Banner_Loading_Total_Fail");
    }

    /**
     * Collects FlurryAgent log lines that contain the event name followed by a space. The space
     * stops a name from also matching a longer event name that begins with it.
     */
    private List<String> failures(String event) {
        List<String> failures = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            if (item.msg.contains(event + " ")) {
                failures.add(item.msg);
            }
        }
        return failures;
    }

    @Test
    public void anEnabledBannerSitsAtTheBottomAndANoFillLeavesItEmpty() throws Exception {
        // The phone key must be set before the banner is built, since the quick banner's ad unit
        // is expected to equal it.
        OptimizerConfig.getInstance().setQuickBannerPhoneKey("qb-phone");
        AdBanner banner = new AdBanner(activity, true);

        banner.show();
        OptimizedBannerView view = (OptimizedBannerView) content.getChildAt(content.getChildCount() - 1);
        // The quick banner sits in a private field, so it is read by reflection.
        QuickBannerView quick = (QuickBannerView) TestApps.getField(OptimizedBannerView.class, view, "quickBanner");
        assertEquals("qb-phone", quick.getAdViewController().getAdUnitId());
        // The quick banner's request is answered by the network's no-fill, before its time limit.
        ShadowLooper.idleMainLooper();

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(Gravity.BOTTOM, params.gravity);
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.banner_height), params.height);
        // A no-fill leaves the banner view in place but with no child views.
        assertEquals(0, view.getChildCount());
        assertEquals(1, quickBannerFailures().size());
        // Exactly one quick-banner failure is logged, and it carries the no-fill error code.
        assertTrue(quickBannerFailures().get(0).contains("error_code=" + MoPubErrorCode.NETWORK_NO_FILL.getErrorCode()));
        // The main banner's own request is answered too.
        assertEquals(1, failures("ADS_Banner_Loading_Total_Fail").size());

        // After disable, neither show nor resume puts an optimized banner view back as the last
        // child of content.
        banner.disable();
        banner.show();
        banner.resume();
        assertFalse(content.getChildAt(content.getChildCount() - 1) instanceof OptimizedBannerView);
    }

    @Test
    public void aBannerThatIsNotEnabledShowsNothing() {
        int before = content.getChildCount();

        new AdBanner(activity, false).show();

        assertEquals(before, content.getChildCount());
        // The before == 0 check avoids reading child -1 when the content frame started empty.
        assertTrue(before == 0 || !(content.getChildAt(before - 1) instanceof OptimizedBannerView));
    }
}
