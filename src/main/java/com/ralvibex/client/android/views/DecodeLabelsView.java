/*
 * Draws a white box over each decoded card in a camera frame, showing the student's name, or the
 * card number when no student matches, followed by the decoded answer letter. updateData stores
 * the decodes, the frame output, the poll and the Realm, then invalidates, which leads to onDraw.
 * onDraw looks up each card number in the poll's section and maps the decode's centre into view
 * coordinates. poll, realm and frameOutput must be set whenever decodes is non-null.
 */
package com.ralvibex.client.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import com.ralvibex.client.android.models.ui.Poll;
import com.ralvibex.client.android.models.ui.Student;
import com.ralvibex.client.android.scanning.Decode;
import com.ralvibex.client.android.scanning.ProcessingOutput;
import com.ralvibex.client.android.utils.ColorUtils;

import io.realm.Realm;

public class DecodeLabelsView extends View {
  private static final String TAG = "DecodeLabelView";
  Decode[] decodes;

  private Paint paintBG;
  private TextPaint paintText;

  private ProcessingOutput frameOutput;
  private Poll poll;
  Realm realm;

  private int parentHeight;
  private boolean firstRunInitDone = false;

  public DecodeLabelsView(Context context) {
    super(context);
    initPaints(context.getApplicationContext());
  }

  public DecodeLabelsView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaints(context.getApplicationContext());
  }

  private void initPaints(Context applicationContext) {
    ColorUtils.sharedInstance(applicationContext);  // make sure the shared ColorUtils is initialized

    paintBG = new Paint();
    paintBG.setColor(Color.WHITE);

    paintText = new TextPaint();
    paintText.setColor(Color.CYAN);
    // 30 matches labelTextSize in onDraw, which sets the baseline offset.
    paintText.setTextSize(30);
    paintText.setFlags(paintText.getFlags() | Paint.ANTI_ALIAS_FLAG);
    paintText.setTextAlign(Paint.Align.CENTER);

  }

  public void updateData(Decode[] decodes, ProcessingOutput frameOutput, Poll poll, Realm realm) {
    this.decodes = decodes;
    this.frameOutput = frameOutput;
    this.poll = poll;
    this.realm = realm;
    invalidate();
  }

  /**
   * Swaps the axes to map the frame onto the view: left = frame.height − center.y, top = center.x
   * − (frame.width − height)/2. Example: a frame 640 wide and 480 high, height 480, centre (320,
   * 100) gives left 380 and top 320 − 80 = 240.
   */
  private static Pair<Integer,Integer> getLayoutParamsForLabel(Decode d, ProcessingOutput frame, int height) {
    int leftMargin = (int)(frame.height - d.box.center.y);
    int topMargin = (int) (d.box.center.x - .5*(frame.width - height));
    return new Pair<Integer,Integer>(leftMargin,topMargin);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Takes the full size the parent offers, whatever the spec mode.
    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                         MeasureSpec.getSize(heightMeasureSpec));
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
  }

  @Override
  protected void onDraw(Canvas c){
    // The parent's current height is the height passed to the mapping, so the parent must be a
    // View that has been laid out.
    if(!firstRunInitDone){
      View container = (View) this.getParent();
      parentHeight = container.getHeight();
    }
    if (decodes != null) {
      for (int i = 0; i < decodes.length; i++) {
        Decode d = decodes[i];
        int id = d.id;
        // The answer is held as a character code; 65 becomes "A".
        String answer = String.valueOf((char)d.answer);
        // Runs a lookup in the section on every draw; when nothing matches, the card number is
        // shown instead of a name.
        Student s = poll.getSection().getStudentByCardNumber(id, realm);
        String name;
        if (s == null) {
          name = String.valueOf(id);
        } else {
          name = s.getName();
        }
        // The name is cut to 120px with an ellipsis before the answer is added, so the answer
        // always shows; the box is the measured text width plus 10px.
        String labelText = TextUtils.ellipsize(name, paintText, 120f, TextUtils.TruncateAt.END) + " " + answer;
        int labelWidth = (int)paintText.measureText(labelText) + 10;
        int labelHeight = 50;
        int labelTextSize = 30;
        Pair<Integer,Integer> labelParams = getLayoutParamsForLabel(d, frameOutput, parentHeight);

        // The 50px-tall box is centred on the mapped point.
        c.drawRect((float) (labelParams.first - .5 * labelWidth),
                   (float) (labelParams.second - .5 * labelHeight),
                (float) (labelParams.first + .5 * labelWidth),
                (float) (labelParams.second + .5 * labelHeight),
            paintBG);

        // The text is centre-aligned, so x is the label centre; the baseline sits 0.3 × 30 = 9px
        // below centre so the glyphs sit about mid-box.
        c.drawText(labelText,
                   labelParams.first,
                   (float) (labelParams.second + .3*labelTextSize),
            paintText);
      }
    }
  }

}
