/*
 * Checks the library's string resources through Robolectric. Each generated R.string id must
 * resolve to an entry of its own name with non-empty text, a message must keep its {{0}}
 * placeholder, and the app's app_name id must equal the library's.
 */
package com.bitmovin.player.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LibraryStringsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun everyFixedStringIdOfTheLibraryRNamesItsOwnText() {
        // Reads every static int field of R.string by reflection; getInt(null) works because the
        // fields are static, and field.name is the assertion message, so a failure names the id.
        R.string::class.java.fields.forEach { field ->
            val id = field.getInt(null)
            assertEquals(field.name, context.resources.getResourceEntryName(id))
            assertTrue(field.name, context.getString(id).isNotEmpty())
        }
    }

    @Test
    fun aMessageKeepsItsPlaceholderAndTheAppSharesAppName() {
        assertEquals("A DRM error occurred: {{0}}", context.getString(R.string.drm_general))
        // Equal ids mean both R classes refer to one merged resource entry.
        assertEquals(com.elbebex.whitelabel.R.string.app_name, R.string.app_name)
    }
}
