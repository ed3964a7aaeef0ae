// Stand-in for the support library's SwipeRefreshLayout.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout
{
    public interface OnRefreshListener
    {
        void onRefresh();
    }

    private final ProgressBar spinner;
    private OnRefreshListener listener;
    private float downY;

    public SwipeRefreshLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        spinner = new ProgressBar(context);
        setRefreshing(false);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(OnRefreshListener listener)
    {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing)
    {
        spinner.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        if(event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if(event.getY() - downY > getHeight() / 4f && !getChildAt(0).canScrollVertically(-1)) {
            setRefreshing(true);
            // Throws when no listener was set; the library widget skips a null listener.
            listener.onRefresh();
            return true;
        }
        return false;
    }
}
