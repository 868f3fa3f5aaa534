/*
 * Inflates activity_intro once and hands the caller the root together with the pager, the
 * indicator row, the indicator and both buttons. Each view is found once by id, so later code
 * needs no lookups.
 */
package com.garmedor.dutch5000wordswithpictures.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.garmedor.dutch5000wordswithpictures.R
import me.relex.circleindicator.CircleIndicator3

/**
 * Binding for activity_intro, written by hand in the shape of a generated view binding: inflate
 * creates the layout, root is its top view and each property is the view with that id.
 */
class ActivityIntroBinding private constructor(
    val root: View,
    val viewPager2: ViewPager2,
    val lvIndicator: LinearLayout,
    val indicator: CircleIndicator3,
    val btnBack: Button,
    val btnNext: Button
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityIntroBinding {
            // No parent is given, so the root is not attached anywhere; the caller must set
            // binding.root as its content view.
            val root = inflater.inflate(R.layout.activity_intro, null, false)
            return ActivityIntroBinding(
                root,
                root.findViewById(R.id.viewPager2),
                root.findViewById(R.id.lvIndicator),
                root.findViewById(R.id.indicator),
                root.findViewById(R.id.btnBack),
                root.findViewById(R.id.btnNext)
            )
        }
    }
}
