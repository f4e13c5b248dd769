/*
 * Maps each element of a JSON array to a MembersModel, keeping array order; an empty array yields
 * an empty list.
 */
package peldator.viqaya.activewing.DataModel

import org.json.JSONArray

/**
 * Fifteen mutable strings, each filled by membersFrom from the key of the same name.
 */
class MembersModel(
    var viq_id: String, var viq: String, var name: String, var dob: String,
    var adrs: String, var mob: String, var blood: String,
    var unit_id: String, var unit_reg: String, var unit: String,
    var cluster: String, var zone: String,var dist: String, var state: String,
    var score: String
)

/**
 * The members of a server list ("data"), each read with every key above; a missing key throws.
 */
fun membersFrom(array: JSONArray): List<MembersModel> = (0 until array.length()).map { i ->
    val m = array.getJSONObject(i)
    /**
     * Arguments must stay in constructor order; all are Strings, so a swap still compiles.
     */
    MembersModel(
        m.getString("viq_id"), m.getString("viq"), m.getString("name"),
        m.getString("dob"), m.getString("adrs"), m.getString("mob"),
        m.getString("blood"), m.getString("unit_id"), m.getString("unit_reg"),
        m.getString("unit"), m.getString("cluster"), m.getString("zone"),
        m.getString("dist"), m.getString("state"), m.getString("score")
    )
}
