package com.brivirel.sleeptimer.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.brivirel.sleeptimer.manager.PlaybackController;
import com.brivirel.sleeptimer.service.DownloadOGGService;

/**
 * Receives download status results for one store row and applies them on the UI thread.
 */
class BaseStoreFragment$1 extends ResultReceiver {

    final BaseStoreFragment.StoreSoundViewHolder holder;
    final boolean flag;
    final BaseStoreFragment fragment;

    BaseStoreFragment$1(BaseStoreFragment baseStoreFragment, Handler handler, BaseStoreFragment.StoreSoundViewHolder holder, boolean flag) {
        super(handler);
        this.fragment = baseStoreFragment;
        this.holder = holder;
        this.flag = flag;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Only this result code carries a status bundle; other codes are ignored.
        if(resultCode == 32123) {
            timber.log.Timber.d("RESULT_STATUS " + resultData.toString());
            // Skipped when the fragment is detached, so late results are dropped.
            if(fragment.getActivity() != null)
                fragment.getActivity().runOnUiThread(StoreSoundRunnable.create(this, resultData, holder, flag));
        }
    }

    // Shows the reported download status and starts playback once the download is complete.
    static void applyStatus(BaseStoreFragment$1 receiver, Bundle bundle, BaseStoreFragment.StoreSoundViewHolder holder, boolean autoPlay) {
        // A missing status reads as 0.
        int status = bundle.getInt("extra_status", 0);
        BaseStoreFragment.updateDownloadStatus(receiver.fragment, holder, status);
        // Playback starts only if the download completed, auto-play was requested and the sound
        // reports itself downloaded.
        if (status == DownloadOGGService.STATUS_DONE && autoPlay && holder.sound.isDownloaded()) {
            PlaybackController.getInstance().play(holder.sound);
            holder.playPauseBtn.setChecked(true);
        }
    }
}
