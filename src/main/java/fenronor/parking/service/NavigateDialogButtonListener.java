package fenronor.parking.service;

import android.content.DialogInterface;

/**
 * The only button of the long-press dialog: it closes that dialog.
 */
class NavigateDialogButtonListener implements DialogInterface.OnClickListener
{
	/**
	 * Kept from the constructor; onClick does not consult it.
	 */
	final NavigateItemLongClickListener listener;

	NavigateDialogButtonListener(NavigateItemLongClickListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Closes the dialog whatever the button index in which.
		dialog.dismiss();
	}
}
