// Stand-in for TimeSelector (org.feezu.liuli.timeselector): a date-time picker dialog.
package org.feezu.liuli.timeselector;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.feezu.liuli.timeselector.Utils.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A dialog with year, month, day (and in MODE.YMDHM hour and minute) wheels, limited to the
 * start and end times ("yyyy-MM-dd HH:mm") given. "确定" hands the chosen time to the
 * ResultHandler as "yyyy-MM-dd" in MODE.YMD, "yyyy-MM-dd HH:mm" in MODE.YMDHM.
 */
public class TimeSelector {

    public enum MODE { YMD, YMDHM }

    public interface ResultHandler {
        void handle(String time);
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE};

    private final Context context;
    private final ResultHandler handler;
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private final Calendar selected = Calendar.getInstance();
    private MODE mode = MODE.YMDHM;
    private boolean loop;
    private String title = "";
    private final int[] values = new int[FIELDS.length];
    private NumberPicker[] pickers;

    public TimeSelector(Context context, ResultHandler handler, String startDate, String endDate) {
        this.context = context;
        this.handler = handler;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            start.setTime(f.parse(startDate));
            end.setTime(f.parse(endDate));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setMode(MODE mode) {
        this.mode = mode;
    }

    /** Whether the wheels wrap around. */
    public void setIsLoop(boolean loop) {
        this.loop = loop;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Opens the dialog at the start time. */
    public void show() {
        // Built from a plain Dialog, NumberPicker wheels and Buttons; the library draws its own
        // wheel views and layout, so the look differs.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("取消");
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        Button ok = new Button(context);
        ok.setText("确定");
        bar.addView(cancel);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        bar.addView(ok);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        int count = mode == MODE.YMD ? 3 : 5;
        pickers = new NumberPicker[count];
        for (int i = 0; i < count; i++) {
            values[i] = start.get(FIELDS[i]);
            final int index = i;
            pickers[i] = new NumberPicker(context);
            pickers[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    values[index] = newVal;
                    refresh();
                }
            });
            wheels.addView(pickers[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        pickers[1].setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.valueOf(value + 1);
            }
        });
        root.addView(wheels);
        refresh();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.handle(DateUtil.format(selected.getTime(),
                        mode == MODE.YMD ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm"));
                dialog.dismiss();
            }
        });
        dialog.setContentView(root);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /** Builds the selected time from the wheels, kept between start and end, and sets each wheel's range. */
    private void refresh() {
        selected.clear();
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < FIELDS.length; i++) {
            int f = FIELDS[i];
            int lo = atStart ? start.get(f) : selected.getActualMinimum(f);
            int hi = atEnd ? end.get(f) : selected.getActualMaximum(f);
            int value = i < pickers.length ? Math.max(lo, Math.min(hi, values[i])) : lo;
            selected.set(f, value);
            atStart &= value == lo && lo == start.get(f);
            atEnd &= value == hi && hi == end.get(f);
            if (i < pickers.length) {
                values[i] = value;
                pickers[i].setMinValue(0);
                pickers[i].setMaxValue(hi);
                pickers[i].setMinValue(lo);
                pickers[i].setValue(value);
                pickers[i].setWrapSelectorWheel(loop);
            }
        }
    }
}
