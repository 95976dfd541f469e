/*
 * Turns a base URL, a path and a parameter map into one request URL string.
 */
package app.network

import app.json.JsonParser
import java.net.URLEncoder

/**
 * Builds request URLs: base and path joined by one slash, then the parameters URL-encoded; a value
 * that is not a string, number or boolean is sent as JSON.
 */
class NetworkConverter {
    private val jsonParser = JsonParser()

    fun buildUrl(baseUrl: String, path: String, params: Map<String, Any?>): String {
        // Trimming both sides keeps exactly one slash at the join: "host/" with "/v1" gives
        // "host/v1", and so do "host" with "v1".
        val url = baseUrl.trimEnd('/') + "/" + path.trimStart('/')
        val query = params.entries.joinToString("&") { (key, value) ->
            val text = when (value) {
                // A null value still sends its key, with an empty value, as "key=".
                null -> ""
                is String, is Number, is Boolean -> value.toString()
                else -> jsonParser.toJson(value)
            }
            // URLEncoder uses form encoding, so a space becomes "+", and an "&" or "=" inside a
            // key or value is escaped and cannot split the pairs.
            URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(text, "UTF-8")
        }
        // An empty map gives an empty query, and then no "?" is added.
        return if (query.isEmpty()) url else "$url?$query"
    }
}
