package app.com.startoor.models

/**
 * Named by TextSearchGeometry; nothing reads its fields, so Gson skips the JSON object's keys.
 */
class TextSearchLocation
