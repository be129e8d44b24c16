package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SceneTransition
{
	public boolean done;
	public Image sceneImage;
	public Image rollerImage;
	private int sceneWidth;
	private int sceneHeight;
	private int halfSceneWidth;
	private int frame;
	private boolean shaking;
	private int[] offsets;
	
	private int slideX;
	private boolean slideStarted;
	private int slideTargetX;
	private int rollerWidth;
	private int screenWidth;
	private int screenHeight;

	public SceneTransition(Image _sceneImage, Image _rollerImage, int _screenWidth, int _screenHeight)
	{
		frame = 0;
		// One horizontal shake offset per frame. The shake lasts as many frames as there are
		// entries.
		offsets = new int[]
		{
			5, 1, 2, 4, 1, 2, 1, 3, 2, 1, 2, 1
		};
		
		screenWidth = _screenWidth;
		screenHeight = _screenHeight;
		
		sceneImage = _sceneImage;
		rollerImage = _rollerImage;
		sceneWidth = sceneImage.getWidth();
		sceneHeight = sceneImage.getHeight();
		halfSceneWidth = sceneWidth >> 1;
		rollerWidth = rollerImage.getWidth();
	}// end constructor

	//slides the roller image in from the right side of the screen to its center position.
	//once it is there, the two halves of the scene are shaken by the offsets table,
	//after which the transition is done.
	public final void paint(Graphics g)
	{
		g.setColor(0x00050832);//fill the entire screen with a background color
		g.fillRect(0, 0, screenWidth, screenHeight);
		
		//center the scene horizontally
		int sceneX = (screenWidth >> 1) - (halfSceneWidth >> 1);
		//center the scene vertically
		int sceneY = (screenHeight >> 1) - (sceneHeight >> 1);		
		
		// Until the slide has begun, the roller starts just off the right edge.
		if (!slideStarted)
		{
			slideStarted = true;
			slideX = screenWidth;
			slideTargetX = (screenWidth >> 1) - (rollerWidth >> 1);
		}// end if
		
		// The width is centred using half of halfSceneWidth, e.g. a 160 px scene on a 240 px
		// screen starts at x 80.
		g.setClip(sceneX, sceneY, halfSceneWidth, sceneHeight);
		g.drawImage(sceneImage, sceneX, sceneY, Graphics.TOP | Graphics.LEFT);
		
		if (shaking)
		{
			//animate transition
			if (frame < offsets.length)
			{
				g.setClip(sceneX + offsets[frame], sceneY, halfSceneWidth, sceneHeight);
				// Shows the image's right half shifted right by this frame's offset, then again
				// shifted left.
				g.drawImage(sceneImage, (sceneX - halfSceneWidth) + offsets[frame], sceneY, Graphics.TOP | Graphics.LEFT);
				
				int frameX = sceneX - offsets[frame];
				g.setClip(frameX, sceneY, halfSceneWidth, sceneHeight);
				g.drawImage(sceneImage, frameX - halfSceneWidth, sceneY, Graphics.TOP | Graphics.LEFT);
			}// end if
			else
			{
				done = true;
			}// end else			
		}// end if
		else if (!shaking)
		{
			slideX -= 15;
			//place the roller image at its center position
			if (slideX < slideTargetX)
			{
				slideX = slideTargetX;
				shaking = true;
				// Set to -1 so the increment at the end makes the first shake frame 0.
				frame = -1;
			}// end if						
		}// end else if		
		
		//draw the roller image
		g.setClip(0, 0, screenWidth, screenHeight);
		if (slideX < screenWidth)
		{
			g.drawImage(rollerImage, slideX, sceneY + sceneHeight + 5, Graphics.TOP | Graphics.LEFT);
		}// end if

		frame++;
	}// end method paint
	
	/**
	 * paint must not run after this, because the images are gone.
	 */
	public final void release()
	{
		sceneImage = null;
		rollerImage = null;
		offsets = null;
		System.gc();
	}// end method release
}// end class SceneTransition
