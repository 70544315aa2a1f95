/*
 * Walks every nested class of R and each public field in it by reflection, resolving the field's
 * full name in the app's resources and, in reverse, the field's value back to a name.
 */
package com.melsanor.example.chayicha_ent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    // each compiled resource stands at its id in R.java, and no id of R.java holds another resource
    @Test
    public void compiledResourcesKeepTheIdsOfRJava() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        String pkg = "com.melsanor.example.chayicha_ent";
        int compiled = 0;
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                String name = pkg + ":" + type.getSimpleName() + "/" + field.getName();
                // getIdentifier gives 0 for a name the table lacks, so such a field is only
                // checked in reverse below.
                int id = res.getIdentifier(name, null, null);
                if (id != 0) {
                    assertEquals(name, field.getInt(null), id);
                    compiled++;
                }
                try {
                    assertEquals(name, res.getResourceName(field.getInt(null)));
                } catch (Resources.NotFoundException e) {
                    // R.java names it, res/ does not define it
                }
            }
        }
        // Keeps the test from passing with nothing compared, as when no name resolves.
        assertTrue(compiled > 70);
    }
}
