package expo.modules.OverlaysModule

import android.app.Activity
import android.view.WindowManager
import expo.modules.kotlin.modules.AppContext
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

// The host's part: Robolectric stands in for the device, the module is called by name as the
// app's JavaScript would call it.
@RunWith(RobolectricTestRunner::class)
class OverlaysExample {
  @Test
  fun run() {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val module = OverlaysModule()
    module.appContext = AppContext(activity.applicationContext, activity)
    val definition = module.definition()
    val secure = { activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0 }

    println("module: ${definition.name}")
    println("isOverlayEnabled: ${definition.functions.getValue("isOverlayEnabled")()}")
    definition.functions.getValue("enableSecureFlag")()
    println("enableSecureFlag: FLAG_SECURE set = ${secure()}")
    definition.functions.getValue("disableSecureFlag")()
    println("disableSecureFlag: FLAG_SECURE set = ${secure()}")
  }
}
