/*
 * The RSS block sets the text, the style and the item's link and image fields after initialize,
 * and the cell then handles its own taps. clearBlockData empties the text and the item fields so a
 * refilled cell neither shows nor sends stale values. The next-screen title is kept, because it is
 * the block's title rather than the item's. A tap sends the broadcast with a fixed web action
 * type.
 */
package com.mirabex.tunekast3.verticalui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirabex.tunekast3.R;

/**
 * One square cell of an RSS line: the item's image with its title over it. A tap opens the item's
 * link in the web content screen, titled with the block's next-screen title.
 */
public class VerticalViewRssCell extends VerticalItemView implements View.OnClickListener {
    private ImageView imageView;
    private TextView contentTextView;
    private String source;
    private String guid;
    private String nextScreenTitle;
    private String url;
    private String imgUrl;
    private String imgMd5;

    public VerticalViewRssCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize() {
        imageView = (ImageView) findViewById(R.id.vertical_rss_image);
        contentTextView = (TextView) findViewById(R.id.vertical_rss_text);
        setOnClickListener(this);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setContentText(String text) {
        contentTextView.setText(text);
    }

    /**
     * The style is the number of cells in the line: the more cells, the smaller the text.
     */
    public void setContentStyle(int cellsInLine) {
        // One cell gives 18 sp, two give 14 sp and three or more give 11 sp. A count of zero or
        // less also gives 18 sp.
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, cellsInLine <= 1 ? 18 : cellsInLine == 2 ? 14 : 11);
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setNextScreenTitle(String nextScreenTitle) {
        this.nextScreenTitle = nextScreenTitle;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setImgMd5(String imgMd5) {
        this.imgMd5 = imgMd5;
    }

    /**
     * Leaves the picture in the image view; only the text and the item fields are reset.
     */
    public void clearBlockData() {
        contentTextView.setText("");
        source = null;
        guid = null;
        url = null;
        imgUrl = null;
        imgMd5 = null;
    }

    /**
     * Nothing is sent until a URL is set, and nothing is sent again after clearBlockData.
     */
    @Override
    public void onClick(View v) {
        if (url == null) {
            return;
        }
        Intent intent = new Intent("com.mirabex.WEREAM.sliderOrCurrentMasterItemClicked");
        intent.putExtra("action_type", "web2");
        intent.putExtra("action_url", url);
        intent.putExtra("line1", contentTextView.getText().toString());
        intent.putExtra("line2", nextScreenTitle);
        intent.putExtra("img_url", imgUrl);
        intent.putExtra("img_md5", imgMd5);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }
}
