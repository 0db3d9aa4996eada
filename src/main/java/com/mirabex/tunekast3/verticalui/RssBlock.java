/*
 * Presents an RSS feed as a block of the vertical list: an optional title line, rows of
 * equal-width RSS cells, and an optional "more" line. createBlockPositions lays out the lines,
 * createView builds an empty view for each line type, and setupCompleteView fills it from the
 * polling controller's current model. updateContent starts polling, which calls back into
 * getPollingUrl, load, isUpdated, loadAdditionalContent and updateUI. onResume and onPause restart
 * and stop that polling, but only after updateContent has run once.
 */
package com.mirabex.tunekast3.verticalui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.models.RssChannel;
import com.mirabex.tunekast3.models.RssItem;
import com.mirabex.tunekast3.polling.MetaDataDrivenPollingController;
import com.mirabex.tunekast3.polling.MetadataDrivenModelAdapter;
import com.mirabex.tunekast3.polling.UIAdapter;
import com.mirabex.tunekast3.utils.MirabexHttpUtils;
import com.mirabex.tunekast3.utils.DataCallback;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.mirabex.tunekast3.utils.calculations.CalculationTypes;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;
import com.axhive.cache.atlas.AtlasCache;
import com.google.inject.Inject;

import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

public class RssBlock extends BlockItem implements UIAdapter<RssChannel>, MetadataDrivenModelAdapter<RssChannel>, VerticalUiController.ActivityListener {
	@Inject
	private VerticalUiController controller;
	@Inject
	private MetaDataDrivenPollingController<RssChannel> pollingController;
	@Inject
	private MirabexHttpUtils mirabexHttpUtils;
	/**
	 * Becomes true after the first successful load reaches loadAdditionalContent, and nothing here
	 * resets it.
	 */
	private boolean isComplete = false; 
	private String metadata = "";
	private boolean hasMetadata = false;
	/**
	 * Guards onResume and onPause so that polling is not started or stopped before updateContent
	 * has started it.
	 */
	private boolean initialized = false;
	/**
	 * Position in the newline-separated poll URL list that load last used; it persists across
	 * polls so feeds can rotate.
	 */
	private int lastLoadedRssIndex = 0;
	/**
	 * Holds the lines built by the latest createBlockPositions call; each call replaces it.
	 */
	private ArrayList<BlockLine> blockPostions;
	@Override
	public int getType() {
		return BlockTypes.TYPE_RSS_CELL;
	}

	@Override
	public boolean isComplete() {
		return isComplete;
	}
	
	@Override
	public Object getContent() {
		// The model is whatever the polling controller last accepted, so it is null until the
		// first load completes.
		return pollingController.getModel();
	}
	
	@Override
	public void initialize(Context context) {
		super.initialize(context);
		// Registering here is what lets onResume and onPause receive activity lifecycle events.
		controller.registerActivityListener(this);
	}
	
	@Override
	public VerticalItemView createView(VerticalViewFactory factory, BlockLine blockPosition) {
		VerticalItemView result = null;
		if (blockPosition.getViewContentType() == BlockTypes.TYPE_COMMON_MORE) {
			VerticalViewMoreCell view = (VerticalViewMoreCell)factory.getInflater().inflate(R.layout.vertical_view_more, null);
			view.initialize();
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(params);
			factory.getUiCalculations().setup(R.id.block_id_more_cell, view);
			
			result = view;
		} else if (blockPosition.getViewContentType() == BlockTypes.TYPE_RSS_CELL) {
			
			UiCalculations calculations = factory.getUiCalculations();
			int elementsInCell = blockPosition.getElementsInView();
			// Cells are square: the screen width is split evenly among the cells in the row and
			// the row height equals one cell width, e.g. 1080 px across 3 cells gives 360x360.
			int lineHeight = calculations.getScreenWidth() / elementsInCell;
			int itemWidth = lineHeight;
			Pair<Integer, Integer> sizePair = new Pair<Integer, Integer>(Integer.valueOf(itemWidth), Integer.valueOf(lineHeight));
			
			VerticalItemView lineRootView = new VerticalItemView(context);
			// The size pair is stored on the view so setupCompleteView can read the cell size
			// later without recomputing it.
			lineRootView.setTag(R.id.block_view_size_id_tag, sizePair);
			lineRootView.setBackgroundColor(Color.WHITE);
			
			// Right padding on the row pairs with the left padding setupCell gives each cell, so
			// cells sit between equal gaps.
			lineRootView.setPadding(0, 0, controller.getCalculations().getVerticalUiViewPaddingWidth(), 0);
			
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, lineHeight);
			lineRootView.setLayoutParams(params);
			lineRootView.initialize();
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			lineRootView.addView(linearLayout);
			// One weighted child per cell is created up front; setupCompleteView later addresses
			// them by position i in this LinearLayout.
			for (int i = 0; i < elementsInCell; i++) {
				VerticalItemView view = (VerticalItemView)factory.getInflater().inflate(R.layout.vertical_view_rss_cell, null);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
				layoutParams.weight = 1;
				view.setLayoutParams(layoutParams);
				linearLayout.addView(view);
				view.initialize();
			}
			
			result = lineRootView;
		} else if (blockPosition.getViewContentType() == BlockTypes.TYPE_COMMON_TITLE) {
			VerticalViewTitleCell view = (VerticalViewTitleCell)factory.getInflater().inflate(R.layout.vertical_view_title, null);
			view.initialize();
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(params);
			factory.getUiCalculations().setup(R.id.block_id_title_cell, view);
			
			result = view;
		}
		
		return result;
	}
	
	@Override
	protected void setupLoadingView(BlockLine blockPosition, VerticalItemView view) {
		if (blockPosition == null) {
			// не обрабатываем
		} else if (blockPosition.getViewContentType() == BlockTypes.TYPE_RSS_CELL) {
			if (view != null) {
				// The row's first child is the horizontal LinearLayout added in createView, and
				// its children are the RSS cells.
				LinearLayout linearLayout = (LinearLayout)view.getChildAt(0);
				for (int i=0; i<linearLayout.getChildCount(); i++) {
					VerticalViewRssCell cellView = (VerticalViewRssCell)linearLayout.getChildAt(i);
					cellView.clearBlockData();
				}
			}
		} else if (blockPosition.getViewContentType() == BlockTypes.TYPE_COMMON_TITLE) {
			VerticalViewTitleCell titleCell = (VerticalViewTitleCell)view;
			titleCell.clearBlockData();
		}
	}
	
	@Override
	protected void setupCompleteView(BlockLine blockLine, VerticalItemView view) {
		if (blockLine.getViewContentType() == BlockTypes.TYPE_RSS_CELL) {
			// Lines without model indexes, or a block with no loaded model yet, are left as they
			// are.
			if (blockLine.getDataModelIndex().length > 0 && pollingController.getModel() != null) {
				int[] dataModelIndexes = blockLine.getDataModelIndex();
				LinearLayout linearLayout = (LinearLayout)view.getChildAt(0);
				Pair<Integer, Integer> sizePair = (Pair<Integer, Integer>)view.getTag(R.id.block_view_size_id_tag);
				for (int i=0; i<dataModelIndexes.length; i++) {
					int index = dataModelIndexes[i];
					// Indexes past the end of the feed clear the cell and show the no-image
					// placeholder, so a short feed leaves blank cells instead of failing.
					if (index < pollingController.getModel().getItems().size()) {
						RssItem rssItem = pollingController.getModel().getItem(index);
						VerticalViewRssCell cellView = (VerticalViewRssCell)linearLayout.getChildAt(i);
						int cellStyle = blockLine.getElementsInView();
						String logicalName = "rss_" + page.getContentTypeId() + "_x" + i + "_y" + blockLine.getIndex();
						setupCell(logicalName, cellView, rssItem, sizePair.first.intValue(), sizePair.second.intValue(), cellStyle);
					} else {
						VerticalViewRssCell cellView = (VerticalViewRssCell)linearLayout.getChildAt(i);
						cellView.clearBlockData();
						controller.setImageToNoImage(cellView.getImageView());
					}
				}
			}
		} else if (blockLine.getViewContentType() == BlockTypes.TYPE_COMMON_MORE) {
			VerticalViewMoreCell moreView = (VerticalViewMoreCell)view;
			StringBuilder moreUrl = new StringBuilder();
			// The single more URL and the list entries are joined with a trailing newline after
			// each, skipping empty ones, the same format getPollingUrl builds.
			if (!TextUtils.isEmpty(page.getLayoutMoreUrl())) {
				moreUrl.append(page.getLayoutMoreUrl());
				moreUrl.append('\n');
			}
			for (int i=0; i < page.getLayoutMoreUrls().size(); i++) {
				if (!TextUtils.isEmpty(page.getLayoutMoreUrls().get(i))) {
					moreUrl.append(page.getLayoutMoreUrls().get(i));
					moreUrl.append('\n');
				}
			}
			moreView.setUrl(moreUrl.toString());
			moreView.setDestType(page.getLayoutMoreDest());
			moreView.setLine1(page.getLayoutNxtScrnTitle());
			RssBlockStyle blockStyle = new RssBlockStyle();
			// The last-elements style is set before the page's parsed layout style is copied in;
			// copyStyleFrom only replaces the style array.
			blockStyle.setLastElementsStyle((short)2);
			blockStyle.copyStyleFrom(blockLine.getBlock().getPage().getParsedLayoutStyle());
			moreView.setExtendedData(blockStyle);
			// Calculations are applied again after filling, since the more view's content has
			// changed.
			controller.getViewFactory().getUiCalculations().setup(R.id.block_id_more_cell, view);
		} else if (blockLine.getViewContentType() == BlockTypes.TYPE_COMMON_TITLE) {
			setupTitle(view, controller, blockLine);
		}
	}

	private void setupCell(String logicalName, VerticalViewRssCell cellView, RssItem item, int width, int height, int viewStyle) {
		
        cellView.setContentText(item.getTitle());
        cellView.setContentStyle(viewStyle);
        cellView.setSource(item.getSource());
        cellView.setGuid(item.getGuid());
        cellView.setNextScreenTitle(page.getLayoutNxtScrnTitle());
		
		RssItem.ImageInfo imageInfo = null;
		// Only the item's first image is used.
		if (item.getImages().size() > 0) {
			imageInfo = item.getImages().get(0);
		}
		cellView.setUrl(item.getLink());
		if (imageInfo != null) {
			cellView.setImgUrl(imageInfo.url);
			cellView.setImgMd5(imageInfo.md5);
		}
		AtlasCache atlasCache = controller.getAtlasForViewStyle(viewStyle);
		controller.refreshImageBackground(cellView.getImageView());
		
		String imageUrl  = null;
		String imageMd5  = null;
		Integer imageWidth  = null;
		Integer ImageHeight = null;
		if (imageInfo != null) {
			if (!TextUtils.isEmpty(imageInfo.url)) {
				imageUrl = imageInfo.url;
				imageMd5 = imageInfo.md5;
			}
			// Image dimensions are passed only when both are positive; otherwise null is passed
			// and the loader gets no size hint.
			if (imageInfo.width > 0 && imageInfo.height > 0) {
				imageWidth = imageInfo.width;
				ImageHeight = imageInfo.height;
			} else {
				imageWidth = null;
				ImageHeight = null;
			}
		}
		
		// With no image, or an image whose URL is empty, the placeholder is shown instead of
		// starting a load.
		if (TextUtils.isEmpty(imageUrl)) {
			controller.setImageToNoImage(cellView.getImageView());
 		} else {
 			controller.loadImage(logicalName, imageUrl, imageMd5, cellView.getImageView(), atlasCache, imageWidth, ImageHeight, true);
		}
		// Padding is left and top only; the row's right padding from createView completes the
		// spacing.
		cellView.setPadding(controller.getCalculations().getVerticalUiViewPaddingWidth(), controller.getCalculations().getVerticalUiViewPaddingHeight(), 0, 0);
	}

	@Override
	public void updateContent(HandlerWrapper handler) {
		// The block acts as both UI adapter and model adapter for the poller, so all feed loading
		// and redraws go through this class.
		pollingController.start(this, this, true, controller.getMainActivity().getBroadcastGroupAdapter());
		initialized = true;
	}
	
    @Override
    public ArrayList<BlockLine> createBlockPositions(UiCalculations uiCalculations) {
    	blockPostions = new ArrayList<BlockLine>();
    	String title = page.getLayoutTitle();
    	String titleImageUrl = page.getLayoutTitleImageUrl();
    	boolean hasTitle = false;
    	boolean hasElements = false;
    	// The title line is added first, only when a title text or title image URL exists, and it
    	// then marks the block start.
    	if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(titleImageUrl)) {
        	BlockLine moreBlockPosition = new BlockLine();
        	hasTitle = true;
        	moreBlockPosition.setBlockStart(true);
        	moreBlockPosition.setBlock(this);
        	moreBlockPosition.setDataModelIndex(null);
        	moreBlockPosition.setElementsInView((short)1);
    	    moreBlockPosition.setViewContentType((short)BlockTypes.TYPE_COMMON_TITLE);
    	    moreBlockPosition.setLineHeight(uiCalculations.get(R.id.block_id_title_cell, CalculationTypes.Height));
            blockPostions.add(moreBlockPosition);
    	}
        // The base class supplies the RSS cell lines; if there is no title, its first line marks
        // the block start instead.
        ArrayList<BlockLine> defaultBlocks = super.createBlockPositions(uiCalculations);
    	if (defaultBlocks.size() > 0) {
        	blockPostions.addAll(defaultBlocks);
        	hasElements = true;
        	if (!hasTitle) {
            	(blockPostions.get(0)).setBlockStart(true);
        	}
    	}
    	// A more line is added only after at least one content line and only when some more URL is
    	// configured.
    	if (hasElements) {
        	String moreUrl = page.getLayoutMoreUrl();
        	if (!TextUtils.isEmpty(moreUrl) || page.getLayoutMoreUrls().size() > 0) {
            	BlockLine moreBlockPosition = new BlockLine();
            	moreBlockPosition.setBlock(this);
            	moreBlockPosition.setDataModelIndex(null);
            	moreBlockPosition.setElementsInView((short)1);
        	    moreBlockPosition.setViewContentType((short)BlockTypes.TYPE_COMMON_MORE);
        	    moreBlockPosition.setLineHeight(uiCalculations.get(R.id.block_id_more_cell, CalculationTypes.Height));
                blockPostions.add(moreBlockPosition);
        	}
    	}
    	return blockPostions;
    }
	
	@Override
	public int getPollingTime(RssChannel data) {
		// The page poll interval is in seconds and is returned in milliseconds, e.g. 30 gives
		// 30000.
		return page.getLayoutPoll() * 1000;
	}

	@Override
	public String getPollingUrl(RssChannel data) {
		// Every non-empty URL is followed by a newline, e.g. "a\nb\n", which load splits back into
		// separate feeds.
		StringBuilder url = new StringBuilder();
		if (!TextUtils.isEmpty(page.getLayoutPollUrl())) {
			url.append(page.getLayoutPollUrl());
			url.append('\n');
		}
		for (int i=0; i < page.getLayoutPollUrls().size(); i++) {
			if (!TextUtils.isEmpty(page.getLayoutPollUrls().get(i))) {
				url.append(page.getLayoutPollUrls().get(i));
				url.append('\n');
			}
		}
		return url.toString();
	}

	@Override
	public void load(String url, int caseOfLoading, final DataCallback<RssChannel> callback) {
		final String[] urls = url.split("\n");
		// With a single URL no rotation happens; with several, only one feed is fetched per poll.
		if (urls != null && urls.length > 1) {
			// rotate to the next feed url on these loading cases
			if (caseOfLoading == 10 || caseOfLoading == 1) {
				lastLoadedRssIndex++;
				// The index wraps at the end of the list, e.g. with 3 URLs index 2 moves to 3 and
				// then back to 0.
				if (lastLoadedRssIndex >= urls.length) {
					lastLoadedRssIndex = 0;
				}
			}
			url = urls[lastLoadedRssIndex];
		}
		// The inner callback only forwards each outcome to the poller's callback unchanged.
		mirabexHttpUtils.getRssChannel(url, controller.getHandler(), new DataCallback<RssChannel>() {
			
			@Override
			public void onTimeout(SocketTimeoutException exception) {
				callback.onTimeout(exception);
			}
			
			@Override
			public void onReady(RssChannel data) {
				callback.onReady(data);
			}
			
			@Override
			public void onError(Exception exception) {
				callback.onError(exception);
			}
		}, 	controller.getRssHeadlines());
		
	}

	@Override
	public boolean isUpdated(RssChannel oldValue, RssChannel newValue) {
		// A change is reported unless both values are null or the old value equals the new one, so
		// a first non-null channel always counts as updated.
		boolean updated = true;
		if (oldValue == null) {
			if (newValue == null) {
				updated = false;
			}
		} else if (oldValue.equals(newValue)) {
			updated = false;
		}
		return updated;
	}

	@Override
	public void loadAdditionalContent(RssChannel data, int caseOfLoading, Runnable callback) {
		// There is no extra content for RSS, so the block is marked complete and the poller
		// continues at once.
		isComplete = true;
		callback.run();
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
	
	@Override
	public void updateUI(RssChannel data, final Runnable callback) {
		// The adapter is refreshed through the controller's handler, so the list redraw happens on
		// that handler's thread and not on the thread delivering the data.
		controller.getHandler().post(new Runnable() {
			@Override
			public void run() {
				controller.getAdapter().notifyDataSetChanged();
				//refresh UI and run callback
				callback.run();
			}
		});
	}
	
	@Override
	public void onResume(Activity activity) {
		if (initialized) {
			// Polling restarts with the same arguments as in updateContent.
			pollingController.start(this, this, true, controller.getMainActivity().getBroadcastGroupAdapter());
		}
	}
	
	@Override
	public void onPause(Activity activity) {
		if (initialized) {
			pollingController.finish();
		}
	}
	
	/**
	 * Serializable style data handed to the more view as extended data; style holds the parsed
	 * layout values narrowed to short.
	 */
	public static class RssBlockStyle implements Serializable {
		private static final long serialVersionUID = -2457695522431030214L;
		private short[] style = new short[0];
		private short lastElementsStyle;
		public short getLastElementsStyle() {
			return lastElementsStyle;
		}
		public void copyStyleFrom(Integer[] parsedLayoutStyle) {
			// A null layout style leaves the current array, initially empty, in place.
			if (parsedLayoutStyle != null) {
				style = new short[parsedLayoutStyle.length];
				for (int i=0; i < parsedLayoutStyle.length; i++) {
					style[i] = parsedLayoutStyle[i].shortValue();
				}
			}
		}
		public void setLastElementsStyle(short lastElementsStyle) {
			this.lastElementsStyle = lastElementsStyle;
		}
		public short[] getStyle() {
			return style;
		}
		public void setStyle(short[] style) {
			this.style = style;
		}
	}
}
