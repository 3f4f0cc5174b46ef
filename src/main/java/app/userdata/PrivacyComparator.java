/*
 * Decides whether an updated privacy map agrees with a current one. The full_privacy_enabled
 * flags, with a missing flag read as false, must be equal, and so must the identitiesSignature
 * strings. Every hash in the updated identities_hash_list must also appear in the current list.
 * For example, a current list [a,b] with an updated [a] matches, an updated [c] does not, and an
 * empty updated list always passes.
 */
package app.userdata;

import util.JsonUtils;
import util.DataUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class PrivacyComparator {
    static boolean isSamePrivacy(Map updated, Map current) {
        boolean isPrivacyEnabledOld = ((Boolean)DataUtils.getOrDefault(current, "full_privacy_enabled", Boolean.valueOf(false))).booleanValue();
        boolean isPrivacyEnabledNew = ((Boolean)DataUtils.getOrDefault(updated, "full_privacy_enabled", Boolean.valueOf(false))).booleanValue();
        String currentIdentitiesSignature = (String)DataUtils.getOrDefault(current, "identitiesSignature", "");
        String updatedIdentitiesSignature = (String)DataUtils.getOrDefault(updated, "identitiesSignature", "");
        // savedIdentitiesHashList comes from current and currentIdentitiesHashList from updated,
        // so the containment check runs the updated hashes against the saved ones.
        String savedIdentitiesHashList = (String)DataUtils.getOrDefault(current, "identities_hash_list", "");
        String currentIdentitiesHashList = (String)DataUtils.getOrDefault(updated, "identities_hash_list", "");
        if(isPrivacyEnabledOld != isPrivacyEnabledNew) {
            return false;
        } else if(!currentIdentitiesSignature.equals(updatedIdentitiesSignature)) {
            return false;
        } else {
            List savedIdentities = JsonUtils.toList(savedIdentitiesHashList);
            Iterator iterator = JsonUtils.toList(currentIdentitiesHashList).iterator();

            // every updated identity hash must already be among the saved ones
            String value;
            do {
                if(!iterator.hasNext()) {
                    return true;
                }

                value = (String)iterator.next();
            } while(savedIdentities.contains(value));

            return false;
        }
    }
}
