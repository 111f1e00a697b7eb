/*
 * Runs the shared-desktop display inside a meeting layout: the constructor looks up child views in
 * the given meeting container, and startViewDesktop creates the GL surface that MainBusiness
 * renders the desktop into. showView, showAnnotationView and stopAnnotationView switch between the
 * live desktop surface and an annotation image, and stopView tears the surface down.
 * showDesktopView and onOrientationChanged resize the container through percentage layout params
 * chosen by showing type and orientation, and they allow pan and zoom only in max mode. Taps on
 * every surface go to the same two ViewManager callbacks.
 */
package com.cydelix.tangmeeting.meeting.desktop;

import android.content.Context;
import android.graphics.Point;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.GifView;
import com.cydelix.tangmeeting.components.ScaleFlingSurfaceView;
import com.cydelix.tangmeeting.components.ScaleFlingView;
import com.cydelix.tangmeeting.meeting.video.ViewManager;
import com.cydelix.tangmeeting.rxbus.event.VideoBtnCtrlEvent;
import com.tang.gnettangsdk.TangGLSurfaceView;
import com.tang.gnettangsdk.WhiteboardBaseView;

import org.greenrobot.eventbus.EventBus;

public class DesktopView extends RelativeLayout {

    /**
     * Showing types for showDesktopView: INVISIBLE hides the container, MIN is a small corner
     * window, NORMAL is half the screen and MAX fills it.
     */
    public static final int SHOWING_TYPE_INVISIBLE = 0;
    public static final int SHOWING_TYPE_MIN = 1;
    public static final int SHOWING_TYPE_NORMAL = 2;
    public static final int SHOWING_TYPE_MAX = 3;

    /**
     * Values for updateLoadingImg; each picks a different loading GIF.
     */
    public static final int LOADING_TYPE_PC = 1;
    public static final int LOADING_TYPE_PHONE = 2;

    private ViewManager viewManager;

    private RelativeLayout mediaContainer;
    private PercentRelativeLayout desktopContainer;
    /**
     * Orientation values 1 and 2 use the top-up layout and 3 and 4 the right-up layout; any other
     * value leaves the layout unchanged.
     */
    private int orientation = 1;

    private GifView loadingImg;
    private TextView mLoadingText;

    private TangGLSurfaceView desktopView;
    private ScaleFlingView scaleFlingView;
    private ScaleFlingSurfaceView desktopFling;
    private WhiteboardBaseView annotationView;

    private Context mContext;

    /**
     * showingType starts at SHOWING_TYPE_INVISIBLE (0); showDesktopView copies it into
     * preShowingType before replacing it.
     */
    private int showingType, preShowingType;

    /**
     * Display size in pixels, multiplied by the layout percentages to size the annotation image,
     * e.g. widthPercent 0.5 on a 1080-wide screen gives 540.
     */
    private int screenWidth, screenHeight;

    /**
     * This and the next constructor leave viewManager and the container fields null, and most
     * methods below dereference them, so only the four-argument constructor leaves the view
     * usable.
     */
    public DesktopView(Context context) {
        super(context);
    }

    public DesktopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //handle single and double tap on the desktop container
    private GestureDetector gestureDetector;

    /**
     * The views are found in meetingContainer, not in this view. The annotation and fling views
     * start invisible until showView or showAnnotationView.
     */
    public DesktopView(final Context context, final ViewManager viewManager, RelativeLayout meetingContainer
            , final WhiteboardBaseView annotationView) {
        super(context);
        this.mContext = context;
        this.viewManager = viewManager;

        this.mediaContainer = meetingContainer;
        this.desktopContainer = (PercentRelativeLayout) meetingContainer.findViewById(R.id.desktop_view_container);
        mLoadingText = (TextView) desktopContainer.findViewById(R.id.desktop_view_loading);
        this.scaleFlingView = (ScaleFlingView) desktopContainer.findViewById(R.id.desktop_annotation_view);
        scaleFlingView.setSlide(annotationView);
        this.annotationView = annotationView;
        scaleFlingView.setVisibility(INVISIBLE);

        loadingImg = (GifView) desktopContainer.findViewById(R.id.desktop_loading_img);
        loadingImg.setMovieResource(R.raw.gnet_desktop_loading);

        desktopFling = (ScaleFlingSurfaceView) desktopContainer.findViewById(R.id.gnet_desktop_view_fling);
        desktopFling.setVisibility(INVISIBLE);

        // Both scalable surfaces send single taps to onAnnotationViewClicked and double taps to
        // onDesktopViewDoubleClicked, so a tap means the same whichever surface is visible.
        desktopFling.setOnClickListener(new ScaleFlingSurfaceView.OnClickListener() {
            @Override
            public void onSingleClick() {
                viewManager.onAnnotationViewClicked();
            }

            @Override
            public void onDoubleClick() {
                viewManager.onDesktopViewDoubleClicked();
            }
        });
        scaleFlingView.setOnClickListener(new ScaleFlingView.OnClickListener() {
            @Override
            public void onSingleClick() {
                viewManager.onAnnotationViewClicked();
            }

            @Override
            public void onDoubleClick() {
                viewManager.onDesktopViewDoubleClicked();
            }
        });

        updateScreenSize();

        // Handles taps that land on the container itself. onSingleTapConfirmed fires only once a
        // double tap is ruled out, so a double tap does not also count as a single click.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                viewManager.onAnnotationViewClicked();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                viewManager.onDesktopViewDoubleClicked();
                return true;
            }
        });

        desktopContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning true takes the whole touch stream; without it the view would get no
                // events after ACTION_DOWN, and the detector could never see a tap finish.
                return true;
            }
        });
    }

    public TangGLSurfaceView getDesktopView() {
        return desktopView;
    }

    private void updateScreenSize() {
        // The default display size follows the current rotation, which is why onOrientationChanged
        // reads it again.
        Point point = new Point();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(point);

        screenWidth = point.x;
        screenHeight = point.y;
    }

    /**
     * Builds a new GL surface on every call, places it in desktopFling and hands it to
     * MainBusiness for rendering. It stays invisible until showView. Call this before showView or
     * showAnnotationView, which use desktopView without a null check.
     */
    public void startViewDesktop() {
        desktopView = new TangGLSurfaceView(mContext);
        desktopView.setSurfaceBackgroundColor(mContext.getResources().getColor(R.color.gnet_color_secondary_bg_black));
        // Turns off the surface's own gestures; pan and zoom are switched on desktopFling by the
        // layout methods instead.
        desktopView.setGestureEnable(false);
        desktopView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        desktopView.setVisibility(View.INVISIBLE);

        desktopFling.addView(desktopView);
        desktopFling.setSlide(desktopView);
        desktopFling.setVisibility(View.INVISIBLE);

        MainBusiness.getInstance().startDesktopView(desktopView);
    }

    public void showView() {
        LogUtil.i("tangphone", "--> showingType=" + showingType);
        if (showingType != 4) {
            desktopFling.setVisibility(VISIBLE);
            desktopView.setVisibility(View.VISIBLE);
            updateDesktopViewSize();

            mLoadingText.setVisibility(View.GONE);
        }
    }

    private void updateDesktopViewSize() {
        float shareDesktopWidth = MainBusiness.getInstance().getShareDesktopWidth();
        float shareDesktopHeight = MainBusiness.getInstance().getShareDesktopHeight();
    }

    /**
     * Sizes the annotation image to the current desktop bitmap, registers its ImageView with
     * MainBusiness and hides the live surface, so only one of the two shows; stopAnnotationView
     * reverses the visibility.
     */
    public void showAnnotationView() {
        if (scaleFlingView != null) {
            scaleFlingView.setDrawableSize(desktopView.getBitmap().getWidth(), desktopView.getBitmap().getHeight());
            scaleFlingView.setVisibility(View.VISIBLE);
            MainBusiness.getInstance().setAnnotationImageView(scaleFlingView.getImageView());
            desktopFling.setVisibility(View.INVISIBLE);
        }
    }

    public void stopAnnotationView() {
        if (scaleFlingView != null) {
            scaleFlingView.setVisibility(View.INVISIBLE);
        }

        if (desktopFling != null) {
            desktopFling.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops rendering first, then detaches and drops the surface, so the next startViewDesktop
     * builds a fresh one. It also sets the state back to invisible and shows the loading text
     * again.
     */
    public void stopView() {
        MainBusiness.getInstance().stopDesktopView();
        desktopFling.setSlide(null);
        desktopFling.removeAllViews();
        desktopView = null;
        desktopContainer.setVisibility(View.INVISIBLE);
        mLoadingText.setVisibility(VISIBLE);
        showingType = SHOWING_TYPE_INVISIBLE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * The container's visibility follows the new type. The previous type is saved, and reFixTrans
     * runs when it was MAX. Any orientation outside 1 to 4 updates the type but not the layout.
     */
    public void showDesktopView(int showingType) {
        if (showingType == SHOWING_TYPE_INVISIBLE) {
            desktopContainer.setVisibility(View.INVISIBLE);
        } else {
            desktopContainer.setVisibility(View.VISIBLE);
        }

        preShowingType = this.showingType;
        if (preShowingType == SHOWING_TYPE_MAX) {
            scaleFlingView.reFixTrans();
        }
        this.showingType = showingType;

        if (orientation == 1 || orientation == 2) {
            updateLayoutTopUp(showingType);
        } else if (orientation == 4) {
            updateLayoutRightUp(showingType);
        } else if (orientation == 3) {
            updateLayoutRightUp(showingType);
        }

    }

    /**
     * Portrait-style layout. addRule(rule, 0) removes a rule, so MIN first clears top and left,
     * then pins the window bottom-right. Its height is getWhRatio() * 0.5, e.g. a ratio of 0.5
     * gives 25% height at 50% width.
     */
    private void updateLayoutTopUp(int showingType) {
        PercentRelativeLayout.LayoutParams pr = (PercentRelativeLayout.LayoutParams) desktopContainer.getLayoutParams();

        switch (showingType) {
            case SHOWING_TYPE_MIN:
                pr.getPercentLayoutInfo().widthPercent = 0.5f;
                pr.getPercentLayoutInfo().heightPercent = viewManager.getWhRatio() * 0.5f;
                pr.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                pr.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);

                pr.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                pr.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                if (desktopView != null) {
                    // Putting the GL surface in the media-overlay layer lets the small window draw
                    // over other surfaces; MAX turns this off.
                    desktopView.setZOrderMediaOverlay(true);
                }

                bringToFront();
                break;

            case SHOWING_TYPE_NORMAL:
                pr.getPercentLayoutInfo().widthPercent = 1.0f;
                pr.getPercentLayoutInfo().heightPercent = 0.5f;
                pr.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                pr.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                bringToFront();
                break;

            case SHOWING_TYPE_MAX:
                pr.getPercentLayoutInfo().widthPercent = 1.0f;
                pr.getPercentLayoutInfo().heightPercent = 1.0f;

                // Going to full size posts two VideoBtnCtrlEvent messages on the default EventBus.
                EventBus.getDefault().post(new VideoBtnCtrlEvent(4, -1L, 1));
                EventBus.getDefault().post(new VideoBtnCtrlEvent(4, -1L, 2));

                if (desktopView != null) {
                    desktopView.setZOrderMediaOverlay(false);
                }

                break;
        }
        // Applies the changed params. The same percentages then size the annotation image, e.g.
        // NORMAL on 1080x1920 gives 1080 x 960.
        mediaContainer.updateViewLayout(desktopContainer, pr);
        // Pan and zoom on both scalable surfaces are allowed only in MAX; every other type turns
        // them off.
        if (showingType == SHOWING_TYPE_MAX) {
            scaleFlingView.setGestureEnabled(true);
            desktopFling.setGestureEnabled(true);
        } else {
            scaleFlingView.setGestureEnabled(false);
            desktopFling.setGestureEnabled(false);
        }
        scaleFlingView.updateImageViewLayoutParams(pr.getPercentLayoutInfo().widthPercent * screenWidth,
                pr.getPercentLayoutInfo().heightPercent * screenHeight);
    }

    /**
     * 将loading画面更新
     *
     * @param type 「 LOADING_TYPE_PC」はPCに対して、「LOADING_TYPE_PHONE」はスマホに対して
     */
    public void updateLoadingImg(int type) {
        // Any type other than the two constants leaves the current GIF unchanged.
        if (type == LOADING_TYPE_PHONE) {
            loadingImg.setMovieResource(R.raw.gnet_phone_desktop_loading);
        } else if (type == LOADING_TYPE_PC) {
            loadingImg.setMovieResource(R.raw.gnet_desktop_loading);
        }
    }

    /**
     * Landscape-style layout. Top and bottom rules are cleared first, and MIN puts bottom back.
     * MIN uses half the height and a width of getWhRatio() * 0.5, pinned bottom-right. NORMAL is
     * the left half at full height. Unlike the top-up layout, NORMAL here does not bring the
     * container forward and MAX posts no events.
     */
    private void updateLayoutRightUp(int showingType) {
        PercentRelativeLayout.LayoutParams pr = (PercentRelativeLayout.LayoutParams) desktopContainer.getLayoutParams();

        pr.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        pr.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        switch (showingType) {
            case SHOWING_TYPE_MIN:
                pr.getPercentLayoutInfo().widthPercent = viewManager.getWhRatio() * 0.5f;
                pr.getPercentLayoutInfo().heightPercent = 0.5f;
                pr.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                pr.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                pr.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                if (desktopView != null) {
                    desktopView.setZOrderMediaOverlay(true);
                }

                bringToFront();
                break;
            case SHOWING_TYPE_NORMAL:
                pr.getPercentLayoutInfo().widthPercent = 0.5f;
                pr.getPercentLayoutInfo().heightPercent = 1.0f;
                pr.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                pr.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                break;
            case SHOWING_TYPE_MAX:
                pr.getPercentLayoutInfo().widthPercent = 1.0f;
                pr.getPercentLayoutInfo().heightPercent = 1.0f;
                pr.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                pr.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                if (desktopView != null) {
                    desktopView.setZOrderMediaOverlay(false);
                }

                break;
        }
        mediaContainer.updateViewLayout(desktopContainer, pr);
        if (showingType == SHOWING_TYPE_MAX) {
            scaleFlingView.setGestureEnabled(true);
            desktopFling.setGestureEnabled(true);
        } else {
            scaleFlingView.setGestureEnabled(false);
            desktopFling.setGestureEnabled(false);
        }
        scaleFlingView.updateImageViewLayoutParams(pr.getPercentLayoutInfo().widthPercent * screenWidth,
                pr.getPercentLayoutInfo().heightPercent * screenHeight);
    }

    /**
     * Reads the screen size again before the relayout, so the percentages use the rotated size.
     * The layout uses the new orientation argument, and the field is stored only at the end. Cases
     * 3 and 4 fall through to the default break.
     */
    public void onOrientationChanged(int orientation) {
        Log.d("tangphone", "---> width:" + desktopContainer.getWidth() + ", height:" + desktopContainer.getHeight());
        updateScreenSize();

        if (isShowingMax()) {
            updateDesktopViewSize();
        }

        switch (orientation) {
            case 1:
            case 2:
                updateLayoutTopUp(showingType);
                break;
            case 3:
            case 4:
                updateLayoutRightUp(showingType);
            default:
                break;
        }
        updateMaxBtnLayout(orientation);
        this.orientation = orientation;
    }

    public void updateMaxBtnLayout(int orientation) {
    }

    public void onBarVisisbleChanged(boolean visible) {
    }

    /**
     * Raises the desktop container within mediaContainer, not this view within its own parent;
     * both layout methods call it for MIN.
     */
    @Override
    public void bringToFront() {
        mediaContainer.bringChildToFront(desktopContainer);
    }

    public int getShowingType() {
        return showingType;
    }

    public boolean isShowingMin() {
        return showingType == SHOWING_TYPE_MIN;
    }

    public boolean isShowingNormal() {
        return showingType == SHOWING_TYPE_NORMAL;
    }

    public boolean isShowingMax() {
        return showingType == SHOWING_TYPE_MAX;
    }
}
