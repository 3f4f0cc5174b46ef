/*
 * Shows one notepad section, filled with note text read from the app preferences under a key tied
 * to the account's display name.
 */
package com.dorrefen.bk.ui.profile.notepad;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.common.controller.ListViewController;

import java.util.ArrayList;
import java.util.List;

import profile.notepad.NotepadSection;
import profile.notepad.NotepadEventListener;
import profile.notepad.NotepadSectionGroup;

/**
 * Controller for notepad
 * 
 */
public class NotepadController extends ListViewController {

	private NotepadSectionGroup notepadModel;
	private NotepadEventListener notepadListener;
	private String text;

	/** {@inheritDoc} */
	@Override
	public String getTag() {
		return "NotepadController";
	}

	@Override
	protected void createModels() {
		this.notepadModel = new NotepadSectionGroup();
		this.notepadListener = new NotepadEventListener(this);
	}

	/** {@inheritDoc} */
	@Override
	protected List createSections() {
		// The key is "pref_notepad" plus the display name, so each account keeps its own note. An
		// empty string is used when nothing has been saved yet.
		this.text = getContext().getPreferences().getString("pref_notepad" + getContext().accountManager.getDisplayName(), "");

		this.notepadModel.setNoteText(this.text);
		// The text is set before populate runs, so the model is filled with the text just read.
		this.notepadModel.populate(getContext());
		List sections = new ArrayList(1);
		sections.add(new NotepadSection(this.notepadModel, getSectionContext(), this.notepadListener));
		return sections;
	}

	/** {@inheritDoc} */
	@Override
	public void onLoad() {
		super.onLoad();
		setTitleRes(R.string.notepad);
		setTrackingType("ObType_NOTEPAD");
	}

	/**
	 * Returns the text read in the last createSections call. It is null before sections have ever
	 * been created.
	 */
	public String getText() {
		return this.text;
	}
}
