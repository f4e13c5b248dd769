package peldator.viqaya.activewing.Activities

import androidx.appcompat.app.AppCompatActivity

class AddQuestionDistrictActivity : AppCompatActivity()
