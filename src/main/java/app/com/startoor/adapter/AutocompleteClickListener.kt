/*
 * Callback that hands a tapped place prediction to the owner of the list.
 */
package app.com.startoor.adapter

import app.com.startoor.models.Prediction

interface AutocompleteClickListener {
    fun onClicked(place: Prediction?)
}
