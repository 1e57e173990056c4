/*
 * Adds HomeFragment only on a fresh start. After recreation, the fragment manager restores the
 * existing fragment, so adding it again would stack a second copy.
 */
package com.dorrobex.scanner

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * The launcher screen. It only holds HomeFragment.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, HomeFragment()).commit()
        }
    }
}
