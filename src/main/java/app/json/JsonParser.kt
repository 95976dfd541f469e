/*
 * Thin Gson wrapper. fromJson turns Gson's null result into an exception, so callers get either a
 * value or a throw.
 */
package app.json

import com.google.gson.Gson

/** JSON in and out, over Gson. */
class JsonParser {
    private val gson = Gson()

    fun toJson(value: Any?): String = gson.toJson(value)

    /** Throws on text that is not JSON of the class, and on null or empty text. */
    fun <T> fromJson(json: String?, type: Class<T>): T =
        gson.fromJson(json, type) ?: throw IllegalArgumentException("no JSON")
}
