package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NumberRenderer
{
	public Image image;
	public int digitWidth;
	public int digitHeight;
	public int spacing;

	public NumberRenderer(Image _image, int _digitWidth, int _digitHeight, int _spacing)
	{
		image = _image;
		digitWidth = _digitWidth;
		digitHeight = _digitHeight;
		spacing = _spacing;
	}// end constructor

	//displays numbers, with an offset shadow copy when spacing is positive; returns the drawn width
	public final int drawNumber(Graphics g, int x, int y, int value)
	{
		int digit = 0;
		
		int left = x;
		if (value < 0)
		{
			value = -value;
			if (spacing > 0)
			{
				// Glyph column 10 is the minus sign. The row at digitHeight is the shadow, drawn 2
				// px right and 1 px down, before the main glyph.
				FreeFallCanvas.drawImageClipped(g, image, 10 * digitWidth, digitHeight, digitWidth, digitHeight, x + 2, y + 1, false);
			}
			FreeFallCanvas.drawImageClipped(g, image, 10 * digitWidth, 0, digitWidth, digitHeight, x, y, false);
			x += digitWidth + spacing;
		}// end if
		int divisor = 1;
		// Finds the highest power of ten, e.g. for 305 the divisor grows to 1000 and steps back to
		// 100. Values 0 to 9 keep divisor 1, so zero still draws one digit.
		if (value > 9)
		{
			while (true)
			{
				if (value / divisor == 0)
				{
					divisor /= 10;
					break;
				}
				
				divisor *= 10;
			}// end while			
		}// end if
		
		while (divisor > 0)
		{
			digit = value / divisor;
			value -= digit * divisor;
			if (spacing > 0)
			{
				FreeFallCanvas.drawImageClipped(g, image, digit * digitWidth, digitHeight, digitWidth, digitHeight, x + 2, y + 1, true);
			}// end if
			FreeFallCanvas.drawImageClipped(g, image, digit * digitWidth, 0, digitWidth, digitHeight, x, y, true);
			x += digitWidth + spacing;
			divisor /= 10;
		}// end while		
		
		// The width includes the spacing after the last digit.
		return (x - left);
	}// end method drawNumber
}// end class NumberRenderer
