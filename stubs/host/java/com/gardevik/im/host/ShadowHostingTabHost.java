// The host's tab host: Robolectric's own TabHost shadow records the tabs but never starts the
// activities their intents name, as a device's TabActivity does; this one starts each tab's activity
// (once, when the tab is first shown; the first tab when it is added) before telling the tab-change
// listener, so a TabActivity such as MainTabActivity finds its tab screens. As on a device, a tab's
// activity is started through the TabActivity's LocalActivityManager, so the TabActivity is its
// parent and the tab follows the TabActivity's life cycle. Each tab added gets its indicator in the
// TabWidget as a device's TabHost makes it from setIndicator(label, icon): a RelativeLayout holding the
// icon (android.R.id.icon) and the label (android.R.id.title); a tap on it selects the tab.
// clearAllTabs does what a device's does (the tab host handed out was never set up, so the framework's
// own fails on its null widget field): the indicators leave the TabWidget, the tabs are forgotten
// (here and in Robolectric's shadow) and the current tab goes back to none, so the next tab added is
// tab 0 and becomes current; the tabs' activities stay with the LocalActivityManager, as on a device.
package com.gardevik.im.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(TabHost.class)
public class ShadowHostingTabHost extends ShadowTabHost {
    private final List<TabHost.TabSpec> specs = new ArrayList<>();
    private final Map<String, Activity> started = new HashMap<>();
    @RealObject
    private TabHost host;

    @Override
    @Implementation
    protected void addTab(TabHost.TabSpec spec) {
        specs.add(spec);
        super.addTab(spec);
        TabWidget widget = host.getTabWidget();
        if (widget != null) {
            ShadowTabSpec shadowSpec = Shadow.extract(spec);
            Context context = host.getContext();
            RelativeLayout indicator = new RelativeLayout(context);
            ImageView icon = new ImageView(context);
            icon.setId(android.R.id.icon);
            icon.setImageDrawable(shadowSpec.getIndicatorIcon());
            indicator.addView(icon);
            TextView title = new TextView(context);
            title.setId(android.R.id.title);
            title.setText(shadowSpec.getIndicatorLabel());
            indicator.addView(title);
            widget.addView(indicator);
            // the TabWidget's own tap goes to the layout's tab host, not to this one that the TabActivity hands out
            final int index = specs.size() - 1;
            indicator.setOnClickListener(v -> host.setCurrentTab(index));
        }
        if (specs.size() == 1) {
            // as a device's TabHost does, the first tab added becomes the current one
            setCurrentTab(0);
        }
    }

    @Override
    @Implementation
    protected void setCurrentTab(int index) {
        if (index >= 0 && index < specs.size()) {
            ShadowTabSpec spec = Shadow.extract(specs.get(index));
            Intent intent = spec.getContentAsIntent();
            String tag = specs.get(index).getTag();
            if (intent != null && intent.getComponent() != null && !started.containsKey(tag)) {
                // Robolectric's TabActivity shadow hands out a tab host of its own, made on the TabActivity
                ActivityGroup group = (ActivityGroup) host.getContext();
                LocalActivityManager activities = group.getLocalActivityManager();
                activities.startActivity(tag, intent);
                Activity tab = activities.getActivity(tag);
                // Robolectric's activity shadow answers getParent() from a parent of its own
                ((ShadowActivity) Shadow.extract(tab)).setParent(group);
                started.put(tag, tab);
            }
        }
        super.setCurrentTab(index);
    }

    @Implementation
    protected void clearAllTabs() {
        // Unlike a device's clearAllTabs, the tab content frame keeps its views.
        host.getTabWidget().removeAllViews();
        specs.clear();
        ReflectionHelpers.<List<TabHost.TabSpec>>getField(this, "tabSpecs").clear();
        ReflectionHelpers.setField(this, "currentTab", -1);
    }

    /** The tabs' labels, in order. */
    public List<String> labels() {
        List<String> out = new ArrayList<>();
        for (TabHost.TabSpec spec : specs) {
            out.add(((ShadowTabSpec) Shadow.extract(spec)).getIndicatorLabel());
        }
        return out;
    }

    /** The activity a tab started, or null. */
    public Activity tabActivity(String tag) {
        return started.get(tag);
    }
}
