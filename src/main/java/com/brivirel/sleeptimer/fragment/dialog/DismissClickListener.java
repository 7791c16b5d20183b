/*
 * Click handler that dismisses the Dialog of the RewardedDialogFragment it was built for; the
 * private constructor leaves the static create method as the only way to get one.
 */
package com.brivirel.sleeptimer.fragment.dialog;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {

    private final RewardedDialogFragment fragment;

    private DismissClickListener(RewardedDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(RewardedDialogFragment fragment) {
        return new DismissClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        // getDialog() is read at click time, so the fragment must still hold its dialog when the
        // click arrives.
        fragment.getDialog().dismiss();
    }
}
