/*
 * Hosts the card-management screen: a title bar with a back arrow and three tabs over a ViewPager.
 * Each tab is a CardAllFragment created with tag 0, 1 or 2 to match the titles 全部, 待绑卡 and 已绑卡.
 */
package com.caltalor;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CardTabsActivity extends EditBaseActivity implements View.OnClickListener{

    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Titles line up by index with the tags given to the fragments in onCreate.
     */
    private String[] tabTitles = new String[] {"全部","待绑卡","已绑卡"};

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_card_tabs);
        // This first call runs while fragmentList is still empty. The second call, after the list
        // is filled, sets a new adapter, so the pager shows three pages.
        initView();
        hideBottomUIMenu(this);

        // Keeps the screen on while this activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        fragmentList.add(CardAllFragment.newInstance(0));
        fragmentList.add(CardAllFragment.newInstance(1));
        fragmentList.add(CardAllFragment.newInstance(2));
        initView();
    }

    private void initView() {
        TextView textView = findViewById(R.id.tv_title_bar_center);
        textView.setText("一卡通管理");
        findViewById(R.id.tv_title_bar_left).setOnClickListener(this);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabTextColors();

        // Each tab gets a black TextView at size 30 holding its own title, unless it already has a
        // TextView as its custom view. The tab text must be non-null, or requireNonNull throws.
        for(int k=0;k<tabLayout.getTabCount();k++){
            TabLayout.Tab tab = tabLayout.getTabAt(k);
            String text = Objects.requireNonNull(tab.getText()).toString();
            if(tab.getCustomView()==null||!(tab.getCustomView() instanceof TextView)){
                TextView tabTextView = new TextView(tabLayout.getContext());
                tabTextView.setTextColor(getColor(R.color.black));
                tabTextView.setTextSize(30);
                tabTextView.setText(text);
                tab.setCustomView(tabTextView);
            }
        }
    }

    /**
     * Serves fragments straight from fragmentList. Its size sets the page count, so tabTitles must
     * have at least as many entries.
     */
    public class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        // The back arrow closes the screen; other views are ignored.
        switch (v.getId()) {
            case R.id.tv_title_bar_left:
                finish();
                break;
            default:
                break;
        }
    }


}
