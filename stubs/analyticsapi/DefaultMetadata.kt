// Stand-in for the separate analytics library's default metadata (analyticsapi.*): what every
// session of a collector is tagged with.
package analyticsapi

data class DefaultMetadata(val customUserId: String? = null)
