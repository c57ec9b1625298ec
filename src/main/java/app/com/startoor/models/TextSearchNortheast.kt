package app.com.startoor.models

/**
 * Named by TextSearchViewport; nothing reads its fields, so Gson skips the JSON object's keys.
 */
class TextSearchNortheast
