// Stand-in for the separate analytics library's custom data (analyticsapi.*): a free field an app
// attaches to its analytics.
package analyticsapi

data class CustomData(val customData1: String? = null)
