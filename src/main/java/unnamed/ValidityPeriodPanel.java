/*
 * Couples an ID card's start and end date fields to four period checkboxes: 5, 10, 20 years and
 * long term. Checking a box computes one date from the other valid one. Editing a date either
 * fills the other date from the checked box or checks the box that matches the year gap. The boxes
 * act as a radio group: once one is checked, one always stays checked. Dates are read as yyyyMMdd
 * strings.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import gov.valbenix.iam.tacsdk.widget.InfoItemEdit;

import java.util.Calendar;

/**
 * 自定义操作日期按钮的面板
 */
public final class ValidityPeriodPanel implements CompoundButton.OnCheckedChangeListener {

  /**
   * Kept only as the context for the error toasts.
   */
  private View rootView;
  private ViewGroup periodContainer;

  private InfoItemEdit natureNameEdit;
  private InfoItemEdit idCardNumberEdit;
  private InfoItemEdit dateBeginEdit;
  private InfoItemEdit dateEndEdit;

  /**
   * The 5, 10 and 20 boxes carry their year count as an Integer tag; the long-term box has no tag,
   * and that null tag is how the code recognises it.
   */
  private CheckBox[] periodBoxes;

  private ValidityPeriodPanel(View rootView) {
    this.rootView = rootView;

    periodContainer = rootView.findViewById(R.id.tacsdk_effect_period);
    natureNameEdit = rootView.findViewById(R.id.tacsdk_nature_name);
    idCardNumberEdit = rootView.findViewById(R.id.tacsdk_idcard_number);
    dateBeginEdit = rootView.findViewById(R.id.tacsdk_idcard_date_begin);
    dateEndEdit = rootView.findViewById(R.id.tacsdk_idcard_date_end);

    periodBoxes = new CheckBox[4];
    periodBoxes[0] = rootView.findViewById(R.id.tacsdk_five);
    periodBoxes[0].setTag(5);
    periodBoxes[1] = rootView.findViewById(R.id.tacsdk_ten);
    periodBoxes[1].setTag(10);
    periodBoxes[2] = rootView.findViewById(R.id.tacsdk_twenty);
    periodBoxes[2].setTag(20);
    periodBoxes[3] = rootView.findViewById(R.id.tacsdk_long_period);

    dateBeginEdit.setOnValueChangedListener(new InfoItemEdit.OnValueChangedListener() {
      @Override
      public void onValueChanged() {
        // When a box is checked, it decides the end date; otherwise the box is inferred from the
        // year gap.
        if (dateBeginEdit.isValid()) {
          CheckBox checkBox = getCheckedPeriodBox();
          if (checkBox != null) { // 操作日期按钮
            if (checkBox.getTag() == null) { // 长期
              dateEndEdit.onDateSet(0, -1, 0);
            } else {
              applyPeriod(dateBeginEdit, dateEndEdit, (Integer) checkBox.getTag());
            }
          } else { // 手动处理日期
            if (dateEndEdit.isValid()) { // 自动勾选合法有效期
              // Only the years are compared; e.g. begin 20151231 and end 20201201 give offset 5
              // and check the five-year box.
              if (isLongTerm(dateEndEdit)) { // 长期证件，勾选长期
                periodBoxes[3].setChecked(true);
              } else {
                Calendar begin = parseCalendar(dateBeginEdit);
                Calendar end = parseCalendar(dateEndEdit);
                int offset = end.get(Calendar.YEAR) - begin.get(Calendar.YEAR);
                if (offset == 5) {
                  periodBoxes[0].setChecked(true);
                } else if (offset == 10) {
                  periodBoxes[1].setChecked(true);
                } else if (offset == 20) {
                  periodBoxes[2].setChecked(true);
                } else { // 提示错误
                  Toast.makeText(rootView.getContext(), "证件有效期不正确",
                      Toast.LENGTH_SHORT).show();

                }
              }
            }
          }
        }
      }
    });

    dateEndEdit.setOnValueChangedListener(new InfoItemEdit.OnValueChangedListener() {
      @Override
      public void onValueChanged() {
        if (dateEndEdit.isValid()) {
          // Returns early so that a long-term end date is never compared by year gap.
          if (isLongTerm(dateEndEdit)) { // 长期证件，勾选长期
            periodBoxes[3].setChecked(true);
            return;
          }

          CheckBox checkBox = getCheckedPeriodBox();
          if (checkBox != null && checkBox.getTag() != null) {
            // A negative year count works backwards: an end of 20300101 with the ten box checked
            // sets the begin date to 20200101.
            applyPeriod(dateEndEdit, dateBeginEdit, -(Integer) checkBox.getTag());
          } else if (dateBeginEdit.isValid()) {
            Calendar begin = parseCalendar(dateBeginEdit);
            Calendar end = parseCalendar(dateEndEdit);
            int offset = end.get(Calendar.YEAR) - begin.get(Calendar.YEAR);
            if (offset == 5) {
              periodBoxes[0].setChecked(true);
            } else if (offset == 10) {
              periodBoxes[1].setChecked(true);
            } else if (offset == 20) {
              periodBoxes[2].setChecked(true);
            } else { // 提示错误
              Toast.makeText(rootView.getContext(), "证件有效期不正确",
                  Toast.LENGTH_SHORT).show();
            }
          }
        }
      }
    });

    // 绑定监听器
    for (int i = 0; i < periodBoxes.length; i++) {
      // Registered after the date listeners; onCheckedChanged is the only place that enforces
      // single selection.
      periodBoxes[i].setOnCheckedChangeListener(this);
    }
  }

  /**
   * 创建面板
   *
   * @param rootView 根布局
   * @return 自定义实例
   */
  public static ValidityPeriodPanel create(View rootView) {
    return new ValidityPeriodPanel(rootView);
  }

  /**
   * 操作日期
   *
   * @param src     源，开始日期或结束日期
   * @param dst     目标，开始日期或结束日期
   * @param difYear 偏移时间，可能为负数(从后往前推算)或正数
   */
  private static void applyPeriod(InfoItemEdit src, InfoItemEdit dst, int difYear) {
    // A long-term source has no real date to shift, so the target is left unchanged.
    if (isLongTerm(src)) { // 长期证件
      return;
    }

    String date = src.getValue();
    // Today's date is the fallback if parsing fails; fields parsed before the failure keep their
    // parsed values.
    Calendar calendar = Calendar.getInstance();
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH) + 1;
    int day = calendar.get(Calendar.DATE);

    try { // 解析日期，可能出现解析错误
      year = Integer.parseInt(date.substring(0, 4)); // yyyy
      month = Integer.parseInt(date.substring(4, 6)); // MM
      day = Integer.parseInt(date.substring(6, 8)); // dd
    } catch (Exception e) {
      e.printStackTrace();
      // 保存为当天日期
      src.onDateSet(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get
          (Calendar.DATE));
    }

    // 初始化 => 修改年份
    calendar.set(year, month - 1, day); // 月份八月，实际月份七月
    // Calendar clamps the day when the year changes, e.g. 20200229 plus 5 years gives 20250228.
    calendar.add(Calendar.YEAR, difYear);
    // 更新目标
    dst.onDateSet(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get
        (Calendar.DATE));
  }

  /**
   * 判断输入框中的日期是否是长期证件
   *
   * @param info 输入框
   * @return 真值: 长期 | 假值 短期
   */
  private static boolean isLongTerm(InfoItemEdit info) {
    Object object = info.getTag();
    if (object == null) {
      // 设置过标记吗
      return false;
    }
    // Long term is detected from the tag, not the displayed value; any other tag or no tag means a
    // normal date.
    return "00000000".equalsIgnoreCase((String) object);
  }

  /**
   * 显示面板
   */
  public void show() {
    periodContainer.setVisibility(View.VISIBLE);
  }

  /**
   * 隐藏面板
   */
  public void hide() {
    periodContainer.setVisibility(View.GONE);
  }

  /**
   * 获得选中的操作按钮，要么没有，要么就一个
   *
   * @return 选中的按钮或者空
   */
  private CheckBox getCheckedPeriodBox() {
    // Returns the first checked box; onCheckedChanged keeps at most one checked.
    for (CheckBox checkBox : periodBoxes) {
      if (checkBox.isChecked()) {
        return checkBox;
      }
    }
    return null; // 返回空值
  }

  /**
   * 解析时间
   *
   * @param edit 输入框
   * @return 日历时间
   */
  private static Calendar parseCalendar(InfoItemEdit edit) {
    String date = edit.getValue();

    Calendar dst = Calendar.getInstance();
    // Assumes at least eight digits; callers only parse fields that pass isValid.
    int year = Integer.parseInt(date.substring(0, 4));
    int month = Integer.parseInt(date.substring(4, 6));
    int day = Integer.parseInt(date.substring(6, 8));
    dst.set(year, month - 1, day);
    return dst;
  }

  @Override
  public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
    if (isChecked) {
      // Unchecking the others re-enters this method with isChecked false, but this box is already
      // checked, so none of them is re-checked.
      for (CheckBox box : periodBoxes) {
        if (checkBox != box && box.isChecked()) {
          box.setChecked(false);
        }
      }

      if (checkBox.getTag() == null) { // 长期
        dateEndEdit.onDateSet(0, -1, 0);
        return;
      }

      // The begin date is preferred; the begin date is back-calculated from the end date only when
      // the begin date is invalid.
      if (dateBeginEdit.isValid()) { // 操作开始
        applyPeriod(dateBeginEdit, dateEndEdit, (Integer) checkBox.getTag());
      } else if (dateEndEdit.isValid()) { // 反向推导开始时间
        applyPeriod(dateEndEdit, dateBeginEdit, -((Integer) checkBox.getTag()));
      }
    } else if (getCheckedPeriodBox() == null) { // 没有选中的情况，阻止发生
      // Unchecking the last checked box re-checks it.
      checkBox.setChecked(true);
    }
  }
}
