/*
 * Turns one page master item into list lines and hands out one view per line. createBlockPositions
 * reads the parsed layout style to build the lines. The adapter then calls getView and setupView
 * for each line, and setupView picks the loading or complete filling from isComplete. The views
 * map is the state shared between those calls, so the same line object must be passed each time
 * for its view to be reused. The base type, completeness and content are fixed here, so a subclass
 * overrides them together with the setup hooks and updateContent.
 */
package com.mirabex.tunekast3.verticalui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.mirabex.tunekast3.models.PageMaster;
import com.mirabex.tunekast3.models.PageMasterItem;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One block of the vertical UI, built from one item of the page master. It splits itself into
 * lines, makes one view per line and fills it with its content once that is loaded. The plain
 * block shows empty lines, such as the list's fake line.
 */
public class BlockItem {
    /**
     * Set by setPage before createBlockPositions or setupTitle run, since both read it without a
     * null check.
     */
    protected PageMasterItem page;
    /**
     * Null until initialize runs, and createView builds views with it, so initialize must come
     * first.
     */
    protected Context context;
    /**
     * Keyed by line identity, since BlockLine overrides neither equals nor hashCode. Every view
     * made stays here for as long as the block lives.
     */
    private HashMap<BlockLine, VerticalItemView> views = new HashMap<BlockLine, VerticalItemView>();

    public void initialize(Context context) {
        this.context = context;
    }

    public PageMasterItem getPage() {
        return page;
    }

    public void setPage(PageMasterItem page) {
        this.page = page;
    }

    /**
     * The base block reports the fake type, and createBlockPositions stamps this value on each
     * line it makes.
     */
    public int getType() {
        return BlockTypes.TYPE_FAKE;
    }

    /**
     * Always false here, so in the base block setupView always takes the loading path.
     */
    public boolean isComplete() {
        return false;
    }

    public Object getContent() {
        return null;
    }

    /**
     * Makes an empty row exactly as high as the line and ignores the factory.
     */
    public VerticalItemView createView(VerticalViewFactory factory, BlockLine blockPosition) {
        VerticalItemView view = new VerticalItemView(context);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, blockPosition.getLineHeight()));
        return view;
    }

    /**
     * Each line keeps the one view made for it, so the list never hands a line's view to another.
     */
    public VerticalItemView getView(VerticalViewFactory factory, BlockLine blockPosition) {
        VerticalItemView view = views.get(blockPosition);
        if (view == null) {
            view = createView(factory, blockPosition);
            views.put(blockPosition, view);
        }
        return view;
    }

    /**
     * Builds the line's view before the list asks for it and fills it the same way the adapter
     * does.
     */
    public void prepareView(VerticalViewFactory factory, BlockLine blockPosition) {
        setupView(blockPosition, getView(factory, blockPosition));
    }

    /**
     * Runs on every adapter getView, so both hooks must be able to refill a view that was already
     * set up.
     */
    public void setupView(BlockLine blockLine, VerticalItemView view) {
        if (isComplete()) {
            setupCompleteView(blockLine, view);
        } else {
            setupLoadingView(blockLine, view);
        }
    }

    /**
     * Empty in the base block, so its lines stay blank.
     */
    protected void setupLoadingView(BlockLine blockPosition, VerticalItemView view) {
    }

    protected void setupCompleteView(BlockLine blockLine, VerticalItemView view) {
    }

    protected void setupTitle(VerticalItemView view, VerticalUiController controller, BlockLine blockLine) {
        VerticalViewTitleCell titleCell = (VerticalViewTitleCell) view;
        titleCell.getTitleTextView().setText(page.getLayoutTitle());
        titleCell.getTitleTextView().setTypeface(controller.getCopperplateFont());
        String imageUrl = page.getLayoutTitleImageUrl();
        if (TextUtils.isEmpty(imageUrl)) {
            titleCell.getTitleImageView().setVisibility(View.GONE);
        } else {
            titleCell.getTitleImageView().setVisibility(View.VISIBLE);
            controller.loadImage("title_" + blockLine.getIndex(), imageUrl, null, titleCell.getTitleImageView(),
                    controller.getTitlesMasterAtlasCache(), null, null, false);
        }
    }

    /**
     * The base block has nothing to load.
     */
    public void updateContent(HandlerWrapper handler) {
    }

    /**
     * One line per entry of the layout style, each showing that many model items side by side in
     * square cells. For example style "2,3" gives lines with items [0,1] and [2,3,4].
     */
    public ArrayList<BlockLine> createBlockPositions(UiCalculations uiCalculations) {
        ArrayList<BlockLine> lines = new ArrayList<BlockLine>();
        // Keeps counting across lines, so each model item lands in exactly one line.
        int dataModelIndex = 0;
        for (int i = 0; i < getStyleElementsCount(); i++) {
            // Style values are narrowed to short. A zero or negative entry makes no line and takes
            // no items, so style "2,0,3" still gives [0,1] and [2,3,4].
            short elements = (short) getElementStyle(i);
            if (elements <= 0) {
                continue;
            }
            int[] indexes = new int[elements];
            for (int j = 0; j < elements; j++) {
                indexes[j] = dataModelIndex++;
            }
            BlockLine line = new BlockLine();
            line.setBlock(this);
            line.setDataModelIndex(indexes);
            line.setElementsInView(elements);
            line.setViewContentType((short) getType());
            // Cells are square. On a 1080 px wide screen a line of 3 elements is 360 px high, and
            // integer division drops any remainder. The start flag and index are left unset here.
            line.setLineHeight(uiCalculations.getScreenWidth() / elements);
            lines.add(line);
        }
        return lines;
    }

    /**
     * A page with no parsed style yields no lines at all.
     */
    protected int getStyleElementsCount() {
        Integer[] style = page.getParsedLayoutStyle();
        return style == null ? 0 : style.length;
    }

    /**
     * Called only with indexes below getStyleElementsCount, so the style is known to be non-null
     * here.
     */
    protected int getElementStyle(int index) {
        return page.getParsedLayoutStyle()[index];
    }
}
