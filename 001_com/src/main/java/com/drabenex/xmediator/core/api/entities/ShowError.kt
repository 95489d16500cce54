/*
 * Reasons an ad could not be shown, each with a message that toString returns. Only ShowFailed
 * varies, adding the adapter's code and error name when present.
 */
package com.drabenex.xmediator.core.api.entities

public sealed class ShowError {
    public abstract val message: String

    override fun toString(): String = message

    public object NotRequested : ShowError() {
        override val message: String
            get() = "Not requested."
    }

    public object Loading : ShowError() {
        override val message: String
            get() = "Loading."
    }

    public data class ShowFailed(
        val adapterCode: Int? = null,
        val errorName: String? = null,
    ) : ShowError() {
        override val message: String
            get() = buildString {
                // For example, adapterCode 3 with errorName null gives "Show failed. Adapter code
                // 3."; with both null the text is just "Show failed."
                append("Show failed.")
                if (null != adapterCode) append(" Adapter code $adapterCode.")
                if (null != errorName) append(" Adapter error name $errorName.")
            }
    }

    public object AlreadyUsed : ShowError() {
        override val message: String
            get() = "Already used."
    }

    public object NoLongerAvailable : ShowError() {
        override val message: String
            get() = "No longer available."
    }
}
