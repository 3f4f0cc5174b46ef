package app.ui.section;

import binding.BaseSection;
import sectionlist.SectionItem;

/**
 * Implemented by cells that show one item of a section.
 */
public interface SectionBindable {

	/**
	 * Binds the data of the {@link SectionItem} to the Object.
	 */
	void bind(BaseSection section, SectionItem item);

}
