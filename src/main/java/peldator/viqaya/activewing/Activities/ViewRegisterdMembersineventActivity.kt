package peldator.viqaya.activewing.Activities

import androidx.appcompat.app.AppCompatActivity

class ViewRegisterdMembersineventActivity : AppCompatActivity()
