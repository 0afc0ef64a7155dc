/*
 * Checks under Robolectric that the running application stores itself and a device id in its
 * static fields at start, and that every constant in the nested classes of ResourceIds holds the
 * same number as the field of that name in the build's R class. The second test maps each nested
 * class to its R inner class, skips resource types and fields the build lacks, and then requires a
 * minimum count of matches.
 */
package com.fenteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsWithItsStaticFieldsSet() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The instance Robolectric created must be the very object kept in appContext, not merely
        // an equal one.
        assertSame(app, MyApplication.appContext);
        assertNotNull(MyApplication.deviceId);
        // the id is kept for the install
        assertEquals(MyApplication.deviceId, com.fenteria.util.DeviceIdUtils.getDeviceId(app).toString());
    }

    @Test
    public void generatedIdsEqualResourceIds() throws Exception {
        // Keys are the simple names of ResourceIds' nested classes as they stand; values are the
        // suffixes of the matching R inner classes, so "Color2" is compared against R$color.
        Map<String, String> types = Map.ofEntries(Map.entry("Raw", "raw"), Map.entry("Drawable2", "drawable"),
                Map.entry("Id", "id"), Map.entry("Array", "array"), Map.entry("Bool", "bool"),
                Map.entry("String", "string"), Map.entry("Color2", "color"), Map.entry("Dimen", "dimen"),
                Map.entry("Integer", "integer"), Map.entry("Layout", "layout"), Map.entry("Menu", "menu"),
                Map.entry("Mipmap", "mipmap"), Map.entry("Style", "style"), Map.entry("Xml", "xml"));
        int checked = 0;
        // getDeclaredClasses yields only the nested classes, so the constant fields are read per
        // resource type.
        for (Class<?> c : ResourceIds.class.getDeclaredClasses()) {
            String type = types.get(c.getSimpleName());
            if (type == null) continue; // anim: aapt 1 cannot place it at ResourceIds' type byte
            Class<?> r;
            try {
                r = Class.forName("com.fenteria.R$" + type);
            } catch (ClassNotFoundException e) {
                continue; // no resource of this type in the build yet
            }
            for (Field f : c.getFields()) {
                Field rf;
                try {
                    rf = r.getField(f.getName());
                } catch (NoSuchFieldException e) {
                    continue; // not in the build yet
                }
                // Both fields are static, hence getInt(null); the message names class and field so
                // a mismatch shows which constant drifted.
                assertEquals(c.getSimpleName() + "." + f.getName(), f.getInt(null), rf.getInt(null));
                checked++;
            }
        }
        // Every skip above is silent, so this floor keeps a run where almost nothing was compared
        // from passing.
        assertTrue(checked > 400);
    }
}
