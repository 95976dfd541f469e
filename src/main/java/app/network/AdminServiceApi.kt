/*
 * Sends HTTP requests on the IO dispatcher through HttpURLConnection and folds every outcome into
 * NetworkSuccess or NetworkError. request and requestQuery build the URL from baseUrl, path and
 * params through the converter; requestUrl takes a full URL. All three end in send. Built and full
 * URLs both pass through serverOverride, so the property covers both.
 */
package app.network

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * HTTP client of the ad server. The system property `appnext.server`, when set, replaces the scheme
 * and host of every URL this class requests, so all of the SDK's traffic can be pointed at another
 * server; unset, the named host stands.
 */
class AdminServiceApi(baseUrl: String, val converter: NetworkConverter) {
    /**
     * Resolved once, at construction, so setting the property later does not change an instance
     * already built; requestUrl, by contrast, resolves on every call.
     */
    val baseUrl: String = serverOverride(baseUrl)

    suspend fun request(
        path: String,
        headers: Map<String, String>,
        params: Map<String, Any?>,
        body: String?,
        method: HttpMethod
    ): NetworkResult = send(converter.buildUrl(baseUrl, path, params), headers, body, method)

    suspend fun requestQuery(
        path: String,
        headers: Map<String, String>,
        params: Map<String, Any?>,
        method: HttpMethod
    ): NetworkResult = request(path, headers, params, null, method)

    /** Requests a full URL, such as a tracking pixel, with the same server setting applied. */
    suspend fun requestUrl(url: String, headers: Map<String, String>): NetworkResult =
        send(serverOverride(url), headers, null, HttpMethod.GET)

    private suspend fun send(
        url: String,
        headers: Map<String, String>,
        body: String?,
        method: HttpMethod
    ): NetworkResult = withContext(Dispatchers.IO) {
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = method.name
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            headers.forEach { (key, value) -> connection.setRequestProperty(key, value) }
            if (body != null) {
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            val code = connection.responseCode
            // Answers outside 2xx are read from errorStream, which can be null and then leaves the
            // text empty.
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader()?.use { it.readText() } ?: ""
            connection.disconnect()
            if (code in 200..299) NetworkSuccess(text, code) else NetworkError(code, text)
        } catch (e: Exception) {
            // Any exception, such as a malformed URL or a 15-second timeout, becomes code -1 with
            // the exception's text as the message.
            NetworkError(-1, e.toString())
        }
    }

    companion object {
        private const val NAMED_HOST = "https://global.appnext.com"

        fun serverOverride(url: String): String {
            val server = System.getProperty("appnext.server")
            // Only URLs that start with the named host are rewritten. The property's trailing
            // slash is trimmed before the rest of the URL, which begins with "/", is appended, so
            // no double slash appears; other URLs pass through unchanged.
            if (server.isNullOrEmpty() || !url.startsWith(NAMED_HOST)) return url
            return server.trimEnd('/') + url.substring(NAMED_HOST.length)
        }
    }
}
