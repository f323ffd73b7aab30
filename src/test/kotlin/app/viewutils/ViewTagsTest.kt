/*
 * Checks, under Robolectric, which views the tag reset helpers give a state to and how isFlagged
 * reads its tag.
 */
package app.viewutils

import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ViewTagsTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * The state stored under TagKeys.stateTag; null on a view that no reset has reached.
     */
    private fun state(view: android.view.View) = view.getTag(TagKeys.stateTag) as ViewTagState?

    @Test
    fun resetAllViewsReachesTheViewAndItsDescendantsAndResetChildrenOnlyTheChildren() {
        val root = FrameLayout(context)
        val group = FrameLayout(context)
        val leaf = TextView(context)
        group.addView(leaf)
        root.addView(group)

        // Called on the root, resetChildren gives a state only to the direct child: the root and
        // the grandchild leaf stay without one.
        root.resetChildren()
        assertEquals(null, state(root))
        assertEquals(null, state(leaf))
        // A value put in the group's state, so that the next reset can be seen to empty it.
        state(group)!!.values["seen"] = true

        // resetAllViews reaches the root and every descendant, and empties state that was already
        // there.
        root.resetAllViews()
        listOf(root, group, leaf).forEach { assertEquals(emptyMap<String, Any?>(), state(it)!!.values) }
    }

    @Test
    fun isFlaggedReadsFalseUntilABooleanTrueIsSet() {
        val view = TextView(context)
        assertFalse(view.isFlagged)
        // A tag that is not a Boolean, here a String, still reads as not flagged.
        view.setTag(TagKeys.flagTag, "yes")
        assertFalse(view.isFlagged)
        view.isFlagged = true
        assertTrue(view.isFlagged)
    }
}
