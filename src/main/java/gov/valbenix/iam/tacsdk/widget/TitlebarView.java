/*
 * Builds a title bar as a FrameLayout with a back view, a title text and a menu image. Every
 * constructor runs readAttributes, which reads XML attributes or code defaults. It inflates the
 * layout only outside the layout editor's edit mode. A back tap goes through onClick to every
 * listener added with addOnTitlebarBackClickListener. In edit mode the view fields stay null, so
 * the setters and view getters need a normally constructed instance.
 */
package gov.valbenix.iam.tacsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import unnamed.R;

/**
 * 自定义组件 - 标题栏
 */
@SuppressWarnings({ "unused","ResultOfMethodCallIgnored" })
public class TitlebarView extends FrameLayout implements View.OnClickListener {

	private View backView;
	private TextView titleTv;
	private ImageView menu;
	private boolean showBack;
	private String title;
	private Drawable menuImg;

	/** 返回按钮监听器集合 */
	private Set<OnTitlebarBackClickListener> onTitlebarBackClickListeners = new HashSet<>();

	/**
	 * 返回按钮点击事件监听器
	 */
	public interface OnTitlebarBackClickListener {

		/**
		 * 返回按钮点击事件
		 */
		void onBackClick();

	}

	public TitlebarView(Context context) {
		super(context);

		this.readAttributes(null);
	}

	public TitlebarView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.readAttributes(attrs);
	}

	public TitlebarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		this.readAttributes(attrs);
	}

	/**
	 * 添加返回按钮点击事件监听器
	 *
	 * @param listener {@link OnTitlebarBackClickListener}
	 */
	public final void addOnTitlebarBackClickListener(OnTitlebarBackClickListener listener) {
		this.onTitlebarBackClickListeners.add(listener);
	}

	public View getBackV() {
		return this.backView;
	}

	public ImageView getMenu() {
		return this.menu;
	}

	public Drawable getMenuImg() {
		return menuImg;
	}

	// This returns the live set, so callers can also remove listeners through it.
	public Set<OnTitlebarBackClickListener> getOnTitlebarBackClickListenerSet() {
		return this.onTitlebarBackClickListeners;
	}

	public String getTitle() {
		return title;
	}

	public TextView getTitleTv() {
		return titleTv;
	}

	/**
	 * 读取自定义属性
	 *
	 * @param attrs
	 * 	属性
	 */
	private void readAttributes(AttributeSet attrs) {
		if (null != attrs) {
			TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs,
					R.styleable.TitlebarView);

			this.showBack = typedArray.getBoolean(R.styleable.TitlebarView_titlebarShowBack, true);
			this.title = typedArray.getString(R.styleable.TitlebarView_titlebarTitle);
			this.menuImg = typedArray.getDrawable(R.styleable.TitlebarView_titlebarMenuSrc);

			typedArray.recycle();
		} else {
			this.showBack = true;
			this.title = "";
		}

		// isInEditMode is true in the layout editor preview, where nothing is inflated.
		if (!this.isInEditMode()) {
			// With a non-null root, this two-argument inflate attaches the children to this view.
			View rootView = LayoutInflater.from(this.getContext()).inflate(R.layout.tacsdk_widget_titlebar_view, this);
			this.backView = rootView.findViewById(R.id.tacsdk_titlebar_back);
			// onClick ignores its View argument, so any view given this listener triggers the back
			// listeners.
			this.backView.setOnClickListener(this);
			this.menu = rootView.findViewById(R.id.tacsdk_titlebar_menu);
			// A null menuImg leaves the menu view without an image.
			this.menu.setImageDrawable(menuImg);
			this.titleTv = rootView.findViewById(R.id.tacsdk_titlebar_title);
			this.titleTv.setText(this.title);
			this.backView.setVisibility(showBack ? VISIBLE : GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Each listener runs once per tap. A listener must not add to or remove from the set
		// during its callback, since the HashSet iterator is fail-fast.
		for (OnTitlebarBackClickListener listener : this.onTitlebarBackClickListeners) {
			listener.onBackClick();
		}
	}

	public void setShowBack(boolean showBack) {
		this.showBack = showBack;
		this.backView.setVisibility(showBack ? VISIBLE : GONE);
	}

	public void setTitle(String title) {
		this.title = title;
		this.titleTv.setText(title);
	}
}
