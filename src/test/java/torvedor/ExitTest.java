package torvedor;

import static org.junit.Assert.assertEquals;
import static torvedor.Emulator.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import ui.OptionMenu;

/**
 * Exit ends the MIDlet, so it has an emulator of its own.
 */
public class ExitTest
{
	@Test
	public void exitOnTheMenuEndsTheMidlet() throws Exception
	{
		start();
		press(Canvas.KEY_NUM0);
		for (int i = 0; i < 4; i++)
			press(Canvas.KEY_NUM6);
		assertEquals("Exit", ((OptionMenu) get(midlet, "menuScreen")).getSelected().getLabel());
		// The MIDlet's events end with it: no waiting for them to be handled.
		display.keyPressed(Canvas.KEY_NUM5);
		waitFor("the MIDlet to be destroyed", () -> MIDletBridge.getMIDletContext(midlet) == null);
	}
}
