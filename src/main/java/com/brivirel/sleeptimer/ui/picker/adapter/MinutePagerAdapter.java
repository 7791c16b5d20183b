/*
 * Builds a fixed ascending list of durations in minutes and serves each as a pager page showing
 * hours and zero-padded minutes. Pages are inflated on demand and returned as their own keys, so
 * isViewFromObject is an identity check. MinuteValue splits a minute total into whole hours and
 * the remaining minutes and formats both.
 */
package com.brivirel.sleeptimer.ui.picker.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivirel.relaxing.sounds.sleep.timer.R;

import java.util.ArrayList;

public class MinutePagerAdapter extends PagerAdapter {

    private ArrayList<MinuteValue> minutes;
    private Context context;

    public MinutePagerAdapter(Context context) {
        minutes = new ArrayList<>(60);
        this.context = context;

        // Fills 55 entries: every minute from 1 to 29, every five minutes from 30 to 85, then
        // every half hour from 90 to 480; each loop continues from where the previous one left the
        // counter.
        int i = 1;
        while (i < 30) {
            minutes.add(new MinuteValue(i));
            i++;
        }
        while (i < 90) {
            minutes.add(new MinuteValue(i));
            i += 5;
        }
        while (i <= 480) {
            minutes.add(new MinuteValue(i));
            i += 30;
        }
    }

    public MinuteValue getMinuteValue(int pos) {
        // A pos outside the list makes ArrayList.get throw; the zero value is returned only when
        // the list is empty.
        if (minutes != null && minutes.size() > 0) {
            return minutes.get(pos);
        }
        return new MinuteValue(0);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching, then added to the container explicitly so destroyItem can
        // remove the same view.
        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.vp_item, container, false);

        TextView vpHour = (TextView) view.findViewById(R.id.vpHour);
        TextView vpMinute = (TextView) view.findViewById(R.id.vpMinute);
        TextView vpSemicolon = (TextView) view.findViewById(R.id.vpSemicolon);

        MinuteValue mv = getMinuteValue(position);

        vpHour.setText(mv.getHourText());
        vpMinute.setText(mv.getMinuteText());

        // Under an hour only the minute text shows, so 45 reads 45 while 95 reads 1 and 35 with
        // the separator between.
        if (mv.hour > 0) {
            vpHour.setVisibility(View.VISIBLE);
            vpSemicolon.setVisibility(View.VISIBLE);
        } else {
            vpHour.setVisibility(View.GONE);
            vpSemicolon.setVisibility(View.GONE);
        }

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return minutes != null ? minutes.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int pos) {
        return getMinuteValue(pos).toString();
    }

    public static class MinuteValue {
        public final int totalMinutes;
        public final int minute;
        public final int hour;

        /**
         * For 95, minute is 35 and hour is 1, so toString yields 1:35; for 5 it yields 05.
         */
        public MinuteValue(int tm) {
            totalMinutes = tm;
            minute = totalMinutes % 60;
            hour = totalMinutes / 60;
        }

        public String getHourText() {
            return String.format("%01d", hour);
        }

        public String getMinuteText() {
            return String.format("%02d", minute);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            if (hour > 0) {
                sb.append(getHourText()).append(":");
            }
            sb.append(getMinuteText());
            return sb.toString();
        }
    }
}
