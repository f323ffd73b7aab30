package ads

/**
 * An ad break: the content position in ms at which it starts and how many ads it holds.
 */
data class AdMilestone(val startingTime: Long, val adCount: Int)
