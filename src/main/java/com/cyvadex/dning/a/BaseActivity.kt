package com.cyvadex.dning.a

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of every screen of the app.
 */
open class BaseActivity : AppCompatActivity()
