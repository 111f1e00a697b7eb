// The host's tab host: Robolectric's own TabHost shadow records the tabs but never starts the
// activities their intents name, as a device's TabActivity does; this one starts each tab's activity
// (once, when the tab is first shown; the first tab when it is added) before telling the tab-change
// listener, so a TabActivity such as MainTabActivity finds its tab screens.
package com.gardevik.im.host;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(TabHost.class)
public class ShadowHostingTabHost extends ShadowTabHost {
    private final List<TabHost.TabSpec> specs = new ArrayList<>();
    private final Map<String, Activity> started = new HashMap<>();

    @Override
    @Implementation
    protected void addTab(TabHost.TabSpec spec) {
        specs.add(spec);
        super.addTab(spec);
        if (specs.size() == 1) {
            // as a device's TabHost does, the first tab added becomes the current one
            setCurrentTab(0);
        }
    }

    @Override
    @Implementation
    @SuppressWarnings("unchecked")
    protected void setCurrentTab(int index) {
        if (index >= 0 && index < specs.size()) {
            ShadowTabSpec spec = Shadow.extract(specs.get(index));
            Intent intent = spec.getContentAsIntent();
            if (intent != null && intent.getComponent() != null && !started.containsKey(specs.get(index).getTag())) {
                try {
                    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                    started.put(specs.get(index).getTag(), Robolectric.buildActivity(cls, intent).setup().get());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        super.setCurrentTab(index);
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
