/*
 * Declares a preferences DataStore named saada_phone_settings as a Context extension.
 */
package com.bramevio.app.data.storage

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

internal val Context.saadaDataStore: DataStore<Preferences> by preferencesDataStore(name = "saada_phone_settings")
