/*
 * Builds and shows a custom toast as its own window rather than through the platform Toast. The
 * TMToast builder gathers a drawable or icon-font icon, a message and a duration, and show() turns
 * them into a new TMToastView. That view fills its inflated layout, adds itself to the
 * WindowManager as a bottom-aligned TYPE_TOAST window and posts a delayed message that removes it.
 * The builder and its inner views share mViewAdded and mLoadingRootView, so show() can first tear
 * down a view that this same builder still has on screen.
 */
package com.tmall.wireless.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.alijk.ui.R;
import com.tmall.wireless.mui.TMIconFontTextView;

public class TMToast
{
  private int mDuration = 0;
  private int mToastGravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
  private Drawable icon = null;
  private CharSequence message = null;
  private Context mContext;
  private Resources mResources; 
  private LayoutInflater mInflater;
  /**
   * True only between a successful addView in addToWindow and a successful removal in dismiss;
   * show() and addToWindow both branch on it.
   */
  private boolean mViewAdded;
  
  /**
   * Set by TMToastView.initView to the view itself, so it always points at the most recently
   * created view of this builder.
   */
  private View mLoadingRootView;
  
  private String msgIconfontCode;
  
  /**
   * Static, so each show() on any TMToast overwrites it with the newest view.
   */
  private static TMToastView tmToastView;

  public static final String TAG = TMToast.class.getName();
  
  public TMToast(Context context)
  {
    mViewAdded = false;
    if(context != null)
    {
      // Keeps the application context, which outlives the caller; resources are still read from
      // the context that was passed in.
      mContext = context.getApplicationContext();
      mResources = context.getResources();
      mInflater = LayoutInflater.from(mContext);
    }
  }
  
  public void setToastIcon(Drawable toastIcon)
  {
    icon = toastIcon;
  }
  
  public void setToastIconWithIconfont(String msgIconfontCode)
  {
	this.msgIconfontCode = msgIconfontCode;	  
  }
  
  /**
   * Does nothing when the builder was made with a null context, because mResources is then unset.
   */
  public void setToastIcon(int toastIconResId)
  {
    if(mResources != null)
    {
    setToastIcon(mResources.getDrawable(toastIconResId));
    }
  }

  public TMToast setToastGravity(int gravity)
  {
    mToastGravity = gravity;
    return this;
  }

  /**
   * A null message becomes an empty string, so the shown text is never null once this has run.
   */
  public void setToastMsg(CharSequence msg)
  {
    if(msg == null)
    {
      msg = "";
    }
    message = getUtilHint(msg.toString());
  }
  
  /**
   * Any text containing either network error marker is swapped in whole for a localized resource
   * string; for example "Response parsing error: 500" shows only that resource text.
   */
  public String getUtilHint(String requestErrorHint) {
		if (requestErrorHint == null) {
			return "";
		}
		if (requestErrorHint.contains("Response empty") 
				|| requestErrorHint.contains("Response parsing error")) {
			return mContext.getString(R.string.tm_str_response_parse_err_form_network);
		} else {
			return requestErrorHint;
		}
	}

  public void setToastMsg(int MsgResId)
  {
    if(mResources != null)
    {
      setToastMsg(mResources.getString(MsgResId));
    }
  }

  /**
   * The platform constants are mapped to milliseconds: LENGTH_LONG becomes 4000 and LENGTH_SHORT
   * becomes 2000. Any other value is kept as a time in milliseconds.
   */
  public void setDuration(int duration)
  {
    mDuration = duration;
    if(mDuration == Toast.LENGTH_LONG)
    {
      mDuration = 4000;
    }
    else if(mDuration == Toast.LENGTH_SHORT)
    {
      mDuration = 2000;
    }
  }

  
  /**
   * Returns null when there is no context, which makes show() stop without showing anything.
   */
  public TMToastView create()
  {
    if(null == mContext)
      return null;
    
    tmToastView = new TMToastView(mContext);

    return tmToastView;
  }

  public void show()
  {
    // Cancels the previous view's pending close before removing it at once, so that stale message
    // cannot fire later against a view that is already gone.
    if(mViewAdded && mLoadingRootView instanceof TMToastView)
    {
      TMToastView shown = (TMToastView) mLoadingRootView;
      shown.uiHandler.removeMessages(shown.MSG_CLOSE_TOASTVIEW);
      shown.dismiss();
    }
    tmToastView = create();
    if(tmToastView == null)
    {
      return;
    }
    tmToastView.showAsToast(icon, message, msgIconfontCode, mDuration);
  }

  /**
   * toastType picks the drawable through TMWidgetBase.getIconRes; the wrappers below pass 2 for
   * success, 1 for failure and 0 otherwise.
   */
  public static TMToast makeText(Context context, int toastType, CharSequence text, int duration)
  {
    TMToast toast = new TMToast(context);

    toast.setToastIcon(TMWidgetBase.getIconRes(toastType));
    toast.setToastMsg(text);
    toast.setDuration(duration);
    return toast;
  }

  public static TMToast makeText(Context context, int toastType, int resId, int duration)
  {
    TMToast toast = new TMToast(context);

    toast.setToastIcon(TMWidgetBase.getIconRes(toastType));
    toast.setToastMsg(resId);
    toast.setDuration(duration);
    return toast;
  }

  public static TMToast makeTextSuccess(Context context, int resId, int duration)
  {
    return TMToast.makeText(context, 2, resId, duration);
  }

  public static TMToast makeTextFailed(Context context, int resId, int duration)
  {
    return TMToast.makeText(context, 1, resId, duration);
  }

  public static TMToast makeText(Context context, CharSequence text, int duration)
  {
    return TMToast.makeText(context, 0, text, duration);

  }

  /**
   * Sets only an icon-font code and no drawable, so initView shows the font glyph.
   */
  public static TMToast makeText(Context context, CharSequence text, int duration, String msgIconfontCode)
  {
    TMToast toast = new TMToast(context);
    toast.setToastIconWithIconfont(msgIconfontCode);
    toast.setToastMsg(text);
    toast.setDuration(duration);
    return toast;
  }

  
  public static TMToast makeText(Context context, int resId, int duration)
  {
    return TMToast.makeText(context, 0, resId, duration);
  }
 
  /**
   * An inner class, so it reads and writes the outer builder's mViewAdded and mLoadingRootView.
   */
  public class TMToastView extends LinearLayout
  {
    private Context mContext;
    /**
     * 窗口关闭
     */
    private final int MSG_CLOSE_TOASTVIEW = 1;

    private Drawable icon = null;
    private CharSequence message = null;
    private TextView toastMessage;
    private ImageView imageView;
    private String msgIconfontCode;

    /**
     * Made with no Looper argument, so it is bound to the looper of the thread that builds the
     * view, and the close message runs there.
     */
    private Handler uiHandler = new Handler()
    {
      public void handleMessage(Message msg)
      {
        if(msg.what == MSG_CLOSE_TOASTVIEW)
          dismiss();
        super.handleMessage(msg);
      }
    };

    public TMToastView(Context context)
    {
      super(context);
      mContext = context;
      initView();
    }

    public void setParameters(Drawable newIcon, CharSequence newMessage, String msgIconfontCode)
    {
      icon = newIcon;
      message = newMessage;
      this.msgIconfontCode = msgIconfontCode;
    }

    /**
     * Runs once from the constructor while the icon and message are still null, and again from
     * showAsToast after setParameters has filled them.
     */
    public void initView()
    {
      // Inflates only on the first call, so the second call reuses the same child views.
      if(getChildCount() == 0)
      {
        inflate(getContext(), R.layout.tm_widget_toast_base, this);
      }
      mLoadingRootView = this;

      int y_offset = mContext.getResources().getDimensionPixelSize(R.dimen.TMToast_y_offset);
      // The bottom padding is three times the y offset dimension, which lifts the content above
      // the bottom edge of the window.
      mLoadingRootView.setPadding(0, 0, 0, y_offset * 3);
      
      // A non-empty icon-font code takes precedence, and in that case the drawable icon is
      // ignored.
      if(!TextUtils.isEmpty(msgIconfontCode)) {
    	  TMIconFontTextView iconfont_toast_icon = (TMIconFontTextView) (mLoadingRootView.findViewById(R.id.iconfont_toast_icon));
    	  iconfont_toast_icon.setText(msgIconfontCode);
    	  iconfont_toast_icon.setVisibility(View.VISIBLE);
      } else if(icon != null){
    	  imageView = (ImageView) (mLoadingRootView.findViewById(R.id.toast_icon));
    	  imageView.setImageDrawable(icon);
      }
      if(message != null)
      {
        toastMessage = (TextView) (mLoadingRootView.findViewById(R.id.toast_msg));
        toastMessage.setText(message);
      }
    }

    public void showAsToast(Drawable newicon, CharSequence newmessage, String msgIconfontCode, int duration)
    {
      setParameters(newicon, newmessage, msgIconfontCode);
      initView();
      addToWindow();
      // Applies the same mapping as setDuration, so a value that is already 4000 or 2000 passes
      // through unchanged, while a raw 0 still becomes 2000.
      int mduration = duration;
      if(duration == Toast.LENGTH_LONG)
      {
        mduration = 4000;
      }
      else if(duration == Toast.LENGTH_SHORT)
      {
        mduration = 2000;
      }
      dismiss(mduration);
    }

    /**
     * The flag is cleared only after removeViewImmediate succeeds; if the removal throws,
     * mViewAdded stays true.
     */
    private void dismiss()
    {
      if(mViewAdded)
      {
        mLoadingRootView.setVisibility(View.GONE);
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if(wm != null)
        {
          try
          {
            wm.removeViewImmediate(mLoadingRootView);
          }
          catch(Exception e)
          {
            return;
          }
          mViewAdded = false;
        }
      }
    }

    /**
     * Close is a delayed handler message, so show() can cancel it with removeMessages.
     */
    private void dismiss(int delay)
    {
      Message msg = uiHandler.obtainMessage();
      msg.what = MSG_CLOSE_TOASTVIEW;
      uiHandler.sendMessageDelayed(msg, delay);
    }

    private void addToWindow()
    {
      try
      {
        int loadingHeight = getLoadingHeight();
        loadingHeight = loadingHeight > 0 ? loadingHeight: WindowManager.LayoutParams.FILL_PARENT;
        // The window takes the full width and cannot take focus or touches, so taps pass through
        // to the app underneath.
        WindowManager.LayoutParams vl = new WindowManager.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, loadingHeight, WindowManager.LayoutParams.TYPE_TOAST,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            PixelFormat.TRANSLUCENT);

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        vl.gravity = Gravity.BOTTOM;
        // Adding a view that is already in the window fails, so a view still added only has its
        // layout updated.
        if(mViewAdded == false)
        {
          mLoadingRootView.setVisibility(VISIBLE);
          wm.addView(mLoadingRootView, vl);
          mViewAdded = true;
        }
        else
        {
          wm.updateViewLayout(mLoadingRootView, vl);
        }
      }
      catch(Exception e)
      {
        // the toast is simply not shown if the window cannot take it
      }
    }
    
    /**
     * Returns 0 when the view context is not an Activity; addToWindow then falls back to
     * FILL_PARENT.
     */
    private int getLoadingHeight(){
    	if(!(mContext instanceof Activity)){
	 		return 0;
	 	}
    	Rect rect = new Rect();
    	Activity activity = (Activity)mContext;
    	
    	// The visible frame's top is treated as the status bar height, and its bottom as the lower
    	// edge of the visible area.
    	activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = rect.top;
		if(statusBarHeight == 0){
			statusBarHeight = getStatusBarHeight(); 
		}

		if (activity.getActionBar() != null) {
			int actionBarHeight = activity.getActionBar().getHeight();
			if(actionBarHeight == 0){
				actionBarHeight= getActionBarHeight(); 
			}
			// For example, with bottom 1920, status bar 72 and action bar 168, the result is 1680
			// pixels.
			return rect.bottom - statusBarHeight - actionBarHeight;
		} else {
			return rect.bottom - statusBarHeight;
		}
	}
    
    /**
     * Converts the theme's actionBarSize to pixels for the current display, and returns 0 if the
     * theme does not resolve it.
     */
    private int getActionBarHeight(){
    	int mActionBarHeight = 0;
    	TypedValue typedValue = new TypedValue();
    	//noinspection NewApi
    	if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true))
    	{
    		mActionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, mContext.getResources().getDisplayMetrics());
    	}
    	return mActionBarHeight;
    }

    /**
     * Reads the platform's internal status bar dimension by reflection; any failure is logged and
     * 0 is returned.
     */
    private int getStatusBarHeight(){
    	int statusBarHeight = 0;
    	Class<?> c = null;     
        Object obj = null;     
        java.lang.reflect.Field field = null;     
        int x = 0;     
        try {     
            // The field value is a resource id, which is then resolved to a pixel size through the
            // context's resources.
            c = Class.forName("com.android.internal.R$dimen");     
            obj = c.newInstance();     
            field = c.getField("status_bar_height");     
            x = Integer.parseInt(field.get(obj).toString());     
            statusBarHeight = mContext.getResources().getDimensionPixelSize(x);     
        } catch (Exception e1) {     
            e1.printStackTrace(); 
        }  
        return statusBarHeight;
    }
  }
}
