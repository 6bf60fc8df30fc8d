/*
 * Checks the record list screen against saved PersonInfo rows. It covers five rows per page with
 * the newest first, masking of name, card number and address, the upload badge, the enabled state
 * of the four page buttons, and the title-bar state badge, which depends on activation.
 */
package com.galnelia.streetpersoncheck.activity;

import android.view.View;
import android.widget.ListView;

import com.galnelia.streetpersoncheck.AppHost;
import com.galnelia.streetpersoncheck.R;
import com.galnelia.util.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CheckPersonActivityTest extends AppHost {

    @Test
    public void listShowsFivePerPageNewestFirstMaskedWithPageButtons() throws Exception {
        PrefUtils.set(PREF, "companyid", "C1");
        for (int i = 1; i <= 7; i++) {
            // Seven C1 records whose addtime ends in 1 to 7; only the seventh, the newest, is
            // still waiting for upload. The C2 record below must be left out, because the saved
            // companyid is C1.
            record("11010119900101123" + i, "张三丰", "2026121610000" + i, i == 7 ? 0 : 1, "C1");
        }
        record("110101199001010000", "赵六", "20261216110000", 0, "C2");

        CheckPersonActivity activity = Robolectric.buildActivity(CheckPersonActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);

        assertEquals("核查记录", text(activity, R.id.topTitleView));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.topStateView).getVisibility());
        assertEquals("列表数据为当前7天内的数据", text(activity, R.id.listTipText));
        // Seven records at five per page give two pages.
        assertEquals("共7条记录,当前第1/2页", text(activity, R.id.textViewListTitle));
        assertEquals(5, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        // The first character stays and the other two become stars.
        assertEquals("张**", text(newest, R.id.nameText));
        // The first four and last four of the 18 characters stay; the ten in between become stars.
        assertEquals("1101**********1237", text(newest, R.id.cardIdText));
        // The address keeps its first six characters, followed by five stars.
        assertEquals("北京市东城区*****", text(newest, R.id.addressText));
        assertEquals("2026-12-16 10:00:07", text(newest, R.id.addTimeText));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.isUploadText).getVisibility());
        // Row 1 is the sixth record, which is already uploaded, so it has no badge.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.isUploadText).getVisibility());
        assertFalse(activity.findViewById(R.id.textViewFirstPage).isEnabled());
        assertFalse(activity.findViewById(R.id.textViewBackPage).isEnabled());
        assertTrue(activity.findViewById(R.id.textViewNextPage).isEnabled());
        assertTrue(activity.findViewById(R.id.textViewLastPage).isEnabled());

        click(activity.findViewById(R.id.textViewNextPage));

        assertEquals("共7条记录,当前第2/2页", text(activity, R.id.textViewListTitle));
        // The second page holds the remaining two records.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(activity.findViewById(R.id.textViewFirstPage).isEnabled());
        assertTrue(activity.findViewById(R.id.textViewBackPage).isEnabled());
        assertFalse(activity.findViewById(R.id.textViewNextPage).isEnabled());
        assertFalse(activity.findViewById(R.id.textViewLastPage).isEnabled());

        click(activity.findViewById(R.id.textViewFirstPage));
        assertEquals("共7条记录,当前第1/2页", text(activity, R.id.textViewListTitle));
    }

    @Test
    public void emptyListHasOnePageAndNoBadgeWhenActivated() {
        PrefUtils.set(PREF, "isEnabled", true);

        CheckPersonActivity activity = Robolectric.buildActivity(CheckPersonActivity.class).setup().get();

        // With no records the screen still reports page 1 of 1, not page 0.
        assertEquals("共0条记录,当前第1/1页", text(activity, R.id.textViewListTitle));
        // Once isEnabled is set the state badge is hidden; in the first test, where the device is
        // not activated, it shows.
        assertEquals(View.GONE, activity.findViewById(R.id.topStateView).getVisibility());
        assertFalse(activity.findViewById(R.id.textViewNextPage).isEnabled());
        assertFalse(activity.findViewById(R.id.textViewLastPage).isEnabled());
    }
}
