/*
 * Draws one screen of the lunar calendar: a logo centred at the top, the moon image in the band
 * below it, then three lines in the font loaded from assets and one smaller line with the
 * Gregorian date. Every value shown comes from one MoonCalendar; updateDate recomputes them but
 * does not request a redraw, and until it is first called onDraw shows that object's constructor
 * defaults. All sizes are derived from the view height on each draw.
 */
package uk.co.pelsalio.themoon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The class for drawing the moon
 */
public final class MoonCalendarView extends View
{
	private MoonCalendar calendar;
	private CalendarImage moonRenderer;
	protected Typeface typeface;
	private Paint primaryPaint;
	private Paint secondaryPaint;
	private int textSize;
	private float lineHeight;
	private Drawable logo;
	private Resources res;

	/**
	 * Constructor
	 */
	public MoonCalendarView(Context context)
	{
		super(context);
		
		calendar = new MoonCalendar();
		res = context.getResources();
		moonRenderer = new CalendarImage(context);
		logo = res.getDrawable(R.drawable.bsm);

		primaryPaint = new Paint();
		primaryPaint.setColor(0xfffff80c);
		primaryPaint.setStyle(Paint.Style.FILL);
		typeface = Typeface.createFromAsset(getContext().getAssets(),res.getString(R.string.arafont));
		primaryPaint.setTypeface(typeface);

		secondaryPaint = new Paint();
		secondaryPaint.setColor(0xffeeeeee);
		secondaryPaint.setStyle(Paint.Style.FILL);
		secondaryPaint.setTypeface(Typeface.SANS_SERIF);
	}
	
	/**
	 * Update the calendar
	 * @param startHour The new day boundary
	 * @param fudge The number of days to adjust by
	 */
	public final void updateDate(int startHour, int fudge)
	{
		calendar.update(startHour, fudge);
	}

	/**
	 * Draw the view
	 * @param canvas The drawing area
	 */
	@Override
	protected final void onDraw(Canvas canvas)
	{
		// set the size of things
		int canvasWidth = this.getWidth();
		int canvasHeight = this.getHeight();
		
		// set the text size
		textSize = canvasHeight/10;
		primaryPaint.setTextSize(textSize);
		int screenGap = (int)(canvasHeight/40f);
		lineHeight = canvasHeight/24f;
		
		// position the logo
		int logoWidth = logo.getIntrinsicWidth();
		int logoHeight = logo.getIntrinsicHeight();
		
		int screenPad = (canvasWidth-logoWidth)/2;
		logo.setBounds(screenPad,screenGap,screenPad+logoWidth,screenGap+logoHeight);
		logo.draw(canvas);
		
		float deviceWidth = canvasWidth;
		float deviceHeight = canvasHeight;
		
		// The moon band is the height left after the top gap, the logo, three text lines, one
		// small line and a bottom gap, and dividing by 1.5 leaves room around the moon. For an 800
		// high view with a 100 high logo: gap 20, textSize 80, lineHeight 33.3, band 386.7,
		// moonSize 257.8.
		float moonSize = deviceHeight - screenGap - logoHeight - textSize*3 - lineHeight - screenGap;
		float scale = 1.5f;
		moonSize = moonSize/scale;
		float offsetX = (deviceWidth-moonSize)/2;
		// Centres the moon square vertically in the band; with the numbers above, offsetY is
		// 120+(386.7-257.8)/2, about 184.4.
		float offsetY = screenGap + logoHeight + (deviceHeight - screenGap - logoHeight - textSize*3 - lineHeight - screenGap - moonSize)/2;
		
		int moonPhase = calendar.getMoonPhase();
		int moonImageIndex = calendar.getMoonImage();
		moonRenderer.drawMoon(canvas,offsetX,offsetY,moonSize,canvasWidth,moonPhase,moonImageIndex);

		// write the text
		int textHeight = screenGap + logoHeight + (int)(deviceHeight - screenGap - logoHeight - textSize*3 - lineHeight - screenGap);	
		secondaryPaint.setTextSize(lineHeight);
		
		// line 1
		int hijriEra = calendar.getHijriEra();
		String canvasText = moonRenderer.getEraName(hijriEra);
		String canvasYear = CalendarImage.toArabicDigits(calendar.getHijriYear());
		if(moonRenderer.isArabized())
			canvasText+= " "+canvasYear;
		else canvasText = canvasYear+" "+canvasText;
		// Year and era are drawn left-aligned 10 pixels in; baselines then step down by textSize,
		// from 506 to 586 to 666 in the example.
		canvas.drawText(canvasText, 10, textHeight, primaryPaint);
		textHeight+=textSize;
		
		// line 2
		String canvasDay = CalendarImage.toArabicDigits(calendar.getHijriDay());
		int hijriMonth = calendar.getHijriMonth();
		String canvasMonth = moonRenderer.getMonthName(hijriMonth);
		if(moonRenderer.isArabized())
			canvasText = canvasMonth+" "+canvasDay;
		else canvasText = canvasDay+" "+canvasMonth;
		Rect textRect = new Rect();
		primaryPaint.getTextBounds(canvasText, 0, canvasText.length(), textRect);
		// The day and month line is centred by measuring its text bounds first.
		int screenOffset = (canvasWidth-textRect.width())/2;	
		canvas.drawText(canvasText, screenOffset, textHeight, primaryPaint);
		textHeight+=textSize;
		
		// line 3
		int weekday = calendar.getWeekday();
		canvasText = moonRenderer.getDayName(weekday);
		textRect = new Rect();
		primaryPaint.getTextBounds(canvasText, 0, canvasText.length(), textRect);
		// The weekday is right-aligned with a 10 pixel margin.
		screenOffset = canvasWidth-textRect.width()-10;
		canvas.drawText(canvasText, screenOffset, textHeight, primaryPaint);
		textHeight+=textSize;
		
		// line 4
		canvasText = calendar.getDateString();
		// The Gregorian date sits a further lineHeight below, at about 779 in the example, in the
		// smaller secondary paint.
		canvas.drawText(canvasText, 10, textHeight+lineHeight, secondaryPaint);		
	}

}
