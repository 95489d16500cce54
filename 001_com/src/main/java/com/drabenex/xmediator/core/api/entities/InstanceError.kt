/*
 * Defines the closed set of errors a single instance can report. Each case supplies its own
 * message, and toString returns that message so an error prints as readable text.
 */
package com.drabenex.xmediator.core.api.entities

public sealed class InstanceError {
    public abstract val message: String

    /**
     * Objects and the plain InvalidConfiguration class print their message. LoadFailed and Skipped
     * are data classes, and because this override is not final they generate their own toString
     * instead.
     */
    override fun toString(): String = message

    public data class LoadFailed(
        val adapterCode: Int? = null,
        val errorName: String? = null,
        val reason: String? = null,
    ) : InstanceError() {
        /**
         * The message is rebuilt on each read. It starts with "Load failed." and adds one sentence
         * for each non-null field, in the order code, name, reason. For example, adapterCode 3 and
         * reason "x" give "Load failed. Adapter code 3. Reason: x."
         */
        override val message: String
            get() = buildString {
                append("Load failed.")
                if (null != adapterCode) append(" Adapter code $adapterCode.")
                if (null != errorName) append(" Adapter error name $errorName.")
                if (null != reason) append(" Reason: $reason.")
            }
    }

    public object Unexpected : InstanceError() {
        override val message: String
            get() = "Unexpected error."
    }

    public object ReinitializationUnsupported : InstanceError() {
        override val message: String
            get() = "Reinitialization unsupported."
    }

    public object UnsupportedType : InstanceError() {
        override val message: String
            get() = "Unsupported ad type."
    }

    public object Timeout : InstanceError() {
        override val message: String
            get() = "Load timeout."
    }

    public object InitTimeout : InstanceError() {
        override val message: String
            get() = "Init timeout."
    }

    public object InitializationFailed : InstanceError() {
        override val message: String
            get() = "Initialization failed."
    }

    public object InvalidClassname : InstanceError() {
        override val message: String
            get() = "Invalid classname."
    }

    /**
     * This is not a data class, so equality is by identity: two errors for the same key compare
     * unequal.
     */
    public class InvalidConfiguration(
        public val key: String
    ) : InstanceError() {
        override val message: String
            get() = "Invalid or missing configuration param: '$key'."
    }

    public data class Skipped(
        val reason: String
    ) : InstanceError() {
        /**
         * The reason follows "Skipped" after a space and ends with a period, so a reason of "x"
         * gives "Skipped x."
         */
        override val message: String
            get() = "Skipped $reason."
    }
}
