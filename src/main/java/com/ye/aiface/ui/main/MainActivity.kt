/*
 * Hosts a bottom TabLayout of four custom tabs above a container that switches between four
 * fragments. initView builds the tab titles and icons, adds one custom tab view per position,
 * attaches a listener that passes the tab position to selectFragment, creates the fragments, and
 * shows position 0. selectFragment recolours the tab titles, shows the chosen fragment and hides
 * the rest in one transaction, and tells the home fragment whether it is visible. An update check
 * runs on each resume.
 */
package com.ye.aiface.ui.main

import android.util.SparseArray
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.tabs.TabLayout
import com.elrerix.base.core.mvvm.BaseViewModel
import com.ye.aiface.R
import com.ye.aiface.common.activity.BusinessActivity
import com.ye.aiface.event.EventsLogger
import com.ye.aiface.ui.main.fragment.EmotionFragment
import com.ye.aiface.ui.main.fragment.FortuneFragment
import com.ye.aiface.ui.main.fragment.HomeFragment
import com.ye.aiface.ui.main.fragment.MineFragment
import com.ye.aiface.utils.APPUpdateUtil

import java.util.ArrayList

/**
 * application 主页面
 */
class MainActivity : BusinessActivity<BaseViewModel>() {
    //fragments
    private lateinit var mHomeFragment: HomeFragment
    private lateinit var mFortuneFragment: FortuneFragment
    private lateinit var mEmotionFragment: EmotionFragment
    private lateinit var mMineFragment: MineFragment

    /**
     * Starts at -1, which no tab uses, so the first selectFragment call never returns early.
     */
    private var currentPosition = -1
    private var lastTabIndex = 0
    private lateinit var tabLayoutTitles: ArrayList<String>
    private lateinit var tabLayoutIcons: ArrayList<Int>
    /**
     * Each tab's title TextView, keyed by tab position, so titles can be recoloured without
     * searching the tab views.
     */
    private lateinit var sparseItemViews: SparseArray<TextView>

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initView() {
        EventsLogger.logEvent("EVENT_ENTER_MAIN_PAGE")
        tabLayoutTitles = arrayListOf("首页", "财运", "情感", "我的")
        tabLayoutIcons = arrayListOf(
                R.drawable.selector_activity_main_navigation_tab_home,
                R.drawable.icon_main_fortune_select,
                R.drawable.icon_main_emotion_select,
                R.drawable.selector_activity_main_navigation_tab_mine
        )
        // Used as the inclusive end of 0..lastTabIndex; four titles give lastTabIndex = 3.
        lastTabIndex = tabLayoutTitles.size - 1
        initNavigationTab()
        // The listener is attached after the tabs are added. TabLayout selects the first tab added
        // without calling this listener, so selectFragment does not run before initFragment has
        // set the fragment fields.
        findViewById<TabLayout>(R.id.tab_layout_activity_main_bottom).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {

            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {

            }

            override fun onTabSelected(p0: TabLayout.Tab?) {
                // Tab order must match the when branches in selectFragment: 0 home, 1 fortune, 2
                // emotion, 3 mine.
                selectFragment(p0!!.position)
            }
        })

        // The fragments must exist before selectFragment reads these lateinit fields. The call
        // with 0 shows the home page, because tab 0 was selected before the listener existed.
        initFragment()
        selectFragment(0)
    }

    private fun initNavigationTab() {
        sparseItemViews = SparseArray()
        (0..lastTabIndex).forEach { position ->
            val inflate = layoutInflater.inflate(R.layout.item_activity_main_navigation_tab, null)
            inflate.findViewById<ImageView>(R.id.ivActivityMainNavigationTabIcon)
                .setBackgroundResource(tabLayoutIcons[position])
            val textView = inflate.findViewById<TextView>(R.id.tvActivityMainNavigationTabTitle)
            textView.text = tabLayoutTitles[position]
            findViewById<TabLayout>(R.id.tab_layout_activity_main_bottom).addTab(
                findViewById<TabLayout>(R.id.tab_layout_activity_main_bottom).newTab()
                    .setCustomView(inflate)
            )
            // Keyed by tab position; changeTabTextColor expects an entry for every index
            // 0..lastTabIndex.
            sparseItemViews.put(position, textView)
        }
        changeTabTextColor(0)
    }

    /**
     * Colours the title at position blue and every other title in the hint colour. For position 2,
     * index 2 turns blue and indices 0, 1 and 3 turn grey.
     */
    private fun changeTabTextColor(position: Int) {
        (0..lastTabIndex).forEach { index ->
            if (position == index) {
                sparseItemViews[index].setTextColor(resources.getColor(R.color.colorBlue))
            } else {
                sparseItemViews[index].setTextColor(resources.getColor(R.color.colorTextHint99999))
            }
        }
    }

    override fun dataObserver() {
    }

    /**
     * 初始化所有的fragment
     */
    private fun initFragment() {
        mHomeFragment = HomeFragment()
        mFortuneFragment = FortuneFragment()
        mEmotionFragment = EmotionFragment()
        mMineFragment = MineFragment()
    }

    private fun selectFragment(position: Int) {
        // Selecting the tab that is already shown does nothing, so no empty transaction is
        // committed.
        if (currentPosition == position) {
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        changeTabTextColor(position)
        when (position) {
            0 -> {
                // Each fragment is added only on its first selection; later switches only show or
                // hide it, so its views stay alive. Adding an already added fragment would throw.
                if (!mHomeFragment.isAdded) {
                    transaction.add(R.id.frame_layout_activity_main_container, mHomeFragment)
                }
                transaction.show(mHomeFragment)
                transaction.hide(mFortuneFragment)
                transaction.hide(mEmotionFragment)
                transaction.hide(mMineFragment)
                // commitAllowingStateLoss does not throw if the activity state was already saved,
                // but the switch may then be lost on restore.
                transaction.commitAllowingStateLoss()
                // Only the home fragment is told about its visibility: showFragment here, and
                // hideFragment in the other three branches.
                mHomeFragment.showFragment()
            }
            1 -> {
                if (!mFortuneFragment.isAdded) {
                    transaction.add(R.id.frame_layout_activity_main_container, mFortuneFragment)
                }
                transaction.show(mFortuneFragment)
                transaction.hide(mHomeFragment)
                transaction.hide(mEmotionFragment)
                transaction.hide(mMineFragment)
                transaction.commitAllowingStateLoss()
                mHomeFragment.hideFragment()
            }
            2 -> {
                if (!mEmotionFragment.isAdded) {
                    transaction.add(R.id.frame_layout_activity_main_container, mEmotionFragment)
                }
                transaction.show(mEmotionFragment)
                transaction.hide(mHomeFragment)
                transaction.hide(mFortuneFragment)
                transaction.hide(mMineFragment)
                transaction.commitAllowingStateLoss()
                mHomeFragment.hideFragment()
            }
            3 -> {
                if (!mMineFragment.isAdded) {
                    transaction.add(R.id.frame_layout_activity_main_container, mMineFragment)
                }
                transaction.show(mMineFragment)
                transaction.hide(mHomeFragment)
                transaction.hide(mFortuneFragment)
                transaction.hide(mEmotionFragment)
                transaction.commitAllowingStateLoss()
                mHomeFragment.hideFragment()
            }
        }
        currentPosition = position
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the update check repeats each time this screen returns to the
        // foreground.
        APPUpdateUtil.checkUpdate(this@MainActivity)
    }
}
