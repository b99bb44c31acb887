package dev.msbs.cyclauncher

/**
 * Forwards its argument to [MainActivity.openApp].
 */
class OpenAppReference(private val receiver: MainActivity) : Function1<String, Unit> {
    /**
     * Lets openApp be passed wherever a (String) -> Unit is expected.
     */
    override fun invoke(packageName: String) {
        receiver.openApp(packageName)
    }
}
