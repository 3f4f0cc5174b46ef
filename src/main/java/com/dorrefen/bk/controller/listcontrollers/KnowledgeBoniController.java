/*
 * Lists each modifier a knowledge grants, one header row per modifier with the modifier type's
 * icon and its description text, under a "modifies" header. The knowledge id comes from the
 * "currentKnowledge" argument, and setup resolves the knowledge and each modifier id through the
 * session's game model.
 */
package com.dorrefen.bk.controller.listcontrollers;

import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.Modifier;
import com.dorrefen.bk.view.items.SimpleHeaderItem;

public class KnowledgeBoniController extends RedrawController {
	private Integer knowledgeId;
	
	@Override
	public void onViewCreated() {
		super.onViewCreated();
		
		setHeader(getString(R.string.modifies));
		
		// Must be read before setup runs, because setup looks the knowledge up by this id.
		this.knowledgeId = getArguments().getInt("currentKnowledge");
		
		setup();
	}

	@Override
	public void setup() {
		Knowledge knowledge = Session.current.model.knowledges.findById(knowledgeId);
		for (Integer modifierId : knowledge.modifiers) {
			SimpleHeaderItem bonusView = new SimpleHeaderItem(getContext());
			bonusView.setId(modifierId);
			
			Modifier modifier = Session.current.model.modifiers.findById(modifierId);
			bonusView.setIcon(modifier.type.iconId);
			bonusView.setLabel(getString(modifier.descriptionId));
			
			addView(bonusView);
		}
		
	}
}
