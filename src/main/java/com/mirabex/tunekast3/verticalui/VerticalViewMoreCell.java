/*
 * The owning block fills in the URL, destination type and text after initialize. onClick turns
 * them into a local broadcast on the same action the RSS cells use.
 */
package com.mirabex.tunekast3.verticalui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.mirabex.tunekast3.R;

import java.io.Serializable;

/**
 * A block's "more" line. A tap asks the main screen, through the same broadcast as the sliders,
 * to open the block's next screen: the first of its URLs, in the way its destination type names.
 */
public class VerticalViewMoreCell extends VerticalItemView implements View.OnClickListener {
    private TextView line1TextView;
    private String url;
    private String destType;
    private Serializable extendedData;

    public VerticalViewMoreCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize() {
        line1TextView = (TextView) findViewById(R.id.vertical_more_text);
        setOnClickListener(this);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDestType(String destType) {
        this.destType = destType;
    }

    /**
     * Null or empty text leaves the layout's own text in place, and that text is then sent as
     * line1.
     */
    public void setLine1(String line1) {
        if (line1 != null && line1.length() > 0) {
            line1TextView.setText(line1);
        }
    }

    public void setExtendedData(Serializable extendedData) {
        this.extendedData = extendedData;
    }

    @Override
    public void onClick(View v) {
        // A cell whose URL was never set ignores taps.
        if (url == null) {
            return;
        }
        Intent intent = new Intent("com.mirabex.WEREAM.sliderOrCurrentMasterItemClicked");
        intent.putExtra("action_type", destType);
        // Only the first line of a multi-line URL is sent: "a\nb" sends "a", and a URL with no
        // newline is sent whole.
        intent.putExtra("action_url", url.split("\n")[0]);
        intent.putExtra("line1", line1TextView.getText().toString());
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }
}
