/*
 * Inflates a floating log panel whose ListView is backed by a LogAdapter of coloured LogEntry
 * rows, plus a title bar and an optional fixed text strip. The constructor builds the views, logs
 * one startup line, then posts a task to the app handler that shows and slides in the root.
 * Callers add or trim lines through appendLog and trimLines, which change the adapter's
 * copy-on-write list and then call notifyDataSetChanged. That call touches the ListView, so it
 * belongs on the UI thread. resize and setFixedText change layout params in place and then request
 * a new layout.
 */
package app.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welririx.App;
import com.welririx.abtest.sdk.R;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogWindow {

    public ListView logList;
    public ImageView bgImage;
    public View closeButton;
    public TextView fixedText;
    public ViewGroup titleLayout;
    public TextView titleText;
    private View rootView = null;
    LogAdapter adapter = null;

    public LogWindow() {

        initViews();

    }

    private void initViews() {
        // With a null parent the inflated root has no layout params until it is attached, so
        // resize, which writes into rootView.getLayoutParams(), needs the view to be attached
        // first.
        rootView = LayoutInflater.from(App.getContext()).inflate(R.layout.float_log_window, null);
        logList = (ListView) rootView.findViewById(R.id.rv);
        bgImage = (ImageView) rootView.findViewById(R.id.ivBg);
        closeButton = rootView.findViewById(R.id.close_iv);
        fixedText = (TextView) rootView.findViewById(R.id.fixedTv);

        adapter = new LogAdapter(App.getContext());
        logList.setAdapter(adapter);

        titleText = (TextView) rootView.findViewById(R.id.title_tv);
        titleLayout = (ViewGroup) rootView.findViewById(R.id.title_layout);

        appendLog("[" + TimeFormatter.format(new Date()) + "]系统已启动", "i");

        // Posting runs the show-and-slide step on the handler's thread after the constructor has
        // returned, so the caller can attach rootView first.
        App.getHandler().post(new Runnable() {
            @Override
            public void run() {
                rootView.setVisibility(View.VISIBLE);
                ViewUtils.slideIn(rootView, 20);
            }
        });
    }


    /**
     * Matches level letters case-insensitively. Any other value, including null, returns -1, which
     * as an ARGB int is opaque white.
     */
    private static int colorForLevel(String level) {
        String color;
        if ("d".equalsIgnoreCase(level)) {
            color = "#0696ba";
        } else if ("i".equalsIgnoreCase(level)) {
            color = "#25d802";
        } else if ("w".equalsIgnoreCase(level)) {
            color = "#d0ce0d";
        } else if ("e".equalsIgnoreCase(level)) {
            color = "#e5202a";
        } else {
            return -1;
        }
        return Color.parseColor(color);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Drops the oldest lines. With 10 entries, lines=3 removes index 0 three times and leaves 7.
     * Both lines=10 and a negative value clear the whole list. An empty list triggers no refresh.
     */
    public void trimLines(int lines) {
        if (adapter.entries != null && !adapter.entries.isEmpty()) {
            if (lines >= 0 && lines < adapter.entries.size()) {
                for (int i = 0; i < lines; i++) {
                    adapter.entries.remove(0);
                }
            } else {
                adapter.entries.clear();
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * ts becomes the adapter's fallback size, so it only affects entries whose own textSize is 8
     * or less. The list gets the window height minus the title's measured height: w=300, h=400
     * with a 40px title gives a 300x360 list. Before the title has been measured its height reads
     * 0, so the list takes the full 400.
     */
    public void resize(int w, int h, int ts) {
        adapter.setTextSize(ts);
        ViewGroup.LayoutParams lp = rootView.getLayoutParams();
        lp.width = w;
        lp.height = h;
        lp = logList.getLayoutParams();
        lp.height = h - titleText.getMeasuredHeight();
        lp.width = w;
        rootView.requestLayout();
    }

    public void appendLog(String log, String level) {
        adapter.addEntry(level, log);
        adapter.notifyDataSetChanged();
    }

    /**
     * size is the strip's height in pixels and textSize is in sp. A colour string that
     * Color.parseColor rejects is ignored, and the previous colour stays.
     */
    public void setFixedText(boolean on, int size ,int textSize,String textColor,String bgColor) {
        if (fixedText == null) {
            return;
        }
        ViewGroup.LayoutParams lp = fixedText.getLayoutParams();
        lp.height = size;
        fixedText.setVisibility(on ? View.VISIBLE : View.GONE);
        fixedText.setTextSize(textSize);
        try {
            fixedText.setTextColor(Color.parseColor(textColor));
        } catch (Exception e2) {
        }
        try {
            fixedText.setBackgroundColor(Color.parseColor(bgColor));
        } catch (Exception e2) {
        }
        rootView.requestLayout();
    }

    public void onShow() {
    }

    public void onHide() {
    }

    /**
     * Setting stackFromBottom to the value it already has changes nothing, so it is cleared first
     * and then set again to force the list to re-anchor at its last row.
     */
    public void scrollToBottom() {
        if (logList.isStackFromBottom()) {
            logList.setStackFromBottom(false);
        }
        logList.setStackFromBottom(true);
    }

    /**
     * textSize stays 0 for rows added by addEntry, so getView falls back to the adapter's size for
     * them.
     */
    public static class LogEntry {
        public String text;
        public int color;
        public int textSize;

        @Override
        public String toString() {
            return this.text;
        }
    }

    public static class LogAdapter extends BaseAdapter {

        private Context context;
        /**
         * Copy-on-write lets appends and removals happen while getView reads by index without a
         * ConcurrentModificationException, but every remove(0) in trimLines copies the whole
         * backing array.
         */
        List<LogEntry> entries = new CopyOnWriteArrayList<>();
        public int textSize = 12;

        public LogAdapter(Context context) {
            this.context = context;
        }

        public int getCount() {
            return this.entries.size();
        }

        public Object getItem(int position) {
            return this.getEntry(position);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        /**
         * Recycled views bring back their ViewHolder through the tag. A fresh TextView gets its
         * holder attached at the end.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                convertView = new TextView(context);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView;
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            LogEntry entry = this.getEntry(position);
            // getEntry returns null for a position that is no longer in range, for example after a
            // concurrent trim, and the view is then returned unchanged.
            if (entry == null) {
                return convertView;
            }

            // entries without their own usable size fall back to the adapter-wide size
            holder.textView.setTextSize(entry.textSize > 8 ? entry.textSize : this.textSize);
            holder.textView.setTextColor(entry.color);
            holder.textView.setText(entry.text);

            convertView.setTag(holder);

            return convertView;

        }

        public void setTextSize(int textSize) {
            this.textSize = textSize;
        }

        public void addEntry(String level, String text) {
            LogEntry entry = new LogEntry();
            entry.color = colorForLevel(level);
            entry.text = text;
            this.entries.add(entry);
        }

        /**
         * A colour that cannot be parsed leaves -1, which is white. A textSize of 8 or less falls
         * back to the adapter size at display time.
         */
        public void addColoredEntry(String text, String color, int textSize) {

            LogEntry entry = new LogEntry();

            int c = -1;
            try {
                c = Color.parseColor(color);
            } catch (Exception e) {
            }

            entry.color = c;
            entry.textSize = textSize;
            entry.text = text;
            this.entries.add(entry);

        }

        public LogEntry getEntry(int pos) {
            if (pos < 0) {
                return null;
            }
            if (pos >= this.entries.size()) {
                return null;
            }
            return this.entries.get(pos);
        }

    }

    public static class ViewHolder {
        public TextView textView;
    }

}
