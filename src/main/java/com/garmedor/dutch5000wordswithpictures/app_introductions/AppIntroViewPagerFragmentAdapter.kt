package com.garmedor.dutch5000wordswithpictures.app_introductions

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class AppIntroViewPagerFragmentAdapter(
    fa: FragmentActivity,
    private val fragments: ArrayList<Fragment>
) :
    FragmentStateAdapter(fa) {


    override fun getItemCount(): Int {
        return fragments.size
    }

    /**
     * position runs from 0 to fragments.size - 1, so the list order is the page order.
     */
    override fun createFragment(position: Int): Fragment {
        return fragments[position] // بستگی به پوزیشن آیتم ها موقع پز کردن صفحات صفحه اول که صفر هست و الخ تربیت میشه
    }
}
