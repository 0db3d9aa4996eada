/*
 * Builds a BlockController from page JSON parsed by the injector's PageMasterParser, using the
 * injected VerticalViewFactory as well. It then checks the lines laid out for the vertical list.
 * It also checks how VerticalViewAdapter shows a page whose only item is a podcast_list, which
 * yields no block lines.
 */
package com.mirabex.tunekast3.verticalui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ListView;

import com.mirabex.tunekast3.models.PageMaster;
import com.mirabex.tunekast3.parsers.PageMasterParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class BlockControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private BlockController build(String pageJson) {
        PageMaster page = RoboGuice.getInjector(app).getInstance(PageMasterParser.class).parse(pageJson);
        // The constructor argument stays null; everything these tests read is set up by
        // constructBlocks.
        BlockController blocks = new BlockController(null);
        blocks.constructBlocks(app, page, RoboGuice.getInjector(app).getInstance(VerticalViewFactory.class));
        return blocks;
    }

    @Test
    public void anRssItemGivesItsTitleLineACellLinePerStyleEntryAndItsMoreLine() {
        // The podcast_list item yields no lines, so all four come from the rss item: title, one
        // cell line per style entry, and the more line.
        List<BlockLine> lines = build("{\"items\":[{\"layout_content\":\"podcast_list\",\"layout_style\":\"1\"},"
                + "{\"layout_content\":\"rss\",\"layout_title\":\"News\",\"layout_style\":\"2,3\","
                + "\"layout_more_url\":\"http://127.0.0.1/more\"}]}").getBlockPositions();

        assertEquals(4, lines.size());
        assertEquals(BlockTypes.TYPE_COMMON_TITLE, lines.get(0).getViewContentType());
        assertTrue(lines.get(0).isBlockStart());
        assertEquals(BlockTypes.TYPE_RSS_CELL, lines.get(1).getViewContentType());
        // Cell lines take the item's data model indices in consecutive runs, 0 to 1 and then 2 to
        // 4; here the run lengths match the style entries 2 and 3.
        assertArrayEquals(new int[]{0, 1}, lines.get(1).getDataModelIndex());
        assertArrayEquals(new int[]{2, 3, 4}, lines.get(2).getDataModelIndex());
        assertEquals(BlockTypes.TYPE_COMMON_MORE, lines.get(3).getViewContentType());
        // Each line's own index equals its position in the list.
        for (int i = 0; i < lines.size(); i++) {
            assertEquals(i, lines.get(i).getIndex());
        }
    }

    @Test
    public void aPageWithoutKnownBlocksListsOnlyTheErrorLine() {
        BlockController blocks = build("{\"items\":[{\"layout_content\":\"podcast_list\",\"layout_style\":\"1\"}]}");
        // The adapter gets an empty line list plus the error line, and with nothing else to show
        // it reports that error line as its only item.
        VerticalViewAdapter adapter = new VerticalViewAdapter(app, android.R.layout.simple_list_item_1, blocks.getBlockPositions(),
                null, blocks.getErrorFakeLine(), new ListView(app));

        assertEquals(1, adapter.getCount());
        assertSame(blocks.getErrorFakeLine(), adapter.getItem(0));
    }
}
