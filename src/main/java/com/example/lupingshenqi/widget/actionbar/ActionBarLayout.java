/*
 * Title bar that, once inflated, looks up its title, back button, menu row and search views by id
 * and lets callers set the title, the back action and the search behaviour. Back-button visibility
 * and the number of menu items decide symmetric side margins for the title through
 * updateTitleMargin. The view registers with ActivityObserverHub as a destroy listener, and
 * onActivityDestory detaches listeners, empties the menu and search containers and drops every
 * reference. Only some setters check for missing views, so the others need onFinishInflate to have
 * found their views and must not run after destruction.
 */
package com.example.lupingshenqi.widget.actionbar;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.observer.ActivityObserverHub;
import com.example.lupingshenqi.observer.ActivityObserverHub.ActivityDestroyListener;
import com.example.lupingshenqi.utils.DensityUtil;
import com.example.lupingshenqi.utils.InputClearHelper;

/**
 * ActionBar控件
 */
public class ActionBarLayout extends LinearLayout implements
		ActivityDestroyListener {
	private TextView titleView;
	private ImageView backButton;
	private LinearLayout menuLayout;
	private ImageView searchClear;
	private EditText searchInput;
	private ViewGroup searchLayout;
	private ActionMenuListener actionMenuListener;
	private SparseArray<View> views = new SparseArray<>();

	public ActionBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		// An empty click listener makes the bar clickable, so it consumes touches instead of
		// letting them reach views behind it.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		ActivityObserverHub.getInstance().register(context, this);
	}

	/**
	 * Uses the same margin on both sides so the title stays centred. A non-empty menu overrides
	 * the back-button margin rather than adding to it: a visible back button and two menu items
	 * give 96 dp on each side, and with neither the margin is 0.
	 */
	private void updateTitleMargin() {
		int margin = 0;

		if (backButton != null && backButton.getVisibility() == View.VISIBLE) {
			margin = DensityUtil.dip2px(getContext(), 48);
		}

		if (menuLayout != null) {
			int count = menuLayout.getChildCount();
			if (count > 0) {
				margin = DensityUtil.dip2px(getContext(), 48 * count);
			}
		}

		// These params only apply correctly when the title's parent is a RelativeLayout.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lp.setMargins(margin, 0, margin, 0);
		titleView.setLayoutParams(lp);
	}

	/**
	 * Any of these views may be absent from the layout and stay null, and the clear button is
	 * wired only when it exists.
	 */
	private void bindViews(View view) {
		titleView = (TextView) view.findViewById(R.id.layout_title_title);
		backButton = (ImageView) view.findViewById(R.id.layout_title_back);
		menuLayout = (LinearLayout) view.findViewById(R.id.layout_title_menu);
		searchLayout = (ViewGroup) view
				.findViewById(R.id.layout_search_input_layout);
		searchInput = (EditText) view.findViewById(R.id.layout_search_input);
		searchClear = (ImageView) view
				.findViewById(R.id.layout_search_input_clear);
		InputClearHelper inputClearHelper = new InputClearHelper();
		if (searchClear != null) {
			inputClearHelper.attachClearButton(searchClear, searchInput);
			inputClearHelper.attachInputWatcher(searchClear, searchInput);
		}
	}

	/**
	 * No null check here, so the layout must contain the back button.
	 */
	public void setBackVisibility(int visibility) {
		backButton.setVisibility(visibility);
		updateTitleMargin();
	}

	public String getSearchKeyword() {
		// Returns an empty string when the layout has no search input.
		return searchInput != null ? searchInput.getText().toString() : "";
	}

	@Override
	public void onActivityDestory() {
		// Drops the no-op listener set in the constructor along with all child references.
		setOnClickListener(null);
		titleView = null;
		backButton = null;
		if (menuLayout != null) {
			menuLayout.removeAllViews();
			menuLayout = null;
		}
		if (searchClear != null) {
			searchClear.setOnClickListener(null);
			searchClear = null;
		}
		if (searchInput != null) {
			searchInput.setOnEditorActionListener(null);
			searchInput = null;
		}
		if (searchLayout != null) {
			searchLayout.setOnClickListener(null);
			searchLayout.removeAllViews();
			searchLayout = null;
		}
		if (views != null) {
			views.clear();
			views = null;
		}
		actionMenuListener = null;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews(this);
	}

	public void setOnActionBarMenuAction(ActionMenuListener actionMenuListener) {
		this.actionMenuListener = actionMenuListener;
	}

	public void setOnBackListener(OnClickListener listener) {
		if (backButton != null) {
			// A null listener hides the button with INVISIBLE, which keeps its space, yet
			// updateTitleMargin then counts it as absent.
			backButton.setVisibility(listener != null ? View.VISIBLE : View.INVISIBLE);
			backButton.setOnClickListener(listener);
			updateTitleMargin();
		}
	}

	/**
	 * Requires a search input, and position is an index into its current text.
	 */
	public void setSearchCursorPosition(int position) {
		Editable text = searchInput.getEditableText();
		Selection.setSelection(text, position);
	}

	public void setSearchHint(String hint) {
		searchInput.setHint(hint);
		// A null or empty hint hides the whole search area with GONE.
		searchLayout.setVisibility(!TextUtils.isEmpty(hint)?VISIBLE:GONE);
	}

	public void setSearchLayoutClick(final OnClickListener l) {
		searchLayout.setOnClickListener(l);

		// Consuming every touch keeps the field from taking focus or opening the keyboard, so the
		// input acts like a button: lifting the finger forwards a click to searchLayout.
		searchInput.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					searchLayout.performClick();
				}
				searchInput.clearFocus();
				return true;
			}
		});
	}

	public void setSearchMenuAction(final SearchSubmitListener listener) {
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search action with a non-empty keyword and a listener is consumed;
				// every other case returns false so the editor's default handling proceeds.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String keyword = searchInput.getText().toString();
					if (!TextUtils.isEmpty(keyword) && listener != null) {
						listener.onSearchSubmit(keyword);
						return true;
					}
				}
				return false;
			}
		});
	}

	public void setSearchText(String text) {
		searchInput.setText(text);
	}

	public void setSearchTextChangeListener(TextWatcher listener) {
		if (searchInput != null) {
			// Watchers pile up with each call, and onActivityDestory does not remove them.
			searchInput.addTextChangedListener(listener);
		}
	}

	public void setTitle(int titleResId) {
		// Resolves the string and delegates, so titleView must exist.
		setTitle(getResources().getString(titleResId));
	}

	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public interface ActionMenuListener {
	}

	public interface SearchSubmitListener {
		void onSearchSubmit(String keyword);
	}
}
