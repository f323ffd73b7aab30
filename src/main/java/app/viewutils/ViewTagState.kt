package app.viewutils

/**
 * The state that a view carries in its tag: values set on it until it is reset.
 */
class ViewTagState {
    val values = HashMap<String, Any?>()

    fun reset() {
        values.clear()
    }
}
