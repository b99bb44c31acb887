/*
 * Function object that passes its app string to the activity's openApp.
 */
package dev.msbs.cyclauncher

class OpenAppReference(private val receiver: MainActivity): (String) -> Unit {
    override fun invoke(app: String) {
        receiver.openApp(app)
    }
}
