/*
 * Draws a bitmap with a logo, a moon disc lit according to a phase code and a one-line Arabic
 * date, and supplies the month, weekday and era strings used in it. The constructor sets up the
 * paints, loads the font asset and decides once whether strings are shaped by hand. That flag
 * steers both shapeText and the word order in renderDateBitmap. Text goes through shapeText, which
 * calls joiningType and shapeChar; the moon goes through drawMoon, which calls drawCrescent and
 * drawArc, and they share the light and dark paints.
 */
package uk.co.pelsalio.themoon;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;

public final class CalendarImage {		
	
	/**
	 * Indexed by month number minus one in getMonthName, so months run from 1 to 12.
	 */
	private static final String[] monthNames = {
			"\u0645\u062d\u0631\u0645",		//0-Muharram
			"\u0635\u0641\u0631",		//1-Safar
			"\u0631\u0628\u064a\u0639 \u0627\u0644\u0627\u0648\u0644",		//2-Rabi'al-Awwal
			"\u0631\u0628\u064a\u0639 \u0627\u0644\u0627\u062e\u0631",		//3-Rabi'al-Akhar
			"\u062c\u0645\u0627\u062f\u0649 \u0627\u0644\u0627\u0648\u0644\u0649",	//4-Jumada'l-Ula
			"\u062c\u0645\u0627\u062f\u0649 \u0627\u0644\u0627\u062e\u0631\u0629",	//5-Jumada'l-Akhira
			"\u0631\u062c\u0628",		//6-Rajab
			"\u0634\u0639\u0628\u0627\u0646",	//7-Sha'aban
			"\u0631\u0645\u0636\u0627\u0646",	//8-Ramadan
			"\u0634\u0648\u0627\u0644",		//9-Shawwal
			"\u0630\u0648 \u0627\u0644\u0642\u0639\u062f\u0629",//10-Dhu'l-Qa'da 
			"\u0630\u0648 \u0627\u0644\u062d\u062c\u0629"//11-Dhu'l-Hijja
	};

	/**
	 * Indexed by weekday minus one in getDayName, so valid weekdays are 1 to 7.
	 */
	private static final String[] dayNames = {
			"\u0627\u0644\u0627\u062d\u062f",		 //0
			"\u0627\u0644\u0627\u062b\u0646\u064a\u0646",   //1
			"\u0627\u0644\u062b\u0644\u0627\u062b\u0627\u0621",  //2
			"\u0627\u0644\u0627\u0631\u0628\u0639\u0627\u0621",  //3
			"\u0627\u0644\u062e\u0645\u064a\u0633",    //4
			"\u0627\u0644\u062c\u0645\u0639\u0629",    //5
			"\u0627\u0644\u0633\u0628\u062a" };  //6
									
	/**
	 * Indexed directly by the era value, 0 or 1, in getEraName, which matches the era flag that
	 * LunarCalendar.fromDayNumber produces.
	 */
	private static final String[] eraNames = {
			"\u0642\u0647\u0640", "\u0647\u0640" }; 
	private Resources resources;
	/**
	 * Light fills the lit halves and segments of the moon, and dark fills the unlit disc and
	 * shadowed segments; drawCrescent changes the stroke width of both paints.
	 */
	private Paint lightPaint, darkPaint, textPaint;
	/**
	 * When true, shapeText joins and reverses each string, and the date words are laid out in
	 * reverse order.
	 */
	private boolean arabize;
	
	public CalendarImage(Context context) {
		lightPaint = new Paint();
		lightPaint.setColor(0xfffff80c);
		lightPaint.setStyle(Paint.Style.FILL);
		
		darkPaint = new Paint();
		darkPaint.setColor(0xff000000);
		darkPaint.setStyle(Paint.Style.FILL);
		textPaint = new Paint();
		textPaint.setColor(0xfffff80c);
		textPaint.setStyle(Paint.Style.FILL);
		this.resources = context.getResources();
		// The font asset name comes from a string resource, and all date text is drawn with it
		// whether or not shaping is on.
		textPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), resources.getString(R.string.arafont)));
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String locale = Locale.getDefault().getLanguage();
		
		boolean ara = false;
		if (locale.equals("ar"))
			ara = true;
		
		boolean iceCreamSandwichPlus = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			iceCreamSandwichPlus = true;
		
		// Hand shaping can only be on for a non-Arabic locale below API 14; there the preference
		// decides, and because ara is false at that point its default is true.
		if (ara || iceCreamSandwichPlus)
			arabize = false;
		else
			arabize = preferences.getBoolean("TheMoonPREF_ARABIZE", !ara);
	}
	
	private static char shapeChar(char letter,int form){
		
		char newChar=letter;					
		// Maps an Arabic letter to its presentation form; form selects isolated, final, initial or medial
		int blk = newChar / 100;
		if(blk == 15){
			// Each case adds form modulo the letter's number of forms to a base code, so a
			// four-form letter uses four consecutive codes; for example offset 6 with form 3 gives
			// 65161 + 3 = 65164.
			switch (newChar -1568) {
			case 1:	
				 
				 // form % 1 is always 0, so this letter has one form whatever form is.
				 newChar = (char)(65152 + form % 1);
				break;
			case 2:
				 
				 // Letters using form % 2 have two forms, so form = 2 wraps to 0 and form = 3 to 1.
				 newChar = (char)(65153 + form % 2);
				break;
			case 3:	
				 
				 newChar = (char)(65155 + form % 2);
				break;
			case 4:	
				 
				 newChar = (char)(65157 + form % 2);
				break;
			case 5:
				
				 newChar = (char)(65159 + form % 2);
				break;
			case 6:	
				 
				 newChar = (char)(65161 + form % 4);
				break;
			case 7:	
				
				 newChar = (char)(65165 + form % 2);
				break;
			case 8:	
				
				 newChar = (char)(65167 + form % 4);
				break;
			case 9:	
				 
				 newChar = (char)(65171 + form % 2);
				break;
			case 10:	
				
				 newChar = (char)(65173 + form % 4);
				break;
			case 11:
				
				 newChar = (char)(65177 + form % 4);
				break;
			case 12:	
				
				 newChar = (char)(65181 + form % 4);
				break;
			case 13:	
				
				 newChar = (char)(65185 + form % 4);
				break;

			case 14:	
				
				 newChar = (char)(65189 + form % 4);
				break;

			case 15:	
				
				 newChar = (char)(65193 + form % 2);
				break;
			case 16:	

				 newChar = (char)(65195 + form % 2);
				break;
			case 17:
			
				 newChar = (char)(65197 + form % 2);
				break;
			case 18:	
				
				 newChar = (char)(65199 + form % 2);
				break;
			case 19:	
				
				 newChar = (char)(65201 + form % 4);
				break;

			case 20:	
				
				 newChar = (char)(65205 + form % 4);
				break;
			case 21:	
				
				 newChar = (char)(65209 + form % 4);
				break;

			case 22:	
				 
				 newChar = (char)(65213 + form % 4);
				break;
			case 23:
				
				 newChar = (char)(65217 + form % 4);
				break;
			case 24:	
				 
				 newChar = (char)(65221 + form % 4);
				break;

			case 25:	
				
				 newChar = (char)(65225 + form % 4);
				break;
			case 26:	
				
				 newChar = (char)(65229 + form % 4);
				break;
			}
		}
		if(blk == 16){
			// Same scheme for the block starting at 1600; only offsets 1 to 10 are listed, so code
			// 1600 itself is left as it is.
			switch (newChar - 1600) {
			case 1:	
				
				 newChar = (char)(65233 + form % 4);
				break;
			case 2:	
				
				 newChar = (char)(65237 + form % 4);
				break;
			case 3:	
				 
				 newChar = (char)(65241 + form % 4);
				break;
			case 4:	
				 
				 newChar = (char)(65245 + form % 4);
				break;
			case 5:		
			
				 newChar = (char)(65249 + form % 4);
				break;

			case 6:	
				
				 newChar = (char)(65253 + form % 4);
				break;
			case 7:	

				 newChar = (char)(65257 + form % 4);
				break;
			case 8:	

				 newChar = (char)(65261 + form % 2);
				break;
			case 9:
				
				 newChar = (char)(65263 + form % 2);
				break;

			case 10:	
				 
				 newChar = (char)(65265 + form % 4);
				break;

			}
		}
		return newChar;
	}
	
    
	/**
	 * Returns the number of shaped forms a listed letter has, 1, 2 or 4, which matches the modulus
	 * shapeChar uses for that letter. Any other character comes back as its own code, so a space
	 * stays 32 and shapeText tests for it separately.
	 */
	private static int joiningType(char letter){
		int type = letter;					
		int blk = type / 100;
		if(blk == 15){
			switch (type -1568) {
			case 1:	

			    type = 1;
				break;
			case 2:
				
				 type = 2;
				break;
			case 3:	
				 
				 type = 2;
				break;
			case 4:	
				
				 type = 2;
				break;
			case 5:
				 
				 type = 2;
				break;
			case 6:	
				 
				 type = 4;
				break;

			case 7:	
			 
				 type = 2;
				break;
			case 8:	
				
				 type = 4;
				break;
			case 9:	
				
				 type = 2;
				break;
			case 10:	
				
				 type = 4;
				break;
			case 11:
				 
				 type = 4;
				break;
			case 12:	
				
				 type = 4;
				break;

			case 13:	
				
				 type = 4;
				break;
			case 14:	

				 type = 4;
				break;
			case 15:	
				
				 type = 2;
				break;
			case 16:	
				
				 type = 2;
				break;
			case 17:
				
				 type = 2;
				break;
			case 18:	
				
				 type = 2;
				break;
			case 19:	
				 
				 type = 4;
				break;

			case 20:	
				
				 type = 4;
				break;
			case 21:	
			 
				 type = 4;
				break;

			case 22:	

				 type = 4;
				break;
			case 23:
				 
				 type = 4;
				break;
			case 24:	
			
				 type = 4;
				break;

			case 25:	
				type = 4;
				break;
			case 26:	
				
				 type = 4;
				break;
			}
		}
		if(blk == 16){
			switch (type - 1600) {
			case 1:	
				
				 type = 4;
				break;

			case 2:	
				
				 type = 4;
				break;
							
			case 3:	
				 type = 4;
				break;
			case 4:
				
				 type = 4;
				break;
			case 5:		
				 type = 4;
				break;

			case 6:	
				 type = 4;
				break;
 
			case 7:	

				 type = 4;
				break;
			case 8:		

				 type = 2;
				break;
			case 9:		
				
				 type = 2;
				break;

			case 10:	
				
				 type = 4;
				break;

			}
		}
		return type;
	}

	/**
	 * Bit 1 of form means a letter joins the next one and bit 0 means it joins the previous one,
	 * so the string's first letter gets 2, its last gets 0 or 1, and middle letters get 0 to 3. A
	 * previous space or one- or two-form letter never joins forward. The shaped characters are
	 * then reversed; with shaping off the text is returned as given.
	 */
	private String shapeText(String txt){
    	
		if(arabize){
				int lengthT = txt.length();
					
				char[] newWord= new char[lengthT];
				char[] reversed = new char[lengthT];
				int poz = 0;
				for (int i = 0; i < txt.length(); i++){
					char thisChar = txt.charAt(i);
				// A one-character string is copied without shaping.
				if(i == 0 && txt.length()==1){
					newWord[poz]=thisChar;					
					poz++;
				}
				 else if(i == 0){
					newWord[poz]=shapeChar(thisChar,2);
					poz++;	
				}
				else if(i== txt.length()-1){
					
					char prevChar=txt.charAt(i-1);
					int prevType = joiningType(prevChar);
					// lam followed by alef becomes a single ligature
					if(thisChar == '\u0627' && prevChar == '\u0644' ){
						// The ligature overwrites the lam's slot and poz does not advance, so the
						// output is one character shorter; which of two ligature codes is used
						// depends on the form the lam was given.
						if(newWord[i-1]=='\ufee0')
							newWord[poz-1]='\ufefc';
						else
							newWord[poz-1]='\ufefb';
					}
					
					else{	
					// A last letter gets form 1 only when the previous letter joins forward; after
					// a space or a one- or two-form letter it gets form 0.
					newWord[poz]=shapeChar(thisChar,((prevChar == 32|| prevType== 2 || prevType== 1)? 0: 1));
					poz++;	
					}
				}
				else{
					char prevChar=txt.charAt(i-1);
					int prevType = joiningType(prevChar);
					char nextChar=txt.charAt(i+1);
					int nextType = joiningType(nextChar);
					if(thisChar == '\u0627' && prevChar == '\u0644' ){
						if(newWord[i-1]=='\ufee0')
							newWord[poz-1]='\ufefc';
						else
							newWord[poz-1]='\ufefb';
					}
					else if(prevChar == 32|| prevType== 2 || prevType== 1){
						// Since the previous letter cannot join forward, only forms 0 or 2 are
						// possible; a following space or one-form letter rules out joining to the
						// next. After a ligature, the alef counts as the previous letter and has
						// two forms, so the next letter lands here.
						newWord[poz]=shapeChar(thisChar,(nextChar == 32|| nextType== 1? 0: 2));
						poz++;		
					}
					else{			
						newWord[poz]=shapeChar(thisChar,(nextChar == 32|| nextType== 1? 1: 3));
						poz++;	
					}
				}
				}
				// reverse the shaped characters for right-to-left display
				for (int n=0;n<poz ;n++)
				{  
					
					// Only the first poz slots were filled, so the reversal and the new string use
					// poz, not the input length; with poz 3, slot 0 moves to slot 2 and slot 2 to
					// slot 0.
					reversed[poz-(n+1)]=newWord[n];
				}
				txt=new String(reversed,0,poz);
		}
		
		return txt;
	}
	/**
	 * Draws within the square of side width at (x, y). With a fill paint and useCenter false, the
	 * area between the arc and its chord is filled, which is how both halves and crescent segments
	 * are painted.
	 */
	private static void drawArc(Canvas c, float x, float y, float width, float fromDegrees, float spanDegrees, Paint p) {
		RectF r = new RectF(x, y, x+width, y+width);
		c.drawArc(r, fromDegrees, spanDegrees, false, p);
	}
	
	/**
	 * Finds the circle whose arc passes through the top and bottom of the disc's vertical centre
	 * line and bulges crescentMinor sideways. It then fills that segment on the right (1, 5) or
	 * left (3, 7) in light or dark. For ellipseMajor 50 and crescentMinor 25, r = (625 + 2500) /
	 * 50 = 62.5 and the half-angle is asin(0.8), about 53 degrees. The centre line is taken as
	 * totalWidth/2, so the disc must be centred across totalWidth.
	 */
	private static void drawCrescent(Canvas c, float totalWidth, float x, float y, float ellipseMajor, float crescentMinor, Paint light, Paint dark, int quadrant) {
		float r = (crescentMinor*crescentMinor + ellipseMajor*ellipseMajor)/(2*crescentMinor);
		
		// Arc Diameter, Angle and Top
		float aD = 2*r;
		// Puts the circle's centre at y + ellipseMajor, level with the disc's centre.
		float aT = y - (r - ellipseMajor); 
		float aA = (float) (Math.asin(ellipseMajor/r)*180/Math.PI);
		
		float offX = totalWidth/2;
		switch (quadrant) {
		case 1:
			// The circle's right edge sits at offX + crescentMinor, so the arc from -aA to +aA has
			// its chord on the centre line.
			drawArc(c, offX - (aD - crescentMinor), aT, aD, -aA + 360, 2*aA, dark);
			break;
		case 3:
			// Here the circle's left edge sits at offX - crescentMinor, and the arc spans 180 ± aA
			// on its left side.
			drawArc(c, offX - crescentMinor, aT, aD, -aA + 180, 2*aA, light);
			break;
		case 5:
			drawArc(c, offX - (aD - crescentMinor), aT, aD, -aA + 360, 2*aA, light);
			break;
		case 7:
			drawArc(c, offX - crescentMinor, aT, aD, -aA + 180, 2*aA, dark);
			break;
		}
		
		// A 2-pixel vertical line along the centre covers the seam between the half and the
		// segment; this stroke width stays set on the shared paints afterwards.
		light.setStrokeWidth(2);
		dark.setStrokeWidth(2);
		float xx;
		switch (quadrant) {
		case 1:
			xx = x - 1;
			c.drawLine(xx, y, xx, y+2*ellipseMajor, dark);
			break;
		case 3:
			xx = x - 1;
			c.drawLine(xx, y, xx, y+2*ellipseMajor, light);
			break;
		case 5:
			xx = x - 1;
			c.drawLine(xx, y, xx, y+2*ellipseMajor, light);
			break;
		case 7:
			xx = x;
			c.drawLine(xx, y, xx, y+2*ellipseMajor, dark);
			break;
		}
	}
    
	 public static String toArabicDigits(int data) {
	        String str = String.valueOf(data);
	        char[] data2 = new char[str.length()];
	        for (int i = 0; i < data2.length; i++) {
	            data2[i] = (char) (str.charAt(i) - '0' + '\u0660');
	        }
	        return new String(data2);
	    }
	/**
	 * dateInfo holds era, year, month, day, day of week, moon quadrant and quartile, indices 0 to
	 * 6; month and day of week are 1-based.
	 */
	public final Bitmap renderDateBitmap(int width, int height, int[] dateInfo) {
		// The height is split into thirds: the moon's diameter is one third and the text size is
		// 80% of that, so a height of 90 gives a 30 px moon and 24 px text.
		int lineHeight = height / 3;
		int textSize = (int)(lineHeight * 0.8);
		
		BitmapDrawable logo = (BitmapDrawable) resources.getDrawable(R.drawable.bsm1);
		int logoHeight = logo.getIntrinsicHeight();
		int logoWidth = logo.getIntrinsicWidth();
		
		Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(image);
		Rect txtSize = new Rect();
		
		// The logo sits 8 px from the top and the moon starts 4 px below it; the logo's height is
		// not part of the thirds, so a taller logo pushes the text lower.
		int yy = 8;
		c.drawBitmap(logo.getBitmap(), (width - logoWidth) / 2, yy, lightPaint);
		yy += logoHeight + 4;
		
		// Passing width as totalWidth, with the disc centred horizontally, makes drawCrescent's
		// totalWidth/2 the disc's centre line.
		drawMoon(c, (width - lineHeight) / 2, yy, lineHeight, width, dateInfo[5], dateInfo[6]);
		
		String str;
		
		String era = getEraName(dateInfo[0]);
		String year = toArabicDigits(dateInfo[1]);
		String mnt = getMonthName(dateInfo[2]);
		String day = toArabicDigits(dateInfo[3]);
		String weekday = getDayName(dateInfo[4]);
		// shapeText reverses the letters within each word but not the order of the joined words,
		// so the words are put together in reverse to read right to left.
		if (arabize)			
			str =  era + " " + year + " " + mnt + " " + day + " " + weekday;
		else
			str = weekday + " " + day + " " + mnt + " " + year + " " + era;
		textPaint.setTextSize(textSize);
		textPaint.getTextBounds(str, 0, str.length(), txtSize);
		int xx = (width - txtSize.width()) / 2;
		// The baseline moves below the moon's top by lineHeight plus the text size, less 6 px.
		yy += lineHeight + textSize - 6;
		c.drawText(str, xx, yy, textPaint);
		
		return image;
	}
	
	/**
	 * Months are 1-based; 0 or 13 throws ArrayIndexOutOfBoundsException.
	 */
	public final String getMonthName(int monthNum) {
        return this.shapeText(monthNames[monthNum - 1]);
    }

    // quadrant runs from 0 to 7: 0 leaves the disc dark and 4 draws it fully lit
    public final void drawMoon(Canvas c, float x, float y, float diameter, float totalWidth, int quadrant, int quartile) {
    	float radius, minor;
		radius = diameter / 2; 
		// quartile takes sevenths of the radius off the crescent's sideways bulge: radius 35 and
		// quartile 2 give 35 - 10 = 25, while quartile 0 keeps the full radius.
		minor = radius - radius / 7.f * quartile;
			
		// The whole disc is painted dark first and the cases paint lit parts over it, so quadrant
		// 0 or any value outside 1 to 7 leaves the disc dark.
		drawArc(c, x, y, diameter, 0, 360, darkPaint);
		float xx = x + radius;
		
		switch (quadrant) {
		case 1:
			// Arc angles start at the right and run clockwise, so 270 to 450 covers the right half
			// and 90 to 270 the left half.
			drawArc(c, x, y, diameter, 270f, 180f, lightPaint);
			drawCrescent(c, totalWidth, xx, y, radius, minor, lightPaint, darkPaint, 1);
			break;
		case 2:
			drawArc(c, x, y, diameter, 270f, 180f, lightPaint);
			break;
		case 3:
			drawArc(c, x, y, diameter, 270f, 180f, lightPaint);
			drawCrescent(c, totalWidth, xx, y, radius, minor, lightPaint, darkPaint, 3);
			break;
		case 4:
			drawArc(c, x, y, diameter, 0, 360f, lightPaint);
			break;
		case 5:
			drawArc(c, x, y, diameter, 90f, 180f, lightPaint);
			drawCrescent(c, totalWidth, xx, y, radius, minor, lightPaint, darkPaint, 5);
			break;
		case 6:
			drawArc(c, x, y, diameter, 90f, 180f, lightPaint);
			break;
		case 7:
			drawArc(c, x, y, diameter, 90f, 180f, lightPaint);
			drawCrescent(c, totalWidth, xx, y, radius, minor, lightPaint, darkPaint, 7);
			break;
		}
	}
    
    public final boolean isArabized() {
    	return arabize;
    }
    
    /**
     * Weekdays are 1-based, from 1 to 7.
     */
    public final String getDayName(int dayNum) {
        return this.shapeText(dayNames[dayNum - 1]);
    }
    
    /**
     * Unlike months and weekdays, the era is used as a 0-based index.
     */
    public final String getEraName(int eraNum) {
        return this.shapeText(eraNames[eraNum]);
    }
}
