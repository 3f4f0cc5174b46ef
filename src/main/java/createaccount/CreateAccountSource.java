package createaccount;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;

import app.section.cell.SectionCellFactory;

import java.util.ArrayList;

import sectionlist.BaseSection;
import sectionlist.SectionItem;

/**
 * Shows the nickname prompt for the current world and an input field.
 */
public class CreateAccountSource extends BaseSection {


    private String nickname;

    @Override
    public SectionCellFactory getViewType(int type) {
        switch (type) {
            case 0: return SectionCellFactory.inputFactory;
        }
        return null;
    }

    public void populate(BkContext context) {
        items = new ArrayList<>();
        items.add(
                SectionItem.SectionItems.infoText(
                        context.getString(
                                R.string.please_enter_a_nickname_for_the_world_xs,
                                context.worldManager.getCurrentWorld().name)));
        items.add(
                newObjectItem(0, null).setSelectable(false)
                        .build()
        );
    }

    /**
     * Gets the nickname.
     *
     * @return the nickname
     */
    public String getNickname() {
        return nickname;
    }

    /**
     * Sets the nickname.
     *
     * @param nickname the nickname
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
