/*
 * Shows a non-cancelable dialog on a long press of a list item, when activity.exNames is set. The
 * title is the item's entry in activity.labels and the message is its entry in exNames; the single
 * button is handled by NavigateDialogButtonListener. Returning true consumes the long press.
 */
package fenronor.parking.service;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

class NavigateItemLongClickListener
  implements AdapterView.OnItemLongClickListener
{
  final NavigateActivity activity;

  NavigateItemLongClickListener(NavigateActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
  {
    // Its result is discarded.
    decodeString(1, 0, 1);
    if (activity.exNames != null)
    {
      // Both exNames and labels must have an entry at position; a shorter labels array throws
      // here.
      String extraName = activity.exNames[position];
      String label = activity.labels[position];
      AlertDialog dialog = new AlertDialog.Builder(activity.context).create();
      dialog.setTitle(label);
      dialog.setMessage(extraName);
      // Back and outside touches do not close the dialog, so its button is the only way out.
      dialog.setCancelable(false);
      dialog.setButton(decodeString(0, 1, 0), new NavigateDialogButtonListener(this));
      dialog.show();
    }
    return true;
  }
    private static final byte[] encodedBytes = new byte[]{73, 95, -32, 38, 5, -32, 4, -18, 15, 72, -72, -4, 9, -8};
    private static int seed = 0xEC; // 00 00 00 EC

    // Decodes a string from the encoded byte table.
    private static String decodeString(int offset, int lengthFactor, int valueFactor) {
        int length = 10 - lengthFactor * 8;
        int index = offset + 4;
        byte[] table = encodedBytes;
        int value = 79 - valueFactor * 11;
        byte[] result = new byte[length];
        int last = length - 1;
        int pos;
        int readIndex;
        if (table == null) {
            pos = 0;
            readIndex = index;
            readIndex++;
            value = -index + last + 1;
        } else {
            pos = 0;
            readIndex = index;
        }
        while (true) {
            result[pos] = (byte) value;
            if (pos == last) {
                return new String(result, 0);
            }
            pos++;
            byte b = table[readIndex];
            readIndex++;
            value = -b + value + 1;
        }
    }
}
