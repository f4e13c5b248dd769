package peldator.viqaya.activewing.DataModel

/**
 * Score is stored as text, so numeric use needs explicit parsing.
 */
class MembersModel(
    var viq_id: String, var viq: String, var name: String, var dob: String,
    var adrs: String, var mob: String, var blood: String,
    var unit_id: String, var unit_reg: String, var unit: String,
    var cluster: String, var zone: String,var dist: String, var state: String,
    var score: String
)
