/*
 * Runs one block of the vertical list that shows ad cells: an optional title row, rows of ad cells
 * and an optional "more" row. createBlockPositions builds the rows and gives each ad row an int[]
 * of per-cell load states plus the model indexes of its cells. Polling through pollingController
 * calls load, loadAdditionalContent and updateUI. updateUI re-runs setupView on every row, and
 * setupView moves each cell through its load states and requests ads. The ad-loaded callback
 * writes the result back into the row's state array and notifies the adapter, so setupView runs
 * again and resizes the row to its tallest loaded cell. Rows can be prepared ahead in the
 * controller's temp holder layout and are moved out the first time the list asks for them.
 */
package com.mirabex.tunekast3.verticalui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.models.AdCellItem;
import com.mirabex.tunekast3.models.AdCellMaster;
import com.mirabex.tunekast3.polling.MetadataDrivenModelAdapter;
import com.mirabex.tunekast3.polling.PollingController;
import com.mirabex.tunekast3.polling.UIAdapter;
import com.mirabex.tunekast3.utils.MirabexHttpUtils;
import com.mirabex.tunekast3.utils.DataCallback;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.mirabex.tunekast3.utils.ads.AdLoggerHelper;
import com.mirabex.tunekast3.utils.ads.AdSyncController;
import com.mirabex.tunekast3.utils.calculations.CalculationTypes;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;
import com.axhive.utils.RunnableWithParams;
import com.google.inject.Inject;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the block item, the UI adapter and the metadata adapter for its own polling controller,
 * and it listens to activity lifecycle events so polling stops and starts with the screen.
 */
public class AdBlockItem extends BlockItem implements UIAdapter<AdCellMaster>, MetadataDrivenModelAdapter<AdCellMaster>, VerticalUiController.ActivityListener {

    /**
     * Passed as the fourth argument to every pollingController.start call in this class.
     */
    public static final int POOL_STEP = 300;
    /**
     * Per-cell states kept in the int[] data of each ad row. AD_LOADING is 0, and setupView also
     * writes that 0 literally after it requests an ad.
     */
    private static final int AD_LOADING = 0;
    private static final int AD_LOAD_SUCCESS = 1;
    private static final int AD_LOAD_FAIL = 2;
    private static final int AD_NOT_REQUESTED = 3;
    private static final int AD_REFRESH = 4;

    @Inject
    private PollingController<AdCellMaster> pollingController;
    @Inject
    private VerticalUiController controller;
    @Inject
    private MirabexHttpUtils mirabexHttpUtils;
    @Inject
    private AdSyncController adSyncController;
    /**
     * Filled by createBlockPositions. markAllAsNotLoaded and updateUI iterate it, so they need
     * createBlockPositions to have run first.
     */
    private ArrayList<BlockLine> blockPostions;
    /**
     * Set to true only in loadAdditionalContent. Until then setupView shows loading placeholders
     * and never reads or changes the ad states.
     */
    private boolean isComplete = false;
    /**
     * While true, setupView collapses the title and "more" rows to height 0. The first ad row set
     * up afterwards clears it and notifies the adapter.
     */
    private boolean noVisibleAdCells = false;
    private AdLoggerHelper logger;
    private String metadata = "";
    private boolean hasMetadata = false;
    /**
     * Set by updateContent. It keeps onResume, onPause and resetAdPooling from touching polling
     * before the block has started polling once.
     */
    private boolean initialized = false;
    /**
     * Shared by every row of this block. While false, setupView may grow a row's height and
     * re-notify the adapter. Once set, heights follow the tallest loaded cell exactly.
     */
    private boolean heightFound = false;

    /**
     * Every ad cell created by createView, across all rows. setupView scans it to find the cells
     * whose parent is a given row's layout.
     */
    private ArrayList<VerticalViewAdCell> allAdView = new ArrayList<VerticalViewAdCell>();
    /**
     * Views built ahead by prepareView, looked up by their BlockLine in getOrUpdateView.
     */
    private HashMap<BlockLine, PreparedViewHolder> preparedViewByLine = new HashMap<BlockLine, PreparedViewHolder>();

    /**
     * Registers for activity callbacks so that onResume and onPause can restart and stop polling.
     */
    @Override
    public void initialize(Context context) {
        super.initialize(context);
        logger = new AdLoggerHelper(AdBlockItem.class);
        controller.registerActivityListener(this);
    }

    @Override
    public int getType() {
        return BlockTypes.TYPE_AD_CELL;
    }

    @Override
    public boolean isComplete() {
        return isComplete;
    }

    /**
     * The current polled model. It stays null until the first load succeeds.
     */
    @Override
    public Object getContent() {
        return pollingController.getModel();
    }

    /**
     * Title and "more" rows are inflated from layouts and sized by UiCalculations. Ad rows are
     * built by hand as square cells that share the screen width equally. For example, a width of
     * 1080 with 3 elements gives cells 360 wide and a row 360 tall. Each cell is tagged with its
     * index in the row, which the ad-loaded callback uses to index the row's state array.
     */
    @Override
    public VerticalItemView createView(VerticalViewFactory factory, BlockLine blockPosition) {
        VerticalItemView result = null;
        if (blockPosition.getViewContentType() == BlockTypes.TYPE_COMMON_MORE) {
            VerticalViewMoreCell view = (VerticalViewMoreCell) factory.getInflater().inflate(R.layout.vertical_view_more, null);
            view.initialize();
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            factory.getUiCalculations().setup(R.id.block_id_more_cell, view);
            result = view;
        } else if (blockPosition.getViewContentType() == BlockTypes.TYPE_COMMON_TITLE) {
            VerticalViewTitleCell view = (VerticalViewTitleCell) factory.getInflater().inflate(R.layout.vertical_view_title, null);
            view.initialize();
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            factory.getUiCalculations().setup(R.id.block_id_title_cell, view);
            result = view;
        } else {
            final UiCalculations calculations = factory.getUiCalculations();
            final int elementsInCell = blockPosition.getElementsInView();
            // elementsInCell must be positive, because zero makes this integer division throw
            // ArithmeticException.
            final int lineHeight = calculations.getScreenWidth() / elementsInCell;
            final int itemWidth = lineHeight;
            Pair<Integer, Integer> sizePair = new Pair<Integer, Integer>(itemWidth, lineHeight);

            VerticalItemView lineRootView = new VerticalItemView(context);
            // Stores the (width, height) pair on the row view under a tag so later code can read
            // the cell size.
            lineRootView.setTag(R.id.block_view_size_id_tag, sizePair);
            lineRootView.setBackgroundColor(Color.WHITE);

            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineHeight);
            lineRootView.setLayoutParams(params);
            lineRootView.initialize();

            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            lineRootView.addView(linearLayout);
            for (int i = 0; i < elementsInCell; i++) {
                VerticalViewAdCell view = (VerticalViewAdCell) factory.getInflater().inflate(R.layout.vertical_view_ad_cell, null);
                // This index is the position the ad-loaded callback later reads to find which
                // entry of the state array to update.
                view.setTag(R.id.block_view_cell_position_id_tag, i);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
                // A weight of 1 on every cell makes the horizontal layout split the row width
                // equally.
                params2.weight = 1;
                view.setLayoutParams(params2);
                linearLayout.addView(view);
                view.initialize();
                allAdView.add(view);
                // Each cell also gets lifecycle callbacks itself. Cells are never removed from
                // allAdView or unregistered here.
                controller.registerActivityListener(view);
                view.setData(blockPosition);
            }
            result = lineRootView;
        }
        return result;
    }

    /**
     * Used before the first complete load. It assumes the view is an ad row from createView, whose
     * child 0 is the horizontal layout of cells. The loading image is hidden only when the ad view
     * is tagged as already having an ad to show.
     */
    private void setupViewWhileLoading(BlockLine blockPosition, VerticalItemView view) {
        LinearLayout linearLayout = (LinearLayout) view.getChildAt(0);
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            VerticalViewAdCell cellView = (VerticalViewAdCell) linearLayout.getChildAt(i);
            cellView.getAdMarvelView().setVisibility(View.VISIBLE);
            Boolean hasAdToShow = (Boolean) cellView.getAdMarvelView().getTag(R.id.ad_marvel_view_has_ad_to_show);
            if (hasAdToShow != null && hasAdToShow) {
                cellView.getAdLoadingImage().setVisibility(View.GONE);
            } else {
                cellView.getAdLoadingImage().setVisibility(View.VISIBLE);
                controller.refreshImageBackground(cellView.getAdLoadingImage());
            }
        }
    }

    /**
     * Null lines or views are ignored. Title and "more" rows are collapsed or filled in from the
     * page. Ad rows are driven by their state array once loading is complete.
     */
    @Override
    public void setupView(BlockLine blockLine, VerticalItemView view) {
        if (blockLine != null && view != null) {
            if (blockLine.getViewContentType() == BlockTypes.TYPE_COMMON_MORE) {
                VerticalViewMoreCell moreView = (VerticalViewMoreCell) view;
                if (noVisibleAdCells) {
                    moreView.getLayoutParams().height = 0;
                } else {
                    moreView.setUrl(page.getLayoutMoreUrl());
                    moreView.setDestType(page.getLayoutMoreDest());
                    moreView.setLine1(page.getLayoutNxtScrnTitle());
                    controller.getViewFactory().getUiCalculations().setup(R.id.block_id_more_cell, moreView);
                }
            } else if (blockLine.getViewContentType() == BlockTypes.TYPE_COMMON_TITLE) {
                VerticalViewTitleCell titleView = (VerticalViewTitleCell) view;
                if (noVisibleAdCells) {
                    titleView.getTitleTextView().setText("hided ad block");
                    titleView.getLayoutParams().height = 0;
                } else {
                    setupTitle(view, controller, blockLine);
                }
            } else {
                // Stays -1 unless some cell in AD_LOAD_SUCCESS reports a positive height, so rows
                // with no loaded ads keep their height.
                int maxCellHeight = -1;
                if (isComplete && pollingController.getModel() != null) {
                    int[] adStates = (int[]) blockLine.getData();
                    LinearLayout linearLayout = (LinearLayout) view.getChildAt(0);
                    int[] dataModelIndexes = blockLine.getDataModelIndex();
                    if (adStates != null && adStates.length > 0) {
                        for (VerticalViewAdCell adView : allAdView) {
                            // Ad views of this row that are sitting in the controller's hidden
                            // layout are reattached into the row's layout. addView appends them,
                            // so children 0..n-1 remain the cells.
                            if (adView.getParent() == linearLayout && adView.getAdMarvelView().getParent() == controller.getAdMarvelHidedLayout()) {
                                controller.getAdMarvelHidedLayout().removeView(adView.getAdMarvelView());
                                linearLayout.addView(adView.getAdMarvelView());
                            }
                        }
                        // Child i, dataModelIndexes[i] and adStates[i] describe the same cell.
                        // Both arrays were sized to elementsInView by createBlockPositions.
                        for (int i = 0; i < blockLine.getElementsInView(); i++) {
                            VerticalViewAdCell cellView = (VerticalViewAdCell) linearLayout.getChildAt(i);
                            cellView.setData(blockLine);
                            AdCellItem adItemCell = pollingController.getModel().getItem(dataModelIndexes[i]);
                            switch (adStates[i]) {
                                case AD_LOADING: {
                                    displayLoadingRequestAd(cellView);
                                    break;
                                }
                                case AD_LOAD_SUCCESS: {
                                    displayAd(cellView);
                                    int cellHeight = cellView.getViewHeight();
                                    if (cellHeight > maxCellHeight) {
                                        maxCellHeight = cellHeight;
                                    }
                                    break;
                                }
                                case AD_LOAD_FAIL: {
                                    displayLoadingRequestAd(cellView);
                                    break;
                                }
                                // A cell seen for the first time requests its ad. Its state is
                                // then set to 0 (AD_LOADING) so later passes don't request it
                                // again, and it shows the loading placeholder.
                                case AD_NOT_REQUESTED: {
                                    setupAndRequestAd(cellView, adItemCell, "setup-view-state:not requested");
                                    adStates[i] = 0;
                                    displayLoadingRequestAd(cellView);
                                    break;
                                }
                                // A refresh marked by markAllAsNotLoaded requests a new ad but
                                // leaves the current display alone, so an ad already shown is not
                                // replaced by the placeholder.
                                case AD_REFRESH: {
                                    setupAndRequestAd(cellView, adItemCell, "setup-view-state:refrash");
                                    adStates[i] = 0;
                                    break;
                                }
                                default: {
                                    displayLoadingRequestAd(cellView);
                                    break;
                                }
                            }
                            cellView.setViewJsutCreated(false);
                        }
                    }
                } else {
                    setupViewWhileLoading(blockLine, view);
                }
                // Worked examples with a margin of 10 and a first guess of 360: a tallest cell of
                // 250 gives 260, which is below 360, so the row keeps 360 and heightFound is set.
                // A tallest cell of 400 gives 410, which is padded by 20 to 430 and notified. On
                // the next pass 410 is below 430, so 430 is kept and heightFound is set.
                if (maxCellHeight > 0) {
                    int topMargin = controller.getCalculations().dimenInPixels(R.dimen.vertical_ui_cell_padding_width);
                    int resultHeigt = maxCellHeight + topMargin;
                    if (heightFound) {
                        view.getLayoutParams().height = resultHeigt;
                        blockLine.setLineHeight(resultHeigt);
                    } else {
                        int currentHeight = blockLine.getLineHeight();
                        if (resultHeigt < currentHeight) {
                            heightFound = true;
                            view.getLayoutParams().height = currentHeight;
                            blockLine.setLineHeight(currentHeight);
                            controller.getAdapter().notifyDataSetChanged();
                        } else {
                            resultHeigt += 20;
                            view.getLayoutParams().height = resultHeigt;
                            blockLine.setLineHeight(resultHeigt);
                            controller.getAdapter().notifyDataSetChanged();
                        }
                    }
                }
                // The first ad row set up after the block was hidden brings the title and "more"
                // rows back through a new adapter pass.
                if(noVisibleAdCells) {
                    noVisibleAdCells = false;
                    controller.getAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    private void displayAd(VerticalViewAdCell cellView) {
        cellView.getAdMarvelView().setVisibility(View.VISIBLE);
        cellView.getAdLoadingImage().setVisibility(View.GONE);
    }

    /**
     * Hides only the loading image and leaves the ad view's visibility unchanged.
     */
    private void hideAd(VerticalViewAdCell cellView) {
        cellView.getAdLoadingImage().setVisibility(View.GONE);
    }

    /**
     * Same test as setupViewWhileLoading, but the placeholder image comes from the controller's
     * current atlas cache instead of refreshImageBackground.
     */
    private void displayLoadingRequestAd(VerticalViewAdCell cellView) {
        cellView.getAdMarvelView().setVisibility(View.VISIBLE);
        Boolean hasAdToShow = (Boolean) cellView.getAdMarvelView().getTag(R.id.ad_marvel_view_has_ad_to_show);
        if (hasAdToShow != null && hasAdToShow) {
            cellView.getAdLoadingImage().setVisibility(View.GONE);
        } else {
            cellView.getAdLoadingImage().setVisibility(View.VISIBLE);
            controller.setImageNoCover(controller.getCurrentMasterAtlasCache(), cellView.getAdLoadingImage());
        }
    }

    /**
     * Binds the model item, the ad factory and the sync controller to the cell, installs the load
     * callback, and then requests the ad. The callback reads the cell's position tag and the
     * BlockLine the cell was last given by setData. It writes AD_LOAD_SUCCESS or AD_LOAD_FAIL into
     * that line's states, then clears heightFound and notifies the adapter so setupView measures
     * the row again.
     */
    private void setupAndRequestAd(VerticalViewAdCell cellView, AdCellItem adItemCell, String tag) {
        cellView.setAdCellItem(adItemCell);
        cellView.getAdMarvelView().notifyAddedToListView();
        cellView.setAdMarvelFactory(controller.getMainActivity().getAdMarvelFactory());
        cellView.setAdSyncController(adSyncController);
        cellView.setOnAdLoaded(new RunnableWithParams<VerticalViewAdCell>() {

            @Override
            public void run() {
                VerticalViewAdCell localView = getParam();
                Boolean isAdSync = (Boolean) localView.getTag(R.id.block_view_cell_ad_sync_tag);
                // Clears the ad sync tag once a load result arrives, if it was set.
                if (isAdSync != null) {
                    localView.setTag(R.id.block_view_cell_ad_sync_tag, null);
                }
                Integer pos = (Integer) localView.getTag(R.id.block_view_cell_position_id_tag);
                BlockLine localBlockLine = localView.data;
                int[] localAdStates = (int[]) localBlockLine.getData();
                if (pos != null && localAdStates != null) {
                    if (localView.isAdLoaded()) {
                        localAdStates[pos] = AD_LOAD_SUCCESS;
                        displayAd(localView);
                    } else {
                        localAdStates[pos] = AD_LOAD_FAIL;
                    }
                }
                heightFound = false;
                controller.getAdapter().notifyDataSetChanged();
            }
        });
        // A new request can change cell heights, so row heights may need to be found again.
        heightFound = false;
        cellView.requestAd(controller.getMainActivity(), false, tag);
    }

    /**
     * Starts polling with true as the third argument, while resetAdPooling passes false. From then
     * on, onResume and onPause control polling.
     */
    @Override
    public void updateContent(HandlerWrapper handler) {
        pollingController.start(this, this, true, POOL_STEP, controller.getMainActivity().getBroadcastGroupAdapter());
        initialized = true;
    }

    /**
     * For example, with a title and element styles [2, 3], this gives a title row, a row with
     * model indexes [0, 1], a row with [2, 3, 4], and a "more" row when a more URL exists. Each ad
     * row gets its own view type from generateUniqueBlockId, so createView's last branch builds
     * it. Each row starts with a square-cell height guess. With no elements there is no "more"
     * row, and only a warning is logged.
     */
    @Override
    public ArrayList<BlockLine> createBlockPositions(UiCalculations uiCalculations) {
        blockPostions = new ArrayList<BlockLine>();
        String title = page.getLayoutTitle();
        String titleImageUrl = page.getLayoutTitleImageUrl();
        boolean hasTitle = false;
        boolean hasElements = false;
        int dataModelIndex = 0;
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(titleImageUrl)) {
            BlockLine moreBlockPosition = new BlockLine();
            hasTitle = true;
            moreBlockPosition.setBlockStart(true);
            moreBlockPosition.setBlock(this);
            moreBlockPosition.setDataModelIndex(null);
            moreBlockPosition.setElementsInView((short) 1);
            moreBlockPosition.setViewContentType((short) BlockTypes.TYPE_COMMON_TITLE);
            moreBlockPosition.setLineHeight(uiCalculations.get(R.id.block_id_title_cell, CalculationTypes.Height));
            blockPostions.add(moreBlockPosition);
        }
        // dataModelIndex runs across rows, so every cell maps to a distinct item of the polled
        // model in row order.
        for (int i = 0; i < getStyleElementsCount(); i++) {
            BlockLine position = new BlockLine();
            hasElements = true;
            position.setBlock(this);
            position.setData(null);
            short elementsStyle = (short) getElementStyle(i);
            int[] dataModelIndexes = new int[elementsStyle];
            int[] adStates = new int[elementsStyle];
            for (int j = 0; j < elementsStyle; j++) {
                dataModelIndexes[j] = dataModelIndex;
                // Every cell starts as AD_NOT_REQUESTED, so its first setupView pass with a loaded
                // model requests its ad.
                adStates[j] = AD_NOT_REQUESTED;
                dataModelIndex++;
            }
            position.setDataModelIndex(dataModelIndexes);
            position.setData(adStates);
            position.setElementsInView(elementsStyle);
            position.setViewContentType(controller.getBlockController().generateUniqueBlockId());
            // This first guess is the currentHeight that setupView compares the measured height
            // against.
            position.setLineHeight(uiCalculations.getScreenWidth() / elementsStyle);
            blockPostions.add(position);
        }
        // Without a title row, the first ad row marks the start of the block.
        if (!hasTitle && hasElements) {
            blockPostions.get(0).setBlockStart(true);
        }
        if (hasElements) {
            String moreUrl = page.getLayoutMoreUrl();
            if (!TextUtils.isEmpty(moreUrl)) {
                BlockLine moreBlockPosition = new BlockLine();
                moreBlockPosition.setBlock(this);
                moreBlockPosition.setDataModelIndex(null);
                moreBlockPosition.setElementsInView((short) 1);
                moreBlockPosition.setViewContentType((short) BlockTypes.TYPE_COMMON_MORE);
                moreBlockPosition.setLineHeight(uiCalculations.get(R.id.block_id_more_cell, CalculationTypes.Height));
                blockPostions.add(moreBlockPosition);
            }
        } else {
            logger.w("There is not elements in block");
        }
        return blockPostions;
    }

    @Override
    public int getPollingTime(AdCellMaster data) {
        // The page's poll value is multiplied by 1000, so for example 30 becomes 30000.
        int time = page.getLayoutPoll() * 1000;
        return time;
    }

    @Override
    public String getPollingUrl(AdCellMaster data) {
        return page.getLayoutPollUrl();
    }

    /**
     * Runs on the controller's handler. After each successful poll it marks every cell AD_REFRESH,
     * so the next setupView pass requests a new ad for each cell. Before loading is complete the
     * states are left as they are, but the adapter is notified either way.
     */
    private void markAllAsNotLoaded() {
        controller.getHandler().post(new Runnable() {

            @Override
            public void run() {
                logger.i("Refresh ad cells");
                if (isComplete && pollingController.getModel() != null) {
                    for (BlockLine blockLine : blockPostions) {
                        int[] adStates = (int[]) blockLine.getData();
                        if (adStates != null) {
                            for (int i = 0; i < adStates.length; i++) {
                                adStates[i] = AD_REFRESH;
                            }
                        }
                    }
                }
                controller.getAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * Fetches the ad cell list from the URL. Timeouts and errors pass through unchanged. On
     * success the refresh is queued on the handler before the data goes on, so the state change
     * runs later on that handler.
     */
    @Override
    public void load(String url, int caseOfLoading, final DataCallback<AdCellMaster> callback) {
        mirabexHttpUtils.getAdItemsCells(url, controller.getHandler(), new DataCallback<AdCellMaster>() {

            @Override
            public void onTimeout(SocketTimeoutException exception) {
                callback.onTimeout(exception);
            }

            @Override
            public void onReady(AdCellMaster data) {
                markAllAsNotLoaded();
                callback.onReady(data);
            }

            @Override
            public void onError(Exception exception) {
                callback.onError(exception);
            }
        });
    }

    /**
     * Every polled result counts as a change, so each poll goes on to loadAdditionalContent and
     * updateUI.
     */
    @Override
    public boolean isUpdated(AdCellMaster oldValue, AdCellMaster newValue) {
        return true;
    }

    /**
     * Loads nothing extra. It only marks the block complete, which lets setupView start handling
     * ad states.
     */
    @Override
    public void loadAdditionalContent(AdCellMaster data, int caseOfLoading, Runnable callback) {
        logger.i("Load additionl content");
        isComplete = true;
        callback.run();
    }

    @Override
    public void onResume(Activity activity) {
        if (initialized) {
            pollingController.start(this, this, true, POOL_STEP, controller.getMainActivity().getBroadcastGroupAdapter());
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (initialized) {
            pollingController.finish();
        }
    }

    /**
     * On the handler, setupView runs again for every row. Prepared views are reused without being
     * moved out of the temp layout, because removeView is false. The adapter is notified before
     * the polling callback runs.
     */
    @Override
    public void updateUI(AdCellMaster data, final Runnable callback) {
        controller.getHandler().post(new Runnable() {

            @Override
            public void run() {
                for (BlockLine line : blockPostions) {
                    VerticalItemView view = getOrUpdateView(controller.getViewFactory(), line, false);
                    setupView(line, view);
                }
                controller.getAdapter().notifyDataSetChanged();
                callback.run();
            }
        });
    }

    @Override
    public boolean hasMetadata() {
        return hasMetadata;
    }

    @Override
    public void setHasMetadata(boolean hasMetadata) {
        this.hasMetadata = hasMetadata;
    }

    @Override
    public String getMetadata() {
        return metadata;
    }

    @Override
    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    /**
     * Stops polling and starts it again with false as the third argument. It does nothing before
     * updateContent has run.
     */
    public void resetAdPooling() {
        if (initialized) {
            logger.i("Reset pooling");
            pollingController.finish();
            pollingController.start(this, this, false, POOL_STEP, controller.getMainActivity().getBroadcastGroupAdapter());
        }
    }

    /**
     * A view prepared ahead is returned when one exists, and otherwise the base class supplies it.
     * When removeView is true and the prepared view still sits in the temp holder, it is detached
     * and given list layout params with wrap-content height. The holder stays in the map, so later
     * calls get the same view.
     */
    public VerticalItemView getOrUpdateView(VerticalViewFactory factory, BlockLine blockPosition, boolean removeView) {
        PreparedViewHolder holder = preparedViewByLine.get(blockPosition);
        VerticalItemView result;
        if (holder != null) {
            if (holder.inTemp && removeView) {
                logger.i("Move Ad View from temp layout to main for block :" + blockPosition);
                controller.getTempHolderLayout().removeView(holder.view);
                holder.view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                holder.inTemp = false;
            }
            result = holder.view;
        } else {
            result = super.getView(factory, blockPosition);
        }
        return result;
    }

    /**
     * The list path always moves a prepared view out of the temp holder so it can be shown as a
     * list row.
     */
    @Override
    public VerticalItemView getView(VerticalViewFactory factory, BlockLine blockPosition) {
        return getOrUpdateView(factory, blockPosition, true);
    }

    /**
     * Builds the row, attaches it to the temp holder layout, sets it up, and then records it, so
     * the row's views are already in a layout before the list asks for the row.
     */
    @Override
    public void prepareView(VerticalViewFactory factory, BlockLine blockPosition) {
        VerticalItemView preparedView = createView(factory, blockPosition);
        controller.getTempHolderLayout().addView(preparedView);
        setupView(blockPosition, preparedView);
        preparedViewByLine.put(blockPosition, new PreparedViewHolder(preparedView, blockPosition));
    }

    /**
     * inTemp starts true because prepareView adds the view to the temp holder. getOrUpdateView
     * sets it to false when it moves the view out.
     */
    private static class PreparedViewHolder {
        public VerticalItemView view;
        public boolean inTemp;
        public BlockLine line;
        public PreparedViewHolder(VerticalItemView view, BlockLine line) {
            this.view = view;
            this.inTemp = true;
            this.line = line;
        }
    }
}
