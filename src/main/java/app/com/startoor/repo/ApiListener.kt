/*
 * Shared failure callback that the repository listener interfaces extend to receive error text.
 */
package app.com.startoor.repo

interface ApiListener {
    fun onFailure(errorMessage : String)
}
