// Stand-in for the Expo modules host (expo-modules-core), which needs a whole React Native app to
// run. It holds only what OverlaysModule and the example call: the host's context, the module base
// class and the definition that keeps the module's own functions by name.
package expo.modules.kotlin.modules

import android.app.Activity
import android.content.Context

class AppContext(val reactContext: Context?, val currentActivity: Activity?)

abstract class Module {
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinition
}

class ModuleDefinition(block: ModuleDefinition.() -> Unit) {
  var name = ""
  val functions = mutableMapOf<String, () -> Any?>()

  init {
    block()
  }

  fun Name(name: String) {
    this.name = name
  }

  fun Function(name: String, body: () -> Any?) {
    functions[name] = body
  }
}
