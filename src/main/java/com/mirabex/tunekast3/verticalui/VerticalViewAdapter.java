/*
 * Wraps the list of lines in an ArrayAdapter but skips its inflation. getView always asks the
 * line's block for the view and refills it, ignoring convertView. getCount and getItem swap in the
 * error line only when the real list is empty and an error line was given. The paused and
 * changedWhilePaused flags work as a pair: while paused, notifyDataSetChanged only records a
 * change, and resume delivers a single notification for all of them.
 */
package com.mirabex.tunekast3.verticalui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * Lists the vertical UI's lines. Each line's block gives the line's own view and fills it. With no
 * lines at all the list shows the error fake line. While paused, content changes are held back
 * and shown on resume.
 */
public class VerticalViewAdapter extends ArrayAdapter<BlockLine> {
    private VerticalViewFactory factory;
    private BlockLine errorFakeLine;
    private ListView listView;
    private boolean paused;
    private boolean changedWhilePaused;

    public VerticalViewAdapter(Context context, int resource, List<BlockLine> lines, VerticalViewFactory factory,
                               BlockLine errorFakeLine, ListView listView) {
        super(context, resource, lines);
        this.factory = factory;
        this.errorFakeLine = errorFakeLine;
        this.listView = listView;
    }

    /**
     * Drawing caches keep stale bitmaps of rows whose images load later, so they are turned off
     * for the whole row.
     */
    public static void disableDrawingCaches(View view) {
        view.setDrawingCacheEnabled(false);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                disableDrawingCaches(group.getChildAt(i));
            }
        }
    }

    /**
     * Checks the wrapped list through super, because this class's own getCount would already count
     * the error line.
     */
    private boolean showsErrorLine() {
        return super.getCount() == 0 && errorFakeLine != null;
    }

    @Override
    public int getCount() {
        return showsErrorLine() ? 1 : super.getCount();
    }

    @Override
    public BlockLine getItem(int position) {
        // In the error case the list sees a single row, so the position is always 0.
        return showsErrorLine() ? errorFakeLine : super.getItem(position);
    }

    /**
     * Rows are never recycled: every line keeps its own view.
     */
    @Override
    public int getItemViewType(int position) {
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BlockLine line = getItem(position);
        // convertView is never used, and the block returns the same view for the same line on
        // every call.
        VerticalItemView view = line.getBlock().getView(factory, line);
        line.getBlock().setupView(line, view);
        // Runs after setupView, so any children that setup added are covered too.
        disableDrawingCaches(view);
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        if (paused) {
            changedWhilePaused = true;
        } else {
            super.notifyDataSetChanged();
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        if (changedWhilePaused) {
            changedWhilePaused = false;
            super.notifyDataSetChanged();
        }
    }
}
