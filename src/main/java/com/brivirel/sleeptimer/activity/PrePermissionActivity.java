/*
 * Explains why location access is wanted before asking for it, then requests coarse location and
 * hands the outcome to the caller as the activity result. onCreate fills both texts and pauses ads
 * through AdManager, and onDestroy resumes them, so ads stay paused for as long as the screen
 * exists. Pressing OK records in preferences that this screen was shown and sends the system
 * request. The answer sets RESULT_OK or RESULT_CANCELED, and the activity then finishes.
 */
package com.brivirel.sleeptimer.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivirel.sleeptimer.util.AppPreferences;
import com.brivirel.sleeptimer.util.PermissionUtils;
import com.brivirel.sleeptimer.ads.AdManager;
import com.brivirel.relaxing.sounds.sleep.timer.R;

public class PrePermissionActivity extends BaseActivity {

    @Bind(R.id.text1)
    public TextView text1;

    @Bind(R.id.text2)
    public TextView text2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.brivirel.relaxing.sounds.sleep.timer.R.layout.activity_prepermission);
        ButterKnife.bind(this);
        showPermissionText();
        linkPrivacyPolicy();
        AdManager.getInstance().pauseAds();
    }

    @Override
    protected void onDestroy() {
        AdManager.getInstance().resumeAds();
        super.onDestroy();
    }

    private void linkPrivacyPolicy() {
        // Setting the text as EDITABLE is what lets getText return an Editable whose spans can be
        // swapped below.
        text2.setText(Html.fromHtml(getString(com.brivirel.relaxing.sounds.sleep.timer.R.string.location_permission_text2)), TextView.BufferType.EDITABLE);

        // Replace every link with an underlined span pointing to the privacy policy
        CharSequence text = text2.getText();
        if (text != null && (text instanceof Editable)) {
            Editable editableText = (Editable) text;
            URLSpan[] spans = editableText.getSpans(0, editableText.length(), URLSpan.class);
            if (spans != null) {
                for (URLSpan span : spans) {
                    // Each replacement keeps the old span's start and end, so the linked words
                    // stay the same while their target changes.
                    int start = editableText.getSpanStart(span);
                    int end = editableText.getSpanEnd(span);
                    editableText.removeSpan(span);
                    editableText.setSpan(new CustomUrlSpan("http://www.vendor.example/privacy_policy.html"), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                text2.setText(text);
            }
        }

        // Without LinkMovementMethod the spans would be drawn, but tapping them would not follow
        // the link.
        text2.setMovementMethod(LinkMovementMethod.getInstance());
        text2.setLinksClickable(true);
    }

    private void showPermissionText() {
        // The app name is substituted into the string before the HTML is parsed.
        Spanned message = Html.fromHtml(getString(
                com.brivirel.relaxing.sounds.sleep.timer.R.string.location_permission_text1,
                getString(com.brivirel.relaxing.sounds.sleep.timer.R.string.app_name))
        );
        text1.setText(message);
    }

    @Keep
    @OnClick(com.brivirel.relaxing.sounds.sleep.timer.R.id.okBtn)
    public void onOkButtonClicked() {
        // The shown flag is saved before the request, so it stays set even when the request is
        // then denied.
        AppPreferences.getInstance().setLocationPrepermissionShown(true);
        ActivityCompat.requestPermissions(
                this,
                new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
                100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every request code is handled alike: the grant check picks the result, and the activity
        // finishes either way.
        if (PermissionUtils.isGrantResult(grantResults)) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored; the screen closes only after the permission request
    }

    @SuppressLint("ParcelCreator")
    public static class CustomUrlSpan extends URLSpan {
        public CustomUrlSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            // Only underlining is applied; the base link styling is not called, so the link colour
            // is not set and the text keeps its normal colour.
            paint.setUnderlineText(true);
        }
    }

}
