/*
 * Holds one state record.
 */
package app.com.startoor.models

data class StateModel(var id: String,
                          var state_name: String,
                          var country_id: String = "") {
    /**
     * Returns only state_name, so anything that displays this through toString shows just the
     * name.
     */
    override fun toString(): String {
        return state_name
    }
}
