package com.drabenex.android.xmediator.device_properties.device.memory

private const val BYTES_IN_KB = 1024L

/**
 * Whole megabytes, as an Int: the app status reads the memory keys as Int.
 */
fun bytesToMB(bytes: Long): Int = (bytes / BYTES_IN_KB / BYTES_IN_KB).toInt()

fun kBytesToMB(kBytes: Long): Long = kBytes / BYTES_IN_KB
