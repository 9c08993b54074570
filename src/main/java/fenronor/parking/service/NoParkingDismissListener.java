/*
 * Finishes the NoParkingMessage activity when any dialog button is clicked, whatever `which` is.
 */
package fenronor.parking.service;

import android.content.DialogInterface;

class NoParkingDismissListener
  implements DialogInterface.OnClickListener
{
  final NoParkingMessage message;

  NoParkingDismissListener(NoParkingMessage message)
  {
    this.message = message;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    message.finish();
  }
}
