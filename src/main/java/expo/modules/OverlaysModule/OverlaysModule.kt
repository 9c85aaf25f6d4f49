package expo.modules.OverlaysModule

import android.app.ActivityManager
import android.content.Context
import android.view.WindowManager
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class OverlaysModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("OverlaysModule")

    Function("isOverlayEnabled") {
      // Sin contexto de React se devuelve false
      val context = appContext.reactContext ?: return@Function false

      val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
      var isOverlayActive = false

      // Un proceso en primer plano con un paquete ajeno cuenta como superposición
      activityManager.runningAppProcesses?.forEach { process ->
        if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
          // A process can hold several packages, and any one that is not ours marks an overlay. A
          // null process list leaves the result false.
          process.pkgList.forEach { pkgName ->
            if (pkgName != context.packageName) {
              isOverlayActive = true
            }
          }
        }
      }
      isOverlayActive // Asegurar que la función devuelve un valor
    }

    Function("enableSecureFlag") {
      // FLAG_SECURE is passed as both value and mask, so only that bit changes and other window
      // flags stay. The call arrives on the JavaScript thread, and the window may only be changed on
      // the UI thread.
      appContext.currentActivity?.run {
        runOnUiThread {
          window?.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
          )
        }
      }
    }

    Function("disableSecureFlag") {
      appContext.currentActivity?.run {
        runOnUiThread { window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE) }
      }
    }
  }

}
