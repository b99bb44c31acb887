package dev.msbs.cyclauncher.model

/**
 * A launchable activity as the PackageManager lists it.
 */
data class AppInfo(
    val packageName: String,
    val activityName: String,
    val label: String,
) {
    /** "package/activity": the key that history, favourites, tags and openApp use. */
    val componentKey: String get() = "$packageName/$activityName"

    /** The icon is the activity's own, so it is looked up by the same component. */
    val iconKey: String get() = componentKey
}
