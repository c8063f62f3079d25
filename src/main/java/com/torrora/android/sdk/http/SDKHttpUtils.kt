/*
 * Each call sends one POST to baseUrl plus the path, with ten-second connect and read timeouts. A
 * worker thread does the network and JSON parsing, and a Handler on the main looper delivers the
 * outcome. Any exception becomes ApiError with code -1, and this includes a refused connection, an
 * HTTP error status that makes the input stream throw, and a body that is not JSON. Callers may
 * therefore update views straight from either callback.
 */
package com.torrora.android.sdk.http

import android.os.Handler
import android.os.Looper
import com.torrelia.account.ApiError
import com.torrelia.account.HttpCallback
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Executors

/**
 * POSTs form params and the session token to the game server off the main thread, and answers
 * on the main thread: onSuccess with the whole reply when its code is 0, else onFailed.
 */
object SDKHttpUtils {
    /** The game server: the system property sdk.server, else the stand-in server on this machine. */
    var baseUrl: String = System.getProperty("sdk.server", "http://localhost:8765")

    /** The session token that login hands out; empty when logged out. */
    var token: String = ""

    /**
     * A cached pool runs each request on an idle thread or a new one, so a slow call does not hold
     * up later ones.
     */
    private val executor = Executors.newCachedThreadPool()

    /**
     * Plain alias for post.
     */
    fun request(path: String, params: Map<String, String>?, callback: HttpCallback<JSONObject>) = post(path, params, callback)

    fun post(path: String, params: Map<String, String>?, callback: HttpCallback<JSONObject>) {
        // The token pair is added last, so it overrides any token key in params; for example,
        // params {a=x y} with token t give the body a=x+y&token=t. The body and url are fixed
        // here, before the worker runs, so changing token or baseUrl afterwards leaves this
        // request as it was.
        val body = (params.orEmpty() + ("token" to token)).entries
            .joinToString("&") { URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8") }
        val url = baseUrl + path
        executor.execute {
            val reply: Any = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                connection.outputStream.use { it.write(body.toByteArray()) }
                JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            } catch (e: Exception) {
                ApiError(-1, e.toString())
            }
            Handler(Looper.getMainLooper()).post {
                // A parsed reply without a code counts as -1 and fails; a missing message becomes
                // an empty string.
                when {
                    reply is ApiError -> callback.onFailed(reply)
                    (reply as JSONObject).optInt("code", -1) == 0 -> callback.onSuccess(reply)
                    else -> callback.onFailed(ApiError(reply.optInt("code", -1), reply.optString("message")))
                }
            }
        }
    }
}
