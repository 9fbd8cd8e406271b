package com.lorneza.app.stock.widget.theme;

import static org.junit.Assert.assertEquals;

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
                if (type.getSimpleName().equals("styleable")) {
                    continue;
                }
                for (Field field : type.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) || field.getType() != int.class) {
                        continue;
                    }
                    int id = field.getInt(null);
                    String where = r.getName() + "." + type.getSimpleName() + "." + field.getName();
                    assertEquals(where, type.getSimpleName(), res.getResourceTypeName(id));
                    assertEquals(where, field.getName(), res.getResourceEntryName(id).replace('.', '_'));
                    checked.add(id);
                }
            }
        }
        assertEquals(473, checked.size());
    }
}
