/*
 * Base modal controller that inflates a shared title-bar layout. Once the view exists, it fills
 * the bar's three image buttons and its title text from the inherited title buttons and title
 * text. Subclasses call super.onCreateView and inflate their own layout into its R.id.content
 * frame.
 */
package com.dorrefen.bk.controller.modal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorrefen.bk.R;

public class TitleModalController extends ModalController {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		// Inflated with a null root, so the layout is neither attached to the container nor given
		// layout params from it here.
		return inflater.inflate(R.layout.controller_modal, null);
	}

	@Override
	public void onViewCreated() {
		ImageButton buttonLeft = (ImageButton) findViewById(R.id.button_left);
		attachButton(buttonLeft, TitleButton.LEFT);

		ImageButton buttonRight = (ImageButton) findViewById(R.id.button_right);
		attachButton(buttonRight, TitleButton.RIGHT);

		final ImageButton buttonSecondRight = (ImageButton) findViewById(R.id.button_right_second);
		attachButton(buttonSecondRight, TitleButton.SECONDARY_RIGHT);

		final TextView textView = (TextView) findViewById(R.id.title);
		textView.setText(getTitleText());
	}

	/** Shows the title button of the side on the bar's button, or hides the button. */
	private void attachButton(ImageButton button, int side) {
		// The button is hidden first so that a side with no matching title button stays hidden; if
		// several buttons match, the last one's icon and listener win.
		button.setVisibility(View.GONE);
		for (TitleButton titleButton : getTitleButtons()) {
			if (titleButton.side == side) {
				button.setImageResource(titleButton.icon);
				button.setOnClickListener(titleButton.listener);
				button.setVisibility(View.VISIBLE);
			}
		}
	}

}
