/*
 * Shows a web page's full-screen custom view by adding it to a container three parents above the
 * web view, and removes it again when it is hidden. isFullscreen reports whether such a view is
 * currently attached.
 */
package app.profile;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

public class FullscreenChromeClient extends WebChromeClient 
{
	private View customView;
	private FrameLayout contentFrame;
	private CustomViewCallback callback;
	private final View webView;
	private boolean fullscreen = false;
	
	public FullscreenChromeClient(View webView) {
		super();
		this.webView = webView;
	}
	
	
	public boolean isFullscreen()
	{
		return fullscreen;
	}

	@Override
	public void onHideCustomView()
	{
		
		super.onHideCustomView();
		// Returns early when nothing is shown, so repeated hide calls change nothing. The view is
		// detached before the callback is told it is hidden.
		if(customView == null)
			return;
		customView.setVisibility(View.GONE);
		contentFrame.removeView(customView);
		customView = null;
		
		callback.onCustomViewHidden();
		fullscreen = false;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback)
	{
		customView = view;
		this.callback = callback;
		// Requires the web view's third ancestor to be a FrameLayout, otherwise the cast throws.
		// The container is looked up again on every show.
		contentFrame = (FrameLayout)webView.getParent().getParent().getParent();
		super.onShowCustomView(customView, callback);
		
		// Only FrameLayout custom views are attached and set fullscreen; any other view is stored
		// in customView but not added.
		if(customView instanceof FrameLayout) {
		//Add the custom view  
		contentFrame.addView(customView, new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		//Show the container holding the custom view.  
		contentFrame.setVisibility(View.VISIBLE);
		fullscreen = true;
		}
	}
	
	
	
	
	
	
}
