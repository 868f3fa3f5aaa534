/*
 * Shows the intro's picture pages: WelcomeFragment inflates fragment_welcome and, once its view
 * exists, fills the image and both texts from the three resource ids it was built with. Each
 * numbered subclass fixes those ids, so a pager can create a page from its class alone.
 */
package com.garmedor.dutch5000wordswithpictures.app_introductions

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.garmedor.dutch5000wordswithpictures.R

/**
 * One intro page: a picture, a title and a line of text. Welcome0Fragment to Welcome6Fragment
 * share this layout and differ only in what they show.
 */
open class WelcomeFragment(
    private val image: Int,
    private val title: Int,
    private val text: Int
) : Fragment(R.layout.fragment_welcome) {

    /**
     * Runs after the layout named in the constructor has been inflated, so the three views can be
     * found; title and text are string resource ids, which setText resolves.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.imgWelcome).setImageResource(image)
        view.findViewById<TextView>(R.id.tvWelcomeTitle).setText(title)
        view.findViewById<TextView>(R.id.tvWelcomeText).setText(text)
    }
}

/**
 * The subclasses take no arguments, which lets the system recreate a page from its class alone
 * after the process restarts.
 */
class Welcome0Fragment : WelcomeFragment(R.drawable.welcome_0, R.string.welcome_0_title, R.string.welcome_0_text)

class Welcome1Fragment : WelcomeFragment(R.drawable.welcome_1, R.string.welcome_1_title, R.string.welcome_1_text)

class Welcome2Fragment : WelcomeFragment(R.drawable.welcome_2, R.string.welcome_2_title, R.string.welcome_2_text)

class Welcome3Fragment : WelcomeFragment(R.drawable.welcome_3, R.string.welcome_3_title, R.string.welcome_3_text)

class Welcome4Fragment : WelcomeFragment(R.drawable.welcome_4, R.string.welcome_4_title, R.string.welcome_4_text)

class Welcome5Fragment : WelcomeFragment(R.drawable.welcome_5, R.string.welcome_5_title, R.string.welcome_5_text)

class Welcome6Fragment : WelcomeFragment(R.drawable.welcome_6, R.string.welcome_6_title, R.string.welcome_6_text)
