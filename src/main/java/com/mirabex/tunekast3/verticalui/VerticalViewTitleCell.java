/*
 * BlockItem.setupTitle casts a line's view to this class and fills the two children that
 * initialize finds. clearBlockData empties both and leaves the image view's visibility as
 * setupTitle last set it.
 */
package com.mirabex.tunekast3.verticalui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirabex.tunekast3.R;

/**
 * A block's title line: its title text and an optional title image.
 */
public class VerticalViewTitleCell extends VerticalItemView {
    private TextView titleTextView;
    private ImageView titleImageView;

    public VerticalViewTitleCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize() {
        titleTextView = (TextView) findViewById(R.id.vertical_title_text);
        titleImageView = (ImageView) findViewById(R.id.vertical_title_image);
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public ImageView getTitleImageView() {
        return titleImageView;
    }

    /**
     * Also drops the drawable, so an earlier title's image does not show while a new one loads.
     */
    public void clearBlockData() {
        titleTextView.setText("");
        titleImageView.setImageDrawable(null);
    }
}
