/*
 * Tests how PresetMenuItemGroupingRule.groupMenuItems shapes toolbar items after the presets an
 * anonymous subclass returns from getGroupPreset. Items that fit the slot count come back
 * untouched. Otherwise each preset entry takes a slot: an entry with several present items becomes
 * an item with the entry's id whose submenu holds them in preset order, an entry with one present
 * item becomes that item, and items no entry names are appended. An item flagged to display
 * outside its submenu leaves its group when a slot is left over.
 */
package com.pspdfkit.ui.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import androidx.annotation.NonNull;
import androidx.test.core.app.ApplicationProvider;

import com.pspdfkit.ui.toolbar.grouping.presets.MenuItem;
import com.pspdfkit.ui.toolbar.grouping.presets.PresetMenuItemGroupingRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PresetMenuItemGroupingRuleTest {

    /**
     * Distinct from every item id, so an entry with this id can only be a group the rule built.
     */
    private static final int GROUP = 100;
    private static final int A = 1, B = 2, C = 3, D = 4;

    private final Context context = ApplicationProvider.getApplicationContext();

    private ContextualToolbarMenuItem item(int id) {
        return ContextualToolbarMenuItem.createSingleItem(context, id, new ColorDrawable(), "item " + id, 0, 0,
            ContextualToolbarMenuItem.Position.START, true);
    }

    /** Groups A and B into one slot, then C alone. */
    private PresetMenuItemGroupingRule rule() {
        // Ignores both counts, so the preset is the same on every call.
        return new PresetMenuItemGroupingRule(context) {
            @NonNull
            @Override
            public List<MenuItem> getGroupPreset(int toolbarItemsCount, int totalToolbarItemsCount) {
                return Arrays.asList(new MenuItem(GROUP, A, B), new MenuItem(C));
            }
        };
    }

    @Test
    public void itemsThatFitAreNotGrouped() {
        List<ContextualToolbarMenuItem> items = Arrays.asList(item(A), item(B), item(C));
        // Three items fit four slots: the very list passed in comes back.
        assertSame(items, rule().groupMenuItems(items, 4));
    }

    @Test
    public void presetSlotsAreFilledAndUnnamedItemsAppended() {
        ContextualToolbarMenuItem a = item(A), b = item(B), c = item(C), d = item(D);
        // Four items in reverse preset order for three slots force grouping: group(a, b), then c,
        // then d, which the preset does not name, at the end.
        List<ContextualToolbarMenuItem> grouped = rule().groupMenuItems(Arrays.asList(d, c, b, a), 3);

        assertEquals(3, grouped.size());
        ContextualToolbarMenuItem group = grouped.get(0);
        assertEquals(GROUP, group.getId());
        // The group holds its items in the preset's order and shows the first one.
        assertEquals(Arrays.asList(a, b), group.getSubMenuItems());
        assertSame(a, group.getDefaultSelectedMenuItem());
        assertNull(grouped.get(1).getSubMenuItems());
        assertSame(c, grouped.get(1));
        assertSame(d, grouped.get(2));
    }

    @Test
    public void aGroupWithOnePresentItemBecomesThatItem() {
        ContextualToolbarMenuItem b = item(B), c = item(C), d = item(D), e = item(5);
        // A is absent, so the group's slot holds b alone as a plain item; c follows and d and e
        // are appended in input order, giving four entries for three slots.
        List<ContextualToolbarMenuItem> grouped = rule().groupMenuItems(Arrays.asList(b, c, d, e), 3);
        assertEquals(Arrays.asList(b, c, d, e), grouped);
    }

    @Test
    public void itemsPreferringTheToolbarLeaveTheirGroupWhileThereIsRoom() {
        PresetMenuItemGroupingRule oneGroup = new PresetMenuItemGroupingRule(context) {
            @NonNull
            @Override
            public List<MenuItem> getGroupPreset(int toolbarItemsCount, int totalToolbarItemsCount) {
                return Collections.singletonList(new MenuItem(GROUP, A, B, C));
            }
        };
        ContextualToolbarMenuItem a = item(A), b = item(B), c = item(C), d = item(D);
        b.setDisplayOutsideOfSubmenuIfPossible(true);

        // [group(A, B, C), D] leaves one of three slots free: B takes it, next to its group.
        List<ContextualToolbarMenuItem> grouped = oneGroup.groupMenuItems(Arrays.asList(a, b, c, d), 3);
        assertEquals(3, grouped.size());
        assertEquals(Arrays.asList(a, c), grouped.get(0).getSubMenuItems());
        assertSame(b, grouped.get(1));
        assertSame(d, grouped.get(2));

        // With only two slots there is no room, and B stays in the group.
        grouped = oneGroup.groupMenuItems(Arrays.asList(item(A), b, item(C), item(D)), 2);
        // The group and D fill both slots, leaving none for the flagged b.
        assertEquals(2, grouped.size());
        assertEquals(3, grouped.get(0).getSubMenuItems().size());
    }
}
