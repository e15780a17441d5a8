package com.mivinex.app

/**
 * One state of the sideload update. state is "idle", "downloading", "ready" (the whole file is on
 * disk and matched its size and SHA-256; total is then the file's length), "failed" or
 * "install-failed"; error says why for the last two.
 */
data class UpdateSnapshot(
    val state: String,
    val version: String?,
    val received: Long,
    val total: Long,
    val bytesPerSec: Long,
    val error: String?,
)
