/*
 * A single callback that asks the class implementing it to refresh a notification count.
 */
package app.com.startoor.extras

interface NoticationCountListener {
    fun onUpdateNotificationCount()
}
