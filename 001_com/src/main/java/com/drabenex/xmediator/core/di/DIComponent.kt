package com.drabenex.xmediator.core.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Top-level delegates keep one DataStore per file name; two instances on one file would fail at
 * runtime.
 */
internal val Context.xMediatorDataStore: DataStore<Preferences> by preferencesDataStore("xmediator_datastore")
internal val Context.waterfallDataStore: DataStore<Preferences> by preferencesDataStore("xmediator_waterfall_datastore")
