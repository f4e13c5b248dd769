package peldator.viqaya.activewing.Activities

import androidx.appcompat.app.AppCompatActivity

class EventDetailActivity : AppCompatActivity()
