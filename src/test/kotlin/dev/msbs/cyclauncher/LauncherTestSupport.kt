/*
 * Sets up the launcher tests under Robolectric. installApp registers a fake launchable activity in
 * the shadow PackageManager under the key that keyOf builds. LauncherTest gives each subclass a
 * Compose rule and launches MainActivity through launchLauncher, which records every scenario so
 * it can be closed after the test. Before each test, static androidx state is reset so that the
 * current test's Application is used. The activity extension reads the activity out of a scenario
 * synchronously.
 */
package dev.msbs.cyclauncher

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** The componentKey of the app that [installApp] installs for [label]. */
fun keyOf(label: String): String = "com.example.${label.lowercase()}/com.example.${label.lowercase()}.MainActivity"

/** Installs a launchable app into Robolectric's PackageManager; returns its componentKey. */
fun installApp(label: String): String {
    // keyOf yields the "package/class" form that unflattenFromString parses; for example, "Maps"
    // gives com.example.maps/com.example.maps.MainActivity.
    val component = ComponentName.unflattenFromString(keyOf(label))!!
    val pm = shadowOf(ApplicationProvider.getApplicationContext<Application>().packageManager)
    pm.addActivityIfNotPresent(component).nonLocalizedLabel = label
    // The MAIN action with the LAUNCHER category makes queries for launchable activities return
    // this component.
    pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    return component.flattenToString()
}

/**
 * Base of the launcher tests. Robolectric gives each test a new Application and data dir, but
 * androidx keeps the first ones in static fields (one Application per process on a device): the
 * AndroidViewModelFactory its Application, FileProvider its paths. They are cleared before each
 * test, and each test's activities are closed at its end.
 */
@RunWith(RobolectricTestRunner::class)
abstract class LauncherTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * These are the scenarios launched in one test, so closeActivities can close them all. JUnit
     * makes a new instance for each test, so the list never carries over.
     */
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    fun launchLauncher(): ActivityScenario<MainActivity> =
        ActivityScenario.launch(MainActivity::class.java).also { scenarios += it }

    @Before
    fun forgetTheFirstApplication() {
        // Clearing _instance makes the factory get rebuilt around this test's Application instead
        // of the first test's.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory::class.java, "_instance", null)
        // sCache holds FileProvider path settings built against an earlier test's data dir;
        // emptying it makes the paths be resolved again for this test.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
    }

    @After
    fun closeActivities() = scenarios.forEach { it.close() }
}

val ActivityScenario<MainActivity>.activity: MainActivity
    get() {
        var activity: MainActivity? = null
        // onActivity runs the block on the main thread and returns after it, so activity is set
        // before the !! reads it.
        onActivity { activity = it }
        return activity!!
    }
