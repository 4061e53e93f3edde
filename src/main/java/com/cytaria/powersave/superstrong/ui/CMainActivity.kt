/*
 * Puts CNewHomeFragment into the window's content view.
 */
package com.cytaria.powersave.superstrong.ui

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.cytaria.powersave.superstrong.ui.home.CNewHomeFragment

/** The launcher: shows the home full screen. */
class CMainActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start: after recreation the fragment manager restores the home itself,
        // and replacing it again would build a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, CNewHomeFragment()).commit()
        }
    }
}
