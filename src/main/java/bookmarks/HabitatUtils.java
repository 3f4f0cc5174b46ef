/*
 * Text and ordering helpers for habitat lists. describeHabitats builds a plain-text block with one
 * paragraph per habitat. sortHabitats orders habitats in place by the owner's relation to the
 * session player, then by owner name, points and habitat name. Both take raw collections whose
 * elements must be PublicHabitat.
 */
package bookmarks;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.habitat.PublicHabitat;

import app.util.Comparisons;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class HabitatUtils {
    /**
     * Each paragraph holds the owner name, the alliance name if the owner has one, the habitat
     * name and its link, one per line, with a blank line between paragraphs; an empty collection
     * gives "".
     */
    public static String describeHabitats(BkContext context, Collection collection) {
        if (collection.size() > 0) {
            // The capacity of 100 characters per habitat is only a size hint; longer text still
            // fits.
            StringBuilder descriptionBuilder = new StringBuilder(100 * collection.size());
            for (Object object : collection) {
                PublicHabitat habitat = (PublicHabitat)object;
                PublicPlayer player = habitat.getPlayer();
                descriptionBuilder.append(player.getName(context)).append('\n');
                if (player.hasAlliance()) {
                    descriptionBuilder.append(player.getAllianceName(context)).append('\n');
                }
                descriptionBuilder.append(habitat.getName(context)).append('\n');
                descriptionBuilder.append(habitat.getLink(context)).append('\n');
                descriptionBuilder.append('\n');
            }
            // Drops the "\n\n" left after the last paragraph, so the text ends with the last link.
            // Example: two habitats without alliances give "A\nH1\nL1\n\nB\nH2\nL2".
            descriptionBuilder.setLength(descriptionBuilder.length() - 2);

            return descriptionBuilder.toString();
        }
        return "";
    }

    /**
     * Sorts the given list in place; the context supplies the session player, whose alliance icon
     * for each owner decides the group.
     */
    public static void sortHabitats(List list, BkContext context) {
        Collections.sort(list,
                new Comparator() {
                    public int compareHabitats(PublicHabitat h1, PublicHabitat h2) {
                        PublicPlayer player1 = h1.getPlayer();
                        PublicPlayer player2 = h2.getPlayer();
                        // Relation is read from the alliance icon resource that getAllianceIcon
                        // picks for each owner, so grouping follows that icon choice.
                        int i1 = context.session.player.getAllianceIcon(player1);
                        int i2 = context.session.player.getAllianceIcon(player2);
                        boolean own1 = player1.isSameAs(context.session.player);
                        boolean own2 = player2.isSameAs(context.session.player);
                        boolean alliance1 = i1 == R.drawable.alliance_neutral;
                        boolean alliance2 = i2 == R.drawable.alliance_neutral;
                        boolean enemy1 = i1 == R.drawable.alliance_enemy;
                        boolean enemy2 = i2 == R.drawable.alliance_enemy;
                        boolean vassal1 = i1 == R.drawable.alliance_vassal;
                        boolean vassal2 = i2 == R.drawable.alliance_vassal;
                        boolean ally1 = i1 == R.drawable.alliance_ally;
                        boolean ally2 = i2 == R.drawable.alliance_ally;
                        boolean nap1 = i1 == R.drawable.alliance_nap;
                        boolean nap2 = i2 == R.drawable.alliance_nap;
                        boolean member1 = i1 == R.drawable.alliance_member;
                        boolean member2 = i2 == R.drawable.alliance_member;

                        // Checks run from the highest group down, and the higher item returns 1,
                        // so it lands later in ascending order. The result is: habitats matching
                        // none of these icons first, then neutral, enemy, vassal, ally, nap,
                        // member, and the session player's own habitats last. Example: own versus
                        // member returns 1, placing the own habitat after.
                        if (own1 && !own2) {
                            return 1;
                        }
                        if (own2 && !own1) {
                            return -1;
                        }
                        if (member1 && !member2) {
                            return 1;
                        }
                        if (member2 && !member1) {
                            return -1;
                        }
                        if (nap1 && !nap2) {
                            return 1;
                        }
                        if (nap2 && !nap1) {
                            return -1;
                        }
                        if (ally1 && !ally2) {
                            return 1;
                        }
                        if (ally2 && !ally1) {
                            return -1;
                        }
                        if (vassal1 && !vassal2) {
                            return 1;
                        }
                        if (vassal2 && !vassal1) {
                            return -1;
                        }
                        if (enemy1 && !enemy2) {
                            return 1;
                        }
                        if (enemy2 && !enemy1) {
                            return -1;
                        }
                        if (alliance1 && !alliance2) {
                            return 1;
                        }
                        if (alliance2 && !alliance1) {
                            return -1;
                        } else {
                            int nameResult = player1.getName(context).compareToIgnoreCase(player2.getName(context));
                            if (nameResult == 0) {
                                nameResult = Comparisons.compareInts(h1.getPoints(), h2.getPoints());
                                if (nameResult == 0) {
                                    nameResult = h1.getName(context).compareToIgnoreCase(h2.getName(context));
                                }
                            }
                            return nameResult;
                        }
                    }

                    @Override
                    public int compare(Object o1, Object o2) {
                        // Adapts the raw Comparator to typed habitats; a non-habitat element
                        // throws ClassCastException.
                        return compareHabitats((PublicHabitat) o1, (PublicHabitat) o2);
                    }
                }
        );
    }
}
