/*
 * On first create, brings MainActivity forward when this activity is the base of the app's first
 * task, and otherwise finishes. isExecuted is saved as "NotFirstCreated", so a recreated instance
 * skips the check, and onResume finishes the activity once it is set.
 */
package com.starmicronics.mcprintutility

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

/**
 * USB接続通知クラスです。
 */
class UsbAttachedActivity : AppCompatActivity() {

    /** MainActivity をフォアグラウンドにしたかを示します。(true: フォアグラウンドにした false: まだ) **/
    var isExecuted: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // No saved state means a fresh launch, which starts as not executed.
        isExecuted = if (null != savedInstanceState) savedInstanceState.getBoolean("NotFirstCreated", false) else false

        if (!isExecuted) {

            // このアクティビティがタスクの起点の場合は MainActivity を前面に表示し、それ以外は終了する
            val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val appTask = activityManager.appTasks[0]
            val taskInfo = appTask.taskInfo
            val baseActivity = taskInfo.baseIntent.component
            // The !! throws if the base intent has no component.
            val className = baseActivity!!.className

            val thisActivity = componentName
            if (className == thisActivity.className) {

                val intent = Intent(applicationContext, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
                // Reorder-to-front brings an existing MainActivity forward rather than creating
                // another.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                startActivity(intent)
                isExecuted = true

            } else {

                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Once MainActivity is in front, this activity finishes as soon as it resumes.
        if (isExecuted) {
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (null != outState) {
            outState.putBoolean("NotFirstCreated", isExecuted)
        }
    }

    companion object {

    }
}
