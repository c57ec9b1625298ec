package app.com.startoor.models

/**
 * Named by Viewport; nothing reads its fields, so Gson skips the JSON object's keys.
 */
class Northeast
