/*
 * Runs the game's screens as a MIDlet. The first startApp creates the display, the six commands
 * and one shared AppScreen, then shows a splash screen. Leaving the splash opens an option menu,
 * and the chosen entry's kind picks play, results, help, info or exit. Screens are swapped by
 * setting the AppScreen's current ScreenItem. Back, Select and the '*' key find the active screen
 * by comparing that item with the stored screen fields. When a level ends it calls showResult,
 * which ranks the score against the score store and, if the score qualifies, asks for a name that
 * the OK command saves.
 */
package torvedor;

import ui.AppScreen;
import ui.MenuChoice;
import ui.OptionMenu;
import ui.ScreenItem;
import ui.ScreenListener;
import ui.SplashScreen;
import ui.TextScreen;

import store.ScoreStore;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStoreException;

public final class Torvedor extends MIDlet implements CommandListener, ScreenListener 
{

	public static String APP_TITLE = "Torvedor 1.0";
	public static int calibratedDelay = -1;

	private Display display;
	/**
	 * commandAction tells commands apart by identity, so these slots are fixed: 0 Exit, 1 OK on
	 * the result form, 2 Back, 3 Select, 4 Yes and 5 No in the end-game dialog.
	 */
	private Command[] commands = new Command[6];
	private AppScreen mainScreen;
	private GameLevel playScreen;
	private OptionMenu menuScreen;
	private SplashScreen splashScreen;
	/**
	 * Slot 0 holds the results list, 1 the help text and 2 the info text; handleBack finds the
	 * screen being left by identity and clears its slot, so each screen is rebuilt when it is next
	 * opened.
	 */
	private TextScreen[] textScreens = new TextScreen[3];
	private TextField nameField;
	/**
	 * A value of -1 means no score is waiting to be saved; showResult sets a real score only when
	 * its rank lets a name be entered.
	 */
	private int score = -1;
	/**
	 * Normally open only for the length of one call and closed by closeStore; the results screen
	 * is the exception and keeps it open until Back leaves that screen.
	 */
	private ScoreStore scs;
	private String loadingText = "Loading...";
	public static final int FRAME_DELAY = 100;

    /**
     * Filled once by loadSprites and left static, so other classes in the package can read them
     * without a reference to the MIDlet.
     */
    static Image[] bulletSprites = new Image[5];
	static Image[] barSprites = new Image[4];
	static Image[] moverSprites  = new Image[4];
	/**
	 * Stays null until loadSprites allocates its three entries.
	 */
	static Image[] trampleSprites  = null;
	static Image[] bonusSprites = new Image[2];
	static Image backgroundImage = null;
	static Image[] arrowSprites = new Image[2];
	static Image[] bigSprites = new Image[2];
	

    public Torvedor()  
    {
    }
    
	/**
	 *  Called automatically when a MIDlet is "tearing down"
	 *
	 */
    protected void destroyApp(boolean unconditional)
		throws MIDletStateChangeException
    {
        exitApp();
    }
        
    /**
	 *  Notifies that the MIDlet is destroyed
	 *
	 */
    private void exitApp() 
    {
		notifyDestroyed();
    }
    
	/**
	 *  Called automatically
	 *
	 */
	protected void pauseApp() 
	{
	}
    
    
	/**
    *  Called automatically when a MIDlet is starting up
    *
    */
    protected void startApp() throws MIDletStateChangeException 
    {
		// init currently always returns true; the return only skips the setCurrent call below if
		// setup fails.
		if (!init())
			return;

		// mainScreen exists at this point because init built it through showSplash the first time
		// it ran.
		display.setCurrent(mainScreen);
	}
        
	private boolean init() 
	{
		// The null check makes setup run only on the first startApp, so a resume after pauseApp
		// reuses the existing commands, screens and sprites.
		if (display == null) 
		{
			display = Display.getDisplay(this);
	
			commands[0] = new Command("Exit", Command.EXIT, 1);
			commands[1] = new Command("OK", Command.OK, 1);
			commands[2] = new Command("Back", Command.BACK, 2);
			commands[3] = new Command("Select", Command.OK, 1);
			commands[4] = new Command("Yes", Command.OK, 2);
			commands[5] = new Command("No", Command.OK, 2);
	
			showSplash();
		}

		return true;
	}

	private Image newImage(int width, int height)
	{
		return Image.createImage(width, height);
	}

	/**
	 * Every sprite starts as an image cleared to white, with the pen then set to black, so shapes
	 * are drawn black on a white background the size of the whole image.
	 */
	private Graphics beginDrawing(Image image)
	{
		Graphics bsg = image.getGraphics();
		bsg.setColor(255, 255, 255);
		bsg.fillRect(0, 0, image.getWidth(), image.getHeight());
		bsg.setColor(0, 0, 0);
		return bsg;
	}

	/**
	 * Draws every sprite in code, stroke by stroke. Most sprites are 7 by 7 pixels; the arrows are
	 * 3 by 4 and 4 by 3, the background tile is 9 by 9, and the big sprites are 11 by 11.
	 */
	private void loadSprites()
	{
		bulletSprites[4] = newImage(7, 7);
		Graphics bsg = beginDrawing(bulletSprites[4]);	
		bsg.drawRect(1, 1, 5, 5);


		bulletSprites[0] = newImage(7, 7);
		bsg = beginDrawing(bulletSprites[0]);		
		bsg.fillRect(2, 2, 3 , 4);
		bsg.drawLine(3, 1, 3, 1);

		arrowSprites[0] = newImage(3, 4);
		bsg = beginDrawing(arrowSprites[0]);
		bsg.drawLine(1, 0, 1, 3);

		arrowSprites[1] = newImage(4, 3);
		bsg = beginDrawing(arrowSprites[1]);
		bsg.drawLine(0, 1, 3, 1);

		backgroundImage = newImage(9, 9);
		bsg = beginDrawing(backgroundImage);	
		bsg.drawArc(0, 0, 8, 8, 0, 360);
		bsg.drawLine(4, 3, 5, 4);
		bsg.drawLine(3, 4, 4, 5);

		// Allocated here rather than at declaration, which is why the field reads null before this
		// method runs.
		trampleSprites = new Image[3];
		trampleSprites[0] = newImage(7, 7);
		bsg = beginDrawing(trampleSprites[0]);
		bsg.drawLine(3, 1, 3, 5);
		bsg.drawLine(1, 3, 5, 3);

		bsg.drawLine(2, 2, 4, 2);
		bsg.drawLine(2, 4, 4, 4);

		trampleSprites[1] = newImage(7, 7);
		bsg = beginDrawing(trampleSprites[1]);
		bsg.fillRect(2, 2, 3, 3);
		trampleSprites[2] = newImage(7, 7);
		bsg = beginDrawing(trampleSprites[2]);
		bsg.drawLine(3, 2, 3, 4);
		bsg.drawLine(2, 3, 4, 3);

		bulletSprites[2] = newImage(7, 7);
		bsg = beginDrawing(bulletSprites[2]);		
		bsg.fillRect(2, 1, 3, 5);
		bsg.fillRect(1, 2, 5, 3);

		bulletSprites[3] = newImage(7, 7);
		bsg = beginDrawing(bulletSprites[3]);		
		bsg.drawLine(2, 1, 4, 1);
		bsg.drawLine(4, 2, 5, 2);
		bsg.drawLine(5, 3, 5, 4);
		bsg.drawLine(4, 4, 4, 5);
		bsg.drawLine(3, 5, 2, 5);
		bsg.drawLine(2, 4, 1, 4);
		bsg.drawLine(1, 3, 1, 2);
		bsg.drawLine(2, 2, 2, 2);


		bulletSprites[1] = newImage(7, 7);
		bsg = beginDrawing(bulletSprites[1]);		
		bsg.drawLine(4, 4, 4, 5);
		bsg.drawLine(3, 5, 1, 5);
		bsg.drawLine(1, 4, 1, 1);
		bsg.drawLine(2, 1, 3, 1);
		bsg.drawLine(3, 2, 3, 3);
		bsg.drawLine(2, 3, 2, 3);


		barSprites[2] = newImage(7, 7);
		bsg = beginDrawing(barSprites[2]);		
		bsg.fillRect(2, 0, 3, 2);
		bsg.drawLine(3, 2, 3, 4);
		bsg.drawLine(1, 3, 5, 3);
		bsg.drawLine(2, 5, 4, 5);
		bsg.drawLine(1, 6, 2, 6);
		bsg.drawLine(4, 6, 5, 6);

		moverSprites[2] = newImage(7, 7);
		bsg = beginDrawing(moverSprites[2]);
		bsg.drawLine(2, 0, 4, 0);
		bsg.drawLine(1, 2, 5, 2);
		bsg.drawLine(3, 1, 3, 3);
		bsg.drawLine(2, 3, 2, 4);
		bsg.drawLine(1, 4, 1, 5);
		bsg.drawLine(4, 3, 4, 4);
		bsg.drawLine(5, 4, 5, 5);

		bsg.drawLine(0, 1, 0, 1);
		bsg.drawLine(6, 1, 6, 1);


		barSprites[3] = newImage(7, 7);
		bsg = beginDrawing(barSprites[3]);
		bsg.drawLine(1, 0, 2, 0);
		bsg.drawLine(2, 1, 2, 1);
		bsg.drawLine(3, 2, 3, 5);
		bsg.drawLine(2, 6, 4, 6);
		bsg.drawLine(2, 3, 2, 3);

		bsg.drawLine(0, 2, 1, 2);
		bsg.drawLine(0, 4, 1, 4);

		moverSprites[3] = newImage(7, 7);
		bsg = beginDrawing(moverSprites[3]);
		bsg.drawLine(1, 0, 2, 0);
		bsg.drawLine(2, 1, 2, 1);
		bsg.drawLine(3, 2, 3, 5);
		bsg.drawLine(2, 3, 2, 3);

		bsg.drawLine(0, 2, 1, 2);
		bsg.drawLine(0, 4, 1, 4);

		bsg.drawLine(2, 6, 3, 6);
		bsg.drawLine(4, 5, 5, 5);
		bsg.drawLine(5, 6, 6, 6);

		bonusSprites[0] = newImage(7, 7);
		bsg = beginDrawing(bonusSprites[0]);		
		bsg.drawLine(2, 0, 4, 0);
		bsg.drawLine(3, 1, 4, 1);
		bsg.drawLine(3, 2, 3, 5);
		bsg.drawLine(2, 3, 4, 3);
		bsg.drawLine(2, 5, 6, 5);
		bsg.drawLine(1, 6, 2, 6);
		bsg.drawLine(1, 2, 1, 2);


		bonusSprites[1] = newImage(7, 7);
		bsg = beginDrawing(bonusSprites[1]);		
		bsg.drawLine(2, 0, 4, 0);
		bsg.drawLine(2, 1, 3, 1);
		bsg.drawLine(3, 2, 3, 5);
		bsg.drawLine(2, 3, 4, 3);
		bsg.drawLine(0, 5, 4, 5);
		bsg.drawLine(4, 6, 5, 6);
		bsg.drawLine(5, 2, 5, 2);

		barSprites[0] = newImage(7, 7);
		bsg = beginDrawing(barSprites[0]);		
		bsg.drawLine(2, 0, 4, 0);
		bsg.drawLine(3, 1, 3, 4);
		bsg.drawLine(1, 2, 5, 2);
		bsg.drawLine(6, 1, 6, 0);
		bsg.drawLine(0, 0, 0, 1);
		bsg.drawLine(0, 5, 4, 5);
		bsg.drawLine(4, 6, 5, 6);

		moverSprites[0] = newImage(7, 7);
		bsg = beginDrawing(moverSprites[0]);
		bsg.drawLine(2, 0, 4, 0);
		bsg.drawLine(3, 1, 3, 4);
		bsg.drawLine(1, 2, 5, 2);
		bsg.drawLine(6, 1, 6, 0);
		bsg.drawLine(0, 0, 0, 1);

		bsg.drawLine(2, 5, 6, 5);
		bsg.drawLine(1, 6, 2, 6);


		barSprites[1] = newImage(7, 7);
		bsg = beginDrawing(barSprites[1]);		
		bsg.drawLine(4, 0, 5, 0);
		bsg.drawLine(4, 1, 4, 1);
		bsg.drawLine(3, 2, 3, 5);
		bsg.drawLine(4, 3, 4, 3);
		bsg.drawLine(5, 2, 6, 2);
		bsg.drawLine(5, 4, 6, 4);
		bsg.drawLine(2, 6, 4, 6);

		moverSprites[1] = newImage(7, 7);
		bsg = beginDrawing(moverSprites[1]);
		bsg.drawLine(4, 0, 5, 0);
		bsg.drawLine(4, 1, 4, 1);
		bsg.drawLine(3, 2, 3, 5);
		bsg.drawLine(4, 3, 4, 3);
		bsg.drawLine(5, 2, 6, 2);
		bsg.drawLine(5, 4, 6, 4);
		bsg.drawLine(4, 5, 4, 6);
		bsg.drawLine(2, 5, 2, 6);
		bsg.drawLine(1, 6, 1, 6);

		// The big sprites are a filled black disc with white strokes drawn on top of it.
		bigSprites[0] = newImage(11, 11);
		bsg = beginDrawing(bigSprites[0]);			
		bsg.fillArc(0, 0, 11, 11, 0, 360);
		// Switching to white makes the strokes that follow cut through the filled disc.
		bsg.setColor(255, 255, 255);
		bsg.drawLine(4, 2, 4, 3);
		bsg.drawLine(5, 2, 5, 7);
		bsg.drawLine(3, 5, 6, 5);

		bsg.drawLine(7, 4, 7, 2);
		bsg.drawLine(3, 6, 3, 6);
		bsg.drawLine(5, 7, 8, 7);
		bsg.drawLine(8, 6, 8, 6);
		bsg.drawLine(3, 8, 4, 8);


		bigSprites[1] = newImage(11, 11);
		bsg = beginDrawing(bigSprites[1]);
		bsg.fillArc(0, 0, 11, 11, 0, 360);
		bsg.setColor(255, 255, 255);
		bsg.drawLine(6, 2, 6, 3);
		bsg.drawLine(5, 2, 5, 7);
		bsg.drawLine(4, 5, 7, 5);

		bsg.drawLine(3, 4, 3, 2);
		bsg.drawLine(7, 6, 7, 6);
		bsg.drawLine(5, 7, 2, 7);
		bsg.drawLine(2, 6, 2, 6);
		bsg.drawLine(6, 8, 7, 8);


	}
	

	/**
	 * The screen and the splash are each created only once, and sprites are drawn together with
	 * the splash, so going back from the menu to the splash never redraws them.
	 */
	private void showSplash() 
	{
		if (mainScreen == null) 
		{
			mainScreen = new AppScreen(display, Graphics.HCENTER,
				8, APP_TITLE, null, false);

			mainScreen.setCommandListener(this);
			mainScreen.listener = this;
			mainScreen.applyLayout();
		}

		if (splashScreen == null) 
		{	
			loadSprites();
			
			Image logo = null;
			try 
			{
				// If the logo cannot be read, the IOException is dropped and the splash is built
				// with a null logo.
				logo = Image.createImage("/icons/logonokia.png");
			}
			catch (IOException e) {}
			
			splashScreen = new SplashScreen(mainScreen, "Press any key", logo);
		}
		
		mainScreen.setItem(splashScreen);
		mainScreen.refresh();
	}

	private void showMenu() 
	{
        // The loading message goes up first because buildMenu may construct the menu before the
        // screen is refreshed.
        mainScreen.setMessage(loadingText);

		buildMenu();

		// The anchor is reset because starting a game sets both horizontal and vertical centering
		// on the shared screen.
		mainScreen.setAnchor(Graphics.HCENTER);
		mainScreen.setHeader(APP_TITLE);
		mainScreen.applyLayout();
		mainScreen.setItem(menuScreen);

		mainScreen.refresh();
	}

	/**
	 * Builds the menu only once. The menu shows Play, Results, Help, Info, Exit, which differs
	 * from the kind numbers 0 to 4, so handleMenuChoice must dispatch on getKind and not on
	 * position.
	 */
	private void buildMenu() 
	{
		if (menuScreen == null) 
		{
			menuScreen = new OptionMenu(mainScreen, APP_TITLE, false);

			Tile play = new Tile("Play", 0);
			Tile help = new Tile("Help", 1);
			Tile info = new Tile("Info", 2);
			Tile result = new Tile("Results", 3);
			Tile exit = new Tile("Exit", 4);

			menuScreen.setMargins(2, 3, 2, 3);
			menuScreen.addChoice(play);
			menuScreen.addChoice(result);
			menuScreen.addChoice(help);
			menuScreen.addChoice(info);

			menuScreen.addChoice(exit);
			menuScreen.pack();
		}
	}

	/**
	 * A RecordStoreException is dropped, so a failed save leaves no sign; the finally block still
	 * closes the store.
	 */
	private void saveScore(String name)
	{
		try
		{
			scs = new ScoreStore(getStoreName(), 15, true);
			scs.addScore(name, score);
		}
		catch (RecordStoreException e) {}
		finally
		{
			closeStore();
		}
	}

	/**
	 * Returns -1 when the store cannot be opened, and showResult treats -1 as a score that does
	 * not qualify; finally closes the store after the return value is taken.
	 */
	private int getRank(int score)
	{
		try
		{
			scs = new ScoreStore(getStoreName(), 15, true);
			return scs.getRank(score);
		}
		catch (RecordStoreException e)
		{
			return -1;
		}
		finally
		{
			closeStore();
		}
	}
   
	/**
	 * Stops the level's timer and drops the level, so the next Play builds a fresh GameLevel. For
	 * example, a score of 120 ranked 3 shows a name field, while a score of 0 gets rank 16 and no
	 * field.
	 */
	void showResult(int levelScore)
	{
		int rank;
		playScreen.stopTimer();
		playScreen = null;
		score = levelScore;

		// a zero score is given a rank outside the table
		if (score == 0)
			rank = 16;
		else 
			rank = getRank(score);


		// The title shows the rank even when it is out of range, for example "Result 16" for a
		// zero score or "Result -1" after a store error.
		Form nameForm = new Form("Result " + rank);

		nameForm.append("Score " + score);
		nameForm.addCommand(commands[1]);
		nameForm.setCommandListener(this);

		// Only ranks 1 to 15 get a name field. Any other rank resets score to -1, which keeps
		// commandAction from reading the field that was never created.
		if (rank <= 15 && rank > 0)
		{
			nameField = new TextField("Enter your name:", "", 12, TextField.ANY);
			nameForm.append(nameField);
		}
		else
			score = -1;

		display.setCurrent(nameForm);
	}

	
	/**
	 * Called by the AppScreen to go back from the given item.
	 *
	 * @param screen the AppScreen that calls back.
	 * @param item the ScreenItem to go back from.
	 */
	public void onBack(AppScreen screen, ScreenItem item) 
	{
		// The '*' key shares the handler used by the Back command.
		handleBack(item);
	}

   
	
	/**
	 * Called by the AppScreen when the given item is chosen.
	 *
	 * @param screen the AppScreen that calls back.
	 * @param item  The ScreenItem inside the AppScreen.
	 */
	public void onChoose(AppScreen screen, ScreenItem item) 
	{
		// The splash carries no Back or Select command, so both are added when the splash is left.
		if (item == splashScreen) 
		{
				
			mainScreen.addCommand(commands[3]);
			mainScreen.addCommand(commands[2]);
				
			showMenu();
		}
		else
			handleMenuChoice(item);
	}
	

	private void handleBack(ScreenItem item)
	{
		// The three text-screen branches add Select back, because handleMenuChoice removed it when
		// the screen was opened.
		if (item == textScreens[2]) 
		{
			mainScreen.addCommand(commands[3]);
			showMenu();
			textScreens[2] = null;
		}
		else if (item == textScreens[1]) 
		{
			mainScreen.addCommand(commands[3]);
			showMenu();
			textScreens[1] = null;
		}
		else if (item == textScreens[0]) 
		{
			// The results screen left the store open while it was shown, so it is closed here.
			closeStore();
			mainScreen.addCommand(commands[3]);
			showMenu();
			textScreens[0] = null;
		}
		else if (item == playScreen)
		{
			// Back during play asks for confirmation in a separate Form. Yes ends the game in
			// commandAction, and No goes back to mainScreen with the level kept.
			Form form = new Form("End game?");
			form.append("Do you want to end this game?");
			form.addCommand(commands[4]);
			form.addCommand(commands[5]);
			form.setCommandListener(this);

			display.setCurrent(form);
		}
		else if (item == menuScreen)
		{
			// The splash screen shows neither Back nor Select; onChoose adds both again
			// when the splash is left.
			mainScreen.removeCommand(commands[2]);
			mainScreen.removeCommand(commands[3]);
			mainScreen.setMessage(loadingText);
			showSplash();
		}
	}

	/**
	 * Dispatches on which shared Command instance fired, whichever Displayable it came from.
	 */
	public void commandAction(Command command, Displayable displayable)
	{
		if (command == commands[1]) 
		{
			// score is above zero only when showResult created nameField, so the field is not null
			// here.
			if (score > 0) 
				saveScore(nameField.getString());

			nameField = null;
			score = -1;

			// Select was removed when Play was chosen, so it is added back before the menu is
			// shown.
			mainScreen.addCommand(commands[3]);
			showMenu();
		}
		else if (command == commands[5]) 
			display.setCurrent(mainScreen);
		else if (command == commands[4]) 
		{ 
			// The timer is stopped before the level is dropped, so the next Play constructs a new
			// GameLevel.
			playScreen.stopTimer();
			mainScreen.addCommand(commands[3]);
			showMenu();
			display.setCurrent(mainScreen);
			playScreen = null;
		}
		else if (command == commands[0]) 
			exitApp();
		else if (command == commands[2]) 
			handleBack(mainScreen.getItem());
		else if (command == commands[3]) 
			handleMenuChoice(mainScreen.getItem());
	}

	/**
	 * Acts only while the menu is the current item; Select on any other screen does nothing.
	 */
	private void handleMenuChoice(ScreenItem item)
	{
		MenuChoice choice = null;
		
		if (item == menuScreen) 
		{
			choice = menuScreen.getSelected();
			// Kind 4 exits right away, without changing any screen or command.
			if (choice.getKind() == 4) 
				exitApp();
			else 
			{
				// Every choice other than exit removes Select, and each path back to the menu adds
				// it again.
				mainScreen.removeCommand(commands[3]);
				mainScreen.setMessage(loadingText);
				
				if (choice.getKind() == 0) 
				{
					// The level is created only when none exists, and initLevel resets it every
					// time Play is chosen.
					if (playScreen == null) 
						playScreen = new GameLevel(mainScreen, APP_TITLE, this);

					playScreen.initLevel();
					mainScreen.setAnchor(Graphics.HCENTER | Graphics.VCENTER);
					mainScreen.setItem(playScreen);					
				}
				else if (choice.getKind() == 1) 
				{
					Vector lines = new Vector();
					lines.addElement(
					"Trample torvedor, moving bars (use '2', '4', '6', '8' keys). Shoot them (press '5' or Fire key) and don't forget to pick up bullets and collect bonuses. "
					+ "Navigation: Use cursor key to navigate menu and '2', '4', '6', '8' key to select. To choose activity use Fire or '5' key. "
					+ "Instead of Back use '*' key.");

					textScreens[1] = new TextScreen(mainScreen, "Help", 8, lines);
	
					mainScreen.setHeader(APP_TITLE);
					mainScreen.setItem(textScreens[1]);
				}
				else if (choice.getKind() == 2) 
				{
					Vector lines = new Vector();
					lines.addElement(APP_TITLE);
					lines.addElement("Build 100");
					lines.addElement("(c) Studio 2003 e-mail: games@studio.example www.studio.example");
					Runtime r = Runtime.getRuntime();
					lines.addElement("Total memory " + r.totalMemory());
					lines.addElement("Free Memory " + r.freeMemory());
					lines.addElement("Platform " + System.getProperty("microedition.platform")
					+ " "+ System.getProperty("microedition.configuration")
					+ " "+ System.getProperty("microedition.profiles"));

					textScreens[2] = new TextScreen(mainScreen, "Info", 8, lines);
	
					mainScreen.setHeader(APP_TITLE);
					mainScreen.setItem(textScreens[2]);
				}
				else if (choice.getKind() == 3) 
				{
					Vector list = new Vector();
					// The exists check avoids creating an empty store just to view it; if no store
					// exists, the list stays empty and shows "List empty".
					if (ScoreStore.exists(getStoreName()))
					{
						try
						{
							// The store is kept open while the results are shown and is closed by
							// handleBack.
							scs = new ScoreStore(getStoreName(), 15, true);
							list = scs.getEntries();
						}
						catch (RecordStoreException e)
						{
							// On an error the list holds this one line, so it is not replaced by
							// "List empty".
							list.addElement("Internal error");
						}
					}

					if (list.size() == 0)
						list.addElement("List empty");

					// The screen title comes from the menu entry's label, which is "Results".
					textScreens[0] = new TextScreen(mainScreen, choice.getLabel(), 8, list);
					mainScreen.setHeader(APP_TITLE);
					mainScreen.setItem(textScreens[0]);
				}			

				mainScreen.refresh();
			}
		}	
	}

	/**
	 * Clears the reference even when nothing was open, so calling it more than once does nothing
	 * further.
	 */
	private void closeStore()
	{
		if (scs != null) 
			scs.close();
		scs = null;
	}

	/**
	 * One fixed store name is used by saveScore, getRank and the results screen, so all three work
	 * on the same records.
	 */
	private String getStoreName() 
	{
		return "torvedor";
	}
	
}
