// Stand-in for the separate analytics library's config (analyticsapi.*): the key of the analytics
// account. Its backend is a server that is not called here.
package analyticsapi

data class AnalyticsConfig(val licenseKey: String)
