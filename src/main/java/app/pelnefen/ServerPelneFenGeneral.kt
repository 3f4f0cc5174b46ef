/*
 * Holds one server-sent record read from a property-list value: an id, age bounds, geo-IP country
 * and subdivision, a change date and a list of action strings. fromObject and parse create a fresh
 * instance and pass it to populate, which fills fields only from an NSDictionary. The has… methods
 * check the actions list for fixed entries.
 */
package app.pelnefen

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import java.util.Date
import plist.PlistReader

class ServerPelneFenGeneral {

    /**
     * -1 and null are the starting values, and they stay when the input is not a dictionary.
     */
    var id : Int = -1
    var ageLower : Int = -1
    var ageUpper : Int = -1
    var geoIpSubdivision : String? = null
    var geoIpCountry : String? = null
    var lastChanged : Date? = null
    var actions : Array<String>? = null

    /**
     * Returns false when actions is null, and the match is an exact, case-sensitive string
     * comparison.
     */
    fun hasBlockEntrance() : Boolean {
        return actions?.contains("BlockEntrance") == true
    }

    fun hasBlockGuestAccount() : Boolean {
        return actions?.contains("BlockGuestAccount") == true
    }

    fun hasBlockMessages() : Boolean {
        return actions?.contains("BlockMessages") == true
    }

    fun hasBlockRewardedVideo() : Boolean {
        return actions?.contains("BlockRewardedVideo") == true
    }

    companion object {
        @JvmStatic
        fun fromObject(obj : NSObject?) : ServerPelneFenGeneral {
            return parse(obj)
        }

        fun parse(obj: NSObject?) : ServerPelneFenGeneral {
            val agg = ServerPelneFenGeneral()
            populate(agg, obj)
            return agg
        }

        fun populate(agg: ServerPelneFenGeneral, obj: NSObject?) {
            // Any other input, null included, leaves agg untouched, and each read passes the
            // field's current value as its default.
            if (obj is NSDictionary) {
                val dict = obj
                agg.id = PlistReader.getInt(dict, "id", agg.id)
                agg.ageLower = PlistReader.getInt(dict, "ageLower", agg.ageLower)
                agg.ageUpper = PlistReader.getInt(dict, "ageUpper", agg.ageUpper)
                agg.geoIpSubdivision = PlistReader.getString(dict, "geoIpSubdivision", agg.geoIpSubdivision)
                agg.geoIpCountry = PlistReader.getString(dict, "geoIpCountry", agg.geoIpCountry)
                agg.lastChanged = PlistReader.getDate(dict, "lastChanged", agg.lastChanged)
                agg.actions = PlistReader.getStringArray(dict, "actions", agg.actions)
            }
        }
    }
}
