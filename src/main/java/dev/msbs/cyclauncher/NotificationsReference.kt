/*
 * Function object that forwards a no-argument call to the activity's openNotifications.
 */
package dev.msbs.cyclauncher

class NotificationsReference(private val receiver: MainActivity): () -> Unit {
    override fun invoke() {
        receiver.openNotifications()
    }
}
