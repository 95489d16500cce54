/*
 * Collects log lines in memory until they are drained in one batch. An actor coroutine started in
 * the given scope owns the list, so adds and flushes are handled one at a time in send order
 * without locks. getPendingLogsAndClear sends a flush message carrying a CompletableDeferred and
 * suspends until the actor replies.
 */
package com.drabenex.xmediator.core.domain.papertrail

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.actor

internal class LogsBuffer(scope: CoroutineScope) {

    private val pendingLogsActor = scope.actor<LogMessage> {
        val logs = mutableListOf<String>()
        for (message in channel) {
            when(message) {
                is AddLogMessage -> {
                    logs.add(message.message)
                }
                is FlushLogsMessage -> {
                    // Completes with a copy before clearing, so the list the caller receives is
                    // not emptied by the clear.
                    message.completable.complete(logs.toList())
                    logs.clear()
                }
            }
        }
    }

    suspend fun addLog(message: String) {
        pendingLogsActor.send(AddLogMessage(message))
    }

    suspend fun getPendingLogsAndClear(): List<String> {
        val completable = CompletableDeferred<List<String>>()
        pendingLogsActor.send(FlushLogsMessage(completable))
        return completable.await()
    }

    private sealed class LogMessage
    private class FlushLogsMessage(val completable: CompletableDeferred<List<String>>) : LogMessage()
    private class AddLogMessage(val message: String) : LogMessage()

}
