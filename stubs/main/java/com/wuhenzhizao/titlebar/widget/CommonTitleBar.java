// Stand-in for the CommonTitleBar widget (com.wuhenzhizao.titlebar), which no registry serves: the
// app only places it in layouts and looks it up, so a plain title bar container.
package com.wuhenzhizao.titlebar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CommonTitleBar extends RelativeLayout {
    public CommonTitleBar(Context context) {
        super(context);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
