/*
 * Shows the home screen, where two buttons open the template list or the saved cards. Each start
 * also sets a daily repeating alarm that starts AlarmService. Back needs a second press within two
 * seconds to leave.
 */
package business.visiting.card.maker.activities

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import business.visiting.card.maker.R
import business.visiting.card.maker.common.CommonUtilities
import business.visiting.card.maker.notifications.AlarmService

/**
 * Home screen: opens the template list or the saved cards, and schedules the daily reminder.
 */
class MainActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Set by the first Back and cleared two seconds later.
     */
    private var isBackPressedOnce = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initViews()
        // Runs on every start; the matching PendingIntent makes each call replace the alarm rather
        // than add another.
        setReminderAlarm()
    }

    private fun initViews() {
        findViewById<Button>(R.id.btnCreateCard).setOnClickListener(this)
        findViewById<Button>(R.id.btnSavedCards).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btnCreateCard -> startActivity(Intent(this, TemplateActivity::class.java))
            R.id.btnSavedCards -> startActivity(Intent(this, SavedCardActivity::class.java))
        }
    }

    /* Repeats once a day; the same request code replaces the alarm set on an earlier start */
    private fun setReminderAlarm() {
        try {
            val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Request code 0 and the same intent give the same PendingIntent each time, and
            // FLAG_UPDATE_CURRENT updates it in place.
            val alarmIntent = PendingIntent.getService(this, 0, Intent(this, AlarmService::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
            // The first alarm fires one day from now and then every day after; RTC_WAKEUP wakes
            // the device for it.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, alarmIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /* The second Back within 2 seconds exits */
    override fun onBackPressed() {
        if (isBackPressedOnce) {
            finish()
            return
        }
        isBackPressedOnce = true
        CommonUtilities.showToast(this, "Click back again to Exit...")
        // The Handler posts to this thread's looper and clears the flag after 2000 ms.
        Handler().postDelayed({ isBackPressedOnce = false }, 2000)
    }
}
