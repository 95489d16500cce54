/*
 * Errors for a whole load, each giving a message that toString returns.
 */
package com.drabenex.xmediator.core.api.entities

public sealed class LoadError {
    public abstract val message: String

    override fun toString(): String = message

    public data class RequestFailed(
        val httpError: HttpError
    ) : LoadError() {
        /**
         * Embeds the HttpError's own message, so the full wording depends on that type.
         */
        override val message: String
            get() = "Request failed. Http error: ${httpError.message}"
    }

    public object NoFill : LoadError() {
        override val message: String
            get() = "Request no fill."
    }

    public object AlreadyUsed : LoadError() {
        override val message: String
            get() = "Already used."
    }
}
