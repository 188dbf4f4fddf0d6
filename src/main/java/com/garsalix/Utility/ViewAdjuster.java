/*
 * Rescales an inflated view tree from a design-time layout size to the device screen, with the
 * arithmetic done in the native library loaded below. The five-argument constructor hands the
 * design and screen sizes to the native side. resetViewChild then walks a tree and passes margins,
 * sizes, paddings and text sizes through the native converters. resetImageUnit and
 * releaseImageUnit walk a tree on their own to load tagged drawables or to drop images and
 * backgrounds, and readBitmap decodes one resource for them.
 */
package com.garsalix.Utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.InputStream;

public class ViewAdjuster {
	static {
    	// Runs once, when the class is first loaded and before any native method below can be
    	// called; if the library cannot be found, loading the class fails with an
    	// UnsatisfiedLinkError.
    	System.loadLibrary("view-adjuster");
	}
	
	/**
	 * Performs no native setup; callers use it only to read getScreenScaleRatio or to walk trees
	 * for images.
	 */
	public ViewAdjuster() {}
	
	/**
	 * Stored from the constructor argument; only that constructor reads it.
	 */
	private boolean isFillAllScreen = false;
	
	public ViewAdjuster(int iOriginalWidth, int iOriginalHeight, int iScreenWidth, int iScreenHeight, boolean isFillScreen) {
		isFillAllScreen = isFillScreen;
		// Both ratios are height over width. A 1080x1920 design gives 1.778. A 1600x2560 screen
		// gives 1.6, so the design is relatively taller and the fill flag is inverted before it
		// reaches the native side. A 1080x2340 screen gives 2.167, so the flag passes unchanged.
		// Equal ratios also pass it unchanged.
		float fOriginal = (float)iOriginalHeight / (float)iOriginalWidth;
		float fBase = (float)iScreenHeight / (float)iScreenWidth;
		if (fOriginal > fBase) {
			setScreenWidthAndHeight(iOriginalWidth, iOriginalHeight, iScreenWidth, iScreenHeight, !isFillAllScreen);
		} else {
			setScreenWidthAndHeight(iOriginalWidth, iOriginalHeight, iScreenWidth, iScreenHeight, isFillAllScreen);
		}
	}
	
	public float getScreenScaleRatio() {
		return getRatio();
	}
	
	/**
	 * Implemented in the view-adjuster library; the Java side only forwards arguments and results.
	 */
	private native void setScreenWidthAndHeight(int iOriginalWidth, int iOriginalHeight, int iScreenWidth, int iScreenHeight, boolean isFillScreen);
	private native float getRatio();
	private native int convertSampleRatio(int iSize);
	private native int convertLayoutWidthToScreenWidth(int iWidth);
	private native int convertLayoutHeightToScreenHeight(int iHeight);
	private native int convertLayoutPointXToScreenPointX(int iPointX);
	private native int convertLayoutPointYToScreenPointY(int iPointY);
	private native float convertLayoutTextSizeToScreenTextSize(float fTextSize);

	/**
	 * Recursively loads, for each ImageView, the drawable whose resource name is its String tag,
	 * and for each tagged nested ViewGroup, a background from that drawable. Untagged views are
	 * left as they are. A tag that is not a String throws ClassCastException.
	 */
	public void resetImageUnit(Context context, ViewGroup vg) {
		String strImageName = null;
		String strViewGroupName = null;
		View vOJ = null;
		int iChildCount = vg.getChildCount();
		
		for (int i = 0; i < iChildCount; i++) {
			vOJ = vg.getChildAt(i);
			if (vOJ instanceof View) {
				if (vOJ instanceof ImageView) {
					ImageView ivOJ = (ImageView)vOJ;
					strImageName = (String)ivOJ.getTag();
					
					if (strImageName != null) {
						// getIdentifier returns 0 for an unknown name; readBitmap then fails to
						// open that resource and returns null, so the image is cleared.
						int drawableResourceId = context.getResources() .getIdentifier(strImageName, "drawable", context.getPackageName());
						ivOJ.setImageBitmap(readBitmap(context, drawableResourceId, 1));
					}
				} else if (vOJ instanceof ViewGroup) {
					ViewGroup vgOJ = (ViewGroup)vOJ;
					strViewGroupName = (String)vgOJ.getTag();
					
					if (strViewGroupName != null) {
						int drawableResourceId = context.getResources().getIdentifier(strViewGroupName, "drawable", context.getPackageName());
						vgOJ.setBackgroundDrawable(new BitmapDrawable(readBitmap(context, drawableResourceId, 1)));
					}
					// The recursion happens whether or not the group had a tag, so tagged views at
					// any depth are reached.
					resetImageUnit(context, vgOJ);
				}
			}
		}
	}
	
	/**
	 * Decodes a raw resource at 1/sample resolution in ARGB_8888. Sample 1 keeps full size and
	 * sample 2 halves both width and height. Any exception is printed and null is returned.
	 */
	public Bitmap readBitmap(Context context, int resid, int sample){
	    BitmapFactory.Options opt = new BitmapFactory.Options();
	    opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    opt.inPurgeable = true;
	    opt.inInputShareable = true;
	    opt.inSampleSize = sample;
	    
	    InputStream is = null;
	    Bitmap bitmap = null;
	    try {       
	    	is = context.getResources().openRawResource(resid);
	        bitmap = BitmapFactory.decodeStream(is, null, opt);
	        is.close();
	    } 
	    catch(Exception e){
	        e.printStackTrace();    
	    }
	    return bitmap;
	}
	
	@SuppressLint("NewApi")
	public void releaseImageUnit(Context context, ViewGroup vg) {
		if (vg != null) {
			View vOJ = null;
			int iChildCount = vg.getChildCount();
			for (int i = 0; i < iChildCount; i++) {
				vOJ = vg.getChildAt(i);
				if (vOJ instanceof View) {
					if (vOJ instanceof ImageView) {
						ImageView ivOJ = (ImageView)vOJ;				
						ivOJ.setImageBitmap(null);
						ivOJ.setImageDrawable(null);
						// setBackground exists only from API 16, so older devices use the
						// deprecated setter.
						if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
							ivOJ.setBackgroundDrawable(null);
						} else {
							ivOJ.setBackground(null);
						}						
					} else if (vOJ instanceof ViewGroup) {
						ViewGroup vgOJ = (ViewGroup)vOJ;
						if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
							vgOJ.setBackgroundDrawable(null);
						} else {
							vgOJ.setBackground(null);
						}
						releaseImageUnit(context, vgOJ);
					} else { 
						View v = vOJ;
						v.setBackgroundDrawable(null);
					}
				}
			}
		}
	}
	
	/**
	 * Converts the layout values of every descendant in place through the native converters. Only
	 * positive sizes are converted, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) keep their meaning.
	 * Each call converts whatever values the views hold now, so a second pass over the same tree
	 * converts values that were already converted; run it once per freshly inflated tree, before
	 * it is shown.
	 */
	public void resetViewChild(Context context, ViewGroup vg) {
		View vOj = null;
		int iChildCount = vg.getChildCount();
		for (int i = 0; i < iChildCount; i++) {
			vOj = vg.getChildAt(i);
			if (vOj instanceof RelativeLayout) {
				RelativeLayout rlOj = (RelativeLayout)vOj;
				if (rlOj.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
					RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams)rlOj.getLayoutParams();
					// Margins go through the point converters, X for left and right and Y for top
					// and bottom, and are touched only when at least one of them is positive.
					if (rllp.leftMargin > 0 || rllp.topMargin > 0 ||
							rllp.rightMargin > 0 || rllp.bottomMargin > 0) {
						rllp.setMargins(convertLayoutPointXToScreenPointX(rllp.leftMargin), 
								convertLayoutPointYToScreenPointY(rllp.topMargin), 
								convertLayoutPointXToScreenPointX(rllp.rightMargin), 
								convertLayoutPointYToScreenPointY(rllp.bottomMargin));
					}
					if (rllp.width > 0 || rllp.height > 0) {
						if (rllp.width > 0) {
							rllp.width = convertLayoutWidthToScreenWidth(rllp.width);
						}
						if (rllp.height > 0) {
							rllp.height = convertLayoutHeightToScreenHeight(rllp.height);
						}
					}
					rlOj.setLayoutParams(rllp);
				} else if (rlOj.getLayoutParams() instanceof LinearLayout.LayoutParams) {
					LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams)rlOj.getLayoutParams();
					if (lllp.width > 0 || lllp.height > 0) {
						if (lllp.width > 0) {
							lllp.width = convertLayoutWidthToScreenWidth(lllp.width);
						}
						if (lllp.height > 0) {
							lllp.height = convertLayoutHeightToScreenHeight(lllp.height);
						}
					}
				}
				
				// Container padding goes through convertSampleRatio, not through the width and
				// height converters used for the container's size.
				if (rlOj.getPaddingTop() > 0 || rlOj.getPaddingLeft() > 0 ||
						rlOj.getPaddingRight() > 0 || rlOj.getPaddingBottom() > 0) {
					rlOj.setPadding(convertSampleRatio(rlOj.getPaddingLeft()), 
    						convertSampleRatio(rlOj.getPaddingTop()), 
    						convertSampleRatio(rlOj.getPaddingRight()), 
    						convertSampleRatio(rlOj.getPaddingBottom()));
				}
				// RelativeLayout is tested first, so its own params are converted before its
				// children; the other container types below only recurse.
				resetViewChild(context, (ViewGroup)vOj);
			} else if (vOj instanceof LinearLayout) {
				resetViewChild(context, (ViewGroup)vOj);
			} else if (vOj instanceof TableLayout) {
				resetViewChild(context, (ViewGroup)vOj);
			} else if (vOj instanceof ScrollView) {
				resetViewChild(context, (ViewGroup)vOj);
			} else if (vOj instanceof TableRow) {
				resetViewChild(context, (ViewGroup)vOj);
			} else if (vOj instanceof TableLayout) {
				resetViewChild(context, (ViewGroup)vOj);
			} else if (vOj instanceof RadioGroup) {
				resetViewChild(context, (ViewGroup)vOj);
			} else {
				// Leaf views: a TextView gets its text size and margins converted, then any view
				// gets its size and padding converted.
				View v = vOj;
				if (v != null) {
					if (vOj instanceof TextView) {
						TextView tv = (TextView)vOj;
						
						// getTextSize reports pixels, so the converted value is set back in
						// COMPLEX_UNIT_PX to stay in the same unit; any other unit would apply a
						// density factor on top.
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertLayoutTextSizeToScreenTextSize(tv.getTextSize()));
						
						if (tv.getTypeface() != null) {
							if (tv.getTypeface().isBold() == true) {
								TextPaint tp = tv.getPaint();
								tp.setFakeBoldText(true);
							}
						}
						
						if (tv.getLayoutParams() instanceof RelativeLayout.LayoutParams) {							
							RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams)tv.getLayoutParams();
							if (rllp.leftMargin > 0 || rllp.topMargin > 0 ||
									rllp.rightMargin > 0 || rllp.bottomMargin > 0) {
								rllp.setMargins(convertLayoutPointXToScreenPointX(rllp.leftMargin), 
										convertLayoutPointYToScreenPointY(rllp.topMargin), 
										convertLayoutPointXToScreenPointX(rllp.rightMargin), 
										convertLayoutPointYToScreenPointY(rllp.bottomMargin));
							}
						} else if (tv.getLayoutParams() instanceof LinearLayout.LayoutParams){
							LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
							if (lllp.leftMargin > 0 || lllp.topMargin > 0 ||
									lllp.rightMargin > 0 || lllp.bottomMargin > 0) {
								lllp.setMargins(convertLayoutPointXToScreenPointX(lllp.leftMargin), 
										convertLayoutPointYToScreenPointY(lllp.topMargin), 
										convertLayoutPointXToScreenPointX(lllp.rightMargin), 
										convertLayoutPointYToScreenPointY(lllp.bottomMargin));
							}
						}
					}
					
					// Leaf width and height use convertSampleRatio, unlike containers, and
					// setLayoutParams is called only when one of them was positive.
					ViewGroup.LayoutParams lp = v.getLayoutParams();
					if (lp.width > 0 || lp.height > 0) {
						if (lp.width > 0) {
							lp.width = convertSampleRatio(lp.width);
						}
						
						if (lp.height > 0) {
							lp.height = convertSampleRatio(lp.height);
						}
						
						v.setLayoutParams(lp);
					}
					
					if (v.getPaddingTop() > 0 || v.getPaddingLeft() > 0 ||
							v.getPaddingRight() > 0 || v.getPaddingBottom() > 0) {
						v.setPadding(convertSampleRatio(v.getPaddingLeft()), 
	    						convertSampleRatio(v.getPaddingTop()), 
	    						convertSampleRatio(v.getPaddingRight()), 
	    						convertSampleRatio(v.getPaddingBottom()));
					}
				}
			}
		}
	}
}
