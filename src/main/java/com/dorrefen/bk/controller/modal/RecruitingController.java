package com.dorrefen.bk.controller.modal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.listcontrollers.UnitsController;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.util.HabitatUtils;

/**
 * Recruits units of one kind ("unitPk") in the selected habitat: the slider goes up to as many as
 * the habitat can afford, and submitting orders the chosen amount.
 */
public class RecruitingController extends TitleModalController {

	/** The unit list that opened this modal; it is redrawn once the order is placed. */
	public UnitsController parentController;

	private Integer habitatId;

	private Unit unit;

	private SeekBar amountBar;

	private TextView amountText;

	@Override
	public void onCreate() {
		super.onCreate();
		habitatId = Session.current.selectedHabitatId;
		unit = Session.current.model.units.findById(getArguments().getInt("unitPk"));
		setTitle(R.string.recruit_units);
		setRightButton(R.drawable.button_submit, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRecruit(amountBar.getProgress());
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View v = super.onCreateView(inflater, container);
		LinearLayout layout = new LinearLayout(inflater.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView name = new TextView(inflater.getContext());
		name.setText(getString(unit.nameId));
		amountText = new TextView(inflater.getContext());
		amountText.setText("0");
		amountBar = new SeekBar(inflater.getContext());
		amountBar.setMax(HabitatUtils.getMaxPossibleRecruitments(Session.current.habitats.get(habitatId), unit,
				Session.current.model, getContext()));
		amountBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				amountText.setText(String.valueOf(progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		layout.addView(name);
		layout.addView(amountBar);
		layout.addView(amountText);
		((FrameLayout) v.findViewById(R.id.content)).addView(layout);
		return v;
	}

	/** Orders the amount; nothing is sent for none. */
	public void onRecruit(final int amount) {
		if (amount <= 0) {
			return;
		}
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
			@Override
			public void doNetwork() throws NetworkException, NetworkError {
				Session.current.recruitUnit(habitatId, false, unit, amount);
			}

			@Override
			public void onPostExecute() {
				close();
				if (parentController != null) {
					parentController.refresh();
				}
			}
		});
	}
}
