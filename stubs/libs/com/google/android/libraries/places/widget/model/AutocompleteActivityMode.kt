// Stand-in for the Places SDK (com.google.android.libraries.places), Google's place service.
package com.google.android.libraries.places.widget.model

enum class AutocompleteActivityMode { FULLSCREEN, OVERLAY }
