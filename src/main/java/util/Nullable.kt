package util

/** This value, or [raw] where it is null: a value for a caller that takes no null (JavaScript). */
fun <T : Any> T?.nullableToRaw(raw: T): T = this ?: raw
