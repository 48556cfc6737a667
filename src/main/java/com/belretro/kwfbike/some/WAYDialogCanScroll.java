/*
 * Shows a two-button dialog like WAYDialog, but built from the R.layout.way_dialog layout. Each
 * constructor sets that layout and then calls init to look up the views and give both buttons one
 * click listener. A click runs the stored left or right callback, if any, with BUTTON_LEFT or
 * BUTTON_RIGHT, and then always dismisses.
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

public class WAYDialogCanScroll extends Dialog
{
	/**
	 * Passed as which to OnClickListener to tell the left button from the right one.
	 */
	public static final int	BUTTON_LEFT = 0;
	public static final int	BUTTON_RIGHT = 1;
	
    private Button btRight = null;
    private Button btLeft = null;

    private TextView tvTitle = null;
    private TextView tvMsg = null;

    private LinearLayout llView = null;

    /**
     * Used only to read dimension resources in the sized message setters.
     */
    private Context context;
    
    /**
     * Each stays null until the matching enable*Button call; a null callback leaves a click that
     * only dismisses.
     */
    private WAYDialogCanScroll.OnClickListener nLOnClickListener = null;
    private WAYDialogCanScroll.OnClickListener nROnClickListener = null;
    
    public WAYDialogCanScroll(Context context) 
    {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.way_dialog);
        this.context = context;
        init();
    }

    public WAYDialogCanScroll(Context context, int theme) 
    {
        super(context, theme);
        setContentView(R.layout.way_dialog);
        this.context = context;
        init();
    }

    public WAYDialogCanScroll(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) 
    {
        super(context, cancelable, cancelListener);
        setContentView(R.layout.way_dialog);
        this.context = context;
        init();
    }

    /**
     * Overrides Dialog.setTitle to fill the layout's title view instead of the window title.
     * Neither setTitle form here changes the title's visibility.
     */
    public void setTitle(CharSequence title)
    {
        tvTitle.setText(title);
    }

    public void setTitle(int titleId)
    {
        tvTitle.setText(titleId);
    }

    public void addContentView(View view, ViewGroup.LayoutParams params)
    {
    	// Appends into the content container, not the dialog window.
    	llView.addView(view, params);
    }

    public void addContentView(View view) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // None of the addContentView forms here clears the container, so repeated calls stack
        // views in order, unlike the clearing forms of WAYDialog.
        llView.addView(view, layoutParams);
    }

    public void addContentView(View view, int w, int h) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(w,h);
        llView.addView(view, layoutParams);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        public void onClick(View v) 
        {
            // The view id tells the buttons apart. The callback runs first, and then the dialog
            // always dismisses.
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
     * Must follow setContentView, since findViewById looks only in the content just set; every
     * other method relies on these fields.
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

    public void enableRightButton(String txt,WAYDialogCanScroll.OnClickListener onClickListener)
    {
    	// Shows the button's parent, sets its text and replaces any earlier callback with the
    	// given one.
    	findViewById(R.id.way_dialog_bt_yes_parent).setVisibility(View.VISIBLE);;
    	btRight.setText(txt);
    	nROnClickListener = onClickListener;
    }

    public void enableLeftButton(String txt,WAYDialogCanScroll.OnClickListener onClickListener)
    {
    	findViewById(R.id.way_dialog_bt_no_parent).setVisibility(View.VISIBLE);
    	btLeft.setText(txt);
    	nLOnClickListener = onClickListener;
    }
    
    public void enableLeftButton(int textID,WAYDialogCanScroll.OnClickListener onClickListener) {
    	findViewById(R.id.way_dialog_bt_no_parent).setVisibility(View.VISIBLE);
    	btLeft.setText(textID);
    	nLOnClickListener = onClickListener;
    }

    public void enableRightButton(int textID,WAYDialogCanScroll.OnClickListener onClickListener) {
    	findViewById(R.id.way_dialog_bt_yes_parent).setVisibility(View.VISIBLE);;
        btRight.setText(textID);
    	nROnClickListener = onClickListener;
    }

    public void setMessage(String message) {
    	tvMsg.setText(message);
    }

    public void setMessage(Spanned sp,int textSize,int alignment)
    {
    	// There is no -1 skip here, so textSize must be a valid dimension id. The dimension is
    	// already in pixels, so it is set in pixels, as in WAYDialog.
    	tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(textSize));

    	if(alignment==0)
    		tvMsg.setGravity(Gravity.LEFT);
    	else if(alignment==1)
    		tvMsg.setGravity(Gravity.CENTER);
    	else if(alignment==2)
    		tvMsg.setGravity(Gravity.RIGHT);

    	tvMsg.setText(sp);
    }
    
    public void setMessage(String ms,int textSize,int alignment)
    {
    	// There is no -1 check here, so textSize must name a real dimension resource. Alignments
    	// other than 0, 1 and 2 keep the current gravity.
    	tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(textSize));

    	if(alignment==0)
    		tvMsg.setGravity(Gravity.LEFT);
    	else if(alignment==1)
    		tvMsg.setGravity(Gravity.CENTER);
    	else if(alignment==2)
    		tvMsg.setGravity(Gravity.RIGHT);

    	tvMsg.setText(ms);
    }
    
    /**
     * A String argument resolves to setMessage(String) by overload rules; both forms set the same
     * text.
     */
    public void setMessage(CharSequence m) {
        tvMsg.setText(m);
    }

    public void setMessage(int msgId) {
        tvMsg.setText(msgId);
    }

    public void setMessage(int textId,int textSize,int alignment)
    {
    	// Follows the same rules as the String form, with the text read from a string resource id
    	// after the size and gravity are set.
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
	 * Passed to enable*Button. onClick runs while the dialog is still shown, and dismiss follows
	 * once it returns.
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
    	// SystemClock.sleep blocks the calling thread for time_ms milliseconds without being cut
    	// short by interrupts, and only then dismisses.
    	SystemClock.sleep(time_ms);
    	dismiss();
    }
}
