package app.network

/** The outcome of one HTTP request. */
sealed class NetworkResult

/** A 2xx answer with its body. */
class NetworkSuccess(val body: String, val code: Int) : NetworkResult()

/** Any other status (code), or a failure to reach the server (code -1). */
class NetworkError(val code: Int, val message: String) : NetworkResult()
