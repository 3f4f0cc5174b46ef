package com.dorrefen.bk.dialog.basic;

import com.dorrefen.bk.dialog.AlertDialogs;

/**
 * A message with one button, shown by the dialog presenter on the current activity.
 */
public class MessageDialog extends AlertDialogs.AlertDialogBuilder<MessageDialog> {
}
