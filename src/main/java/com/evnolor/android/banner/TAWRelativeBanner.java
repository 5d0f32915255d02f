/*
 * Wraps the banner WebView in a RelativeLayout with an optional stretched border image, and
 * GetView returns that layout instead of the bare WebView.
 */
package com.evnolor.android.banner;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class TAWRelativeBanner extends TAWBanner
{
	protected final RelativeLayout layout;
	@Override
	protected void Log(String mess)
	{
		android.util.Log.i("EvnoLor", "TAWRelativeBanner: " + mess);
	}
	
	public TAWRelativeBanner(Context context, Rect borderSize, Rect bannerSize, String bannerKey, 
			Drawable border, LoadListener listener)
	{
		super(context, bannerSize.width(), bannerSize.height(), bannerKey, listener);
		
		layout = new RelativeLayout(context);
		ImageView borderImage = null;
		if(border != null)
		{
			borderImage = new ImageView(context);
			borderImage.setImageDrawable(border);
			borderImage.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		
		RelativeLayout.LayoutParams borderLayout = new RelativeLayout.LayoutParams(borderSize.width(), borderSize.height());
		borderLayout.leftMargin = borderSize.left;
		borderLayout.topMargin = borderSize.top;
		
		RelativeLayout.LayoutParams bannerLayout = new RelativeLayout.LayoutParams(bannerSize.width(), bannerSize.height());
		// The banner's offsets are relative to the border, so borderSize left 10 and bannerSize
		// left 5 put the WebView at leftMargin 15.
		bannerLayout.leftMargin = bannerSize.left + borderSize.left;
		bannerLayout.topMargin = bannerSize.top + borderSize.top;
		
		layout.addView(super.GetView(), bannerLayout);
		if(borderImage != null)
		{
			// Added after the WebView so it is drawn over it; with a null border only the WebView
			// is shown.
			layout.addView(borderImage, borderLayout);
		}
	}
	
	@Override
	public View GetView()
	{
		return layout;
	}
}
