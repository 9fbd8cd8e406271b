/*
 * Checks under Robolectric that every static int in three committed R classes names, in the
 * resource table, an entry of the same type and name. It also checks that the light and black
 * themes read their colours through those ids. The first test reflects over each R class's nested
 * type classes. The second compares theme getters with direct resource lookups.
 */
package com.lorneza.app.stock.widget.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.TypedArray;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The committed R classes hold fixed ids: each must name, in the resource table, the resource of
 * that type and name.
 */
@RunWith(RobolectricTestRunner.class)
public class PinnedResourcesTest {

    @Test
    public void everyCommittedIdNamesItsResource() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        Set<Integer> checked = new HashSet<>();
        for (Class<?> r : new Class<?>[]{com.lorneza.app.stock.R.class, com.lorneza.app.image.R.class,
                mobi.brisatia.mobile.sdk.im.R.class}) {
            for (Class<?> type : r.getDeclaredClasses()) {
                // styleable holds int arrays and attribute indexes rather than resource ids, so
                // its fields cannot be looked up.
                if (type.getSimpleName().equals("styleable")) {
                    continue;
                }
                for (Field field : type.getDeclaredFields()) {
                    // Instance fields and non-int fields, such as arrays, are passed over.
                    if (!Modifier.isStatic(field.getModifiers()) || field.getType() != int.class) {
                        continue;
                    }
                    int id = field.getInt(null);
                    String where = r.getName() + "." + type.getSimpleName() + "." + field.getName();
                    assertEquals(where, type.getSimpleName(), res.getResourceTypeName(id));
                    // Resource names may contain dots but Java field names cannot, so dots in the
                    // entry name are turned into underscores before comparing.
                    assertEquals(where, field.getName(), res.getResourceEntryName(id).replace('.', '_'));
                    // A set counts each id once, even when it repeats across the three R classes.
                    checked.add(id);
                }
            }
        }
        // Adding or removing a committed id changes this total, so the expected count must change
        // with it.
        assertEquals(473, checked.size());
    }

    @Test
    public void themesReadTheirColoursThroughThePinnedIds() {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        BaseTheme light = new LightTheme(context);
        BaseTheme black = new BlackTheme(context);

        assertEquals(res.getColor(com.lorneza.app.stock.R.color.light_stroke_color), light.getStroke_color());
        assertEquals(res.getColor(com.lorneza.app.stock.R.color.black_stroke_color), black.getStroke_color());
        assertNotEquals(light.getStroke_color(), black.getStroke_color());

        int[] maColors = light.getKcv_ma_color();
        assertTrue(maColors.length > 0);
        TypedArray array = res.obtainTypedArray(com.lorneza.app.stock.R.array.light_kcv_ma_color);
        for (int i = 0; i < maColors.length; i++) {
            // getColor below falls back to 0 for a missing entry, so a nonzero check keeps 0 == 0
            // from passing.
            assertNotEquals(0, maColors[i]);
            assertEquals(array.getColor(i, 0), maColors[i]);
        }
        // The TypedArray is recycled once read, as the platform requires.
        array.recycle();
        assertTrue(black.getKcv_macd_color().length > 0);
    }
}
