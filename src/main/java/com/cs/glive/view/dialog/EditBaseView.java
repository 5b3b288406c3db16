/*
 * Base for editor views that inflate a shared layout with a title and a content area, which
 * subclasses then fill. attach stores the Activity, inflates the base layout, and runs the four
 * subclass setup hooks. The title and content getters search that inflated layout, so they only
 * work after attach.
 */
package com.cs.glive.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.glive.R;

public abstract class EditBaseView extends LinearLayout {

	private View rootView = null;
	LayoutInflater inflater = null;
	View separatorView = null;
	public Activity activity = null;
	
	public int editIndex = 0;
	public boolean enabled = true;
    public EditBaseView(Context context) {
        super(context);
    }

    public EditBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Both fields are created lazily, so repeated attach calls reuse the inflater and add the root
     * view only once.
     */
    private void inflateBaseLayout(){
    	if(inflater == null){
    		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	}
    	if(rootView == null){
	    	rootView = inflater.inflate(R.layout.edit_base_layout, null);
	    	addView(rootView);
    	}
    }
    
    /**
     * The setup hooks run on every call, while the layout is inflated only the first time.
     */
    public void attach(Activity activity){
    	this.activity = activity;
    	inflateBaseLayout();
    	setupViews();
    }
    
    public void setEditIndex(int index){
    	editIndex = index;
    }
    
    public void setEnalble(boolean isEnable){
    	enabled = isEnable;
    }
    
    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	// Overrides whatever size the parent gave, making the view full width and content height
    	// once it reaches a window.
    	getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
    	getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    	
    	setOrientation(VERTICAL);
    }
    
    private void setupViews(){
    	initState();
    	initHeader();
    	initListeners();
    	initContent();
    }
    
    TextView getTitleTextView(){
    	return (TextView) rootView.findViewById(R.id.edit_base_title_txt);
    }
    
    public View getContentLayout(){
    	return rootView.findViewById(R.id.edit_base_content);
    }
    
    // setup steps implemented by each subclass, called in this order by setupViews()
    abstract void initState();
    abstract void initHeader();
    abstract void initListeners();
    abstract void initContent();
}
