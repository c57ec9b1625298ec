package app.com.startoor.models

/**
 * Named by TextSearchModel; nothing reads its fields, so Gson skips the JSON object's keys.
 */
class TextSearchResult
