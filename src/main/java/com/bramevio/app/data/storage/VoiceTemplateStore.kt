/*
 * Stores voice templates as one JSON file per target and sample index, and mirrors the decoded set
 * in a state flow that observers can collect. Each save or delete runs on the IO dispatcher under
 * a shared mutex and then republishes the cache, so the flow follows disk after every change.
 * Reads also reload from disk rather than trusting the cache.
 */
package com.bramevio.app.data.storage

import com.bramevio.app.data.model.VoiceTemplate
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

class VoiceTemplateStore(private val templatesDir: File) {

    /**
     * Unknown keys are ignored so files with extra fields still decode, and default values are
     * written so saved files hold every field.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    private val mutex = Mutex()

    private val _templates = MutableStateFlow<List<VoiceTemplate>>(emptyList())
    val templatesFlow: Flow<List<VoiceTemplate>> = _templates.asStateFlow()

    /**
     * Runs on the constructing thread, so building the store blocks while every template file is
     * read.
     */
    init {
        if (!templatesDir.exists()) {
            templatesDir.mkdirs()
        }
        // Load the initial cache synchronously from disk.
        _templates.value = loadAllFromDiskSync()
    }

    suspend fun saveTemplate(template: VoiceTemplate) = withContext(Dispatchers.IO) {
        mutex.withLock {
            if (!templatesDir.exists()) templatesDir.mkdirs()
            // Same target and index overwrite one file; distinct ids that sanitize alike, such as
            // "a b" and "a_b", share files.
            val file = templateFile(template.targetId, template.sampleIndex)
            file.writeText(json.encodeToString(VoiceTemplate.serializer(), template))
            _templates.value = loadAllFromDiskSync()
        }
    }

    suspend fun loadAllTemplates(): List<VoiceTemplate> = withContext(Dispatchers.IO) {
        mutex.withLock {
            val current = loadAllFromDiskSync()
            _templates.value = current
            return@withLock current
        }
    }

    /**
     * Reloads every file, then keeps one target's samples in index order.
     */
    suspend fun getTemplatesForTarget(targetId: String): List<VoiceTemplate> {
        return loadAllTemplates()
            .filter { it.targetId == targetId }
            .sortedBy { it.sampleIndex }
    }

    suspend fun clearTemplatesForTarget(targetId: String) = withContext(Dispatchers.IO) {
        mutex.withLock {
            // Built with the same sanitizing as templateFile, so it matches the names that saves
            // produce.
            val prefix = sanitize(targetId) + "_sample_"
            templatesDir.listFiles()?.forEach { file ->
                if (file.name.startsWith(prefix) && file.name.endsWith(".json")) {
                    file.delete()
                }
            }
            _templates.value = loadAllFromDiskSync()
        }
    }

    suspend fun clearAllTemplates() = withContext(Dispatchers.IO) {
        mutex.withLock {
            templatesDir.listFiles()?.forEach { file ->
                if (file.name.endsWith(".json")) {
                    file.delete()
                }
            }
            // Set directly without a reload, since every JSON file was just deleted.
            _templates.value = emptyList()
        }
    }

    private fun loadAllFromDiskSync(): List<VoiceTemplate> {
        // listFiles gives null for a missing or unreadable directory, which yields an empty list;
        // files that fail to decode are skipped.
        val files = templatesDir.listFiles { file -> file.isFile && file.name.endsWith(".json") } ?: return emptyList()
        return files.mapNotNull { file ->
            runCatching {
                json.decodeFromString(VoiceTemplate.serializer(), file.readText())
            }.getOrNull()
        }.sortedWith(compareBy({ it.targetId }, { it.sampleIndex }))
    }

    private fun templateFile(targetId: String, sampleIndex: Int) =
        File(templatesDir, "${sanitize(targetId)}_sample_${sampleIndex}.json")

    /**
     * Each character outside letters, digits, underscore and hyphen becomes an underscore, e.g.
     * "user.1" gives "user_1".
     */
    private fun sanitize(value: String): String {
        return value.replace(Regex("[^a-zA-Z0-9_-]"), "_")
    }
}
