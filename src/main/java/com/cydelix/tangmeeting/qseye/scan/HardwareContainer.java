/*
 * Shows cameras from a shared map as HardwareView items on five fixed points around a ring, five
 * per page, with up and down buttons to step pages. The points are computed once after the first
 * layout pass; the child at index 0 is always kept and hardware items fill children 1 to 5.
 * setCameras and setPageView must be called before paging, adding or removing, since those paths
 * read both. A click on an item goes to the Callback with its camera info and shown label.
 */
package com.cydelix.tangmeeting.qseye.scan;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.SimpleArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cydelix.tangmeeting.qseye.CameraInfo;
import com.cydelix.tangmeeting.util.CommonUtil;

public class HardwareContainer extends RelativeLayout {

    private Point[] cameraPos = new Point[5];//圆环上五个摄像头位置（屏幕坐标系）

    private Context mContext;

    private SimpleArrayMap<String, CameraInfo> cameras;

    private OnClickListener clickListener;

    private Callback callback;

    private ImageView pageDownView, pageUpView;

    private int pageSize = 5, currentPage = 1, pageNumber = 0;//第一页为1

    public HardwareContainer(@NonNull Context context) {
        super(context);
        init(context);
    }

    public HardwareContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HardwareContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        mContext = context;
        // Positions need the measured size, so they are taken in the first global layout and the
        // listener removes itself to run once; API 16 renamed the removal method.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= 16) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                getPositions();
            }
        });
        clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v instanceof HardwareView){
                    HardwareView hardwareView = (HardwareView) v;
                    handleHardwareClick(hardwareView.getCameraInfo(),
                            hardwareView.getHardwareName());
                }
            }
        };
    }

    public void setPageView(ImageView pageDownView, ImageView pageUpView){
        this.pageDownView = pageDownView;
        this.pageUpView = pageUpView;
        // Disabled buttons deliver no clicks, and updatePageButton disables up on page 1 and down
        // on the last page.
        pageUpView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage--;
                refreshViews();
                updatePageButton();
            }
        });
        pageDownView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage++;
                refreshViews();
                updatePageButton();
            }
        });
    }

    public void setCameras(SimpleArrayMap<String, CameraInfo> cameras) {
        this.cameras = cameras;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**for add one hardware to View*/
    public void addHardware(CameraInfo cameraInfo){
        // Child 0 is the fixed view, so a count of 1 to 5 maps to ring slot 0 to 4: with the fixed
        // view plus two items, the next lands on cameraPos[2].
        int chideSize = getChildCount();
        if(chideSize<6) {
            HardwareView hardwareView = new HardwareView(mContext);
            hardwareView.setCameraInfo(cameraInfo);
            addView(hardwareView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            hardwareView.setX(cameraPos[chideSize-1].x);
            hardwareView.setY(cameraPos[chideSize-1].y);
            hardwareView.setOnClickListener(clickListener);
        }else{
            // The fixed view plus five items fill the ring, so the camera is not drawn; only the
            // buttons are refreshed from the map size.
            updatePageButton();
        }
    }

    public void onHaredwareRemoved(String serialNumber, int index){
        // An index at or past currentPage*pageSize lies on a later page: on page 1, index 7 is
        // only dropped from the map; a lower index rebuilds the shown page from the map as it
        // stands.
        if(index >= this.currentPage*pageSize){
            cameras.remove(serialNumber);
        }else{
            refreshViews();
        }
        updatePageButton();
    }

    private void handleHardwareClick(CameraInfo cameraInfo, String hardwareName){
        if(callback!=null){
            callback.onViewClicked(cameraInfo, hardwareName);
        }
    }

    private void updatePageButton(){
        // Five or fewer cameras fit on one ring, so both buttons are hidden and the page counters
        // are left untouched.
        if(cameras.size()<=5){
            pageUpView.setVisibility(GONE);
            pageDownView.setVisibility(GONE);
        }else{
            pageUpView.setVisibility(VISIBLE);
            pageDownView.setVisibility(VISIBLE);
            // Rounded-up division: 7 cameras give (7+4)/5 = 2 pages, and exactly 10 also give
            // 2, so no page is left empty.
            pageNumber = (cameras.size() + pageSize - 1) / pageSize;
            // Clamping keeps the page valid after removals: 12 cameras give 3 pages, and on page 3
            // only up is enabled.
            if(currentPage > pageNumber){
                currentPage = pageNumber;
            }
            if(currentPage==1){
                pageUpView.setEnabled(false);
                pageDownView.setEnabled(true);
            }else if(currentPage==pageNumber){
                pageUpView.setEnabled(true);
                pageDownView.setEnabled(false);
            }else{
                pageUpView.setEnabled(true);
                pageDownView.setEnabled(true);
            }
        }
    }

    private void refreshViews(){
        // Removes every hardware item but keeps child 0, then re-adds this page's slice; max(1,
        // ...) keeps an empty map on page 1.
        removeViews(1, getChildCount()-1);
        pageNumber = Math.max(1, (cameras.size() + pageSize - 1) / pageSize);
        if(currentPage > pageNumber){
            currentPage = pageNumber;
        }
        // Page 3 of 12 cameras gives start 10 and end 15, clamped to 12, so two items are added.
        int start = (currentPage-1) * pageSize;
        int end = currentPage * pageSize;
        if(end > cameras.size()){
            end = cameras.size();
        }
        for(int i=start;i<end;i++){
            addHardware(cameras.valueAt(i));
        }
    }

    /**
     * The five angles are 90, 18, -54, -126 and 162 degrees, 72 apart, forming a regular pentagon
     * from the top; y is subtracted because screen y grows downward.
     */
    private void getPositions(){
        Point pos0 = new Point();
        //圆环宽度
        int width = getWidth()-CommonUtil.getPixelFromDp(mContext, 56);
        //圆环圆心坐标（屏幕坐标系，左上原点，向右为x轴正方向，向下为y轴正方向）
        int centerX = (getRight()-getLeft()) / 2 + getLeft();
        int centerY = (int)((getBottom()-getTop()) * 0.45f + getTop());

        // Integer halving drops a remainder: a ring width of 1001 pixels gives 500 * 0.73 = 365.
        float radius = width/2 * 0.73f;

        int viewWidth = CommonUtil.getPixelFromDp(mContext, 85);

        // Moving back by half the 85dp item width turns each centre into the top-left corner setX
        // and setY expect.
        pos0.x = centerX - viewWidth/2;
        pos0.y = centerY - (int)radius - viewWidth/2;
        cameraPos[0] = pos0;

        Point pos1 = new Point();
        pos1.x = (int)(centerX + radius*Math.cos(Math.PI/10)) - viewWidth/2;
        pos1.y = (int)(centerY - radius*Math.sin(Math.PI/10)) - viewWidth/2;
        cameraPos[1] = pos1;

        Point pos2 = new Point();
        pos2.x = (int)(centerX + radius*Math.cos(3*Math.PI/10)) - viewWidth/2;
        pos2.y = (int)(centerY + radius*Math.sin(3*Math.PI/10)) - viewWidth/2;
        cameraPos[2] = pos2;

        Point pos3 = new Point();
        pos3.x = (int)(centerX - radius*Math.cos(3*Math.PI/10)) - viewWidth/2;
        // Slots 3 and 4 mirror slots 2 and 1 across the vertical centre line, so they share those
        // y values.
        pos3.y = pos2.y;
        cameraPos[3] = pos3;

        Point pos4 = new Point();
        pos4.x = (int)(centerX - radius*Math.cos(Math.PI/10)) - viewWidth/2;
        pos4.y = pos1.y;
        cameraPos[4] = pos4;
    }

    public interface Callback{
        void onViewClicked(CameraInfo cameraInfo, String hardwareName);
    }

}
