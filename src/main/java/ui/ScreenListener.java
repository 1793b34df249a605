package ui;

/**
 * Receives what happens on an AppScreen: an item is chosen, or the user goes back from it.
 */
public interface ScreenListener 
{
	/**
	 * Called to go back from the item ('*' key).
	 */
	void onBack(AppScreen screen, ScreenItem item);

	/**
	 * Called when the item is chosen.
	 */
	void onChoose(AppScreen screen, ScreenItem item);
}
