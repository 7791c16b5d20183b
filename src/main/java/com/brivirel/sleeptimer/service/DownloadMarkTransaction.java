/*
 * Wraps one Sound in a Realm transaction that sets its downloaded flag; passing it to
 * executeTransaction makes the change inside a write, which Realm requires for managed objects.
 */
package com.brivirel.sleeptimer.service;

import com.brivirel.sleeptimer.data.Sound;

import io.realm.Realm;

final class DownloadMarkTransaction implements Realm.Transaction {

    private final Sound download;

    private DownloadMarkTransaction(Sound download) {
        this.download = download;
    }

    public static Realm.Transaction forDownload(Sound sound) {
        return new DownloadMarkTransaction(sound);
    }

    @Override
    public void execute(Realm realm) {
        download.setDownloaded(true);
    }
}
