/*
 * A camera item, an image with a label, that pops in from nothing when constructed and is labelled
 * from its CameraInfo; HardwareContainer reads both back on click.
 */
package com.cydelix.tangmeeting.qseye.scan;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.qseye.CameraInfo;
import com.cydelix.tangmeeting.util.CommonUtil;

public class HardwareView extends LinearLayout {

    private Context mContext;

    private View img;

    private TextView txt;

    private CameraInfo cameraInfo;

    public HardwareView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public HardwareView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HardwareView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public void setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
        if(cameraInfo!=null){
            String serialNumber = cameraInfo.getSerialNumber();
            // The label is QS_ plus the last six characters of the serial, so ABC123456789 shows
            // as QS_456789; a serial shorter than six makes substring throw. A null cameraInfo is
            // stored but leaves the label unchanged.
            serialNumber = "QS_"+serialNumber.substring(serialNumber.length()-6,
                    serialNumber.length());
            txt.setText(serialNumber);
        }
    }

    /**
     * Returns the label as displayed, which is the name passed on to click callbacks.
     */
    public String getHardwareName(){
        return txt.getText().toString();
    }

    private void init(Context context){
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.layout_hardware_view,this);
        img = root.findViewById(R.id.hardware_view_img);
        txt = (TextView) root.findViewById(R.id.hardware_view_txt);
        /**init animator*/
        img.setAlpha(0);
        img.setScaleX(0);
        img.setScaleY(0);
        txt.setAlpha(0);
        txt.setScaleX(0);
        txt.setScaleY(0);
        img.animate().alpha(1).scaleX(1).scaleY(1).setDuration(300).setInterpolator(
                new OvershootInterpolator(1)).start();
        txt.animate().alpha(1).scaleX(1).scaleY(1).setDuration(300).setInterpolator(
                new OvershootInterpolator(1)).start();
    }

    public void hideText(){
        txt.setVisibility(GONE);
    }

    public void showText(){
        txt.setVisibility(VISIBLE);
    }

    /**
     * Scales the whole item, label included, so the image becomes 150dp wide: a 100-pixel image at
     * density 2 gives 300 / 100 = 3; before layout the width is 0 and the division yields
     * infinity.
     */
    public void scaleImage(){
        int imageWidth = img.getWidth();
        int destWidth = CommonUtil.getPixelFromDp(mContext, 150);
        float scale = destWidth*1.0f/imageWidth;
        setScaleX(scale);
        setScaleY(scale);
    }

}
