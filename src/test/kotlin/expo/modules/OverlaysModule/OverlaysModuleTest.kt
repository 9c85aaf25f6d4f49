/*
 * Checks OverlaysModule's overlay and secure-flag functions under Robolectric, calling them by
 * name from the module definition as the host would. The overlay tests load a fake process list
 * into the shadow ActivityManager and read the boolean that isOverlayEnabled returns. The flag
 * tests run each call on another thread, then drain the main looper before reading the window
 * flags. Each helper builds a fresh module, so tests share no module state.
 */
package expo.modules.OverlaysModule

import android.app.Activity
import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.content.Context
import android.os.Looper
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import android.view.WindowManager.LayoutParams.FLAG_SECURE
import expo.modules.kotlin.modules.AppContext
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OverlaysModuleTest {
  private val context: Context = RuntimeEnvironment.getApplication()

  /**
   * A null reactContext or activity models a host with no context or no current activity.
   */
  private fun functions(reactContext: Context?, activity: Activity?) =
    OverlaysModule().apply { appContext = AppContext(reactContext, activity) }.definition().functions

  private fun process(importance: Int, vararg packages: String) =
    RunningAppProcessInfo().apply {
      this.importance = importance
      pkgList = arrayOf(*packages)
    }

  private fun overlay(vararg processes: RunningAppProcessInfo): Any? {
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // This replaces the shadow's process list, so each call sees only the processes passed in.
    shadowOf(activityManager).setProcesses(processes.toList())
    return functions(context, null).getValue("isOverlayEnabled")()
  }

  @Test
  fun foreignForegroundPackageIsAnOverlay() {
    val foreground = RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    assertEquals(true, overlay(process(foreground, context.packageName), process(foreground, "com.other.app")))
    // A foreign package counts even when it shares one process with this app's own package.
    assertEquals(true, overlay(process(foreground, context.packageName, "com.other.app")))
  }

  @Test
  fun noOverlayWithoutForeignForegroundPackage() {
    assertEquals(false, overlay(process(RunningAppProcessInfo.IMPORTANCE_FOREGROUND, context.packageName)))
    // Only foreground importance counts, so a foreign package that is merely visible is not an
    // overlay.
    assertEquals(false, overlay(process(RunningAppProcessInfo.IMPORTANCE_VISIBLE, "com.other.app")))
    assertEquals(false, functions(null, null).getValue("isOverlayEnabled")())
  }

  @Test
  fun secureFlagIsSetAndClearedKeepingOtherFlags() {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    // Setting an unrelated flag first lets the test show that the calls change only FLAG_SECURE.
    activity.window.addFlags(FLAG_KEEP_SCREEN_ON)
    val functions = functions(context, activity)
    // A synchronous function runs on the JavaScript thread, not the UI thread.
    val javaScriptThread = Executors.newSingleThreadExecutor()
    val onJavaScriptThread = { name: String ->
      javaScriptThread.submit { functions.getValue(name)() }.get()
      shadowOf(Looper.getMainLooper()).idle()
    }

    onJavaScriptThread("enableSecureFlag")
    assertTrue(activity.window.attributes.flags and FLAG_SECURE != 0)
    assertTrue(activity.window.attributes.flags and FLAG_KEEP_SCREEN_ON != 0)

    onJavaScriptThread("disableSecureFlag")
    assertFalse(activity.window.attributes.flags and FLAG_SECURE != 0)
    assertTrue(activity.window.attributes.flags and FLAG_KEEP_SCREEN_ON != 0)
  }

  @Test
  fun flagCallsDoNothingWithoutActivity() {
    val functions = functions(context, null)
    // Without an activity, both calls return null instead of throwing.
    assertNull(functions.getValue("enableSecureFlag")())
    assertNull(functions.getValue("disableSecureFlag")())
  }
}
