/*
 * Shows one avatar or two overlapping text avatars for a list of names. init inflates the layout
 * and keeps references to the single avatar, the two paired avatars and their container. setTwoIv
 * then toggles between the single view and the paired container. Each avatar shows the last two
 * characters of a name, and ThemeUtil picks its background image from the full name.
 */
package com.cydelix.tangmeeting.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydelix.reference.util.StringUtils;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;

public class OverLapHeadView extends FrameLayout {

    private Context mContext;

    private TextView firstIv;
    private TextView secondIv;
    private TextView oneIv;
    private FrameLayout towFl;

    public OverLapHeadView(Context context) {
        super(context);
        init(context, null);
    }

    public OverLapHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public OverLapHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        // Inflating with a null root ignores the XML root's layout_ attributes; addView then gives
        // it this FrameLayout's default layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.gnet_layout_over_lap_head_view, null);
        firstIv = (TextView) view.findViewById(R.id.id_over_lap_first_civ);
        secondIv = (TextView) view.findViewById(R.id.id_over_lap_second_civ);
        oneIv = (TextView) view.findViewById(R.id.id_over_lap_one_civ);
        towFl = (FrameLayout) view.findViewById(R.id.id_over_lap_tow_fl);
        addView(view);
    }

    /**
     * A null or empty array changes nothing. Exactly one name shows the single avatar; two or
     * more names read name[0] and name[1].
     */
    public void setTwoIv(String[] name){
        if(name!= null){
            int count = name.length;
            if(count == 1){
                oneIv.setVisibility(VISIBLE);
                towFl.setVisibility(GONE);
                // Takes the last two characters: for "Alice" (length 5) the range is 3 to 5,
                // giving "ce"; each name used must be non-null because length() is called on it.
                String alais = StringUtils.substring(name[0], name[0].length() - 2, name[0].length());
                oneIv.setText(alais);
                // The background image comes from ThemeUtil, based on the full name rather than
                // the two shown characters.
                ThemeUtil.setHeadImage(ThemeUtil.getRandomAvator(name[0]), oneIv);
            } else if(count > 1){
                oneIv.setVisibility(GONE);
                towFl.setVisibility(VISIBLE);
                String alais = StringUtils.substring(name[0], name[0].length() - 2, name[0].length());
                firstIv.setText(alais);
                ThemeUtil.setHeadImage(ThemeUtil.getRandomAvator(name[0]), firstIv);
                String alais1 = StringUtils.substring(name[1], name[1].length() - 2, name[1].length());
                secondIv.setText(alais1);
                ThemeUtil.setHeadImage(ThemeUtil.getRandomAvator(name[1]), secondIv);
            }
        }
    }

}
