package peldator.viqaya.activewing.Activities

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import kotlinx.android.synthetic.main.activity_main.*

import peldator.viqaya.activewing.Fragments.EventFragment
import peldator.viqaya.activewing.Fragments.NotificationFragment
import peldator.viqaya.activewing.Fragments.ProfileFragment
import peldator.viqaya.activewing.Fragments.QuestionsFragment
import peldator.viqaya.activewing.R

/**
 * The member's home: events, notifications, questions and profile, one at a time, switched by the
 * row of tabs.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        tab_events.setOnClickListener { showFragment(EventFragment()) }
        tab_notifications.setOnClickListener { showFragment(NotificationFragment()) }
        tab_questions.setOnClickListener { showFragment(QuestionsFragment()) }
        tab_profile.setOnClickListener { showFragment(ProfileFragment()) }
        showFragment(EventFragment())
    }

    fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit()
    }
}
