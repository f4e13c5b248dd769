/*
 * Holds ten mutable string properties; none have defaults, so callers must pass every value.
 */
package peldator.viqaya.activewing.DataModel

class EventModel(var event_id: String, var event_name: String, var event_desc: String, var e_date: String, var e_time: String, var score: String, var scope: String,
                 var scope_sp: String,var image_: String,var reg_close: String) {
}
