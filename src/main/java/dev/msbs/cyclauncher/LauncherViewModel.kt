/*
 * Keeps each piece of launcher state in a private MutableStateFlow and exposes it read-only, while
 * the app lists the screens show are built by combining the installed-app list with one other
 * flow. Every mutator writes its flow first and then its preference through apply(), so screens
 * update at once while the disk write follows in the background. History and favourites persist as
 * newline-joined componentKeys, tags as the same JSON the export produces, and settings as their
 * string form. Properties initialise top to bottom, so a derived list must be declared below the
 * flows it combines.
 */
package dev.msbs.cyclauncher

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import dev.msbs.cyclauncher.model.AppInfo
import dev.msbs.cyclauncher.model.Tag
import dev.msbs.cyclauncher.ui.theme.AccentColor
import dev.msbs.cyclauncher.ui.theme.PrimaryTextColor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The launcher's state: the installed apps, the wheel's letter, search, history, favourites, tags
 * and settings. What must survive a restart is kept in SharedPreferences.
 */
class LauncherViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * One private preferences file holds every key named in the companion object.
     */
    private val prefs = application.getSharedPreferences("launcher", Context.MODE_PRIVATE)

    private val _apps = MutableStateFlow<List<AppInfo>>(emptyList())
    val apps: StateFlow<List<AppInfo>> = _apps

    private val _selectedLetter = MutableStateFlow('A')
    val selectedLetter: StateFlow<Char> = _selectedLetter

    /** The apps whose label starts with the selected letter; '#' takes the labels outside A-Z. */
    val wheelApps: StateFlow<List<AppInfo>> = derived(_selectedLetter) { apps, letter ->
        apps.filter { wheelLetter(it.label) == letter }
    }

    private val _searchText = MutableStateFlow("")
    val searchText: StateFlow<String> = _searchText

    /**
     * The query is trimmed and matched anywhere in the label, ignoring case: " cal " finds
     * "Calendar" and "Local", and blank text matches every app.
     */
    val textFilteredApps: StateFlow<List<AppInfo>> = derived(_searchText) { apps, text ->
        apps.filter { it.label.contains(text.trim(), ignoreCase = true) }
    }

    private val _isTextSearchMode = MutableStateFlow(false)
    val isTextSearchMode: StateFlow<Boolean> = _isTextSearchMode

    private val _history = MutableStateFlow(loadKeys(KEY_HISTORY))
    val history: StateFlow<List<String>> = _history
    val historyApps: StateFlow<List<AppInfo>> = derived(_history, ::appsFor)

    private val _favorites = MutableStateFlow(loadKeys(KEY_FAVORITES))
    val favorites: StateFlow<List<String>> = _favorites
    val favoriteApps: StateFlow<List<AppInfo>> = derived(_favorites, ::appsFor)

    /**
     * An absent value parses as an empty array, and unreadable JSON makes parseTags return null,
     * so in both cases the launcher starts with no tags.
     */
    private val _tags = MutableStateFlow(parseTags(prefs.getString(KEY_TAGS, "[]")!!) ?: emptyList())
    val tags: StateFlow<List<Tag>> = _tags

    private val _handSide = MutableStateFlow(HandSide.valueOf(prefs.getString(KEY_HAND_SIDE, HandSide.RIGHT.name)!!))
    val handSide: StateFlow<HandSide> = _handSide

    private val _accentColor = MutableStateFlow(AccentColor.valueOf(prefs.getString(KEY_ACCENT, AccentColor.SKY.name)!!))
    val accentColor: StateFlow<AccentColor> = _accentColor

    private val _primaryTextColor =
        MutableStateFlow(PrimaryTextColor.valueOf(prefs.getString(KEY_TEXT_COLOR, PrimaryTextColor.WHITE.name)!!))
    val primaryTextColor: StateFlow<PrimaryTextColor> = _primaryTextColor

    /**
     * toBoolean is true only for "true", ignoring case, so the default keeps shadows on until
     * false is saved.
     */
    private val _showShadows = MutableStateFlow(prefs.getString(KEY_SHADOWS, "true").toBoolean())
    val showShadows: StateFlow<Boolean> = _showShadows

    /**
     * With no replay, a request reaches only a collector present at the time; the one-slot extra
     * buffer lets the non-suspending tryEmit hand it over while that collector is still busy.
     */
    private val _resetRequest = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val resetRequest: SharedFlow<Unit> = _resetRequest

    /** True when this package answers the HOME intent, that is, it is the default launcher. */
    val isDefaultLauncher: Boolean
        get() {
            val home = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
            val resolved = getApplication<Application>().packageManager
                .resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY)
            // A null resolution, or one in another package, reads as not default.
            return resolved?.activityInfo?.packageName == getApplication<Application>().packageName
        }

    /** Reads the launchable activities (MAIN/LAUNCHER) again, sorted by label. */
    fun loadApps() {
        val pm = getApplication<Application>().packageManager
        val launchable = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // There is one entry per launcher activity, so a package with two such activities gives
        // two entries with different componentKeys; sorting on the lowercase label keeps "apple"
        // beside "Apple" instead of after every capital.
        _apps.value = pm.queryIntentActivities(launchable, 0)
            .map { AppInfo(it.activityInfo.packageName, it.activityInfo.name, it.loadLabel(pm).toString()) }
            .sortedBy { it.label.lowercase() }
    }

    fun selectLetter(letter: Char) {
        _selectedLetter.value = letter
    }

    fun setSearchText(text: String) {
        _searchText.value = text
    }

    fun toggleTextSearchMode() {
        // Either direction clears the query, so search always starts empty.
        _isTextSearchMode.value = !_isTextSearchMode.value
        _searchText.value = ""
    }

    /** Puts the app at the top of the history, once. */
    fun recordAppLaunch(componentKey: String) {
        // Removing the key first keeps one entry per app: history [a, b, c] with b launched
        // becomes [b, a, c].
        saveKeys(KEY_HISTORY, _history, listOf(componentKey) + (_history.value - componentKey))
    }

    fun removeFromHistory(componentKey: String) {
        saveKeys(KEY_HISTORY, _history, _history.value - componentKey)
    }

    fun toggleFavorite(componentKey: String) {
        val favorites = _favorites.value
        saveKeys(
            KEY_FAVORITES,
            _favorites,
            if (componentKey in favorites) favorites - componentKey else favorites + componentKey,
        )
    }

    /** Moves the shown favourite at [from] to the place of the one at [to]. */
    fun moveFavorite(from: Int, to: Int) {
        // Indices refer to favoriteApps, which skips keys of apps no longer installed, so both are
        // mapped back to componentKeys before the stored list is edited.
        val shown = favoriteApps.value
        val moved = shown[from].componentKey
        val keys = _favorites.value.toMutableList()
        // The target index is taken before the removal: with keys [x, y, z], moving x onto z gives
        // target 2, [y, z] after removal, then [y, z, x]; taken afterwards it would be 1 and land
        // x one short, before z.
        val target = keys.indexOf(shown[to].componentKey)
        keys.remove(moved)
        keys.add(target, moved)
        saveKeys(KEY_FAVORITES, _favorites, keys)
    }

    /** Adds the tag; one of the same name is replaced. */
    fun createTag(tag: Tag) {
        // A replaced tag loses its place and moves to the end.
        saveTags(_tags.value.filter { it.name != tag.name } + tag)
    }

    fun deleteTag(name: String) {
        saveTags(_tags.value.filter { it.name != name })
    }

    /** Gives the app the tag, or takes it away when the app has it. */
    fun toggleTag(name: String, componentKey: String) {
        saveTags(_tags.value.map { tag ->
            if (tag.name != name) tag
            else tag.copy(apps = if (componentKey in tag.apps) tag.apps - componentKey else tag.apps + componentKey)
        })
    }

    /** The tags as JSON: an array of {name, color (ARGB int), apps (componentKeys)}. */
    fun exportTagsJson(): String = JSONArray(_tags.value.map { tag ->
        JSONObject()
            .put("name", tag.name)
            .put("color", tag.color.toArgb())
            .put("apps", JSONArray(tag.apps.toList()))
    }).toString()

    /**
     * Reads tags JSON in, replacing the tags of the same name. Returns false, and changes nothing,
     * when [json] is not valid tags JSON.
     */
    fun importTags(json: String): Boolean {
        val imported = parseTags(json) ?: return false
        // Existing tags keep their order and imported ones follow: [A, B] with B' and C imported
        // becomes [A, B', C].
        saveTags(_tags.value.filter { tag -> imported.none { it.name == tag.name } } + imported)
        return true
    }

    fun setHandSide(side: HandSide) = saveSetting(KEY_HAND_SIDE, _handSide, side)

    fun setAccentColor(color: AccentColor) = saveSetting(KEY_ACCENT, _accentColor, color)

    fun setPrimaryTextColor(color: PrimaryTextColor) = saveSetting(KEY_TEXT_COLOR, _primaryTextColor, color)

    fun setShowShadows(show: Boolean) = saveSetting(KEY_SHADOWS, _showShadows, show)

    /** Asks the screen to return to its first pages. */
    fun requestReset() {
        _resetRequest.tryEmit(Unit)
    }

    /**
     * Eager sharing in viewModelScope keeps each list current from construction; its value is
     * empty until combine has seen both sources.
     */
    private fun <T> derived(source: Flow<T>, transform: (List<AppInfo>, T) -> List<AppInfo>) =
        combine(_apps, source, transform).stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * The result follows the order of keys, and keys without an installed app are dropped.
     */
    private fun appsFor(apps: List<AppInfo>, keys: List<String>): List<AppInfo> {
        val byKey = apps.associateBy { it.componentKey }
        return keys.mapNotNull { byKey[it] }
    }

    private fun wheelLetter(label: String): Char {
        // Only plain A-Z after uppercasing counts: "zoom" gives 'Z', while an empty label, a
        // leading digit or an accented letter as in "Éclair" gives '#'.
        val first = label.firstOrNull()?.uppercaseChar()
        return if (first != null && first in 'A'..'Z') first else '#'
    }

    /**
     * Empty pieces are dropped, so a missing value gives an empty list.
     */
    private fun loadKeys(key: String): List<String> =
        prefs.getString(key, "")!!.split('\n').filter { it.isNotEmpty() }

    private fun saveKeys(key: String, flow: MutableStateFlow<List<String>>, keys: List<String>) {
        flow.value = keys
        prefs.edit().putString(key, keys.joinToString("\n")).apply()
    }

    private fun saveTags(tags: List<Tag>) {
        // The flow must be set first, since exportTagsJson serialises _tags.value; in the other
        // order the stored JSON would lag one change behind.
        _tags.value = tags
        prefs.edit().putString(KEY_TAGS, exportTagsJson()).apply()
    }

    private fun <T> saveSetting(key: String, flow: MutableStateFlow<T>, value: T) {
        flow.value = value
        // Stored as toString, which the constructor reads back with valueOf or toBoolean.
        prefs.edit().putString(key, value.toString()).apply()
    }

    /**
     * Any JSONException, from text that is not an array to a missing name, color or apps field or
     * a wrong type, makes the whole result null, so no partial import happens.
     */
    private fun parseTags(json: String): List<Tag>? = try {
        val array = JSONArray(json)
        List(array.length()) { i ->
            val tag = array.getJSONObject(i)
            val apps = tag.getJSONArray("apps")
            // color is the ARGB int that exportTagsJson writes; apps become a set, so repeated
            // keys collapse.
            Tag(tag.getString("name"), Color(tag.getInt("color")), List(apps.length()) { apps.getString(it) }.toSet())
        }
    } catch (e: JSONException) {
        null
    }

    private companion object {
        const val KEY_HISTORY = "history"
        const val KEY_FAVORITES = "favorites"
        const val KEY_TAGS = "tags"
        const val KEY_HAND_SIDE = "handSide"
        const val KEY_ACCENT = "accentColor"
        const val KEY_TEXT_COLOR = "primaryTextColor"
        const val KEY_SHADOWS = "showShadows"
    }
}
