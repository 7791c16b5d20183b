/*
 * Tests the help screen. Choosing Help from the main menu starts HelpActivity, which opens on a
 * banner wall tab beside a help page. The help page loads a bundled HTML page, falling back to
 * English for other languages. Its links open outside the page as mail choosers or view intents.
 * Tests that change the default locale rely on tearDown to restore it.
 */
package com.brivirel.sleeptimer.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.brivirel.helpmorelib.badge.customview.BadgeView;
import com.brivirel.helpmorelib.bannerwall.BannerWallFragment;
import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.App;
import com.brivirel.sleeptimer.TestApps;
import com.brivirel.sleeptimer.activity.HelpActivity;
import com.brivirel.sleeptimer.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The help screen: Menu → Help, its banner wall and help tabs, the bundled page and its links.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpScreenTest {

    private App app;
    /**
     * The JVM default locale is saved at construction and restored after each test, because
     * setDefault affects every later test in the process.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        TestApps.restart(app);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private HelpMoreFragment openHelp() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The looper is idled before the fragment lookup so the activity's fragments are attached.
        return (HelpMoreFragment) activity.getSupportFragmentManager().findFragmentById(R.id.help_more);
    }

    private static Fragment page(HelpMoreFragment help, int position) {
        // "android:switcher:" + pager id + ":" + position is the tag FragmentPagerAdapter gives
        // its pages, so this finds the fragment at that position.
        return help.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + help.mViewPager.getId() + ":" + position);
    }

    private static ShadowWebView helpPage(HelpMoreFragment help) {
        // Selecting tab 0 and idling makes sure the help page's fragment and its WebView exist
        // before they are read.
        help.mViewPager.setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        View view = page(help, 0).getView();
        return shadowOf((WebView) view.findViewById(com.brivirel.helpmorelib.R.id.web_view));
    }

    @Test
    public void menuHelpOpensTheHelpScreenOnTheBannerWallThenTheBundledPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainFragment fragment = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        Screens.chooseFromMenu(fragment, R.id.action_help);
        // Robolectric only records the started intent, so HelpActivity is then built separately by
        // openHelp.
        assertEquals(HelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        HelpMoreFragment help = openHelp();
        // The screen opens on item 1, the banner wall, with two tabs in all.
        assertEquals(1, help.mViewPager.getCurrentItem());
        assertTrue(page(help, 1) instanceof BannerWallFragment);
        assertEquals(2, help.mTabLayout.getTabCount());

        ShadowWebView web = helpPage(help);
        // The page is loaded as a string, with a base URL in the bundled assets' help folder, so
        // its relative links resolve there.
        assertEquals("file:///android_asset/help/", web.getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("Sleep timer"));
    }

    @Test
    public void aLanguageWithoutItsOwnPageGetsTheEnglishOne() throws Exception {
        // German has no page of its own, so the English text must be loaded.
        Locale.setDefault(Locale.GERMAN);

        ShadowWebView web = helpPage(openHelp());

        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("Sleep timer"));
    }

    @Test
    public void mailLinkOpensAChooserWithTheAddressesSubjectAndDeviceInfo() throws Exception {
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        // A matching activity is registered for the mail send intent, so the link's handling has
        // an app to offer.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("message/rfc822"), mailApp);
        HelpMoreFragment help = openHelp();
        ShadowWebView web = helpPage(help);
        FragmentActivity activity = help.getActivity();
        // Takes the first mailto href in the loaded page.
        Matcher link = Pattern.compile("href=\"(mailto:[^\"]+)\"").matcher(web.getLastLoadDataWithBaseURL().data);
        assertTrue(link.find());

        // The page's own link, as a tap on it reaches the page's client.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(null, link.group(1)));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent is wrapped in the chooser's EXTRA_INTENT, with the page link's address
        // as the recipient.
        assertArrayEquals(new String[]{"help@sleepsounds.example"},
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL));

        // A mailto URI's query is split into the CC list and the subject, and the body gets the
        // device information.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(null,
                "mailto:help@example.com?cc=team@example.com&subject=Question"));

        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"help@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[]{"team@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
        assertEquals("Question", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Android version"));
    }

    @Test
    public void storeAndPhoneLinksOpenOutsideThePage() throws Exception {
        HelpMoreFragment help = openHelp();
        ShadowWebView web = helpPage(help);
        Activity activity = help.getActivity();
        // Store, phone and web links all leave the page as ACTION_VIEW with the link itself as
        // data.
        String[] links = {"market://details?id=app", "samsungapps://ProductDetail/app", "tel:123", "https://example.com/rain"};

        for (String link : links) {
            // The link is the assertion message, so a failure names which scheme went wrong.
            assertTrue(link, web.getWebViewClient().shouldOverrideUrlLoading(null, link));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(link, intent.getDataString());
        }
    }

    @Test
    public void badgeShowsOnItsTargetInTheTargetsPlace() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        View target = new View(activity);
        target.setId(42);
        parent.addView(target);

        // The badge is built for a target already inside a parent.
        BadgeView badge = new BadgeView(activity, null, android.R.attr.textViewStyle, target);
        badge.show(false);

        // The badge's container takes the target's place: it carries the target's id 42 and sits
        // at the target's old index 0.
        assertEquals(42, badge.getContainer().getId());
        assertEquals(badge.getContainer(), parent.getChildAt(0));
        assertNotNull(parent.findViewById(42));
        assertEquals(View.VISIBLE, badge.getVisibility());
        // With no text set, the shown badge reads "!".
        assertEquals("!", badge.getText().toString());

        badge.setBadgeBackgroundColor(Color.BLUE);
        // The background is a ShapeDrawable, and the new color is applied to its paint.
        assertEquals(Color.BLUE, ((ShapeDrawable) badge.getBackground()).getPaint().getColor());
    }
}
