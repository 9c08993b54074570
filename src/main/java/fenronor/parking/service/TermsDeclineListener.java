/*
 * Closes the StartActivity when the dialog button it is attached to is clicked, whatever the value
 * of which.
 */
package fenronor.parking.service;

import android.content.DialogInterface;

class TermsDeclineListener implements DialogInterface.OnClickListener {
   final StartActivity terms;

   TermsDeclineListener(StartActivity conditions) {
      terms = conditions;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      terms.finish();
   }
}
