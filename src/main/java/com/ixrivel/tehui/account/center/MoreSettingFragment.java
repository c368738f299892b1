/*
 * A settings screen with entries for the about page, feedback and clearing the cache, plus a back
 * button in the title bar. Each tap goes through onClick, which either opens another screen or
 * calls cleanCache.
 */
package com.ixrivel.tehui.account.center;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bravofen.R;
import com.ixrivel.tehui.App;
import com.ixrivel.tehui.DefaultParams;
import com.ixrivel.tehui.WebBrowserActivity;

import elmevan.system.BaseFragment;
import elmevan.system.db.Cache;
import elmevan.widget.HSZToast;
import elmevan.widget.TitleBar;

/**
 * 更多设置
 * 
 */
public class MoreSettingFragment extends BaseFragment implements View.OnClickListener {

    private TextView btnAbout;
    private TextView btnFeedback;
    private TextView btnCleanCache;
    private View btnBack;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.more_setting, null);
        
        btnAbout = (TextView) root.findViewById(R.id.about);
        btnAbout.setOnClickListener(this);
        btnFeedback = (TextView) root.findViewById(R.id.feedback);
        btnFeedback.setOnClickListener(this);
        btnCleanCache = (TextView) root.findViewById(R.id.clean);
        btnCleanCache.setOnClickListener(this);
        
        TitleBar barTitle = (TitleBar) root.findViewById(R.id.title_bar);
        btnBack = barTitle.getLeftImageView();
        btnBack.setOnClickListener(this);
        return root;
    }
    
    /**
     * 清除缓存
     */
    private void cleanCache() {
        // The last key belongs to the current user, built from the id in App.SELF, so App.SELF
        // must be set.
        String[] keys = new String[] { "home_", "baokuan", "custom", DefaultParams.getFavourCache(App.SELF.getId()) };
        // Deletes the cached rows for these keys from App.DB, then confirms with a toast.
        Cache.deleteByIds(keys, App.DB);
        HSZToast.makeText(getActivity(), R.string.clean_cache_success, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        if (v == btnBack) {
           getActivity().finish();
        } else if (v == btnAbout) {
            // The web page screen gets its heading in the "title" extra and its address in the
            // "url" extra.
            Intent i = new Intent(getActivity(), WebBrowserActivity.class);
            i.putExtra("title", getString(R.string.about_women));
            i.putExtra("url", "http://deals.example/topic/201408/2014082600047.html?from=singlemessage&isappinstalled=0");
            startActivity(i);
        } else if (v == btnFeedback) {
            Intent i = new Intent(getActivity(), PropertySettingActivity.class);
            // The feedback screen is a PropertySettingActivity started with KEY_FEEDBACK in the
            // "data" extra.
            i.putExtra("data", PropertySettingActivity.KEY_FEEDBACK);
            getActivity().startActivity(i);
        } else if (v == btnCleanCache) {
            cleanCache();
        }
    }
}
