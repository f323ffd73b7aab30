// Stand-in for the separate analytics library's source metadata (analyticsapi.*): what a source's
// analytics are tagged with; the default counts as none.
package analyticsapi

data class SourceMetadata(val title: String? = null, val customData: CustomData = CustomData())
