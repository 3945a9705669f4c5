/*
 * Builds the tabbed page screen: a ViewPager over fixed arrays of titles and fragments, a chosen
 * first page and a TabLayout bound to the pager. Subclasses call initPages after setContentView,
 * because it looks up R.id.pager and R.id.tabs.
 */
package tn.odc.artisanArt;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import tn.odc.artisanArt.utils.FragmentInterface;

/**
 * A list screen with tabbed pages (layout activity_pager). A page that implements
 * FragmentInterface is told when it becomes visible.
 */
public abstract class PagerActivity extends MenuActivity {

    protected ViewPager pager;

    /**
     * titles and pages must have the same length, since getCount uses pages and getPageTitle
     * indexes titles by the same position.
     */
    protected void initPages(final String[] titles, final Fragment[] pages, int firstPage) {
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pages whose view does not exist yet are skipped, so fragmentBecameVisible only
                // reaches a page that has been created.
                if (pages[position] instanceof FragmentInterface && pages[position].getView() != null)
                    ((FragmentInterface) pages[position]).fragmentBecameVisible();
            }
        });
        // Selected before the tabs are bound, so the TabLayout starts on the same page.
        pager.setCurrentItem(firstPage);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }
}
