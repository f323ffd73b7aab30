/*
 * Each view lazily gets a ViewTagState stored under one tag key. resetAllViews resets that state
 * across the whole subtree, while resetChildren resets only direct children. A second tag key
 * holds a Boolean flag that defaults to false.
 */
package app.viewutils

import android.view.View
import android.view.ViewGroup
import androidx.core.view.allViews
import androidx.core.view.children

fun View.resetAllViews() {
    allViews.forEach {
        it.getOrCreateTag().reset()
    }
}

fun ViewGroup.resetChildren() {
    children.forEach {
        it.getOrCreateTag().reset()
    }
}


private fun View.getOrCreateTag(): ViewTagState {
    var tag = getTag(TAG_KEY) as ViewTagState?
    if (tag == null) {
        tag = ViewTagState()
        setTag(TAG_KEY, tag)
    }
    return tag
}

private val TAG_KEY = TagKeys.stateTag
private val FLAG_KEY = TagKeys.flagTag
var View.isFlagged: Boolean
    get() = getTag(FLAG_KEY) as? Boolean ?: false
    set(value) = setTag(FLAG_KEY, value)
