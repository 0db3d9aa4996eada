/*
 * Turns the page master's items into injected block objects in page order, collects each block's
 * lines into one flat list and numbers them. It also builds a fake line on an empty block to use
 * when a real one is missing. Call constructBlocks first: until then the line list is empty and
 * the fake line is null. startLoadContent then starts every block's content load through the one
 * shared handler.
 */
package com.mirabex.tunekast3.verticalui;

import android.content.Context;

import com.mirabex.tunekast3.models.PageMaster;
import com.mirabex.tunekast3.models.PageMasterItem;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.axhive.logging.LogFactory;

import java.util.ArrayList;

import roboguice.RoboGuice;

/**
 * Builds the vertical UI's blocks from the page master's items, in their order, and keeps their
 * lines as one list. An item's layout content picks its block: "rss", "ad" or "testing"; other
 * items are left out.
 */
public class BlockController {
    private HandlerWrapper handler;
    private ArrayList<BlockItem> blocks = new ArrayList<BlockItem>();
    /**
     * Lines of all blocks in page order; after constructBlocks each line's index equals its
     * position here.
     */
    private ArrayList<BlockLine> blockPositions = new ArrayList<BlockLine>();
    /**
     * Null until constructBlocks has run.
     */
    private BlockLine errorFakeLine;
    /**
     * A short counter: it starts at BlockTypes.FIRST_UNIQUE_TYPE and would wrap to negative values
     * after 32767.
     */
    private short nextUniqueBlockId = BlockTypes.FIRST_UNIQUE_TYPE;

    public BlockController(HandlerWrapper handler) {
        this.handler = handler;
    }

    /**
     * A second call appends to the existing lists instead of replacing them, then renumbers every
     * line.
     */
    public void constructBlocks(Context context, PageMaster pageMaster, VerticalViewFactory factory) {
        if (pageMaster != null && pageMaster.getPageItems() != null) {
            for (PageMasterItem item : pageMaster.getPageItems()) {
                // Layout content is matched ignoring case, so "RSS" also picks the RSS block.
                Class<? extends BlockItem> blockClass = blockClassFor(item.getLayoutContent());
                if (blockClass == null) {
                    LogFactory.get().w(BlockController.class, "No block for layout content: " + item.getLayoutContent());
                    continue;
                }
                // Taken from the RoboGuice injector so the block's injected fields are filled
                // before use.
                BlockItem block = RoboGuice.getInjector(context).getInstance(blockClass);
                // The page must be set before initialize, and lines are created only after
                // initialization, using the factory's calculations.
                block.setPage(item);
                block.initialize(context);
                blocks.add(block);
                blockPositions.addAll(block.createBlockPositions(factory.getUiCalculations()));
            }
        }
        // Numbering runs across blocks: if the first block gives 3 lines and the second 2, they
        // get 0 to 4 and the second block starts at 3.
        for (int i = 0; i < blockPositions.size(); i++) {
            blockPositions.get(i).setIndex(i);
        }

        // Built even when there is no page master, so the fake line always exists after this call.
        BlockItem emptyBlock = new BlockItem();
        emptyBlock.setPage(new PageMasterItem());
        emptyBlock.initialize(context);
        errorFakeLine = new BlockLine();
        errorFakeLine.setBlock(emptyBlock);
        errorFakeLine.setBlockStart(true);
        errorFakeLine.setViewContentType((short) BlockTypes.TYPE_FAKE);
        // The height is the screen width, so the fake line is as tall as the screen is wide.
        errorFakeLine.setLineHeight(factory.getUiCalculations().getScreenWidth());
    }

    private static Class<? extends BlockItem> blockClassFor(String layoutContent) {
        if ("rss".equalsIgnoreCase(layoutContent)) {
            return RssBlock.class;
        } else if ("ad".equalsIgnoreCase(layoutContent)) {
            return AdBlockItem.class;
        } else if ("testing".equalsIgnoreCase(layoutContent)) {
            return TestingBlock.class;
        }
        return null;
    }

    public ArrayList<BlockLine> getBlockPositions() {
        return blockPositions;
    }

    public BlockLine getErrorFakeLine() {
        return errorFakeLine;
    }

    public void startLoadContent() {
        for (BlockItem block : blocks) {
            // Every block receives the same handler; the order of the calls follows the page
            // order.
            block.updateContent(handler);
        }
    }

    public short generateUniqueBlockId() {
        // Post-increment: the first call returns FIRST_UNIQUE_TYPE and each later call one more;
        // the counter has no lock.
        return nextUniqueBlockId++;
    }
}
