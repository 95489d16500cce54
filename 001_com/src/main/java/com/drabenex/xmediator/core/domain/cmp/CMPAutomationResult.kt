/*
 * Reports the outcome of automated consent gathering: a status plus optional provider name,
 * provider version and whether ads can be requested, all null by default. The status is a sealed
 * hierarchy of singleton objects, each carrying a readable description and a numeric code from 0
 * to 6, so a when over StatusCode can be exhaustive without an else branch. A private companion
 * keeps deprecated string constants alongside.
 */
package com.drabenex.xmediator.core.domain.cmp

data class CMPAutomationResult(
    val status: StatusCode,
    val cmpProviderName: String? = null,
    val cmpProviderVersion: String? = null,
    val canRequestAds: Boolean? = null
) {
    /**
     * Codes are unique per object: 0 child-directed skip, 1 gathered, 2 already gathered, 3
     * invalid classname, 4 requirements update failed, 5 gathering failed, 6 activity not found.
     */
    sealed class StatusCode(val description: String, val code: Int) {
        object SkippedDueToChildDirected : StatusCode(
            "Consent gathering skipped due to IsChildDirected being set to true.", 0
        )
        object ConsentGathered : StatusCode(
            "Consent gathered successfully.", 1
        )
        object ConsentAlreadyGathered: StatusCode(
            "Consent already gathered on a previous session.", 2
        )
        object InvalidClassname : StatusCode(
            "Invalid classname.", 3
        )
        object RequirementsUpdateFailed : StatusCode(
            "Failed to update consent requirements.", 4
        )
        object ConsentGatheringFailed : StatusCode(
            "Failed to gather user consent.", 5
        )
        object ActivityNotFound : StatusCode(
            "Activity not found.", 6
        )

        /**
         * Each constant repeats the description text of its matching object, so changing one
         * wording leaves the other as it was unless both are edited.
         */
        private companion object {
            @Deprecated("Use ActivityNotFound.description instead", ReplaceWith("ActivityNotFound.description"))
            const val ACTIVITY_NOT_FOUND: String = "Activity not found."

            @Deprecated("Use InvalidClassname.description instead", ReplaceWith("InvalidClassname.description"))
            const val INVALID_CLASSNAME: String = "Invalid classname."

            @Deprecated("Use SkippedDueToChildDirected.description instead", ReplaceWith("SkippedDueToChildDirected.description"))
            const val SKIPPED_CHILD_DIRECTED: String = "Consent gathering skipped due to IsChildDirected being set to true."

            @Deprecated("Use ConsentGathered.description instead", ReplaceWith("ConsentGathered.description"))
            const val CONSENT_GATHERED: String = "Consent gathered successfully."

            @Deprecated("Use ConsentAlreadyGathered.description instead", ReplaceWith("ConsentAlreadyGathered.description"))
            const val CONSENT_ALREADY_GATHERED: String = "Consent already gathered on a previous session."

            @Deprecated("Use RequirementsUpdateFailed.description instead", ReplaceWith("RequirementsUpdateFailed.description"))
            const val REQUIREMENTS_UPDATE_FAILED: String = "Failed to update consent requirements."

            @Deprecated("Use ConsentGatheringFailed.description instead", ReplaceWith("ConsentGatheringFailed.description"))
            const val CONSENT_GATHERING_FAILED: String = "Failed to gather user consent."
        }
    }
}
