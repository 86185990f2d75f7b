/*
 * Runs a two-stage splash before MainActivity. First a SimpleFragment title shows. After 2000 ms
 * it is replaced by SplashTitleFragment and taps may skip. After another 2000 ms the splash is
 * removed and MainActivity starts. isExecuted makes sure MainActivity is started at most once
 * across the timers, a skip tap and onPause, and onResume finishes the activity once it is set. A
 * restored instance goes straight to MainActivity, and a splash that is not alone in its task just
 * closes.
 */
package com.starmicronics.mcprintutility

import android.arch.lifecycle.Lifecycle
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.FrameLayout
import com.starmicronics.mcprintutility.fragment.SplashTitleFragment
import com.starmicronics.mcprintutility.fragment.common.SimpleFragment

/**
 * スプラッシュアクティビティクラスです。
 */
class SplashActivity : FragmentActivity() {

    /** スプラッシュがすでに実行済みかを示します。(true: 実行済み false: 未実行) **/
    private var isExecuted: Boolean = false

    /** スプラッシュのスキップ可否を示します。(true: 可 false: 不可) **/
    private var isAllowSkip: Boolean = false

    /** スプラッシュをスキップします。 **/
    private fun skipSplash() {
        removeSplashFragment()
        // startMainActivity itself triggers onPause, which comes back here; this guard stops a
        // second launch.
        if (!isExecuted) {
            startMainActivity()
        }
    }

    /** スプラッシュフラグメントを削除します。 **/
    private fun removeSplashFragment() {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val fragment1 = supportFragmentManager.findFragmentByTag("1stFragment")
        if (null != fragment1) {
            fragmentTransaction.remove(fragment1)
        }
        val fragment2 = supportFragmentManager.findFragmentByTag("2ndFragment")
        if (null != fragment2) {
            fragmentTransaction.remove(fragment2)
        }
        fragmentTransaction.commitNow()
    }

    /** メインアクティビティを開始します。 **/
    private fun startMainActivity() {
        isExecuted = true
        startActivity(Intent(applicationContext, MainActivity::class.java))
        overridePendingTransition(R.anim.anime_launch_new, R.anim.anime_launch_old)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        val container = findViewById<FrameLayout>(R.id.container)!!
        container.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (isAllowSkip) {
                    skipSplash()
                }
            }
        })

        // The flag is written on every save, so any recreation skips the splash.
        if (null != savedInstanceState && savedInstanceState.getBoolean("alreadySplashed", false)) {
            startMainActivity()
            return
        }

        // スプラッシュアクティビティが単独で起動されていない場合は、
        // アクティビティを終了する。
        // アクティビティをまたいだ起動は、SDKバージョンによって判定条件が異なる。
        var isSingleActivity = true
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Reads the app's first task to see whether this splash was launched on its own.
        val taskInfo = activityManager.appTasks[0].taskInfo
        val baseIntent = taskInfo.baseIntent
        // From M, more than one activity in the task means it was opened from another screen.
        // Below M, a mismatch in whether the base intent and this intent carry a package is used
        // instead.
        if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
            if (1 < taskInfo.numActivities) {
                isSingleActivity = false
            }
        } else {
            if ((null == baseIntent.getPackage()) != (null == intent.getPackage())) {
                isSingleActivity = false
            }
        }
        if (!isSingleActivity) {
            // Marked as executed, so onPause opens no MainActivity; the splash just closes.
            isExecuted = true
            finish()
            return
        }

        val arguments1 = Bundle()
        arguments1.putInt(SimpleFragment.BundleKey.LayoutIdKey.key, R.layout.fragment_splash_title1)
        val fragment1 = SimpleFragment()
        fragment1.arguments = arguments1
        supportFragmentManager.beginTransaction().add(R.id.container, fragment1, "1stFragment").commitNow()

        Handler().postDelayed(object : Runnable {
            override fun run() {
                val lifecycle = this@SplashActivity.lifecycle
                // The timers keep running after pause. If the activity is not resumed, the step is
                // dropped, because onPause has already moved on.
                if (lifecycle.currentState != Lifecycle.State.RESUMED) {
                    return
                }
                isAllowSkip = true
                val arguments2 = Bundle()
                arguments2.putInt(SimpleFragment.BundleKey.LayoutIdKey.key, R.layout.fragment_splash_title2)
                val fragment2 = SplashTitleFragment()
                fragment2.arguments = arguments2
                // The remove and add share one transaction, so the container is never blank
                // between titles.
                supportFragmentManager.beginTransaction().remove(fragment1).add(R.id.container, fragment2, "2ndFragment").commitNow()

                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        val lifecycle = this@SplashActivity.lifecycle
                        if (lifecycle.currentState != Lifecycle.State.RESUMED) {
                            return
                        }
                        supportFragmentManager.beginTransaction().remove(fragment2).commitNow()
                        startMainActivity()
                    }
                }, 2000)
            }
        }, 2000)
    }

    override fun onPause() {
        super.onPause()
        // Leaving the splash early, for example to the home screen, jumps straight to
        // MainActivity.
        skipSplash()
    }

    override fun onResume() {
        super.onResume()
        // Coming back after MainActivity has started closes the splash.
        if (isExecuted) {
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (null != outState) {
            outState.putBoolean("alreadySplashed", true)
        }
    }

    companion object {

    }

}
