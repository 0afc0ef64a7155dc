/*
 * Draws one action-bar menu item as an optional icon plus centred title and forwards clicks to the
 * menu. The view must sit directly inside an ActionMenuView: on attach it casts its parent, uses
 * it as the item invoker and binds the menu item whose id equals this view's id. bindMenuItem
 * stores the item, scales its icon and copies its title and enabled state, then updateContent
 * chooses between showing the title and using it as content description and tooltip. Configuration
 * changes and visibility changes call updateContent again through rebinding, and updateContent
 * needs a bound item first.
 */
package com.tooltip.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.widget.TextViewCompat;

public class TooltipActionMenuItemView extends FrameLayout{
	
	private static final int ICON_SIZE_DP = 32;

	private MenuBuilder.ItemInvoker itemInvoker;
	private MenuItem menuItem;
	private CharSequence titleText;
	private boolean wideScreen;
	private TextView titleView;
	private int iconSize;

	public TooltipActionMenuItemView(Context context) {
		this(context, null);
	}

	public TooltipActionMenuItemView(
			Context context,
			AttributeSet attrs) {
		this(context, attrs, android.R.attr.actionButtonStyle);
	}

	public TooltipActionMenuItemView(Context context, AttributeSet attrs,
                                     int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setClickable(true);

		// Converts 32dp to pixels with rounding; at density 2.0 this is 64.5, which truncates to
		// 64.
		iconSize = (int) (ICON_SIZE_DP * context.getResources().getDisplayMetrics().density + 0.5f);

		wideScreen = isWideScreen();

		titleView = new AppCompatTextView(context);
		titleView.setGravity(Gravity.CENTER);
		TypedArray colorArray = context.obtainStyledAttributes(new int[]{android.R.attr.actionMenuTextColor});
		ColorStateList textColors = colorArray.getColorStateList(0);
		colorArray.recycle();
		if (textColors != null) {
			titleView.setTextColor(textColors);
		}
		TextViewCompat.setTextAppearance(titleView,
				resolveThemeAttr(context, android.R.attr.actionMenuTextAppearance));
		FrameLayout.LayoutParams lp = generateDefaultLayoutParams();
		lp.gravity = Gravity.CENTER;
		addView(titleView, lp);
	}

	private static int resolveThemeAttr(@NonNull Context context, @AttrRes int attrRes) {
		TypedValue typedValue = new TypedValue();

		context.getTheme().resolveAttribute(attrRes, typedValue, true);

		return typedValue.resourceId;
	}

	private void bindMenuItem(@NonNull MenuItem menuItem) {
		this.menuItem = menuItem;

		updateIcon(menuItem.getIcon());
		setTitleText(menuItem.getTitleCondensed());

		super.setEnabled(menuItem.isEnabled());

		updateContent();
	}

	/**
	 * Fits the icon in an iconSize square while keeping its shape. With iconSize 64, a 128x64 icon
	 * becomes 64x32. A null icon clears the compound drawable.
	 */
	private void updateIcon(Drawable icon) {
		if (icon != null) {
			int width = icon.getIntrinsicWidth();
			int height = icon.getIntrinsicHeight();

			if (width > iconSize) {
				height *= (float) iconSize / width;
				width = iconSize;
			}
			if (height > iconSize) {
				width *= (float) iconSize / height;
				height = iconSize;
			}
			icon.setBounds(0, 0, width, height);
		}
		titleView.setCompoundDrawables(icon, null, null, null);
	}

	private void setTitleText(CharSequence titleText) {
		this.titleText = titleText;
	}

	/**
	 * In effect true when the screen is at least 480dp wide or in landscape orientation.
	 */
	private boolean isWideScreen() {
		Configuration config = getContext().getResources().getConfiguration();
		int width = config.screenWidthDp;
		int height = config.screenHeightDp;
		return width >= 480
				|| (width >= 640 && height >= 480)
				|| config.orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	@SuppressLint("RestrictedApi")
	private void updateContent() {
		// The title is shown when it is non-empty and either the item has no icon, or the item
		// asks for text as an action on a wide screen.
		boolean showTitle = !TextUtils.isEmpty(titleText)
				& (menuItem.getIcon() == null
				|| (((MenuItemImpl) menuItem).showsTextAsAction() && wideScreen));

		titleView.setText(showTitle ? titleText : null);

		CharSequence contentDescription = MenuItemCompat.getContentDescription(menuItem);
		// The item's own description wins; otherwise the title fills in only when it is not
		// already shown as text, so screen readers still get a label for an icon-only item.
		if (TextUtils.isEmpty(contentDescription)) {
			setContentDescription(showTitle ? null : menuItem.getTitle());
		} else {
			setContentDescription(contentDescription);
		}
		CharSequence tooltipText = MenuItemCompat.getTooltipText(menuItem);
		if (TextUtils.isEmpty(tooltipText)) {
			TooltipCompat.setTooltipText(this, showTitle ? null : menuItem.getTitle());
		} else {
			TooltipCompat.setTooltipText(this, tooltipText);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Only the first item whose id matches this view is bound; with no match, menuItem stays
		// null.
		ActionMenuView parent = (ActionMenuView) getParent();
		itemInvoker = parent;
		Menu menu = parent.getMenu();
		for (int i = 0; i < menu.size(); i++) {
			int id = menu.getItem(i).getItemId();
			if (id == getId()) {
				bindMenuItem(menu.getItem(i));
				return;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Width and orientation may have changed, so whether the title fits is checked again.
		wideScreen = isWideScreen();
		updateContent();
	}

	@Override
	@SuppressLint("RestrictedApi")
	public boolean performClick() {
		if (itemInvoker != null) {
			// Lets the parent menu dispatch the item before the usual click listener runs.
			itemInvoker.invokeItem((MenuItemImpl) menuItem);
		}
		return super.performClick();
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (menuItem != null) {
			menuItem.setEnabled(enabled);
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Rebinding refreshes icon, title and enabled state from the item whenever visibility
		// changes.
		if (menuItem != null) {
			bindMenuItem(menuItem);
		}
	}
}
