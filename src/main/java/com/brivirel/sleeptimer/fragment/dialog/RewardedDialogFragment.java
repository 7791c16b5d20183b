/*
 * Dialog shown while the activity's RewardedManager loads a rewarded video. It subscribes to
 * RewardedManager in onCreate and unsubscribes in onDestroy. Of the RewardedManager callbacks,
 * only load success and load failure act. Those two use dismissAllowingStateLoss, so a callback
 * that arrives after the activity has saved its state still closes the dialog instead of throwing.
 * On destroy, an interstitial auction that has not completed leads to AdManager.cancelAd().
 */
package com.brivirel.sleeptimer.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivirel.ads.advertiser.amvsinter.InterstitialManager;
import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.ads.AdManager;
import com.brivirel.sleeptimer.ads.RewardedManager;
import com.mopub.mobileads.MoPubErrorCode;

/**
 * onCreate and onDestroy call AdManager as a pair, so each instance reports one shown and one
 * closed event. The dialog closes itself once the video's load has ended, loaded or failed.
 */
public class RewardedDialogFragment extends DialogFragment implements RewardedManager.Listener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdManager.getInstance().onDialogShown();
        RewardedManager.from(getActivity()).addListener(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        getDialog().setTitle("");
        getDialog().getWindow().requestFeature(1);
        final View root = inflater.inflate(R.layout.dialog_rewarded, container, false);
        // The Hide button lets the user close the dialog before loading ends. That removes the
        // fragment through the normal dismiss path.
        root.findViewById(R.id.btnHide).setOnClickListener(DismissClickListener.create(this));

        return root;
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onLoadSuccess() {
        dismissAllowingStateLoss();
    }

    @Override
    public void onLoadFailed(MoPubErrorCode errorCode) {
        dismissAllowingStateLoss();
    }

    @Override
    public void onShowStart() {
    }

    @Override
    public void onPlaybackError(MoPubErrorCode errorCode) {
    }

    @Override
    public void onClosed() {
    }

    @Override
    public void onRewarded() {
    }

    @Override
    public void onDestroy() {
        // Unsubscribing comes first, so RewardedManager stops calling into this fragment before it
        // is torn down. getActivity() is still set at this point because super.onDestroy() has not
        // run yet.
        RewardedManager.from(getActivity()).removeListener(this);
        AdManager.getInstance().onDialogClosed();

        // cancelAd() is called only while InterstitialManager reports the auction unfinished. A
        // completed auction is left alone.
        if (!InterstitialManager.getInstance().isAuctionCompleted()) {
            AdManager.getInstance().cancelAd();
        }
        super.onDestroy();
    }
}
