package com.ralvibex.client.android.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.ralvibex.client.android.R;
import com.ralvibex.client.android.models.ui.Question;

import java.util.EnumMap;

/**
 * Colours of the graph, the name grid and the poll totals. Each use reads its colour state list
 * (res/color) once; the correctness state picks the colour through the state_* attributes.
 */
public class ColorUtils {

  private static final String TAG = ColorUtils.class.getSimpleName();

  /**
   * TEXT, FILL and STROKE are the graph bars; the GRID_* uses are the name grid cells, with
   * GRID_TEXT_SCAN on the scan screen.
   */
  public enum ColorUse {
    TEXT,
    FILL,
    STROKE,
    GRID_TEXT,
    GRID_TEXT_SCAN,
    GRID_BACKGROUND
  }

  // Percentage colours: the values of CorrectGreen, WrongRed and NeutralBlue in res/values, and
  // amber for the middle band. colorForPercentage has no context to read them from.
  private static final int PERCENTAGE_HIGH_COLOR = 0xFF4CAF50;
  private static final int PERCENTAGE_MEDIUM_COLOR = 0xFFFFC107;
  private static final int PERCENTAGE_LOW_COLOR = 0xFFF44336;
  private static final int PERCENTAGE_NONE_COLOR = 0xFF2196F3;
  private static final double PERCENTAGE_HIGH = 80;
  private static final double PERCENTAGE_MEDIUM = 60;

  private static ColorUtils sharedInstance = null;

  private final EnumMap<ColorUse, ColorStateList> colorStateLists =
      new EnumMap<ColorUse, ColorStateList>(ColorUse.class);

  private ColorUtils(Context applicationContext) {
    Resources resources = applicationContext.getResources();
    colorStateLists.put(ColorUse.TEXT, resources.getColorStateList(R.color.graph_view_text, null));
    colorStateLists.put(ColorUse.FILL, resources.getColorStateList(R.color.graph_view_fill, null));
    colorStateLists.put(ColorUse.STROKE, resources.getColorStateList(R.color.graph_view_stroke, null));
    colorStateLists.put(ColorUse.GRID_TEXT, resources.getColorStateList(R.color.grid_view_text, null));
    colorStateLists.put(ColorUse.GRID_TEXT_SCAN, resources.getColorStateList(R.color.grid_view_text_scan, null));
    colorStateLists.put(ColorUse.GRID_BACKGROUND, resources.getColorStateList(R.color.grid_view_background, null));
  }

  /**
   * The first call keeps the application context of the one given; later calls return the same
   * instance.
   */
  public static ColorUtils sharedInstance(Context context) {
    if (sharedInstance == null) {
      sharedInstance = new ColorUtils(context.getApplicationContext());
    }
    return sharedInstance;
  }

  /**
   * Null until sharedInstance(Context) has run once.
   */
  public static ColorUtils sharedInstance() {
    return sharedInstance;
  }

  public int getColorForUseAndState(ColorUse use, Question.CorrectnessState state) {
    ColorStateList colors = colorStateLists.get(use);
    return colors.getColorForState(new int[]{stateAttribute(state)}, colors.getDefaultColor());
  }

  private static int stateAttribute(Question.CorrectnessState state) {
    switch (state) {
      case NEUTRAL:
        return R.attr.state_neutral;
      case CORRECT:
        return R.attr.state_correct;
      case INCORRECT:
        return R.attr.state_incorrect;
      case INVALID:
        return R.attr.state_invalid;
      default:
        return R.attr.state_none;
    }
  }

  /**
   * 80 and up is green, 60 up to 80 yellow, 0 up to 60 red. -1 (no correct answer) and NaN are
   * blue.
   */
  public static int colorForPercentage(double percent) {
    if (percent >= PERCENTAGE_HIGH) {
      return PERCENTAGE_HIGH_COLOR;
    } else if (percent >= PERCENTAGE_MEDIUM) {
      return PERCENTAGE_MEDIUM_COLOR;
    } else if (percent >= 0) {
      return PERCENTAGE_LOW_COLOR;
    }
    return PERCENTAGE_NONE_COLOR;
  }

  /**
   * Shows "responses/students", e.g. "12/25", in textColor. With highlightResponses the response
   * count is drawn in TotalBlue.
   */
  public static void fillTotalTextView(TextView totalView, int responseCount, int studentCount,
      boolean highlightResponses, int textColor) {
    String responses = String.valueOf(responseCount);
    SpannableString total = new SpannableString(responses + "/" + studentCount);
    if (highlightResponses) {
      int totalBlue = totalView.getResources().getColor(R.color.TotalBlue, null);
      total.setSpan(new ForegroundColorSpan(totalBlue), 0, responses.length(), 0);
    }
    totalView.setTextColor(textColor);
    totalView.setText(total);
  }
}
