package app.viewutils

import com.elbebex.whitelabel.R

/**
 * The keys of the view tags, resource ids as View.setTag(int, Object) requires.
 */
object TagKeys {
    val stateTag = R.id.view_tag_state
    val flagTag = R.id.view_tag_flag
}
