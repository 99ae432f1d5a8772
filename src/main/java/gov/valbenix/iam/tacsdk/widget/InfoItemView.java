/*
 * Builds a settings-style row as a FrameLayout that inflates a fixed layout holding an icon, a
 * label, a value text, a CheckBox used as the trailing arrow and a bottom divider. Every
 * constructor runs readAttributes once. It fills the fields from XML attributes or from code
 * defaults, then inflates the layout and pushes each field into its child view. The setters
 * afterwards update both the field and the child view. The CheckBox's state is pinned to the
 * checked field: a user tap is undone and passed on as a click on the whole row.
 */
package gov.valbenix.iam.tacsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.R;

/**
 * 自定义组件 - 一般项
 */
@SuppressWarnings({ "unused" })
public class InfoItemView extends FrameLayout {


	/** 标签文本 */
	private String label;

	/** 标签是否加粗 */
	private boolean labelBold;

	/** 标签文字颜色 */
	private int labelColor;

	/** 信息文本 */
	private String value;

	/** icon图片 */
	private Drawable icon;

	/** 箭头图片是否存在 */
	private boolean hasAction;

	/** 信息文本是否存在 */
	private boolean hasValue;

	/** 底部分割线 */
	private View divider;

	/**
	 * 复选框
	 */
	private boolean checked;

	/**
	 * 箭头图片
	 */
	private Drawable arrowSrc;

	// These child views are found in readAttributes, so they are only usable once a constructor
	// has returned.
	private ImageView iconView;
	private TextView labelView;
	private TextView valueView;
	public CheckBox arrowView;

	public InfoItemView(Context context) {
		super(context);

		this.readAttributes(null);
	}

	public InfoItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.readAttributes(attrs);
	}

	public InfoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		this.readAttributes(attrs);
	}

	/**
	 * 获取 iconView
	 *
	 * @return ImageView
	 */
	public ImageView getIconView() {
		return iconView;
	}

	/**
	 * 读取自定义属性
	 * @param attrs
	 */
	private void readAttributes(AttributeSet attrs) {
		// Kept local and not stored, so only setShowDivider can change the divider later.
		boolean showDivider;

		if (null != attrs) {
			// Reads the InfoItemView styleable; unset attributes fall back to the defaults given
			// below, and unset strings or drawables come back null.
			TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs,
					R.styleable.InfoItemView);

			this.hasAction = typedArray.getBoolean( R.styleable.InfoItemView_hasAction, false);
			this.hasValue = typedArray.getBoolean( R.styleable.InfoItemView_hasValue, true);
			this.label = typedArray.getString(R.styleable.InfoItemView_label);
			this.labelBold = typedArray.getBoolean(R.styleable.InfoItemView_labelBold, false);
			// 0xff000000 is opaque black in ARGB.
			this.labelColor = typedArray.getColor(R.styleable.InfoItemView_labelColor, 0xff000000);
			this.value = typedArray.getString(R.styleable.InfoItemView_valueText);
			this.icon = typedArray.getDrawable(R.styleable.InfoItemView_iconsrc);
			this.arrowSrc = typedArray.getDrawable(R.styleable.InfoItemView_arrowSrc);
			this.checked = typedArray.getBoolean(R.styleable.InfoItemView_checked, false);

			showDivider = typedArray.getBoolean( R.styleable.InfoItemView_showDivider, true);

			// The TypedArray must not be read after recycle, so every value is copied into a field
			// first.
			typedArray.recycle();
		} else {
			this.hasValue = true;
			this.label = "";
			this.labelColor = 0xff000000;
			this.value = "";
			showDivider = false;
		}

		// attachToRoot is true, so the children are added to this FrameLayout and rootView is this
		// view itself.
		View rootView = LayoutInflater.from(this.getContext()).inflate(R.layout.tacsdk_widget_info_item_view, this, true);

		this.iconView = rootView.findViewById(R.id.tacsdk_info_item_icon);
		this.labelView = rootView.findViewById(R.id.tacsdk_info_item_label);
		this.valueView = rootView.findViewById(R.id.tacsdk_info_item_value);
		this.arrowView = rootView.findViewById(R.id.tacsdk_info_item_arrow);
		this.divider = rootView.findViewById(R.id.tacsdk_divider);
		this.divider.setVisibility(showDivider ? VISIBLE : GONE);
		// This runs before the checked-change listener is attached below, so the first state is
		// applied without being reverted.
		this.arrowView.setChecked(checked);
		if (null != arrowSrc) {
			// If no arrowSrc is given, the button drawable defined in the layout stays in place.
			this.arrowView.setButtonDrawable(arrowSrc);
		}

		this.arrowView.setVisibility(hasAction ? VISIBLE : GONE);
		this.valueView.setVisibility(hasValue ? VISIBLE : GONE);
		this.iconView.setImageDrawable(icon);
		this.labelView.setText(label);
		this.labelView.setTextColor(labelColor);
		this.labelView.getPaint().setFakeBoldText(labelBold);
		this.valueView.setText(value);
		this.arrowView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends a tap on the CheckBox to the row's own click listener.
				InfoItemView.this.performClick();
			}
		});
		// 选中状态只由 setChecked 控制，用户点击时恢复原状态
		this.arrowView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// XOR is true only when the new state differs from the field. For example, with
				// checked false a tap makes isChecked true, so true^false resets it to false; that
				// reset fires this listener again with false^false, which stops.
				if (isChecked ^ checked) {
					buttonView.setChecked(checked);
				}
			}
		});

	}

	public Drawable getArrowSrc() {
		return arrowSrc;
	}

	public CheckBox getArrowView() {
		return arrowView;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getLabel() {
		return label;
	}

	public TextView getLabelView() {
		return labelView;
	}

	public String getValue() {
		return value;
	}

	public TextView getValueView() {
		return valueView;
	}

	public void setCheckEnable(boolean checkEnable){
		this.arrowView.setEnabled(checkEnable);
	}

	// The field is set first, so the listener above sees a matching state and keeps the change.
	public void setChecked(boolean checked) {
		this.checked = checked;
		this.arrowView.setChecked(checked);
	}

	public void setHasAction(boolean hasAction) {
		this.hasAction = hasAction;
		this.arrowView.setVisibility(hasAction ? VISIBLE : GONE);
	}

	public void setHasValue(boolean hasValue) {
		this.hasValue = hasValue;
		this.valueView.setVisibility(hasValue ? VISIBLE : GONE);
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
		this.iconView.setImageDrawable(icon);
	}

	public void setLabel(String label) {
		this.label = label;
		this.labelView.setText(label);
	}

	// Only the view's visibility changes; no field records the divider state.
	public void setShowDivider(boolean showDivider) {
		this.divider.setVisibility(showDivider ? VISIBLE : GONE);
	}

	public void setValue(String value) {
		this.value = value;
		this.valueView.setText(value);
	}

}
