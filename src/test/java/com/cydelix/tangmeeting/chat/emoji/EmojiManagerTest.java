/*
 * Checks the chat emoji table read from the assets plist and how its slash codes become images.
 * The shared manager is already loaded when the app starts, so the tests read it without loading
 * first. Paging, text replacement and the picker's single-emoji strings all index into the same
 * table of 20 entries.
 */
package com.cydelix.tangmeeting.chat.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * 聊天表情：从 assets/emoji/expression.plist 读表情表，把消息里的 "/xx" 代码换成图片
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiManagerTest {

    private Application app;
    private EmojiManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = EmojiManager.getInstance();
    }

    @Test
    public void appStartLoadsEveryKeyWithItsPictureAndReloadsWithoutDuplicates() {
        // No load call comes first, so these 20 entries come from the start-up load; loading again
        // must leave 20, not append a second copy.
        assertEquals(20, manager.getEmojiCount());
        assertEquals("e01.png", manager.getIconName("/wx"));
        manager.loadEmojiPackage(app);
        assertEquals(20, manager.getEmojiCount());

        // From index 18 with a page size of 5 only indexes 18 and 19 exist, so the page holds 2
        // bitmaps; a negative start yields an empty list.
        List<Bitmap> page = manager.getEmojiBitmapList(app, 18, 5);
        assertEquals(2, page.size());
        assertEquals(0, manager.getEmojiBitmapList(app, -1, 5).size());
    }

    @Test
    public void onlyKnownSlashCodesBecomeImages() {
        // The known codes "/wx" at offsets 2 to 5 and "/dx" at 13 become images; "/zz" is not in
        // the table and "/WX" differs in case, so both stay text.
        SpannableString text = manager.stringToExpression(app, "你好/wx再见/zz/WX/dx");
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        assertEquals(2, text.getSpanStart(spans[0]));
        assertEquals(5, text.getSpanEnd(spans[0]));
        assertEquals(13, text.getSpanStart(spans[1]));
        assertEquals(EmojiManager.SMALL_ICON_SIZE, spans[0].getDrawable().getIntrinsicHeight());
    }

    @Test
    public void pickedEmojiCarriesItsKeyAndOutOfRangeGivesNothing() {
        // Index 0 gives the key text with one image over it; an index equal to the count, or below
        // zero, gives null.
        SpannableString picked = manager.getEmojiSpannableString(app, 0);
        assertEquals("/wx", picked.toString());
        assertEquals(1, picked.getSpans(0, picked.length(), ImageSpan.class).length);
        assertNull(manager.getEmojiSpannableString(app, manager.getEmojiCount()));
        assertNull(manager.getEmojiSpannableString(app, -1));
    }
}
