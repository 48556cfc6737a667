/*
 * Shows a custom dialog whose layout holds a title with a divider, a message, a container for
 * extra views and two buttons. The first three constructors set that layout and call init, which
 * looks up the views and gives both buttons one click listener. Callers fill in the text and
 * reveal buttons through enable*Button, which also stores a callback. A click runs that callback,
 * if any, and then always dismisses.
 */
package com.belretro.kwfbike.some;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretro.kwfbike.R;

public class WAYDialog extends Dialog
{
	/**
	 * These values are passed as which to OnClickListener, telling the left button from the right
	 * one.
	 */
	public static final int	BUTTON_LEFT = 0;
	public static final int	BUTTON_RIGHT = 1;
	
    private Button btRight = null;
    private Button btLeft = null;

    private TextView tvTitle = null;
    private TextView tvMsg = null;

    private LinearLayout llView = null;

    /**
     * Kept for resource lookups when a text size id is given to a setter.
     */
    private Context context;
    
    /**
     * Callbacks for the left and right buttons. Each stays null until its enable*Button call, and
     * a null one means a click only dismisses.
     */
    private WAYDialog.OnClickListener nLOnClickListener = null;
    private WAYDialog.OnClickListener nROnClickListener = null;
    
    public WAYDialog(Context context) 
    {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.way_dialog_noscroll);
        this.context = context;
        init();
    }

    public WAYDialog(Context context, int theme) 
    {
        super(context, theme);
        setContentView(R.layout.way_dialog_noscroll);
        this.context = context;
        init();
    }

    public WAYDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) 
    {
        super(context, cancelable, cancelListener);
        this.context = context;
        setContentView(R.layout.way_dialog_noscroll);
        init();
    }

    /**
     * Uses the given view as the whole content and skips init, so the view fields stay null. The
     * title, message, button and content methods of this class can't be used on such a dialog.
     */
    public WAYDialog(Context context, View view) 
    {
        super(context, R.style.custom_dialog);
        setContentView(view);
        this.context = context;
    }

    /**
     * Overrides Dialog.setTitle to write into the layout's own title view. Unlike setTitle(int),
     * it leaves the title's visibility as it is, so a title hidden by disableTitle stays hidden.
     */
    public void setTitle(CharSequence title)
    {
        tvTitle.setText(title);
    }

    /**Disable the title gui and the divider gui
     * 
     */
    public void disableTitle()
    {
    	// The title collapses with GONE, but the divider only goes INVISIBLE, so the divider still
    	// takes up its space.
    	tvTitle.setVisibility(View.GONE);
    	findViewById(R.id.way_dialog_title_divider).setVisibility(View.INVISIBLE);
    }
    
    public void showDivider(boolean show)
    {
    	findViewById(R.id.way_dialog_title_divider).setVisibility(show?View.VISIBLE:View.INVISIBLE);
    }
    
    /**Show the title gui and the divider gui
     * 
     */
    public void enableTitle()
    {
    	tvTitle.setVisibility(View.VISIBLE);
    	findViewById(R.id.way_dialog_title_divider).setVisibility(View.VISIBLE);
    }
    
    /**Set the title of this dialog.
     * @param title
     * @param textSize	dimension resource id of the text size, -1 keeps the current size.
     * @param alignment	0 left, 1 center, 2 right.
     */
    public void setTitle(CharSequence title,int textSize,int alignment)
    {
    	// The unit is pixels, matching the pixel value that getDimension returns. Alignment values
    	// other than 0, 1 and 2 leave the current gravity unchanged.
    	if(textSize!=-1)
    	tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(textSize));

    	if(alignment==0)
    		tvTitle.setGravity(Gravity.LEFT);
    	else if(alignment==1)
    		tvTitle.setGravity(Gravity.CENTER);
    	else if(alignment==2)
    		tvTitle.setGravity(Gravity.RIGHT);
    	
        setTitle(title);
    }
    
    /**Set the title of this dialog.
     * @param title
     * @param textSize	dimension resource id of the text size, -1 keeps the current size.
     * @param alignment	0 left, 1 center, 2 right.
     * @param color
     */
    public void setTitle(CharSequence title,int textSize,int alignment,int color)
    {
    	// Takes the same steps as the three-argument form and also sets the color, which is
    	// applied even when the size and alignment are left alone.
    	if(textSize!=-1)
    	tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(textSize));

    	tvTitle.setTextColor(color);
    	
    	if(alignment==0)
    		tvTitle.setGravity(Gravity.LEFT);
    	else if(alignment==1)
    		tvTitle.setGravity(Gravity.CENTER);
    	else if(alignment==2)
    		tvTitle.setGravity(Gravity.RIGHT);
    	
        setTitle(title);
    }
    
    public void setTitle(int titleId)
    {
        tvTitle.setText(titleId);

        // Only this title setter shows the title and divider again, undoing a disableTitle call.
        enableTitle();
    }

    public void addContentView(View view, ViewGroup.LayoutParams params)
    {
    	// Appends into the layout's content container rather than the dialog window, keeping any
    	// views already there.
    	llView.addView(view, params);
    }

    public void addContentView(View view) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Unlike the form that takes LayoutParams, this clears the container first, so only the
        // latest view is shown; the width-and-height form does the same.
        llView.removeAllViews();
        llView.addView(view, layoutParams);
    }

    public void addContentView(View view, int w, int h) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(w,h);
        llView.removeAllViews();
        llView.addView(view, layoutParams);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        public void onClick(View v) 
        {
            // The click is told apart by view id. The callback runs before dismiss, so the dialog
            // is still showing while it runs.
            if (v.getId() == R.id.way_dialog_bt_yes) 
    			{
            	if(nROnClickListener!=null)
					nROnClickListener.onClick(v,BUTTON_RIGHT);
            	dismiss();
            }
            
            else if (v.getId() == R.id.way_dialog_bt_no) 
            {
            	if(nLOnClickListener!=null)
            		nLOnClickListener.onClick(v,BUTTON_LEFT);
            	dismiss();
            }
        }
    };

    /**
     * Must run after setContentView, because findViewById searches the content just set; every
     * setter here depends on the fields it fills.
     */
    private void init() {
        llView = (LinearLayout) findViewById(R.id.way_dialog_contentview);
        btRight = (Button) findViewById(R.id.way_dialog_bt_yes);
        btLeft = (Button) findViewById(R.id.way_dialog_bt_no);
        
        tvTitle = (TextView) findViewById(R.id.way_dialog_title_txt);
        tvMsg = (TextView) findViewById(R.id.way_dialog_content_msg);

        btLeft.setOnClickListener(onClickListener);
        btRight.setOnClickListener(onClickListener);
    }

    public void enableRightButton(String txt,WAYDialog.OnClickListener onClickListener)
    {
    	// Shows the button's parent view, then sets the text and stores the callback, replacing
    	// any earlier one. Passing null leaves a button that only dismisses.
    	findViewById(R.id.way_dialog_bt_yes_parent).setVisibility(View.VISIBLE);;
    	btRight.setText(txt);
    	nROnClickListener = onClickListener;
    }

    public void enableLeftButton(String txt,WAYDialog.OnClickListener onClickListener)
    {
    	findViewById(R.id.way_dialog_bt_no_parent).setVisibility(View.VISIBLE);
    	btLeft.setText(txt);
    	nLOnClickListener = onClickListener;
    }
    
    public void enableLeftButton(int textID,WAYDialog.OnClickListener onClickListener)
    {
    	findViewById(R.id.way_dialog_bt_no_parent).setVisibility(View.VISIBLE);
    	btLeft.setText(textID);
    	nLOnClickListener = onClickListener;
    }

    public void enableRightButton(int textID,WAYDialog.OnClickListener onClickListener) {
    	findViewById(R.id.way_dialog_bt_yes_parent).setVisibility(View.VISIBLE);;
        btRight.setText(textID);
    	nROnClickListener = onClickListener;
    }

    public void setMessage(String message) {
    	tvMsg.setText(message);
    }

    public void setMessage(Spanned sp,int textSize,int alignment)
    {
    	// A textSize of -1 keeps the current size; any other value is read as a dimension resource
    	// id, in pixels. Alignments other than 0, 1 and 2 keep the current gravity.
    	if(textSize!=-1)
    	tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(textSize));

    	if(alignment==0)
    		tvMsg.setGravity(Gravity.LEFT);
    	else if(alignment==1)
    		tvMsg.setGravity(Gravity.CENTER);
    	else if(alignment==2)
    		tvMsg.setGravity(Gravity.RIGHT);

    	tvMsg.setText(sp);
    }
    
    public void setMessage(String sp,int textSize,int alignment)
    {
    	if(textSize!=-1)
    	tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(textSize));

    	if(alignment==0)
    		tvMsg.setGravity(Gravity.LEFT);
    	else if(alignment==1)
    		tvMsg.setGravity(Gravity.CENTER);
    	else if(alignment==2)
    		tvMsg.setGravity(Gravity.RIGHT);

    	tvMsg.setText(sp);
    }

    public void setMessage(String ms,int textSize,int alignment,int color)
    {
    	if(textSize!=-1)
    	tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(textSize));
    	tvMsg.setTextColor(color);
    	if(alignment==0)
    		tvMsg.setGravity(Gravity.LEFT);
    	else if(alignment==1)
    		tvMsg.setGravity(Gravity.CENTER);
    	else if(alignment==2)
    		tvMsg.setGravity(Gravity.RIGHT);

    	tvMsg.setText(ms);
    }
    
    public void setMessage(CharSequence m) {
        tvMsg.setText(m);
    }

    public void setMessage(int msgId) {
        tvMsg.setText(msgId);
    }

    public void setMessage(int textId,int textSize,int alignment)
    {
    	if(textSize!=-1)
    	tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(textSize));

    	if(alignment==0)
    		tvMsg.setGravity(Gravity.LEFT);
    	else if(alignment==1)
    		tvMsg.setGravity(Gravity.CENTER);
    	else if(alignment==2)
    		tvMsg.setGravity(Gravity.RIGHT);
    	
    	tvMsg.setText(textId);
    }
    
	/**
	 * Callers pass one of these to enable*Button, and the dialog dismisses itself as soon as
	 * onClick returns.
	 */
	public interface OnClickListener
	{
       /**
        * Called when a button of the dialog is clicked.
        *
        * @param dialog The button view that was clicked.
        * @param which BUTTON_LEFT or BUTTON_RIGHT.
        */
       abstract public void onClick(View dialog, int which);
	};
	
	public void delayDismiss(long time_ms){
    	// SystemClock.sleep blocks the calling thread for time_ms milliseconds and ignores
    	// interrupts, so dismiss happens only after the full wait.
    	SystemClock.sleep(time_ms);
    	dismiss();
    }
}
