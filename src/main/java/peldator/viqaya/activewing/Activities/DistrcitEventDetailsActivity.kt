package peldator.viqaya.activewing.Activities

import androidx.appcompat.app.AppCompatActivity

class DistrcitEventDetailsActivity : AppCompatActivity()
