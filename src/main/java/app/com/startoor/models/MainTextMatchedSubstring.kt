package app.com.startoor.models

/**
 * Named by StructuredFormatting; nothing reads its fields, so Gson skips the JSON object's keys.
 */
class MainTextMatchedSubstring
