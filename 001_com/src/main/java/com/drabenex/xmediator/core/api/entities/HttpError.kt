/*
 * An HTTP call's failure: either an unexpected error carrying its text, or a socket timeout.
 * toString returns message.
 */
package com.drabenex.xmediator.core.api.entities

public sealed class HttpError {
    public abstract val message: String

    override fun toString(): String = message

    public data class Unexpected(override val message: String) : HttpError()

    public object SocketTimeout : HttpError() {
        override val message: String
            get() = "Socket timeout."
    }
}
