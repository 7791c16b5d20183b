/*
 * Pager adapter that shows the cover images of the current timer's sounds, read fresh from
 * SleepTimerController on each call. The page count is the cover count times 1000, and
 * getRealPosition maps a page back to a cover with a modulo, so the pager appears to loop. With no
 * timer or no sounds, one placeholder cover stands in.
 */
package com.brivirel.sleeptimer.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.data.ImagePreloader;
import com.brivirel.sleeptimer.data.Playlist;
import com.brivirel.sleeptimer.data.TimerEntry;
import com.brivirel.sleeptimer.manager.SleepTimerController;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The night stand's covers: the images of the current mix's sounds, repeated so the pager loops.
 * The page count is an even multiple of the cover count, so the middle page is cover 0.
 */
public class CoverPagerAdapter extends PagerAdapter {
    /**
     * Multiplies the cover count to give the page count, and it is even: with 3 covers the 3000
     * pages put cover 0 on the middle page, 1500.
     */
    private static final int LOOPS = 1000;

    private final Context context;

    public CoverPagerAdapter(Context context) {
        this.context = context;
    }

    private List<TimerEntry> covers() {
        Playlist timer = SleepTimerController.getInstance().getCurrentTimer();
        // Read from the controller on every call, so the pages follow the current timer without
        // being told about changes.
        return timer == null ? null : timer.getSounds();
    }

    /**
     * @return the number of covers; a mix with no sound still shows the placeholder cover
     */
    private int getRealCount() {
        List<TimerEntry> covers = covers();
        // Never returns 0, which keeps the modulo in getRealPosition from dividing by zero.
        return covers == null || covers.isEmpty() ? 1 : covers.size();
    }

    public int getRealPosition(int position) {
        // For example, with 3 covers page 1501 gives cover 1.
        return position % getRealCount();
    }

    @Override
    public int getCount() {
        return getRealCount() * LOOPS;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        List<TimerEntry> covers = covers();
        // Same empty check as getRealCount, so every page falls to the placeholder when there are
        // no covers.
        if (covers == null || covers.isEmpty()) {
            image.setImageResource(R.drawable.player_stub);
        } else {
            Glide.with(context)
                    .load(ImagePreloader.pickImageUrl(covers.get(getRealPosition(position)).getSound()))
                    .placeholder(R.drawable.player_stub)
                    .error(R.drawable.player_stub)
                    .into(image);
        }
        // The view itself is added and returned as the page key, which isViewFromObject then
        // compares by identity.
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Every page is made again when the mix changes.
     */
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
        // the covers of a new mix are loaded.
        return POSITION_NONE;
    }
}
