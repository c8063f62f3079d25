/*
 * Receives an SDK request's parsed reply in onSuccess, or its ApiError in onFailed.
 */
package com.torrelia.account

interface HttpCallback<T> {
    fun onSuccess(result: T)

    fun onFailed(error: ApiError)
}
