/*
 * Shows one edit row for naming a new alliance and submits when the keyboard's Done action or an
 * Enter key press arrives. Input is trimmed first; an empty result opens an info dialog, and any
 * other name is sent through Session.current.createAlliance inside AsyncNetworkTask.
 */
package com.dorrefen.bk.controller.listcontrollers;

import com.dorrefen.bk.model.Session;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.view.items.IconTextEditItem;

public class NewAllianceController extends ItemListController {
    private IconTextEditItem formEditor;
    
    @Override
    public void onViewCreated() {
        super.onViewCreated();
        setHeader(getString(R.string.form_a_new_alliance));
		setup();
    }
        
    public void setup() {
    	// Called once from onViewCreated; each call adds another edit row.
    	formEditor = new IconTextEditItem(getContext());
        addView(formEditor);
        formEditor.setLabel(getString(R.string.nickname));
        formEditor.setImage(R.drawable.button_alliance);
        
        formEditor.getEditor().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Submits on the Done action or on an Enter key press; event is null for some
                // editor actions, so this check reads it only when it is present.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                	// Trimming makes whitespace-only input count as empty, which triggers the info
                	// dialog.
                	String newAlliance = formEditor.getEditText().toString().trim();
                    if (newAlliance == null || newAlliance.length() < 1) {
                    	showInfoDialog();
                    }
                    else {
                    	onCreateNewAlliance(newAlliance);
                    }
                    
                    // Returning true marks the action as handled; other editor actions return
                    // false and keep their default handling.
                    return true;
                }
                return false;
            }
		});
    }
    
    public void onCreateNewAlliance(final String newName) {   		
		// The server call is handed to AsyncNetworkTask with the current activity rather than run
		// inline in the editor callback.
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
			public void doNetwork() throws NetworkException, NetworkError {
				Session.current.createAlliance(newName);
			}
		});	
    }
    
    /**
     * A single OK button closes the dialog and leaves the typed text in place for correction.
     */
    public void showInfoDialog() {
		String title = getString(R.string.invalid_input);
		String message = getString(R.string.please_enter_alliance_name);
	        
		new BkAlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create().show();
	}
}
